/*
 * Keeps the counts of three joker kinds in memory, loaded from shared preferences by the
 * constructor and written back by saveJokerCount. Callers pick a kind with the keys "sure", "pas"
 * or "yari", which map to the time, pass and half fields and to their preference keys.
 * getJokerCount reads only the in-memory copy, while addJokers adds to that copy and persists the
 * sum. Any other key reads as 0 and stores nothing.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;

import com.lorrirex.yarisma.bilginlerdiyari.R;

public class JokerManager {

    private Context context;
    private int passJokerCount, timeJokerCount, halfJokerCount;
    private PreferenceHelper preferences = new PreferenceHelper();

    public JokerManager(Context context) {
        this.context = context;

        // A stored value below zero is raised to 0 in memory only; the preference itself is not
        // rewritten until a later save.
        passJokerCount = preferences.getInt(context, context.getResources().getString(R.string.shJokerPas));
        if (passJokerCount < 0)
            passJokerCount = 0;

        setPassJokerCount(passJokerCount);

        timeJokerCount = preferences.getInt(context, context.getResources().getString(R.string.shJokerSure));
        if (timeJokerCount < 0)
            timeJokerCount = 0;

        setTimeJokerCount(timeJokerCount);

        halfJokerCount = preferences.getInt(context, context.getResources().getString(R.string.shJokerYariYariya));
        if (halfJokerCount < 0)
            halfJokerCount = 0;

        setHalfJokerCount(halfJokerCount);

    }

    private int getPassJokerCount() { return passJokerCount; }
    private void setPassJokerCount(int count) { this.passJokerCount = count;}

    private int getTimeJokerCount(){ return timeJokerCount; }
    private void setTimeJokerCount(int count) { this.timeJokerCount = count;}

    private int getHalfJokerCount() { return halfJokerCount; }
    private void setHalfJokerCount(int count) { this.halfJokerCount = count;}

    /**
     * Writes the count, then reads it back from preferences. The field is updated only when the
     * read-back equals the written count, and the read-back value is returned either way. An
     * unknown type writes nothing and returns 0.
     */
    private int saveJokerCount(String jokerType, int count){
        int result = 0;
        switch (jokerType){
            case "sure":
                preferences.setInt(context, context.getResources().getString(R.string.shJokerSure), count);
                result = preferences.getInt(context, context.getResources().getString(R.string.shJokerSure));
                if (result == count) {
                    setTimeJokerCount(count);
                    result = count;
                }
                break;
            case "pas":
                preferences.setInt(context, context.getResources().getString(R.string.shJokerPas), count);
                result = preferences.getInt(context, context.getResources().getString(R.string.shJokerPas));
                if (result == count) {
                    setPassJokerCount(count);
                    result = count;
                }
                break;
            case "yari":
                preferences.setInt(context, context.getResources().getString(R.string.shJokerYariYariya), count);
                result = preferences.getInt(context, context.getResources().getString(R.string.shJokerYariYariya));
                if (result == count) {
                    setHalfJokerCount(count);
                    result = count;
                }
                break;



        }

        return result;
    }

    public int getJokerCount(String jokerType){
        int result = 0;
        switch (jokerType){
            case "sure":
                result=getTimeJokerCount();
                break;
            case "pas":
                result=getPassJokerCount();
                break;
            case "yari":
                result=getHalfJokerCount();
                break;



        }
        return  result;
    }

    /**
     * For example, a stored "pas" count of 2 with count 3 saves and returns 5. The sum is not
     * clamped, so a negative total is stored as is and only becomes 0 when a new instance loads
     * it.
     */
    public int addJokers(String jokerType, int count){
        int oldJokerCount = getJokerCount(jokerType);
        int newJokerCount = oldJokerCount + count;
        return saveJokerCount(jokerType, newJokerCount);
    }


}
