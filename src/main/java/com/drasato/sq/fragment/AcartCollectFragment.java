/*
 * Shows the favourites screen: a one-page ViewPager of CartCollectFragment2 with a tab strip, a
 * back button and a bulk-delete dialog. initViews builds CollectPagerAdapter, and that adapter's
 * constructor is what fills fragments, so other code checks fragments before indexing it. Deletes
 * go through a lazily created CollectDao. After a successful delete, and when the tab becomes
 * visible, the list is reset and reloaded 600 ms later through a WeakHandler, but only while the
 * activity is still present. MainActivity's headerView, tab fields and viewpager are read and
 * written directly.
 */
package com.drasato.sq.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.drasato.sq.R;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.sys.mytablayout.MyTabLayout;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.StatusBarUtils;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class AcartCollectFragment extends BaseFragment {
    /**
     * Filled only by CollectPagerAdapter's constructor; index 0 is the collect list.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Its length also sets the pager's offscreen limit, and each tab takes its title from here by
     * position.
     */
    private String[] titles = {"收藏夹"};
    @Bind(R.id.cartcollect_viewPager)
    ViewPager cartcollect_viewPager;
    @Bind(R.id.tablayut)
    MyTabLayout tablayut;
    @Bind(R.id.cartsimilar_back)
    LinearLayout cartsimilar_back;

    private CollectPagerAdapter pagerAdapter;
    /**
     * Tracks the selected page from onPageSelected; setUserVisibleHint uses it to choose which
     * child to refresh.
     */
    public int currentPosition = 0;
    /**
     * Created on the first delete and then reused by later dialog actions.
     */
    private CollectDao collectDao;
    private WeakHandler handler = new WeakHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_acartcolect;
    }

    @Override
    protected void initViews(final View view) {
        pagerAdapter = new CollectPagerAdapter();
        cartcollect_viewPager.setAdapter(pagerAdapter);
        cartcollect_viewPager.setOffscreenPageLimit(titles.length);
        cartcollect_viewPager.setCurrentItem(0, false);
        tablayut.setTabMode(0);

        // 将ViewPager与TabLayout关联
        tablayut.setupWithViewPager(cartcollect_viewPager);

        cartcollect_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        cartsimilar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to whichever MainActivity tab was recorded as previous and records 3 as
                // the new previous tab; passing false to setCurrentItem skips the scroll
                // animation.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.currentTab = mainActivity.previousTab;
                mainActivity.previousTab = 3;
                mainActivity.viewpager.setCurrentItem(mainActivity.currentTab, false);
            }
        });

        view.findViewById(R.id.acart_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                builder.setTitle("收藏夹清理");
                builder.setMessage("确定批量删除以下收藏记录?");
                // The positive button is labelled as cancel and only closes the dialog; the
                // negative and neutral buttons do the deleting.
                builder.setPositiveButton("取消操作", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("过期商品", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The DAO is built here on first use, because initViews does not
                                // create one.
                                if (null == collectDao) {
                                    collectDao = new CollectDao(new CollectDbHelper(getActivity()));
                                }
                                // Milliseconds are divided by 1000 and truncated, so 5,432 ms
                                // gives 5; rows whose end_time is at or below this value are
                                // removed.
                                long second = System.currentTimeMillis() / 1000;
                                int delNumber = collectDao.deleteExpired(second + "");
                                // A positive count reloads the list, zero means nothing had
                                // expired, and any other value brings up the failure toast.
                                if (delNumber > 0) {
                                    // Index 0 is the collect page added by the adapter
                                    // constructor, and the cast assumes that type.
                                    final CartCollectFragment2 cartFragment = (CartCollectFragment2) fragments.get(0);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The 600 ms delay can outlive the screen, so the
                                            // reset and loadCollect run only while the activity
                                            // remains.
                                            if (!isActivityGone()) {
                                                cartFragment.resetLists(cartFragment.collectLoadingText);
                                                cartFragment.loadCollect();
                                            }
                                        }
                                    }, 600);
                                } else if (delNumber == 0) {
                                    Toast.makeText(getActivity(), "未找到过期商品", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNeutralButton("所有商品", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null == collectDao) {
                                    collectDao = new CollectDao(new CollectDbHelper(getActivity()));
                                }
                                // Clears every row; when nothing was deleted, no reload is posted
                                // and no message is shown.
                                int delNumber = collectDao.deleteAll();
                                if (delNumber > 0) {
                                    final CartCollectFragment2 cartFragment = (CartCollectFragment2) fragments.get(0);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isActivityGone()) {
                                                cartFragment.resetLists(cartFragment.collectLoadingText);
                                                cartFragment.loadCollect();
                                            }
                                        }
                                    }, 600);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on each switch to this tab. It can be called before the view is built, when
        // fragments is still empty, hence the size check below.
        if (isVisibleToUser) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                // Pads MainActivity's header for the status bar each time the tab is shown;
                // getActivity is null while the fragment is detached, hence the check.
                StatusBarUtils.setHeaderPadding(mainActivity, mainActivity.headerView);
            }
            if (fragments.size() > 0) {
                if (currentPosition == 0) {
                    final CartCollectFragment2 cartFragment = (CartCollectFragment2) fragments.get(0);
                    // Reloads when the list has never loaded or when BaseApplication.pushInitDone
                    // is set; the flag is cleared first, so it forces a single reload.
                    if (!cartFragment.dataLoaded || BaseApplication.pushInitDone) {
                        if (BaseApplication.pushInitDone) {
                            BaseApplication.pushInitDone = false;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActivityGone()) {
                                    cartFragment.resetLists(cartFragment.collectLoadingText);
                                    cartFragment.loadCollect();
                                }
                            }
                        }, 600);
                    }
                } else if (currentPosition == 1) {
                    final CartCollectFragment2 cartFragment = (CartCollectFragment2) fragments.get(1);
                    // Follows the same pattern for position 1, keyed on BaseApplication.appPush,
                    // with the other loading text and loadMoreCollect.
                    if (!cartFragment.dataLoaded || BaseApplication.appPush) {
                        if (BaseApplication.appPush) {
                            BaseApplication.appPush = false;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActivityGone()) {
                                    cartFragment.resetLists(cartFragment.zujiLoadingText);
                                    cartFragment.loadMoreCollect();
                                }
                            }
                        }, 600);
                    }
                }
            }
        }
    }

    /**
     * The nested pages are managed by getChildFragmentManager, and getItem returns the same listed
     * instance each time rather than creating a new one.
     */
    class CollectPagerAdapter extends FragmentStatePagerAdapter {
        public CollectPagerAdapter() {
            super(getChildFragmentManager());
            // Pages and titles are matched by index, so any page added here needs an entry in
            // titles.
            fragments.add(CartCollectFragment2.newInstance("collect"));
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
