/*
 * Shows saved collection items in a RecyclerView inside a ReBoundLayout, which the user can drag
 * to dismiss the screen. onCreate loads the first page at once, plays an entrance animation on the
 * content and registers this activity for the layout's drag callbacks. loadNextPage reads pages
 * from CollectDao, and after a short delay showItems appends them above a footer; the scroll
 * listener uses that footer to ask for more pages. onDistanceChange places a hint tip while the user
 * drags, and onFingerUp decides on release whether to close. Every close goes through the
 * overridden finish, so the layout can animate out first.
 */
package com.drasato.sq.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.adapter.WrapRecyclerAdapter;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.inTF.OnBounceDistanceChangeListener;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.layout.ReBoundLayout;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.DensityUtils;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;

public class CollectReboundActivity extends AppCompatActivity implements OnBounceDistanceChangeListener {

    @Bind(R.id.topTip) TextView topTip;
    @Bind(R.id.leftTip) TextView leftTip;
    @Bind(R.id.right_tip) TextView rightTip;
    @Bind(R.id.reBoundLayout) ReBoundLayout reBoundLayout;

    @Bind(R.id.recycler) RecyclerView mRecycler;


    @Bind(R.id.ac_collect_close) ImageView ac_collect_close;

    @Bind(R.id.collectReboud_content)
    FrameLayout collectReboud_content;
    private WrapRecyclerAdapter adapter;
    private CollectDao itemLoader;


    /**
     * Drag distance in pixels beyond which a release closes the screen and the tips switch to
     * their release text.
     */
    private int resetDistance;
    /**
     * Drag distance in pixels a tip must pass before it is shown. Tips are offset by this amount
     * so they start moving from zero.
     */
    private int tipThreshold;
    /**
     * 1-based page for the next query. It advances after every query, including an empty one.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Bind(R.id.loading)
    LinearLayout loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_rebound);
        // Views must be bound before loadNextPage runs just below, because its empty-page branch
        // reads loading at once. The handler it posts to is already set by its field initializer.
        ButterKnife.bind(this);

        /**显示很快获取数据*/
        loadNextPage();

