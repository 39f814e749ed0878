/*
 * Holds one score-list row as six strings from the constructor. Rank and score stay text, so if
 * they are compared as strings, "10" sorts before "9".
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One row of a score list: name, city (location), district, rank, score and avatar.
 */
public class ScoreItem {

    String name;
    String location;
    String district;
    String rank;
    String score;
    String avatarUrl;

    /**
     * The order is name, city, district, rank, score, avatar; all six are Strings, so a swap still
     * compiles.
     */
    public ScoreItem(String name, String location, String district, String rank, String score, String avatarUrl) {
        this.name = name;
        this.location = location;
        this.district = district;
        this.rank = rank;
        this.score = score;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDistrict() {
        return district;
    }

    public String getRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
