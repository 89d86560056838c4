/*
 * Shows one promotion as a titled grid of items: onCreate reads the "exp" extra, fills the header
 * and the optional banner, and wires a GridView whose adapter and click listener both read the
 * shared items list. loadItems runs last and fetches page 1 of items for exp.exflag. Its callback
 * appends the parsed items to that list and refreshes the adapter, so the adapter and emptyView
 * must already exist when it is called.
 */
package com.drasato.sq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.bean.CateBean;
import com.drasato.sq.bean.exparam;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.StatusBarUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import subscriber.ResultSubscriber;

/**
 * 活动页（BaseFragment 的 "act=dtk"）：extra "exp"（exparam）给出标题 extitle、活动标识 exflag，
 * 以及可选的头图 expicurl / 底色 excolor；列出该活动（exflag）的商品，点击进入详情。
 */
public class ActActivity extends AppCompatActivity {

    protected exparam exp;
    private final ArrayList<itemBody> items = new ArrayList<>();
    private ItemAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));
        // The extra must be present, because the title, banner and request below all read its
        // fields without a null check.
        exp = getIntent().getParcelableExtra("exp");
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.act_title)).setText(exp.extitle);
        ImageView banner = (ImageView) findViewById(R.id.act_banner);
        if (CommonUtils.isNotEmpty(exp.expicurl)) {
            banner.setVisibility(View.VISIBLE);
            // The colour is applied only when there is a banner picture. Color.parseColor accepts
            // forms such as "#FF6600" and throws on text it cannot parse.
            if (CommonUtils.isNotEmpty(exp.excolor)) {
                banner.setBackgroundColor(Color.parseColor(exp.excolor));
            }
            Glide.with(this).load(exp.expicurl).into(banner);
        }
        emptyView = (TextView) findViewById(R.id.act_empty);
        GridView grid = (GridView) findViewById(R.id.act_grid);
        adapter = new ItemAdapter(items, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActActivity.this, DetailExActivity.class);
                // Grid positions match indexes in items because the adapter was built on this same
                // list.
                intent.putExtra("item", items.get(position));
                startActivity(intent);
            }
        });
        loadItems();
    }

    private void loadItems() {
        // This is page 1 of the category listing, with exp.exflag as the category and an empty
        // sort. There is no paging, so only the first page is ever shown.
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                CateBean bean = new Gson().fromJson((String) o, CateBean.class);
                if (bean.items != null) {
                    // Results are appended rather than replacing the list, so a second call would
                    // add the same items again.
                    items.addAll(bean.items.getResult());
                    adapter.notifyDataSetChanged();
                }
                emptyView.setText("暂无商品");
                // The empty text is shown only when nothing at all was loaded, for example when
                // bean.items is null on the first response.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only the text changes here, so it shows only if the empty view is already
                // visible.
                emptyView.setText("网络不给力哦..");
            }
        }, 1, exp.exflag, "");
    }
}
