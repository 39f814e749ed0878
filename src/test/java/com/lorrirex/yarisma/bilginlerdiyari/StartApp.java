package com.lorrirex.yarisma.bilginlerdiyari;

import android.app.Activity;

import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfGiris;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfUyeSecim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command of README (not one of the tests): Robolectric hosts the app, which starts at its
 * launcher activity against the stand-in contest server and goes on until the member list shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.boot();
        try {
            Activity screen = AppHost.launch(SyfGiris.class);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            screen = AppHost.next(screen, SyfUyeSecim.class);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            AppHost.run(3000);
            File png = AppHost.screenshot(screen, new File("target/start/" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            AppHost.shutdown();
        }
    }
}
