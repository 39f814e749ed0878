package com.lorrirex.yarisma.bilginlerdiyari.helper;

/**
 * Holds one question for display: its text, category, the four options A to D and the correct
 * index, all as strings. There is no validation, so unset fields stay null.
 */
public class QuestionData {
    /**
     * Only written through setPoints. No getter reads it back.
     */
    private int points;
    /**
     * answers keeps the combined answer text, while optionA to optionD keep the options split
     * apart.
     */
    private String questionText, category, categoryName, answers, optionA, optionB, optionC, optionD, correctIndex;

    public String getQuestionText() {
        return questionText;
    }

    public void setPoints(int points){
        this.points = points;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getCorrectIndex() {
        return correctIndex;
    }

    public void setCorrectIndex(String correctIndex) {
        this.correctIndex = correctIndex;
    }
}
