/*
 * Starts SetingActivity as the me tab does, clicks the second of its two list rows, and checks the
 * result it hands back. The activity must be finishing with RESULT_WEB_FINISH and a CommonBean
 * whose url contains "success".
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drasato.sq.R;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.constant.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings (me tab → "upv=seting"): logging out answers the me tab with what it checks. */
@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {

    @Test
    public void logoutAnswersTheMeTab() {
        // as BaseFragment.openSettingsForResult starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetingActivity.class);
        SetingActivity seting = Robolectric.buildActivity(SetingActivity.class, intent).setup().get();
        ListView list = (ListView) seting.findViewById(R.id.seting_list);
        // getChildCount counts laid-out rows, and setup() lays out the list so both rows exist.
        assertEquals(2, list.getChildCount());
        // Position and id 1 pick the second row, the one that logs out.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertTrue(seting.isFinishing());
        // The result code and the result intent are read from the shadow, since the activity only
        // sets them and finishes.
        assertEquals(IntentKeys.RESULT_WEB_FINISH, shadowOf(seting).getResultCode());
        CommonBean bean = shadowOf(seting).getResultIntent().getParcelableExtra(IntentKeys.EXTRA_WEB_RESULT);
        // AuserFragment.onActivityResult logs out on this
        assertTrue(bean.url.contains("success"));
    }
}
