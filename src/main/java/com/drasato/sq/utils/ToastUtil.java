package com.drasato.sq.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages. Safe to call from any thread: the toast is shown on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        show(context, text, null, Toast.LENGTH_SHORT, null);
    }

    /**
     * @param view     a custom toast view, or null for the plain one
     * @param duration Toast.LENGTH_SHORT (0) or LENGTH_LONG
     * @param gravity  a Gravity value, or null for the system position
     */
    public static void show(final Context context, final CharSequence text, final View view,
                            final int duration, final Integer gravity) {
        if (context == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                if (view != null) {
                    toast.setView(view);
                }
                if (gravity != null) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
