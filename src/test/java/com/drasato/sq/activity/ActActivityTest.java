/*
 * Starts ActActivity with the exparam extra that the tile route passes and checks that its title
 * comes from extitle. It then polls until the grid fills from the backend and compares the grid
 * with the backend's own first page for the flag's category. Finally it clicks the first cell and
 * checks that DetailExActivity is started with that item.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.bean.CateBean;
import com.drasato.sq.bean.exparam;
import com.drasato.sq.bean.itemBody;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tile "act=dtk": the activity page lists the items of its flag and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ActActivityTest {

    @Test
    public void listsTheActivityItemsAndOpensOne() throws Exception {
        // as BaseFragment.handleUrlClick starts it
        exparam exp = new exparam();
        exp.extitle = "9.9包邮";
        exp.exflag = "jiu";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActActivity.class).putExtra("exp", exp);
        ActActivity act = Robolectric.buildActivity(ActActivity.class, intent).setup().get();
        assertEquals("9.9包邮", ((TextView) act.findViewById(R.id.act_title)).getText().toString());

        GridView grid = (GridView) act.findViewById(R.id.act_grid);
        // Idling the main looper lets the answer, which is delivered to the main thread, reach the
        // adapter; the loop gives up after 5 s and leaves the assertions to fail.
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the first page of the flag's category, as the backend answers it
        List<itemBody> answered = TestBackend.answer("api/items/category?page=1&sort=&cate=jiu", CateBean.class).items.getResult();
        // Without this check, an empty backend answer would let the count comparison pass against
        // an empty grid.
        assertTrue(answered.size() > 0);
        assertEquals(answered.size(), grid.getAdapter().getCount());
        assertEquals(answered.get(0).getTid(), ((itemBody) grid.getAdapter().getItem(0)).getTid());

        // The null view and id 0 are enough here: the grid's item-click listener only uses
        // position 0 to choose the item.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(DetailExActivity.class.getName(), detail.getComponent().getClassName());
        // The item travels to the detail screen as the Parcelable extra "item", so the tids must
        // match after parcelling.
        assertEquals(((itemBody) grid.getAdapter().getItem(0)).getTid(), ((itemBody) detail.getParcelableExtra("item")).getTid());
    }
}
