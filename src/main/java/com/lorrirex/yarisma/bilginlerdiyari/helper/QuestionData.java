package com.lorrirex.yarisma.bilginlerdiyari.helper;

/**
 * Holds one score row of a picture or word-guess contest (table tbyarismaskorbilgi), the id as an
 * int and the other columns as strings. There is no validation, so unset fields stay null.
 */
public class QuestionData {
    /**
     * Only written through setId. No getter reads it back.
     */
    private int id;
    private String competitionId, competitionNo, competitionType, memberNo, memberLevel, totalPoints, totalQuestions, answeredQuestions, activeQuestion;

    public String getCompetitionId() {
        return competitionId;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getCompetitionNo() {
        return competitionNo;
    }

    public void setCompetitionNo(String competitionNo) {
        this.competitionNo = competitionNo;
    }

    public String getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(String competitionType) {
        this.competitionType = competitionType;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public String getAnsweredQuestions() {
        return answeredQuestions;
    }

    public void setAnsweredQuestions(String answeredQuestions) {
        this.answeredQuestions = answeredQuestions;
    }

    public String getActiveQuestion() {
        return activeQuestion;
    }

    public void setActiveQuestion(String activeQuestion) {
        this.activeQuestion = activeQuestion;
    }
}
