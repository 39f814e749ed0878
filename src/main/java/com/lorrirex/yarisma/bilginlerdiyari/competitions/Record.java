/*
 * Holds one question's columns as plain strings with no constructor, so each column starts as null
 * until it is set. All twenty columns have setters, but only fourteen have getters. competitionId,
 * memberNo, actionNo, categoryNo, subCategoryNo and detailNo can be written from anywhere but read
 * only from inside this package.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One question row of a contest (table tbyarismadetay), all columns as strings, with no
 * validation: setters store whatever they are given, null included.
 */
public class Record {

    /**
     * The fields are package-private, so code in the same package may read or write them directly,
     * bypassing the accessors.
     */
    String id;
    String competitionId;
    String memberNo;
    String actionNo;
    String questionNo;
    String categoryNo;
    String categoryName;
    String subCategoryNo;
    String subCategoryName;
    String detailNo;
    String detailName;
    /**
     * options is a single string, not a list, so callers get it back exactly as it was set.
     */
    String questionText;
    String options;
    String answer;
    /**
     * answerIndex, duration and points are strings rather than ints, so a caller that needs a
     * number must parse them and handle null or non-numeric text, which nothing here rejects.
     */
    String answerIndex;
    String duration;
    String points;
    /**
     * imageUrl is stored as given, and nothing here checks that it is non-empty or well formed.
     */
    String imageUrl;
    String status;
    String order;

    /**
     * Each getter returns the stored reference unchanged, or null if its setter never ran.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setActionNo(String actionNo) {
        this.actionNo = actionNo;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNo = questionNo;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public String getOptions() {
        return options;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAnswer() {
        return answer;
    }

    public void setSubCategoryNo(String subCategoryNo) {
        this.subCategoryNo = subCategoryNo;
    }

    public String getAnswerIndex() {
        return answerIndex;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public String getPoints() {
        return points;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getStatus() {
        return status;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getOrder() {
        return order;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerIndex(String answerIndex) {
        this.answerIndex = answerIndex;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrder(String order) {
        this.order = order;
    }

}
