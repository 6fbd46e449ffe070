/*
 * Robolectric tests for the font and theme settings screen. A font choice is stored in both the
 * database user setting and LocalDataSource, replaces Typeface.DEFAULT, and finishes the screen
 * with RESULT_OK. A theme choice is stored and restarts the screen, and the restarted instance
 * uses the chosen theme. The open helper starts the screen on a given tab, and clickRow lays out a
 * RecyclerView so that a row can be clicked.
 */
package com.cg.android.ptracker.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.FontAndThemeActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontAndThemeTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void chosenFontAndThemeAreStoredAndApplied() {
        AppDriver.completeInitialSetup(2, -1, 0);
        // Keeps the current default typeface so the test can check that choosing a font replaces
        // the object.
        Typeface before = Typeface.DEFAULT;

        FontAndThemeActivity fonts = open(0);
        // Row 1 of the font list.
        clickRow(fonts.getPagerAdapter().getFontRecycler(), 1);   // Raleway-SemiBold.ttf

        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Raleway-SemiBold", db.getUserSetting().getAndroidFontName());
        assertEquals("Raleway-SemiBold", LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).getFont());
        // assertNotSame compares references, so it passes only if Typeface.DEFAULT now points to a
        // different object.
        assertNotSame(before, Typeface.DEFAULT);
        assertTrue(fonts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fonts).getResultCode());

        FontAndThemeActivity themes = open(1);
        // Row 1 of the theme list.
        clickRow(themes.getPagerAdapter().getThemeRecycler(), 1);   // Calm

        assertEquals(AppConstants.THEME_CALM, db.getUserSetting().getThemeName());
        // A theme choice restarts the screen; the queued Intent is started so the test can read
        // the new instance's theme.
        Intent restarted = shadowOf(themes).getNextStartedActivity();
        FontAndThemeActivity again = (FontAndThemeActivity) AppDriver.start(restarted);
        assertEquals(com.cg.android.ptracker.R.style.Theme_Calm, again.getThemeResId());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aTouchOnATabChecksItAndUnchecksTheOther() {
        AppDriver.completeInitialSetup(2, -1, 0);
        FontAndThemeActivity screen = open(0);
        RadioButton fonts = screen.findViewById(R.id.fontsAndThemesFontButton);
        RadioButton themes = screen.findViewById(R.id.fontsAndThemesThemeButton);
        ViewPager pages = screen.findViewById(R.id.fontsAndThemesViewPager);

        // A touch on the theme tab must check it, uncheck the font tab and move the pager to page
        // 1.
        AppDriver.touch(themes);
        assertTrue(themes.isChecked());
        assertFalse(fonts.isChecked());
        assertEquals(1, pages.getCurrentItem());

        AppDriver.touch(fonts);
        assertTrue(fonts.isChecked());
        assertFalse(themes.isChecked());
        assertEquals(0, pages.getCurrentItem());
    }

    /**
     * Builds the screen through create, start and resume; the page extra picks the tab it opens
     * on, 0 for fonts and 1 for themes, as the tests use it.
     */
    private static FontAndThemeActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontAndThemeActivity.class)
                .putExtra("FONT_THEME_INTENT_KEY", page);
        FontAndThemeActivity screen = Robolectric.buildActivity(FontAndThemeActivity.class, intent).setup().get();
        AppDriver.settle(Duration.ofMillis(500));
        return screen;
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measures and lays out the list at 480 by 1600 so that view holders are bound; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.settle(Duration.ofSeconds(1));
    }
}