        // 标识滑动的距离 主要用于显示和隐藏状态使用
        resetDistance = (int) ((CommonUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 150.0F)) * 1 / 3f);
        // With the line above, if the screen is 1920 px tall and dp2px(150) gives 450,
        // resetDistance is (1920 - 450) / 3 = 490, with the float truncated. tipThreshold at the
        // same scale is 150, so tips appear after 150 px and a release closes after 490 px.
        tipThreshold = DensityUtils.dp2px(this, 50.0F);
        reBoundLayout.setNeedReset(false);

        reBoundLayout.setResetDistance(resetDistance);
        // 滑动监听
        reBoundLayout.setOnBounceDistanceChangeListener(this);

        /**显示动画*/
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Clearing the finished animation leaves the content at its laid-out position with no
            // animation still attached.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 清除动画
                collectReboud_content.clearAnimation();
                // 取消动画
                if (animation != null) {
                    animation.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        collectReboud_content.setVisibility(View.VISIBLE);
        collectReboud_content.startAnimation(loadAnimation);


        // Taps on the outer layout and on the close icon both go through the overridden finish, so
        // they get the same animated close as a drag.
        findViewById(R.id.collectLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ac_collect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Set once a page query returns nothing. After that, loadNextPage does nothing and the scroll
     * listener stops asking for more.
     */
    private boolean noMoreData = false;

    /**
     * Queries the current page synchronously, then shows non-empty results 500 ms later on the
     * handler. An empty result ends paging and shows either the empty view (first page) or the
     * end-of-list footer text. The query result must not be null, since its size is read.
     */
    public void loadNextPage() {
        if (!noMoreData && !isActivityGone()) {
            // The DAO is created on the first call and reused for every later page.
            if (itemLoader == null) {
                itemLoader = new CollectDao(new CollectDbHelper(this));
            }
            final ArrayList<itemBody> items = itemLoader.queryPage(pageNo, pageSize);

            if (items.size() > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked here because the activity may be destroyed, and its views
                        // unbound, during the 500 ms wait.
                        if (!isActivityGone()) {
                            if (loading.getVisibility() != View.GONE) {
                                /**关闭加载动画*/
                                loading.setVisibility(View.GONE);
                            }
                            showItems(items);
                        }
                    }
                }, 500);
            } else {
                if (loading.getVisibility() != View.GONE) {
                    loading.setVisibility(View.GONE);
                }
                noMoreData= true;
                // On page 1 the footer does not exist yet, so the empty view is shown instead.
                if (pageNo==1) {
                    findViewById(R.id.rebound_nodata).setVisibility(View.VISIBLE);
                }else if (footerView != null) {
                    footerView.setText("-  亲，到底了~  -");
                }
            }
            // pageNo advances for every query, empty or not. After an empty one, noMoreData blocks
            // further calls.
            pageNo++;
        }
    }

    /**
     * Delays the display of each loaded page.
     */
    private WeakHandler handler = new WeakHandler();
    private TextView footerView;
    /**
     * The first call, while adapter or footer is still null, builds the adapter, layout manager,
     * scroll listener and footer. Later calls append to the adapter's dataList instead.
     */
    private void showItems(ArrayList<itemBody> items) {
        if (adapter != null && footerView != null && items.size() > 0) {
            // Removing and re-adding the footer around the append keeps it after the new items,
            // and resets its text from the loading message back to "...".
            adapter.removeFooterView(footerView);
            adapter.dataList.addAll(items);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        } else {
            adapter = new WrapRecyclerAdapter(this, items);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            // 滚动加载
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(-1) is false only when the list sits at its top. The
                    // layout's reachedTop flag is refreshed on every scroll event.
                    if (!mRecycler.canScrollVertically(-1)) {//到达顶部
                        /**处理滑动监听*/
                        reBoundLayout.reachedTop = true;
                    } else {
                        reBoundLayout.reachedTop = false;
                    }
                    // At the bottom, while more data may exist, the footer shows a loading message
                    // and the next page is queried.
                    if (!mRecycler.canScrollVertically(1)) {//到达底部
                        if (footerView != null && !noMoreData) {
                            footerView.setText("正在加载..");
                            loadNextPage();
                        }
                    }
                }
            });
            footerView = new TextView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            footerView.setPadding(0, 20, 0, 20);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        }
        // Refreshes the whole list after either building or appending.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called during a drag with the current distance and a direction code. Codes 4, 1 and 2 each
     * drive one tip (top, right, left), and any other code is ignored. A tip stays hidden until
     * distance passes tipThreshold, then follows the drag and changes its text once distance
     * passes resetDistance.
     */
    @Override
    public void onDistanceChange(int distance, int direction) {
        if (isActivityGone()) {
            return;
        }
        switch (direction) {
            case 4:
                if (distance > tipThreshold) {
                    topTip.setVisibility(View.VISIBLE);
                    topTip.setTranslationY(distance - tipThreshold);
                    if (distance > resetDistance) {
                        topTip.setText("松手关闭");
                    } else {
                        topTip.setText("继续下拉关闭");
                    }
                } else {
                    topTip.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (distance > tipThreshold) {
                    rightTip.setVisibility(View.VISIBLE);
                    // The right tip moves left by the excess over the threshold: with threshold
                    // 150 and distance 200 it sits at -50 px, while the left tip below gets +50
                    // px.
                    rightTip.setTranslationX(tipThreshold - distance);
                    if (distance > resetDistance) {
                        rightTip.setText("松手关闭");
                    } else {
                        rightTip.setText("继续左滑关闭");
                    }
                } else {
                    rightTip.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (distance > tipThreshold) {
                    leftTip.setVisibility(View.VISIBLE);
                    leftTip.setTranslationX(distance - tipThreshold);
                    if (distance > resetDistance) {
                        leftTip.setText("松手关闭");
                    } else {
                        leftTip.setText("继续右滑关闭");
                    }
                } else {
                    leftTip.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Called on release. For code 4 the screen closes when distance exceeds resetDistance, or when
     * the layout's speed is at least 2 and its duration is under 180, so a fast short pull also
     * closes; otherwise the top tip is reset and hidden. Codes 1 and 2 only reset their tip when
     * distance is within resetDistance.
     */
    @Override
    public void onFingerUp(int distance, int direction) {
        if (isActivityGone()) {
            return;
        }
        switch (direction) {
            case 4:
                // 快速下拉时即使未达到距离也关闭
                if (distance <= resetDistance && (!(reBoundLayout.speed >= 2f) || reBoundLayout.duration >= 180)) {
                    topTip.setTranslationX(0);
                    topTip.setText("继续下拉关闭");
                    topTip.setVisibility(View.GONE);
                } else {
                    finish();
                }
                // The layout's gesture timing is cleared after every code-4 release, so the next
                // gesture starts from zero.
                reBoundLayout.startTime = 0;
                reBoundLayout.speed = 0;
                reBoundLayout.duration = 0;
                break;
            case 1:
                if (distance <= resetDistance) {
                    rightTip.setTranslationX(0);
                    rightTip.setText("继续左滑关闭");
                    rightTip.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (distance <= resetDistance) {
                    leftTip.setTranslationX(0);
                    leftTip.setText("继续右滑关闭");
                    leftTip.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * isDestroyed exists only from API 17, so older devices fall back to isFinishing. Callbacks
     * check this because onDestroy unbinds the view fields.
     */
    public boolean isActivityGone() {
        return this == null ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && isFinishing());
    }

    @Override
    protected void onDestroy() {
        // Unbinding nulls every bound view, which is why late callbacks must check isActivityGone
        // first.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Stops a second close animation from starting while one is running. It is cleared after the
     * real finish.
     */
    public boolean finishing = false;
    @Override
    public void finish() {
        if (!finishing) {
            finishing = true;
            topTip.setVisibility(View.GONE);
            // super.finish is deferred until the layout reports that its close animation is done.
            reBoundLayout.animateClose(new SimpleCallback() {
                @Override
                public void onDone() {
                    finishActivityNow();
                }
            });
        }
    }

    /**
     * Performs the real finish with a fade transition, bypassing the overridden finish and its
     * animation.
     */
    public void finishActivityNow() {
        super.finish();
        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
        finishing = false;
    }
}
