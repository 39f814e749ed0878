package com.lorrirex.yarisma.bilginlerdiyari.sayfa;

import com.lorrirex.yarisma.bilginlerdiyari.AppHost;
import com.lorrirex.yarisma.bilginlerdiyari.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Earning a joker by a rewarded ad (the stand-in loads none; the screen's fallback grants it). */
@RunWith(RobolectricTestRunner.class)
public class SyfReklamGosterTest {

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    @Test
    public void watchingTheAdAddsOneJoker() {
        SyfAnasayfa home = SyfOdemeYapTest.specialTab();

        SyfReklamGoster ad = SyfOdemeYapTest.open(home, R.id.llyFrgAnaOzelJokerPas, R.id.btnAlDiaBCHayir, SyfReklamGoster.class);
        SyfOdemeYapTest.handBack(home, ad);
        assertEquals("4", AppHost.text(home, R.id.tvFrgAnaOzelJokerPas));
    }
}
