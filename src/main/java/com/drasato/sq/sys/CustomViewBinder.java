/*
 * Binds SimpleAdapter row values into views: any ImageView whose value looks like a web address is
 * loaded through Glide, and the loading image is shown while it fetches and when the fetch fails.
 */
package com.drasato.sq.sys;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;

public class CustomViewBinder implements SimpleAdapter.ViewBinder {
    private Activity conText;

    public CustomViewBinder(Activity conText) {
        this.conText = conText;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean bl = false;
        String root = textRepresentation.trim();

        // Only image views whose text contains "http" anywhere are handled here; returning false
        // for every other view lets SimpleAdapter apply its default binding.
        if (view instanceof ImageView && (root.indexOf("http") != -1)) {
            ImageView iv = (ImageView) view;
            Glide.with(conText)
                    .load(root)
                    .placeholder(R.mipmap.ic_loading_large)
                    .error(R.mipmap.ic_loading_large)
                    .into(iv);
            bl = true;
        }
        return bl;
    }

}
