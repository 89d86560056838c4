/*
 * Exercises CollectDao over a CollectDbHelper on the test application. It covers saving, updating
 * by tid, paging, lookup, delete by tid, delete of expired rows and delete of all rows. Three
 * items are saved with end times one minute before, one hour after and two hours after the current
 * epoch second, and every later count follows from those three rows.
 */
package com.drasato.sq.db.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.helper.CollectDbHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The favourites store, called as the favourites tab and the item detail call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectDaoTest {

    private static itemBody item(String tid, String title, long endTime) {
        itemBody item = new itemBody();
        item.setTid(tid);
        item.setTitle(title);
        item.setNowprice(9.9f);
        // Stored with a scheme-less address; the read-back below expects https: in front of it.
        item.setImg_url("//img.example/" + tid + ".png");
        item.setEnd_time(endTime);
        item.setVolume(12);
        return item;
    }

    @Test
    public void savesPagesFindsAndDeletes() {
        CollectDao dao = new CollectDao(new CollectDbHelper(RuntimeEnvironment.getApplication()));
        // End times are in epoch seconds, so the offsets below are 60, 3600 and 7200 seconds.
        long now = System.currentTimeMillis() / 1000;
        dao.saveItem(item("1", "old", now - 60));
        dao.saveItem(item("2", "second", now + 3600));
        dao.saveItem(item("3", "third", now + 7200));
        // saving a tid again updates the row
        assertEquals(1, dao.saveItem(item("3", "third again", now + 7200)));

        ArrayList<itemBody> first = dao.queryPage(1, 2);
        assertEquals(2, first.size());
        // The rows come out as tids 3, 2, 1. Page 1 of size 2 is therefore 3 and 2, and page 2
        // holds only tid 1.
        assertEquals("3", first.get(0).getTid());
        assertEquals("third again", first.get(0).getTitle());
        assertEquals("https://img.example/3.png", first.get(0).getImg_url());
        assertEquals(12, first.get(0).getVolume());
        ArrayList<itemBody> second = dao.queryPage(2, 2);
        assertEquals(1, second.size());
        assertEquals("1", second.get(0).getTid());

        assertTrue(dao.isCollected("2"));
        assertEquals(1, dao.deleteByTid("2"));
        assertFalse(dao.isCollected("2"));

        // Only tid 1 ends before now. The cutoff is passed as a string of epoch seconds.
        assertEquals(1, dao.deleteExpired(now + ""));
        assertFalse(dao.isCollected("1"));
        assertTrue(dao.isCollected("3"));

        // Only tid 3 is left by this point, so deleteAll removes one row.
        assertEquals(1, dao.deleteAll());
        assertEquals(0, dao.queryPage(1, 20).size());
        dao.close();
    }
}
