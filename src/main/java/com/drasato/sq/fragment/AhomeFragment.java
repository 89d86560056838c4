/*
 * Hosts the home screen's category browser: a ViewPager of CateFragment pages, a scrollable
 * MyTabLayout bound to it, and a popup grid for jumping to any category. The pager adapter,
 * created in initViews, fills the shared fragments list and may replace titles, pics and
 * offscreenPageLimit from BaseApplication.tabsConfig, so those fields are settled only once the
 * adapter exists. Page selection records currentPosition, which the popup reads to highlight the
 * active entry, and asks empty neighbouring pages to start loading. The popup is built on first
 * open and reused, and the activity window is dimmed while it shows.
 */
package com.drasato.sq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.sys.MyImageView;
import com.drasato.sq.sys.mytablayout.MyTabLayout;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AhomeFragment extends BaseFragment {
    private ViewPager pager;
    private MyTabLayout tabLayout;
    private CatePagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ahome_layout;
    }

    /**
     * Pages in pager order; index i pairs with titles[i] and pics[i], which getPageTitle and the
     * popup read by the same index.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * 12 keeps every page of the default 13-page set alive (the current page plus 12 others); the
     * adapter constructor overwrites it with the config tab count.
     */
    private int offscreenPageLimit = 12;
    /**
     * Default tab titles used when no tab config is available: 13 entries, matching the 13 pages
     * the adapter builds in that case.
     */
    private String[] titles = new String[]{"全部", "女装", "男装", "母婴", "鞋包配饰", "美妆", "居家", "美食", "数码", "内衣", "电器", "优惠券直播", "其它"};
    /**
     * Popup image for each default title, in the same order and with the same length as titles.
     */
    private String[] pics = new String[]{
            "https://img.alicdn.com/imgextra/i1/48827871/TB2vX6fi4SYBuNjSspjXXX73VXa_!!48827871.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/mv.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/nan.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/mu.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/bao.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/meizhuang.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/ju.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/meishi.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/shu.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/neiyi.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/dian.jpg",
            "https://img.alicdn.com/imgextra/i2/48827871/TB2uSOti3aTBuNjSszfXXXgfpXa_!!48827871.jpg",
            "https://wap.deals.example/Source/static/wap/images/nav/qita.jpg"
    };
    private View moreList;

    @Override
    protected void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.fl_ahome_view);
        moreList = view.findViewById(R.id.more_list);
        moreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });
        // Must run before setOffscreenPageLimit, because the constructor may replace
        // offscreenPageLimit, titles and pics, and the pager should get the updated limit.
        adapter = new CatePagerAdapter();
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(offscreenPageLimit);
        pager.setCurrentItem(0, false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept for showCategoryPopup, which highlights this index.
                currentPosition = position;

                // start loading neighbouring pages that have no items yet
                if (position > 0 && position < fragments.size() - 1) {
                    // Both casts rely on every page being a CateFragment, which holds for all
                    // pages the adapter adds. A page is asked to load from 0 only if it has never
                    // loaded, is not refreshing, has a loader and holds no items, so revisiting a
                    // page does not reload it. Position 0 preloads nothing here; with 13 pages,
                    // selecting 5 checks pages 4 and 6.
                    CateFragment next = (CateFragment) fragments.get(position + 1);
                    CateFragment pre = (CateFragment) fragments.get(position - 1);

                    if (!next.isLoaded && !next.isRefreshing && next.moreLoader != null && next.items.size() == 0) {
                        next.moreLoader.load(0L);
                    }

                    if (!pre.isLoaded && !pre.isRefreshing && pre.moreLoader != null && pre.items.size() == 0) {
                        pre.moreLoader.load(0L);
                    }

                }

                // The last page has no next neighbour, so only the previous one is checked; with
                // 13 pages, position 12 looks at page 11.
                if (position == fragments.size() - 1) {
                    CateFragment pre = (CateFragment) fragments.get(position - 1);

                    if (!pre.isLoaded && !pre.isRefreshing && pre.moreLoader != null && pre.items.size() == 0) {
                        pre.moreLoader.load(0L);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout = (MyTabLayout) view.findViewById(R.id.tablayut);
        // Cached for sizing popup cells; showCategoryPopup reads it again if it is still 0.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // scrollable tabs
        tabLayout.setTabMode(0);
        tabLayout.addOnTabSelectedListener(new MyTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(MyTabLayout.Tab tab) {
                // The selected tab's text turns bold, and onTabUnselected returns the previous tab
                // to normal.
                tab.setTextBold();
            }

            @Override
            public void onTabUnselected(MyTabLayout.Tab tab) {
                tab.setTextNormal();
            }

            @Override
            public void onTabReselected(MyTabLayout.Tab tab) {

            }
        });
        tabLayout.setupWithViewPager(pager);
    }

    class CatePagerAdapter extends FragmentPagerAdapter {

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public BaseFragment getFragment(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Builds the whole page list at construction, so getCount is fixed from the start. Pages 0
         * and 1 are always fixed: an "all780" page and a "nvzhuang" page sorted by "hot", both
         * created with loading enabled. The rest come from tabsConfig or from the default list.
         */
        public CatePagerAdapter() {
            super(getChildFragmentManager());
            Bundle bundle = new Bundle();
            bundle.putString("cate", "nvzhuang");
            bundle.putString("sort", "hot");
            fragments.add(CateFragment.newInstanceWithLoad("all780", true));
            fragments.add(CateFragment.newInstanceFromBundleWithLoad(bundle, true));
            // With a config, titles, pics and the offscreen limit follow the config arrays. URLs
            // "all" and "nvzhuang" are skipped because pages 0 and 1 already exist. Since titles
            // and pics are read by fragment index, their first two entries belong to those fixed
            // pages.
            if (CommonUtils.isNotEmpty(BaseApplication.tabsConfig)) {
                offscreenPageLimit = BaseApplication.tabsConfig.tabTitle.length;
                titles = BaseApplication.tabsConfig.tabTitle;
                pics = BaseApplication.tabsConfig.tabPic;
                for (String url : BaseApplication.tabsConfig.tabUrl) {
                    if (!url.equals("all") && !url.equals("nvzhuang")) {
                        fragments.add(CateFragment.newInstance(url));
                    }
                }
            } else {
                // Default set: 11 pages after the two fixed ones, 13 in total, matching the
                // default titles and pics.
                fragments.add(CateFragment.newInstance("nanzhuang"));
                fragments.add(CateFragment.newInstance("muying"));
                fragments.add(CateFragment.newInstance("xiangbao"));
                fragments.add(CateFragment.newInstance("meizhuang"));
                fragments.add(CateFragment.newInstance("jujia"));
                fragments.add(CateFragment.newInstance("meishi"));
                fragments.add(CateFragment.newInstance("shuma"));
                fragments.add(CateFragment.newInstance("neiyi"));
                fragments.add(CateFragment.newInstance("dianqi"));
                fragments.add(CateFragment.newInstance("tbquan"));
                fragments.add(CateFragment.newInstance("qita"));
            }
        }
    }

    private int screenWidth = 0;

    /**
     * When this fragment becomes visible, reapplies the activity's stored status-bar colour and
     * light mode. getActivity can be null before attachment, hence the check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisbleToUser) {
        super.setUserVisibleHint(isVisbleToUser);
        if (isVisbleToUser) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                StatusBarUtils.applyStatusBar(activity, activity.statusBarColor, activity.statusBarLightMode);
            }
        }
    }

    private PopupWindow popupWindow;
    private int currentPosition = 0;
    private View anchorView;
    private int[] location;
    private TextView[] tabTitleViews;

    /**
     * Shows the category popup. The view is built once and reused, with
     * only the highlight refreshed on later opens.
     */
    private void showCategoryPopup() {

        // The first open builds the popup; later opens only refresh the title colours and show it
        // again.
        if (popupWindow == null) {

            if (screenWidth == 0)
                screenWidth = getResources().getDisplayMetrics().widthPixels;


            View popView = View.inflate(getActivity(), R.layout.pop_cates_layout, null);
            popView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            GridLayout gridLayout = (GridLayout) popView.findViewById(R.id.pop_cate_list);
            // Kept so that later opens can recolour the titles without rebuilding the grid.
            tabTitleViews = new TextView[titles.length];

            for (int i = 0; i < titles.length; i++) {
                View itemView = View.inflate(getActivity(), R.layout.pop_cate_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each cell is a quarter of the screen width, for example 270 px on a 1080 px
                // screen.
                params.width = screenWidth / 4;
                itemView.setLayoutParams(params);
                tabTitleViews[i] = (TextView) itemView.findViewById(R.id.pop_title);
                tabTitleViews[i].setText(titles[i]);
                // Only the current entry is coloured here; the others keep the item layout's
                // default colour.
                if (i == currentPosition) {
                    tabTitleViews[i].setTextColor(getResources().getColor(R.color.tab_text_select));
                }
                MyImageView imageView = (MyImageView) itemView.findViewById(R.id.pop_img);
                Glide.with(AhomeFragment.this).load(pics[i]).into(imageView);

                // Copied to a final local so the click listener can capture this index. Jumping
                // without animation fires onPageSelected, which updates currentPosition and
                // preloads neighbours.
                final int finalI = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pager.setCurrentItem(finalI, false);
                        popupWindow.dismiss();
                    }
                });
                gridLayout.addView(itemView);
            }
            popView.measure(0, 0);
            // Full width, with height wrapped to the grid content.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Restores full window opacity however the popup is dismissed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // The anchor's screen position is measured once here and reused for every later show.
            location = new int[2];
            anchorView = rootView.findViewById(R.id.myTabLayout);
            anchorView.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            // Placed at the screen position of the myTabLayout view, after which the window behind
            // is dimmed to 60%.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
            setWindowAlpha(0.6f);
        } else {
            // Resets every title to the normal colour and marks only currentPosition, because the
            // page may have changed since the last open.
            for (int i = 0; i < titles.length; i++) {
                if (i == currentPosition) {
                    tabTitleViews[i].setTextColor(getResources().getColor(R.color.tab_text_select));
                } else {
                    tabTitleViews[i].setTextColor(getResources().getColor(R.color.colorNormal));
                }
            }
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
            setWindowAlpha(0.6f);
        }


    }


    /**
     * Sets the host activity window's alpha: 0.6 dims it behind the popup and 1 restores it. The
     * fragment must be attached, since getActivity is used without a null check.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
