/*
 * Downloads an APK on the IntentService worker thread and reports progress through local
 * broadcasts. Callers build a request with UpdateRequestBuilder, whose start packs the url, action
 * and two switches into an Intent for this service. onHandleIntent streams the body to update.apk,
 * broadcasting each new whole per cent on the caller's action, -1 if anything throws, and a final
 * 100. After a successful download it opens the installer with install, which builds a content or
 * file URI depending on the Android version.
 */
package com.drasato.sq.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.drasato.sq.api.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from the url given. While it runs it broadcasts (locally, on
 * the action the caller names) the int extra "progress": 0..100 per cent, -1 on failure; then it
 * opens the system installer for the file, unless told not to.
 */
public class UpdateService extends IntentService {

    /**
     * Public so the receivers of the broadcast can read the progress under this name.
     */
    public static final String EXTRA_PROGRESS = "progress";
    private static final String EXTRA_URL = "apkUrl";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_SEND_BROADCAST = "sendBroadcast";
    private static final String EXTRA_AUTO_INSTALL = "autoInstall";

    public UpdateService() {
        super("UpdateService");
    }

    /** What to download and how to report it. */
    public static class UpdateRequestBuilder {
        private final String apkUrl;
        private final String action;
        private boolean sendBroadcast = true;
        private boolean autoInstall = true;

        /**
         * Private, so requests are built through create and the setters.
         */
        private UpdateRequestBuilder(String apkUrl, String action) {
            this.apkUrl = apkUrl;
            this.action = action;
        }

        public static UpdateRequestBuilder create(String apkUrl, String action) {
            return new UpdateRequestBuilder(apkUrl, action);
        }

        /** Broadcast the progress on the action (on by default). */
        public UpdateRequestBuilder setSendBroadcast(boolean sendBroadcast) {
            this.sendBroadcast = sendBroadcast;
            return this;
        }

        /** Open the installer when the download is done (on by default). */
        public UpdateRequestBuilder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public void start(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, apkUrl);
            intent.putExtra(EXTRA_ACTION, action);
            intent.putExtra(EXTRA_SEND_BROADCAST, sendBroadcast);
            intent.putExtra(EXTRA_AUTO_INSTALL, autoInstall);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is done when the framework passes a null intent.
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra(EXTRA_ACTION);
        // Broadcasting needs an action name, so a missing action turns it off even if requested.
        boolean broadcast = intent.getBooleanExtra(EXTRA_SEND_BROADCAST, true) && action != null;
        // Falls back to internal storage when external storage is not available; the fixed name
        // means each download overwrites the previous file.
        File apk = new File(getExternalFilesDir(null) == null ? getFilesDir() : getExternalFilesDir(null), "update.apk");
        HttpURLConnection conn = null;
        // Starts at -1 so the first 0 per cent is sent.
        int lastPercent = -1;
        try {
            conn = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_URL)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // getContentLength is -1 when the server gives no length; percent then stays 0 until
            // the final 100.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For a total of 2,000,000 bytes, after 30 reads of 8192 bytes done is 245,760
                    // and percent is 24,576,000 / 2,000,000 = 12.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only changes are sent, so at most one broadcast per whole per cent.
                    if (broadcast && percent != lastPercent) {
                        lastPercent = percent;
                        send(action, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Guarantees a final 100, also when the length was unknown and percent stayed at 0.
            if (broadcast && lastPercent != 100) {
                send(action, 100);
            }
        } catch (Exception e) {
            // The partial file is removed, listeners get -1, and the early return skips the
            // installer.
            apk.delete();
            if (broadcast) {
                send(action, -1);
            }
            return;
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (intent.getBooleanExtra(EXTRA_AUTO_INSTALL, true)) {
            install(apk);
        }
    }

    private void send(String action, int progress) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra(EXTRA_PROGRESS, progress));
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, Constants.AUTHORITY, apk) : Uri.fromFile(apk);
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
