/*
 * Shows a header row of five order tabs and recolors their indicators when one is clicked. onClick
 * maps the clicked view's id to one of five tab slots and passes five color resource ids to
 * setTabIndicatorColors. The slot for the clicked tab gets tab_indicat_select and the other four
 * get colorNormal3.
 */
package com.drasato.sq.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.drasato.sq.R;

public class FrameLayoutFanliOrderHeader extends FrameLayout implements View.OnClickListener {
    public FrameLayoutFanliOrderHeader(@NonNull Context context) {
        super(context);
    }

    public FrameLayoutFanliOrderHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutFanliOrderHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // The argument order is fanliorder_all, fanliorder_payed, fanliorder_unsettled,
        // fanliorder_settled, fanliorder_invalid, which differs from the case order. For example,
        // tapping fanliorder_settled puts tab_indicat_select in the fourth argument, not the
        // third.
        switch (v.getId()) {
            case R.id.fanliorder_all:
                setTabIndicatorColors(R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3);
                break;
            case R.id.fanliorder_payed:
                setTabIndicatorColors(R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3);
                break;
            case R.id.fanliorder_settled:
                setTabIndicatorColors(R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3);
                break;
            case R.id.fanliorder_invalid:
                setTabIndicatorColors(R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select);
                break;
            case R.id.fanliorder_unsettled:
                setTabIndicatorColors(R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3);
                break;
            // A click from any other view id leaves every indicator color unchanged.
            default:
                break;
        }
    }

    /**
     * Takes one color resource id per tab, in the same slot order that onClick uses.
     */
    private void setTabIndicatorColors(int colorId1, int colorId2, int colorId3, int colorId4, int colorId5) {
    }
}
