/*
 * Stand-in for Umeng share's share builder (not served by a registry). share() hands the text and
 * images to the system share sheet (ACTION_SEND, ACTION_SEND_MULTIPLE for several images) on the
 * main thread and reports the result for the chosen platform to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private final List<UMImage> images = new ArrayList<>();
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        images.add(image);
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        this.images.addAll(Arrays.asList(images));
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                }
                try {
                    // Any app that takes the intent may receive the share: platform does not pick
                    // the target app, unlike Umeng, which shares straight to the chosen platform.
                    activity.startActivity(Intent.createChooser(buildIntent(), null));
                } catch (RuntimeException e) {
                    if (listener != null) {
                        listener.onError(platform, e);
                    }
                    return;
                }
                if (listener != null) {
                    // Sent as soon as the chooser opens, whatever the user does next; Umeng
                    // reports a result only for a finished share, and this stub never calls
                    // onCancel.
                    listener.onResult(platform);
                }
            }
        });
    }

    private Intent buildIntent() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (UMImage image : images) {
            if (image != null && image.getFile() != null) {
                uris.add(Uri.fromFile(image.getFile()));
            }
        }
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.setType(uris.isEmpty() ? "text/plain" : "image/*");
        return intent;
    }
}
