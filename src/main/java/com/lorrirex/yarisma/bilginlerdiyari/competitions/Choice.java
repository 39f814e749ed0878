package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One letter tile of a word-guess question. position is the index of the tile it is paired with
 * (-1 for none); space marks a blank in the answer, which never changes.
 */
public class Choice {

    String letter;
    int position;
    boolean space;


    /**
     * Starts false for every instance and changes only through setSelected.
     */
    boolean selected=false;

    public Choice(String letter, int position, boolean space) {
        this.letter = letter;
        this.position = position;
        this.space = space;
    }

    public String getLetter() {
        return letter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSpace() {
        return space;
    }

    public boolean isSelected() {
        return selected;
    }
}
