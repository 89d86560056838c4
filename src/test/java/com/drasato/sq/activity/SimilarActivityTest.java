package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.itemBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Similar items as the detail screen's "similar" button opens them (extra "item"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimilarActivityTest {

    @Test
    public void listsSimilarItemsUnderTheItemAndOpensThem() throws Exception {
        itemBody item = TestBackend.item("600000007919");
        // as the detail screen hands it on: with the coupon link of its high info
        item.setPc_click_url(TestBackend.answer("api/item/high?tid=600000007919", High.class).getDatas().getCoupon_click_url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarActivity.class).putExtra("item", item);
        SimilarActivity activity = Robolectric.buildActivity(SimilarActivity.class, intent).setup().get();

        GridView grid = activity.pullRefreshGrid.getRefreshableView();
        TextView header = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.similar_title);
        assertEquals(item.getTitle(), header.getText().toString());
        // the rest of its category first, topped up with similar items
        waitFor(() -> grid.getAdapter().getCount() > grid.getNumColumns() + 3);
        int position = grid.getNumColumns();
        itemBody first = (itemBody) grid.getAdapter().getItem(position);
        assertNotEquals(item.getTid(), first.getTid());
        assertTrue(first.getTitle(), first.getTitle().contains("女装"));

        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailExActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getTid(), ((itemBody) started.getParcelableExtra("item")).getTid());

        // the item on top buys through the Baichuan stand-in (a page that no app shows: a VIEW intent)
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                view[0] = next;
            }
            return view[0] != null;
        });
        assertEquals(item.getPc_click_url(), view[0].getDataString());
    }
}
