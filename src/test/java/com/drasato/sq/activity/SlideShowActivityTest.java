/*
 * Drives SlideShowActivity with the extras the share editor passes: an item from TestBackend, two
 * image URLs under ApiClient.BASE_URL, a start index and an encoded code string. The first test
 * grants the storage permission and checks three things: the pager holds a poster page plus one
 * page per image, the save button writes the page shown at the moment of the tap even after a
 * swipe, and saving the poster raises exactly one toast. The second test grants nothing and checks
 * that the dialog shown at start closes the screen.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The slide show, started as the share editor starts it (item, imagelist, imgIndex, mCodeStr). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideShowActivityTest {

    /**
     * Builds the launch Intent for a given start index. imgIndex maps straight to the pager
     * position, so 0 opens on the poster and 2 opens on the second image. The image URLs are built
     * from ApiClient.BASE_URL, the same base the app's own requests use.
     */
    private static Intent intent(int index) throws Exception {
        itemBody item = TestBackend.item("600000007919");
        String base = ApiClient.BASE_URL;
        ArrayList<String> images = new ArrayList<>();
        images.add(base + "img/6101_1.png");
        images.add(base + "img/6101_2.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class);
        intent.putExtra("item", item);
        intent.putStringArrayListExtra("imagelist", images);
        intent.putExtra("imgIndex", index);
        intent.putExtra("mCodeStr", "tid%3D6101%26rld%3Dmm_1%26tkl%3D%28AbC%29");
        return intent;
    }

    @Test
    public void pagesThePosterAndImagesAndSavesTheShownOne() throws Exception {
        // Granted before the activity is built, so setup does not raise the permission dialog that
        // the second test waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestBackend.loadConfig();
        // Done before the activity is built, so the image loads made during setup already run with
        // it in place.
        TestBackend.glideArgb(RuntimeEnvironment.getApplication());
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class, intent(2)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // the poster page, then one page per image; it opens on the image asked for
        assertEquals(3, pager.getAdapter().getCount());
        // The poster takes page 0, so with two images the pages are 0 to 2, and index 2 is the
        // second image.
        assertEquals(2, pager.getCurrentItem());

        itemBody item = activity.getIntent().getParcelableExtra("item");
        // the page shown at the tap is saved, though the user swipes on before it is fetched
        activity.findViewById(R.id.dialog_load_bt).performClick();
        // The swipe comes right after the tap, before the download can finish. The next two lines
        // prove the page is chosen at tap time: the file of page 2 appears, and the file of page 1
        // does not.
        pager.setCurrentItem(1, false);
        TestBackend.waitFor(() -> new File(CommonUtils.getImagePath(item, 2)).exists());
        assertFalse(new File(CommonUtils.getImagePath(item, 1)).exists());

        // the poster page: one toast tells how saving went
        ShadowToast.reset();
        pager.setCurrentItem(0, false);
        activity.findViewById(R.id.dialog_load_bt).performClick();
        TestBackend.waitFor(() -> new File(CommonUtils.getImagePath(item, 0)).exists());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutStorageItAsksThenCloses() throws Exception {
        // No permission is granted in this test, so setup ends with a dialog already showing.
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class, intent(0)).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The dialog's right button is what closes the screen; isFinishing turns true only after
        // this tap.
        dialog.findViewById(R.id.bt_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
