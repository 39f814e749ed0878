package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * text, count and active are set in the constructor. Later only text and count can change; active
 * never can.
 */
public class Choice {

    String text;
    int count;
    boolean active;


    /**
     * Starts false for every instance and changes only through setSelected.
     */
    boolean selected=false;

    public Choice(String text, int count, boolean active) {
        this.text = text;
        this.count = count;
        this.active = active;
    }

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLetter() {
        return getText();
    }

    public boolean isSpace() {
        return isActive();
    }

    public void setPosition(int position) {
        setCount(position);
    }
}
