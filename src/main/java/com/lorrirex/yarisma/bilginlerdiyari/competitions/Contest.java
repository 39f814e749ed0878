/*
 * Holds one home-list contest as ten strings, filled by the constructor and read back through
 * getters, for example by ContestAdapter.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One contest of the home list. subTypeFlag and categoryFlag are "1" when the contest has sub
 * rounds or categories; the three counts are shown as given.
 */
public class Contest {

    String contestNo;
    String typeNo;
    /**
     * As strings, the flags must be compared with equals; == would compare references.
     */
    String subTypeFlag;
    String categoryFlag;
    String contestName;
    String description;
    String imageUrl;
    /**
     * ContestAdapter puts these three strings straight into text views.
     */
    String likeCount;
    String notLikeCount;
    String participantCount;

    /**
     * All ten parameters are Strings, so arguments in the wrong order still compile. The order is
     * number, type, the two flags, name, description, image, then the like, dislike and
     * participant counts.
     */
    public Contest(String contestNo, String typeNo, String subTypeFlag, String categoryFlag, String contestName, String description, String imageUrl, String likeCount, String notLikeCount, String participantCount) {
        this.contestNo = contestNo;
        this.typeNo = typeNo;
        this.subTypeFlag = subTypeFlag;
        this.categoryFlag = categoryFlag;
        this.contestName = contestName;
        this.description = description;
        this.imageUrl = imageUrl;
        this.likeCount = likeCount;
        this.notLikeCount = notLikeCount;
        this.participantCount = participantCount;
    }

    public String getContestNo() {
        return contestNo;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public String getSubTypeFlag() {
        return subTypeFlag;
    }

    public String getCategoryFlag() {
        return categoryFlag;
    }

    public String getContestName() {
        return contestName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getNotLikeCount() {
        return notLikeCount;
    }

    public String getParticipantCount() {
        return participantCount;
    }
}
