/*
 * Tests the favourites sheet through its real database and its pull-to-close layout. open() saves
 * a given number of items through CollectDao, builds the activity, then advances the main looper
 * so that the first load finishes. pull() replays a touch gesture on the ReBoundLayout and lets
 * the result settle. The tests check paging (20 rows plus a footer), the empty state, and whether
 * a gesture closes the sheet by its length and speed.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.drasato.sq.R;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.layout.ReBoundLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The favourites sheet, started as the item detail starts it (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectReboundActivityTest {

    /**
     * Items get tids 1 to saved; with saved 0 the loop does nothing and the sheet opens on an
     * empty table.
     */
    private static ActivityController<CollectReboundActivity> open(int saved) {
        CollectDao dao = new CollectDao(new CollectDbHelper(RuntimeEnvironment.getApplication()));
        // End time in epoch seconds, one hour from now.
        long end = System.currentTimeMillis() / 1000 + 3600;
        for (int i = 1; i <= saved; i++) {
            itemBody item = new itemBody();
            item.setTid("" + i);
            item.setTitle("收藏 " + i);
            item.setEnd_time(end);
            dao.saveItem(item);
        }
        ActivityController<CollectReboundActivity> c = Robolectric.buildActivity(CollectReboundActivity.class).setup();
        // 600 ms of looper time lets the posted load run before the caller inspects the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return c;
    }

    /** A pull down of the list (held at its top) by dy pixels, held ms milliseconds (the layout times it by the wall clock). */
    private static void pull(View layout, int dy, long ms) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // All events share down time t. The first move to y 40 starts the drag; the second places
        // the finger dy below the starting y of 10.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
        // Real time must pass between the moves and the up, or every pull would read as a flick.
        Thread.sleep(ms);
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
        // 400 ms lets the spring-back or close animation finish before the caller checks
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void showsSavedFavouritesPagedAndScrollLoadsMore() {
        // 25 items saved: one full page of 20, with 5 left for the next page.
        CollectReboundActivity activity = open(25).get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // first page of 20, then the footer
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // Scrolling to position 20, the footer, triggers the next page load.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // All 25 items plus the footer: 25 + 1 = 26.
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyShowsNoData() {
        CollectReboundActivity activity = open(0).get();
        // With no rows the no-data view shows instead of a list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rebound_nodata).getVisibility());
    }

    @Test
    public void slowShortPullSpringsBackLongPullOrFlickCloses() throws InterruptedException {
        ActivityController<CollectReboundActivity> c = open(3);
        ReBoundLayout layout = c.get().findViewById(R.id.reBoundLayout);
        int screen = c.get().getResources().getDisplayMetrics().heightPixels;

        // 80 px held for 200 ms is both short and slow, so the layout springs back and the sheet
        // stays open.
        pull(layout, 80, 200);
        assertFalse(c.get().isFinishing());

        // Twice the screen height is past any pull distance the layout could accept, so it closes
        // even at the same slow pace.
        pull(layout, 2 * screen, 200);
        assertTrue(c.get().isFinishing());

        ActivityController<CollectReboundActivity> flicked = open(0);
        // The same 80 px with no hold: speed alone closes this fresh, empty sheet.
        pull(flicked.get().<View>findViewById(R.id.reBoundLayout), 80, 0);
        assertTrue(flicked.get().isFinishing());
    }
}
