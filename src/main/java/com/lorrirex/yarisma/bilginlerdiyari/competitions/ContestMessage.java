/*
 * Holds one message's subject, text and time as three strings; the constructor order is subject,
 * description, time, unlike Announcement, which puts the time second.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One contest message with subject, text and time, shown as given.
 */
public class ContestMessage {

    String subject;
    String description;
    String time;

    public ContestMessage(String subject, String description, String time) {
        this.subject = subject;
        this.description = description;
        this.time = time;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
