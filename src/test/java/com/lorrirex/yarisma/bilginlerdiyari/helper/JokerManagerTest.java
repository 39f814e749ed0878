package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;

import com.lorrirex.yarisma.bilginlerdiyari.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** JokerManager's counts: kept per type in preferences, a negative stored count read as 0. */
@RunWith(RobolectricTestRunner.class)
public class JokerManagerTest {

    @Test
    public void countsAreKeptPerTypeAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceHelper().setInt(context, context.getString(R.string.shJokerSure), -2);
        JokerManager jokers = new JokerManager(context);

        assertEquals(0, jokers.getJokerCount("sure"));
        assertEquals(3, jokers.addJokers("yari", 3));
        assertEquals(2, jokers.addJokers("yari", -1));
        assertEquals(1, jokers.addJokers("pas", 1));
        assertEquals(0, jokers.addJokers("bilinmeyen", 5));
        JokerManager again = new JokerManager(context);
        assertEquals(2, again.getJokerCount("yari"));
        assertEquals(1, again.getJokerCount("pas"));
        assertEquals(0, again.getJokerCount("sure"));
    }
}
