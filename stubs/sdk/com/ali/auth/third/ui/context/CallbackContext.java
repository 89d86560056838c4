/*
 * Stand-in for the Alibaba auth SDK's activity-result hook (no registry serves the SDK). The
 * stand-in login needs no activity result, so this does nothing.
 */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
