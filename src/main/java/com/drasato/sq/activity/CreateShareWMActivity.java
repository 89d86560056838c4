/*
 * Shows a share page for one link: the "title", "url" and "qrurl" extras fill the header, the link
 * text and the QR image. Its copy and share buttons both refuse to act when url is empty. Copy
 * puts the link on the clipboard, and share wraps title, link and picture in a HongBao and passes
 * it to CommonUtils.shareHongBao, whose listener shows a success toast.
 */
package com.drasato.sq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share screen of a Meituan or Ele.me red packet, started by MeiTuanActivity's share buttons with
 * the extras "title", "url" (the red packet's link) and "qrurl" (its QR code picture). It shows
 * the QR code and the link; the link is copied, or shared as a card.
 */
public class CreateShareWMActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createshare_wm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are final locals so that the anonymous click listeners below can capture
        // them.
        final String title = getIntent().getStringExtra("title");
        final String url = getIntent().getStringExtra("url");
        final String qrUrl = getIntent().getStringExtra("qrurl");
        ((TextView) findViewById(R.id.wm_share_title)).setText(title);
        ((TextView) findViewById(R.id.wm_share_link)).setText(url);
        // With no QR address, the image view keeps whatever its layout gives it.
        if (CommonUtils.isNotEmpty(qrUrl)) {
            // The picture address goes through fixUrl before it is loaded.
            Glide.with(this).load(CommonUtils.fixUrl(qrUrl)).into((ImageView) findViewById(R.id.wm_share_qrcode));
        }
        findViewById(R.id.wm_share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.wm_share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing link stops the action with a toast instead of copying
                // nothing.
                if (CommonUtils.isEmpty(url)) {
                    ToastUtil.show(CreateShareWMActivity.this, "连接获取失败");
                    return;
                }
                CommonUtils.copyToClipboard(CreateShareWMActivity.this, url);
                ToastUtil.show(CreateShareWMActivity.this, "连接复制成功");
            }
        });
        findViewById(R.id.wm_share_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(url)) {
                    ToastUtil.show(CreateShareWMActivity.this, "连接获取失败");
                    return;
                }
                HongBao hongBao = new HongBao();
                hongBao.title = title;
                hongBao.shareUrl = url;
                // The share card gets qrUrl as received, not the fixUrl result that the screen
                // loaded.
                hongBao.picurl = qrUrl;
                CommonUtils.shareHongBao(CreateShareWMActivity.this, hongBao, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // The success toast is shown only when the share call reports a result to
                        // this listener.
                        ToastUtil.show(CreateShareWMActivity.this, "分享成功");
                    }
                });
            }
        });
    }
}
