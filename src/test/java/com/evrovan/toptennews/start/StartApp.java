package com.evrovan.toptennews.start;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, fed by the replacement server: the manifest's Application, then
 * the launcher intent, following each activity started. Prints each screen reached and writes its
 * screenshot to target/screens/. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final AppServers servers = new AppServers();

    @Before
    public void startServers() throws IOException {
        servers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void start() {
        final int[] count = {0};
        Activity reached = new AppLauncher(activity -> {
            String name = activity.getClass().getSimpleName();
            System.out.println("screen: " + activity.getClass().getName());
            try {
                File png = AppLauncher.screenshot(activity,
                        new File("target/screens/" + (++count[0]) + "-" + name + ".png"));
                System.out.println("screenshot: " + png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("reached: " + reached.getClass().getName());
    }
}
