/*
 * Checks that a photo taken from the notes row's placeholder is stored for the day. The test
 * grants the camera permission and picks the first option of the sheet that opens. It catches the
 * camera intent and hands back a successful result. It then compares the stored image path with
 * the output Uri the intent carried.
 */
package com.cg.android.ptracker.older;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.ThoughtsViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older home screen's photo: a photo taken from the notes row is stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryPhotoTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void photoTakenWithTheCameraIsStored() {
        // The permission is granted before the home screen opens, so picking the option goes
        // straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = OlderDataEntryHome.open(false);
        ThoughtsViewHolder notes = (ThoughtsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());

        notes.placeholder.performClick();
        OlderDataEntryHome.settle();
        OlderDataEntryHome.pickSheetOption(0, 0);
        // Robolectric records an activity started for a result instead of running it, so the
        // camera intent can be inspected and answered here.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri is taken from the intent before the result is sent, for comparison with
        // the stored path.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result carries no data Intent, so the stored path has to come from the EXTRA_OUTPUT
        // Uri rather than from the returned result.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        OlderDataEntryHome.settle();

        assertEquals(photo.getPath(), OlderDataEntryHome.stored().imagePath);
    }
}
