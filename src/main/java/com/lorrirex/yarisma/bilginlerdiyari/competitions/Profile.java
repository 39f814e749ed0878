/*
 * Plain data holder with no constructor or validation, so every column stays null until its setter
 * runs.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One contest row of the local database (table tbyarisma), all columns as strings. Getters exist
 * only for competitionNo and actionNo to status; the other columns can be set but not read back.
 */
public class Profile {

    /**
     * The fields are package-private, so classes in this package can still read memberNo,
     * memberLevel, competitionType and categoryNo directly even though those have no getters.
     */
    String memberNo;
    String memberLevel;
    String competitionNo;
    String competitionType;
    String categoryNo;
    String actionNo;
    String actionDetailNo;
    /**
     * startTime and endTime are kept as raw strings, and any conversion to a time value is left to
     * whoever reads them.
     */
    String startTime;
    String endTime;
    String status;

    /**
     * Each getter returns the stored reference unchanged, so a column that was never set comes
     * back as null.
     */
    public String getCompetitionNo() {
        return competitionNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getActionNo() {
        return actionNo;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getActionDetailNo() {
        return actionDetailNo;
    }

    public void setCompetitionNo(String competitionNo) {
        this.competitionNo = competitionNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setCompetitionType(String competitionType) {
        this.competitionType = competitionType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public String getStatus() {
        return status;
    }

    public void setActionNo(String actionNo) {
        this.actionNo = actionNo;
    }

    public void setActionDetailNo(String actionDetailNo) {
        this.actionDetailNo = actionDetailNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
