/*
 * Shows three price-tier JiuFragment pages in a ViewPager under a MyTabLayout, with vertical
 * dividers between the tabs. The adapter builds its own page list in its constructor, and titles
 * supplies the tab text by the same index. When the fragment becomes visible, it reapplies the
 * activity's status-bar style.
 */
package com.drasato.sq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.drasato.sq.R;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.sys.mytablayout.MyTabLayout;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AjiuFragment extends BaseFragment {
    private ViewPager viewPager;
    private MyTabLayout tabLayout;
    private String[] titles = new String[]{"9.9包邮", "19.9包邮", "29.9包邮"};

    class JiuPagerAdapter extends FragmentPagerAdapter {

        List<BaseFragment> fragments = new ArrayList<>();

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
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
         * Only the first page is created with loading enabled. The second gets its "section"
         * argument from a bundle, with loading off, and the third uses the plain factory.
         */
        public JiuPagerAdapter() {
            super(getChildFragmentManager());

            fragments.add(JiuFragment.newInstanceWithLoad("jiu", true));
            Bundle bundle = new Bundle();
            bundle.putString("section", "shijiu");

            fragments.add(JiuFragment.newInstanceFromArgsWithLoad(bundle, false));

            fragments.add(JiuFragment.newInstance("erjiu"));
        }
    }

    @Override
    protected void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fl_id);
        final JiuPagerAdapter adapter = new JiuPagerAdapter();
        viewPager.setAdapter(adapter);
        // 3 is more than the two non-current pages, so all three pages stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0, false);
        tabLayout = (MyTabLayout) view.findViewById(R.id.tablayut);
        tabLayout.setmControllWidth(35);
        tabLayout.setupWithViewPager(viewPager);
        // The tab layout's first child is treated as the LinearLayout holding the tabs. Dividers
        // go only between tabs, inset by 15 dp converted to pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtils.dp2px(getActivity(), 15.0F));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ajiu_layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisbleToUser) {
        super.setUserVisibleHint(isVisbleToUser);
        // getActivity is null when the fragment is detached, so the status bar is restyled only
        // while it is attached.
        if (isVisbleToUser) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                StatusBarUtils.applyStatusBar(activity, activity.statusBarColor, activity.statusBarLightMode);
            }
        }
    }
}
