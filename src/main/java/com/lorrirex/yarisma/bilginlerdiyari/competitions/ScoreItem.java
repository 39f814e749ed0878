package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One row of a score list: name, city (location), district (age), rank, score and avatar.
 */
public class ScoreItem {

    String name;
    String location;
    String age;
    String rank;
    String score;
    String avatarUrl;

    public ScoreItem(String name, String location, String age, String rank, String score, String avatarUrl) {
        this.name = name;
        this.location = location;
        this.age = age;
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

    public String getAge() {
        return age;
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
