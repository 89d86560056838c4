/*
 * Shows a two-pane category browser: a left list of category titles inside classify_nav, and a
 * right column of category sections inside the custom scroll view classify_nav_r. When the
 * fragment becomes visible with nothing loaded, requestCategories fetches JSON through ApiClient.
 * parseClassify then builds one nav item and one section per category, appending them to navViews
 * and childViews in the same order as classifyResults, so one index addresses all three. Scrolling
 * the sections drives onNavScroll, which highlights the matching nav item and loads section images
 * lazily, while tapping a nav item scrolls the sections and touchState stops the two from
 * fighting.
 */
package com.drasato.sq.fragment;

import subscriber.ResultSubscriber;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.Classify;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.view.CustomGridView;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyFragment extends BaseFragment {
    @Bind(R.id.classify_main)
    LinearLayout classify_main;
    @Bind(R.id.classify_nav)
    ScrollView classify_nav;
    @Bind(R.id.classify_nav_R)
    CustomScrollView classify_nav_r;
    @Bind(R.id.classify_child)
    LinearLayout classify_child;
    @Bind(R.id.classify)
    LinearLayout classify;
    @Bind(R.id.loading)
    LinearLayout loading;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.no_net)
    ImageView no_net;
    @Bind(R.id.btn_reloading)
    TextView btn_reloading;
    @Bind(R.id.loading_tex)
    TextView load_text;
    /**
     * Nav item currently highlighted, set only through selectNavItem. onNavScroll calls equals on
     * it, which relies on parseClassify selecting item 0 while building.
     */
    public View selectedView;
    /**
     * Replaced by parseClassify with the parsed result; index i here matches navViews and
     * childViews.
     */
    public ArrayList<Classify.ClassifyResult> classifyResults = new ArrayList<>();
    public int selectedIndex = 0;

    private ArrayList<View> navViews = new ArrayList<View>();
    private ArrayList<View> childViews = new ArrayList<View>();

    /**
     * Any touch on the section scroll view resets it to 0. While it is nonzero, onNavScroll still
     * loads images but leaves the nav selection alone.
     */
    private int touchState = 0; // 1 while the content scrolls to a tapped category
    private int mode = 0;
    /**
     * Counts categories whose images were requested; once it equals childViews.size(), onNavScroll
     * skips its image pass.
     */
    private int loadedImageCount = 0;
    /**
     * True from requestCategories until onNext or onError, so setUserVisibleHint does not start a
     * second request while one is pending.
     */
    private boolean requesting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify_layout;
    }

    @Override
    protected void initViews(View rootView) {
        // Each change in the sections' scroll position is forwarded to onNavScroll with the new
        // and old top offsets.
        classify_nav_r.setCallbacks(new CustomScrollView.ScrollCallbacks() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                onNavScroll(t, oldt);
            }

            @Override
            public void onScrollStarted() {


            }

            @Override
            public void onScrollEnded() {


            }

        });
        // A touch means the user is scrolling the sections by hand, so scroll-driven selection
        // resumes. Returning false leaves the event to the scroll view.
        classify_nav_r.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchState != 0) {
                    touchState = 0;
                }
                return false;
            }
        });
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts from an empty state: the lists and both containers are cleared, so
                // parseClassify appends to nothing and indices restart at 0.
                selectedIndex = 0;
                navViews.clear();
                childViews.clear();
                classifyResults.clear();
                classify_child.removeAllViews();
                classify.removeAllViews();
                showLoading();
                requestCategories();
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Requests data only while nothing is loaded and no request is pending, so becoming
            // visible again does not rebuild the lists.
            if (classifyResults.size() == 0 && !requesting) {
                requestCategories();
            }
            // getActivity() is null while the fragment is detached, hence the check before
            // adjusting the header padding.
            MainActivity activity = (MainActivity)getActivity();
            if(null != activity){
                StatusBarUtils.setHeaderPadding(activity, activity.headerView);
            }
        }
    }

    /**
     * Runs on every section scroll step. It first requests images for the selected category and
     * its neighbours that are not yet loaded. Then, unless a tap-driven scroll is running, it
     * picks the nav item by comparing section y positions with the scroll offset t; ot is not
     * read.
     */
    public void onNavScroll(int t, int ot) {
        // Load the images of the selected category and its neighbours once
        if (loadedImageCount != childViews.size() && childViews.size() > 0) {
            // The bounds checks sit in the loop condition, so the loop ends at the first
            // out-of-range index. With selectedIndex 0 it starts at -1 and does nothing;
            // categories 0 and 1 are already covered by parseClassify's preload of the first
            // three.
            for (int i = selectedIndex - 1; i <= selectedIndex + 1 && i >= 0 && i < childViews.size(); i++) {
                Classify.ClassifyResult classifyResult = classifyResults.get(i);
                if (!classifyResult.isLoadImg) {
                    CustomGridView gv = (CustomGridView) childViews.get(i)
                            .findViewById(R.id.classify_grid_view);
                    int visibleChildCount = gv.getChildCount();
                    ArrayList<CommonBean> children = classifyResult.children;
                    // Only the grid's existing child views get images, with child j taking the
                    // picurl of children entry j. The category is then flagged so later scrolls
                    // skip it.
                    for (int j = 0; j < visibleChildCount; j++) {
                        ImageView img = (ImageView) gv.getChildAt(j).findViewById(R.id.img);
                        final String url = children.get(j).picurl;
                        Glide.with(getActivity()).load(url).placeholder(R.mipmap.ic_loading_large).error(R.mipmap.ic_loading_large).into(img);
                    }
                    classifyResult.isLoadImg = true;
                    loadedImageCount++;
                }
            }
        }

        // Skipped while a tapped item's scroll is in flight, so intermediate positions do not
        // overwrite the selection made on tap.
        if (touchState != 0 || childViews.size() <= 0)
            return;
        // childViews.get(1) needs at least two categories. With exactly one, the first item is
        // selected. Near the top, within 400px of the second section, the first item is selected.
        if (childViews.size() < 2 || t + 400 < childViews.get(1).getY()) {
            // This check and those below restyle and scroll the nav only when the chosen item
            // actually changes.
            if (!selectedView.equals(navViews.get(0))) {
                deselectNavItem(selectedView);
                selectNavItem(navViews.get(0), 0);
                smoothScrollNav(0, selectedView.getHeight());
            }
        } else if ((childViews.get(childViews.size() - 1).getY()
                + childViews.get(childViews.size() - 1).getHeight() - t) <=
                (classify_main.getHeight() + 10)) {
            //当滑动到最后一页后，直接显示最后一项
            if (!selectedView.equals(navViews
                    .get(childViews.size() - 1))) {
                // Reached when the last section's bottom lies at most classify_main's height plus
                // 10 px below the offset. For example, the last section at y 2000 with height 500
                // and t 1800 gives 700, which selects it when classify_main is 800 tall.
                deselectNavItem(selectedView);
                selectNavItem(navViews.get(childViews.size() - 1),
                        childViews.size() - 1);

                smoothScrollNav(childViews.size() - 1,
                        selectedView.getHeight());
            }
        } else {
            // Scans sections from 1 and stops at the first change. A section whose top is 8 to 300
            // px below the offset is selected; for example, t 1000 and section 3 at y 1150 give
            // 150, so item 3 is chosen.
            for (int i = 1; i < childViews.size(); i++) {
                if (childViews.get(i).getY() - t <= 300 &&
                        (childViews.get(i).getY() - t) >= 8.0f
                        && !selectedView.equals(navViews.get(i))) {
                    deselectNavItem(selectedView);
                    selectNavItem(navViews.get(i), i);

                    smoothScrollNav(i, selectedView.getHeight());
                    break;
                }
                // Covers a section taller than the viewport: section i starts below the visible
                // area while i - 1 starts above the offset, so i - 1 fills the screen.
                if (childViews.get(i).getY() - t > classify_main.getHeight() && childViews.get(i - 1).getY() - t < 0
                        && !selectedView.equals(navViews.get(i - 1))) {
                    deselectNavItem(selectedView);
                    selectNavItem(navViews.get(i - 1), i - 1);

                    smoothScrollNav(i - 1, selectedView.getHeight());
                    break;
                }
            }
        }
    }

    /**
     * Shows the "network failure" state: the no-net image and retry button,
     * with the spinner hidden.
     */
    private void showNetError() {
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
        if (progressBar2.getVisibility() != View.GONE) {
            progressBar2.setVisibility(View.GONE);
        }
        if (no_net.getVisibility() != View.VISIBLE) {
            no_net.setVisibility(View.VISIBLE);
        }
        if (btn_reloading.getVisibility() != View.VISIBLE) {
            btn_reloading.setVisibility(View.VISIBLE);
        }
        load_text.setText("网络不给力");
    }

    /**
     * Shows the "loading" state: the spinner, with the no-net image and
     * retry button hidden.
     */
    private void showLoading() {
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
        if (progressBar2.getVisibility() != View.VISIBLE) {
            progressBar2.setVisibility(View.VISIBLE);
        }
        if (no_net.getVisibility() != View.GONE) {
            no_net.setVisibility(View.GONE);
        }
        if (btn_reloading.getVisibility() != View.GONE) {
            btn_reloading.setVisibility(View.GONE);
        }
        load_text.setText("玩命加载中...");
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    protected void requestCategories() {
        // Set before the call so that a visibility change during the request does not issue
        // another.
        requesting = true;
        ApiClient.getInstance().request2(new ResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                requesting = false;
                // The response can arrive after the activity is gone; in that case the overlay is
                // left untouched.
                if (!isActivityGone())
                    showNetError();
            }

            @Override
            public void onNext(Object o) {
                requesting = false;
                // The payload is cast to String, so request2 must deliver the raw JSON text.
                parseClassify((String) o);
            }

            // If result is null, the current list is kept; after a retry that list is empty, so
            // the error state is shown.
            public void parseClassify(String o) {
                if (isActivityGone())
                    return;

                Gson gson = new Gson();
                Classify classify1 = gson.fromJson(o, Classify.class);
                if (null != classify1.result) {
                    classifyResults = classify1.result;
                }
                if (classifyResults.size() > 0) {
                    // Each pass inflates one nav item and one section and appends both, keeping
                    // the three lists aligned by index.
                    for (int i = 0; i < classifyResults.size(); i++) {
                        Classify.ClassifyResult classifyResult = classifyResults.get(i);
                        View view = View.inflate(getActivity(), R.layout.classify, null);
                        // Tapping another item finds it in navViews by identity (falling back to
                        // 0), highlights it, and sets touchState before scrollToSection so the
                        // resulting scroll events cannot move the selection.
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!v.equals(selectedView)) {
                                    deselectNavItem(selectedView);
                                    int i = 0;
                                    for (i = 0; i < navViews.size(); i++) {
                                        if (v.equals(navViews.get(i))) {
                                            break;
                                        }
                                    }
                                    if (i >= navViews.size()) {
                                        i = 0;
                                    }
                                    selectNavItem(v, i);
                                    touchState = 1;
                                    scrollToSection(i);
                                }

                            }
                        });
                        DrawableCenterTextView textView = (DrawableCenterTextView) view.findViewById(R.id.classify_id);
                        // Selecting item 0 as it is built gives selectedView a value before the
                        // first scroll callback.
                        if (i == 0) {
                            selectNavItem(view, 0);
                        }
                        textView.setText(classifyResult.title);
                        classify.addView(view);
                        navViews.add(view);
                        final ArrayList<CommonBean> children = classifyResult.children;
                        final CommonBean banner = classifyResult.banner;
                        View classifyChildView = View.inflate(getActivity(), R.layout.classify_child, null);
                        ImageView itemImg = (ImageView) classifyChildView.findViewById(R.id.classify_child_img);
                        // The banner is shown and made clickable only when its picurl is
                        // non-empty. banner is read without a null check, so every category must
                        // carry one.
                        if (CommonUtils.isNotEmpty(banner.picurl)) {
                            itemImg.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(banner.picurl).into(itemImg);
                            itemImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleUrlClick(IntentKeys.REQUEST_CODE_ITEM, banner);
                                }
                            });
                        }

                        TextView title = (TextView) classifyChildView.findViewById(R.id.classify_child_name);
                        title.setText(classifyResult.title);
                        final CustomGridView classify_child_item = (CustomGridView) classifyChildView.findViewById(R.id.classify_grid_view);
                        // The adapter binds only titles, under key text into R.id.text; clicks and
                        // images are added in getView.
                        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                        for (int ii = 0; ii < children.size(); ii++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("text", children.get(ii).getTitle());
                            data.add(map);
                        }

                        final int rowIndex = i;
                        String[] from = {"text"};
                        int[] to = {R.id.text};
                        SimpleAdapter gvSimpleAdapter = new SimpleAdapter(getActivity(), data, R.layout.item_pic4, from, to) {
                            @Override
                            public View getView(int childPosition, View convertView, ViewGroup parent) {
                                // Positions past the end are clamped to the last child; for
                                // example, with 4 children, position 4 renders child 3.
                                if (childPosition >= children.size())
                                    childPosition = children.size() - 1;
                                View view = super.getView(childPosition, convertView, parent);
                                final CommonBean commonBean = children.get(childPosition);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        handleUrlClick(IntentKeys.REQUEST_CODE_ITEM, commonBean);
                                    }
                                });
                                // Only the first three categories load images as their cells are
                                // created; the rest wait for onNavScroll.
                                if (rowIndex < 3) {
                                    ImageView img = (ImageView) view.findViewById(R.id.img);
                                    Glide.with(getActivity()).load(commonBean.picurl).placeholder(R.mipmap.ic_loading_large).error(R.mipmap.ic_loading_large).into(img);
                                }
                                return view;
                            }
                        };
                        // Flags the same first three as loaded, so onNavScroll's count agrees with
                        // what getView already requested.
                        if (i < 3) {
                            classifyResult.isLoadImg = true;
                            loadedImageCount++;
                        }
                        classify_child_item.setAdapter(gvSimpleAdapter);
                        classify_child.addView(classifyChildView);
                        childViews.add(classifyChildView);
                    }
                    loading.setVisibility(View.GONE);
                    classify_nav.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAlpaBgQian));
                } else {
                    // An empty category list is treated like a network failure, offering the retry
                    // button.
                    showNetError();
                }
            }
        });
    }

    /**
     * Records the item and index, then gives it a white background, a left arrow drawable and bold
     * red text. setBounds must come before setCompoundDrawables, which draws with the bounds
     * already set.
     */
    public void selectNavItem(View selectedView, int index) {
        this.selectedView = selectedView;
        selectedIndex = index;
        DrawableCenterTextView label = (DrawableCenterTextView) selectedView.findViewById(R.id.classify_id);
        selectedView.setBackgroundColor(Color.rgb(255, 255, 255));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.classify_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        label.setCompoundDrawables(drawable, null, null, null);
        label.setCompoundDrawablePadding(4);
        label.setTextColor(Color.rgb(255, 0, 0));
        label.getPaint().setFakeBoldText(true);
    }

    /**
     * Reverses selectNavItem's styling but leaves selectedView and selectedIndex unchanged;
     * callers select the new item straight after.
     */
    public void deselectNavItem(View selectedView) {
        DrawableCenterTextView label = (DrawableCenterTextView) selectedView.findViewById(R.id.classify_id);
        selectedView.setBackgroundResource(0);
        label.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNormal));
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.classify_arrow_trans);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        label.setCompoundDrawables(drawable, null, null, null);
        label.setCompoundDrawablePadding(4);
        label.getPaint().setFakeBoldText(false);
    }

    /**
     * delta is how many item heights the nav list overflows its viewport, rounded up. For example,
     * a 1200 px list, an 800 px viewport and an offset of 100 give delta 4: items 0 to 4 scroll
     * the list up 400 px, the last four scroll it down 400 px, and the middle items leave it. A
     * 600 px list gives delta -2, so there is no scroll.
     */
    public void smoothScrollNav(int index, int offset) {
        int delta = (int) Math.ceil((double) (classify.getHeight() - classify_main.getHeight()) / (double) offset);
        if (index <= delta) {
            classify_nav.smoothScrollBy(0, -delta * offset);
        } else if (index >= navViews.size() - delta) {
            classify_nav.smoothScrollBy(0, delta * offset);
        }
    }

    public void scrollToSection(int i) {
        // Targets section i's top offset within its parent classify_child.
        classify_nav_r.smoothScrollTo(0, childViews.get(i).getTop());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For an item picked in an activity started with REQUEST_CODE_ITEM, fanliDialog is
        // dismissed if set, and the item is passed on under REQUEST_CODE_PICKED_ITEM.
        if (requestCode == IntentKeys.REQUEST_CODE_ITEM && resultCode == IntentKeys.RESULT_CODE_PICKED) {
            CommonBean integralBean = (CommonBean) data.getParcelableExtra(IntentKeys.EXTRA_PICKED_ITEM);
            if (null != fanliDialog)
                fanliDialog.dismiss();
            handleUrlClick(IntentKeys.REQUEST_CODE_PICKED_ITEM, integralBean);
        }
    }
}
