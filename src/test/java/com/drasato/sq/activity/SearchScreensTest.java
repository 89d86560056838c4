/*
 * Runs SearchActivity and SearchExActivity against TestBackend. The first test covers the hot-word
 * tags, the highlighted suggestions, picking a suggestion, the history kept across a new screen,
 * and clearing that history. The second covers result counts, paging, price sorting, opening
 * DetailExActivity and a pull down. The third opens SearchExActivity with a category word in a
 * bundle. The helpers read the activity field that start sets, and results and firstItem skip
 * header cells whose ids are below 0.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.layout.FlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The search screens as the program starts them: SearchActivity (no extras), SearchExActivity (a tab's word). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchScreensTest {

    /**
     * Replaced each time start runs, so the helpers always read the latest screen.
     */
    private SearchActivity activity;

    @Before
    public void start() throws Exception {
        TestBackend.use();
        Context app = RuntimeEnvironment.getApplication();
        // The first test also calls start to reopen the screen after finish.
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
    }

    private GridView grid() {
        return activity.pullRefreshGrid.getRefreshableView();
    }

    /** Number of items in the result grid (header cells have ids below 0). */
    private int results() {
        int n = 0;
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            // For example, an adapter with 2 header cells and 41 items has 43 rows, and this
            // returns 41.
            n += grid().getAdapter().getItemId(i) >= 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void hotWordsSuggestionsAndHistory() throws Exception {
        FlowLayout hot = activity.findViewById(R.id.sou_dajia_tag);
        // Hot words arrive after setup, so the test waits for at least one tag.
        waitFor(() -> hot.getChildCount() > 0);

        EditText edit = activity.findViewById(R.id.search_edit);
        ListView words = activity.findViewById(R.id.words_list);
        // the typed word is highlighted in each suggestion, special characters too
        edit.setText("伞(晴");
        waitFor(() -> words.getAdapter().getCount() > 0);
        Spanned marked = (Spanned) words.getAdapter().getItem(0);
        // Takes the first ForegroundColorSpan, and the span's start and end must enclose exactly
        // the typed text.
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        assertEquals("伞(晴", marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());

        edit.setText("连衣");
        // The words list becomes visible as soon as text is typed, before any suggestion arrives.
        assertEquals(View.VISIBLE, words.getVisibility());
        waitFor(() -> words.getAdapter().getCount() > 0 && words.getAdapter().getItem(0).toString().contains("连衣"));
        String picked = words.getAdapter().getItem(0).toString();
        assertTrue(picked, picked.contains("连衣"));
        // Clicking a suggestion must put its text in the edit box and run the search, which the
        // wait on results confirms.
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        assertEquals(picked, edit.getText().toString());
        waitFor(() -> results() > 0);

        // the history is kept: a new screen shows it again
        activity.finish();
        // finish then start builds a fresh SearchActivity, so finding the chosen word in the
        // history tags shows it was stored outside the old instance.
        start();
        FlowLayout history = activity.findViewById(R.id.sou_his_tag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.his_sou_layout).getVisibility());
        assertEquals(picked, ((TextView) history.getChildAt(0)).getText().toString());

        // ... until it is cleared
        activity.findViewById(R.id.delete_his_sou).performClick();
        // The clear button asks through an AlertDialog, and the history is cleared on its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getChildCount() == 0);
        activity.finish();
        // After the next reopen the history layout is GONE, so the clearing reached the stored
        // history and not only the shown tags.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.his_sou_layout).getVisibility());
    }

    /**
     * Sets the text and clicks the search button directly, unlike the suggestion path in the first
     * test.
     */
    private void search(String word) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.sou_click).performClick();
    }

    @Test
    public void searchSortsPagesAndOpensTheDetail() throws Exception {
        // one item holds 连衣裙: after it, the supplement lists the other three of its category, each once
        search("连衣裙");
        // One matching item plus the three others of its category gives 4 results, and the set of
        // tids checks that none is shown twice.
        waitFor(() -> results() == 4);
        Set<String> tids = new HashSet<>();
        for (int i = firstItem(); i < grid().getAdapter().getCount(); i++) {
            tids.add(((itemBody) grid().getAdapter().getItem(i)).getTid());
        }
        assertEquals(4, tids.size());

        // every item's title holds the word (48): a full first page (41); scrolled to its end, the
        // short second page (7)
        search("精选");
        // With 48 matches the first page stops at 41, and selecting the last cell is what loads
        // the remaining 7.
        waitFor(() -> results() == 41);
        grid().setSelection(grid().getAdapter().getCount() - 1);
        waitFor(() -> results() == 48);

        // Only the first two items after sorting are compared, and their getNowprice values must
        // be ascending.
        activity.findViewById(R.id.tv_jiage).performClick();
        waitFor(() -> results() > 1);
        float first = ((itemBody) grid().getAdapter().getItem(firstItem())).getNowprice();
        float second = ((itemBody) grid().getAdapter().getItem(firstItem() + 1)).getNowprice();
        assertTrue(first <= second);

        int position = firstItem();
        // A null view is passed, so the click is routed by position and by the adapter's id for
        // it.
        grid().performItemClick(null, position, grid().getAdapter().getItemId(position));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailExActivity.class.getName(), started.getComponent().getClassName());
        itemBody item = started.getParcelableExtra("item");
        assertEquals(((itemBody) grid().getAdapter().getItem(position)).getTid(), item.getTid());

        // a pull down empties the shown grid at once, then shows page 1 again
        ((PullToRefreshBase.OnRefreshListener2<GridView>) ReflectionHelpers.getField(activity.pullRefreshGrid,
                "mOnRefreshListener2")).onPullDownToRefresh(activity.pullRefreshGrid);
        // The listener is read by reflection from mOnRefreshListener2 and called directly. Right
        // afterwards, the grid's count must equal the adapter's, so the emptied grid is already
        // shown before page 1 returns with 41 results.
        assertEquals(grid().getAdapter().getCount(), grid().getCount());
        waitFor(() -> results() == 41);
    }

    @Test
    public void categoryWordFromATabListsItsItems() throws Exception {
        // BaseFragment.handleUrlClick's "cate_word=nvzhuang" tile with the word 连衣裙
        Bundle ex = new Bundle();
        // The bundle travels under the single extra "ex", with cate and keywords as its keys.
        ex.putString("cate", "nvzhuang");
        ex.putString("keywords", "连衣裙");
        SearchExActivity screen = Robolectric.buildActivity(SearchExActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchExActivity.class).putExtra("ex", ex)).setup().get();
        assertEquals("连衣裙", ((TextView) screen.findViewById(R.id.search_title)).getText().toString());
        GridView grid = screen.pullRefreshGrid.getRefreshableView();
        // The first numColumns cells are headers, so the wait needs at least one item past them,
        // and position numColumns is the first item.
        waitFor(() -> grid.getAdapter().getCount() > grid.getNumColumns());
        int position = grid.getNumColumns();
        itemBody first = (itemBody) grid.getAdapter().getItem(position);
        assertTrue(first.getTitle(), first.getTitle().contains("连衣裙"));
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailExActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getTid(), ((itemBody) started.getParcelableExtra("item")).getTid());
    }

    /**
     * Walks past ids below 0 to the first item; callers reach it only after a wait has seen items.
     */
    private int firstItem() {
        int i = 0;
        while (grid().getAdapter().getItemId(i) < 0) {
            i++;
        }
        return i;
    }
}
