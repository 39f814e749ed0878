/*
 * Holds one category's id, title, question count and icon address as strings, in constructor
 * order.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One contest category. imageUrl already holds the full address of the icon.
 */
public class Category {

    String id;
    String title;
    /**
     * Kept as a String like the other fields; no parsing happens here.
     */
    String questionCount;
    String imageUrl;

    public Category(String id, String title, String questionCount, String imageUrl) {
        this.id = id;
        this.title = title;
        this.questionCount = questionCount;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
