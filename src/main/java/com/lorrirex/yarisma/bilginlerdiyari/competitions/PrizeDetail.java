/*
 * Holds one prize as five strings given once to the constructor, in the order type, name, heading,
 * description, image address; the getters return them unchanged.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One prize of a prize contest. imageUrl is used as given. type is kept but never read.
 */
public class PrizeDetail {

    String type;
    String name;
    String heading;
    String description;
    String imageUrl;

    /**
     * All five parameters are Strings, so swapped arguments still compile.
     */
    public PrizeDetail(String type, String name, String heading, String description, String imageUrl) {
        this.type = type;
        this.name = name;
        this.heading = heading;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
