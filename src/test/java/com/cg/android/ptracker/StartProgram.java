package com.cg.android.ptracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: boots StartApp and the launcher activity under Robolectric, runs
 * the splash, prints the screen it lands on and saves its screenshot (target/start-screen.png).
 * Run with: mvn test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = AppDriver.start(launch);
        Activity screen = AppDriver.follow(launcher, Duration.ofSeconds(5));

        File png = new File("target/start-screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("Landed on: " + screen.getClass().getName());
        for (String text : AppDriver.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
