/*
 * Shows a two-row settings list, one row for clearing the cache and one for logging out. onCreate
 * builds the rows, renders them with an inline BaseAdapter, and dispatches clicks on each row's
 * doFlg. Clearing the cache recomputes the size text in place. Logging out returns
 * RESULT_WEB_FINISH with a result bean and closes the screen, so the logout itself is carried out
 * by whoever started this activity for a result.
 */
package com.drasato.sq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.setingBean;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.utils.CacheUtils;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 设置页（我的 → "upv=seting"，startActivityForResult）：清除缓存、退出登录。
 * 退出登录以 RESULT_WEB_FINISH 返回，EXTRA_WEB_RESULT 的 url 含 "success"，我的页据此退出登录。
 */
public class SetingActivity extends AppCompatActivity {

    /**
     * The adapter and the click listener both index this list, so a list position is also a row
     * index.
     */
    private final ArrayList<setingBean> rows = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The doFlg strings "cache" and "logout" must match the literals tested in onItemClick, or
        // a click on the row does nothing.
        rows.add(new setingBean("清除缓存", null, 0, "cache", cacheSize()));
        rows.add(new setingBean("退出登录", null, 0, "logout", ""));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are reused as they are, which is why every branch below sets the
                // icon's visibility explicitly.
                if (convertView == null) {
                    convertView = LayoutInflater.from(SetingActivity.this).inflate(R.layout.item_seting, parent, false);
                }
                setingBean row = rows.get(position);
                ImageView icon = (ImageView) convertView.findViewById(R.id.seting_icon);
                // A resource id takes priority over a picture URL. A row with neither hides the
                // icon, so a recycled view cannot keep an earlier row's picture.
                if (row.getResourceId() != 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(row.getResourceId());
                } else if (CommonUtils.isNotEmpty(row.getPicurl())) {
                    icon.setVisibility(View.VISIBLE);
                    Glide.with(SetingActivity.this).load(row.getPicurl()).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
                ((TextView) convertView.findViewById(R.id.seting_title)).setText(row.getTitle());
                ((TextView) convertView.findViewById(R.id.seting_size)).setText(row.getSizeStr());
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.seting_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String doFlg = rows.get(position).getDoFlg();
                if ("cache".equals(doFlg)) {
                    CacheUtils.clearCache(SetingActivity.this, 0);
                    // The new size is written into the row and the adapter is refreshed, so
                    // getView reads the updated size text.
                    rows.get(position).sizeStr = cacheSize();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(SetingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                } else if ("logout".equals(doFlg)) {
                    Intent data = new Intent();
                    // The result carries a CommonBean in the same shape as a web result, so the
                    // caller can handle it like one.
                    data.putExtra(IntentKeys.EXTRA_WEB_RESULT, new CommonBean("logout?success", "退出登录", null));
                    setResult(IntentKeys.RESULT_WEB_FINISH, data);
                    // finish must follow setResult, because the result is delivered to the caller
                    // only when the activity closes.
                    finish();
                }
            }
        });
    }

    private String cacheSize() {
        // The folder size is treated as bytes and divided by 1024 twice. For example, 3145728
        // becomes "3.00M". Locale.US keeps the decimal point a dot on every device locale.
        return String.format(Locale.US, "%.2fM", CacheUtils.getFolderSize(getCacheDir()) / 1024f / 1024f);
    }
}
