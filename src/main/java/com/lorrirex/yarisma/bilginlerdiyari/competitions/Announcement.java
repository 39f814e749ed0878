/*
 * Holds three strings fixed by the constructor in the order title, start time, description; the
 * fields are package-private, so code in this package can still reach them directly.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One announcement: title, start time and description, shown by AnnouncementAdapter.
 */
public class Announcement {

    String title;
    String startTime;
    String description;

    public Announcement(String title, String startTime, String description) {
        this.title = title;
        this.startTime = startTime;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDescription() {
        return description;
    }
}
