/*
 * Checks that application start applies the font named in the stored user setting. A setting is
 * saved to the database, onCreate is run again on the Robolectric application, and the default
 * typeface's recorded family is then checked.
 */
package com.cg.android.ptracker.startflow;

import android.graphics.Typeface;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.StartApp;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics mode is used because its shadow typeface keeps a font description that the
 * assertion can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FontTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void appStartUsesTheFontNamedInTheUserSetting() {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        UserSetting setting = db.createNewUserSetting();
        // The font name maps to an asset path: Raleway-SemiBold is expected to become
        // fonts/Raleway-SemiBold.ttf.
        setting.setAndroidFontName("Raleway-SemiBold");
        db.saveModel(setting);

        // onCreate is called by hand because the application already ran it before this setting
        // existed.
        app.onCreate();

        assertEquals("fonts/Raleway-SemiBold.ttf", shadowOf(Typeface.DEFAULT).getFontDescription().getFamilyName());
    }
}
