/*
 * Holds one sub round as ten strings in the same layout as Contest, with id, typeNo, subFlag and
 * categoryVar in place of the contest number, type and two flags. SubRoundAdapter reads the name,
 * description, image and counts.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One sub round of a contest. typeNo is the contest type ("1" to "4") and categoryVar is "1"
 * when the round has categories. subFlag is kept but never read.
 */
public class SubRound {

    String id;
    String typeNo;
    String subFlag;
    /**
     * The value is text, so a check for "1" must use equals.
     */
    String categoryVar;
    String name;
    String description;
    String imageUrl;
    String likeCount;
    String notLikeCount;
    String participantCount;

    /**
     * All ten parameters are Strings, so the wrong order still compiles; the counts come last, as
     * like, dislike, participant.
     */
    public SubRound(String id, String typeNo, String subFlag, String categoryVar, String name, String description, String imageUrl, String likeCount, String notLikeCount, String participantCount) {
        this.id = id;
        this.typeNo = typeNo;
        this.subFlag = subFlag;
        this.categoryVar = categoryVar;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.likeCount = likeCount;
        this.notLikeCount = notLikeCount;
        this.participantCount = participantCount;
    }

    public String getId() {
        return id;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public String getCategoryVar() {
        return categoryVar;
    }

    public String getName() {
        return name;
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
