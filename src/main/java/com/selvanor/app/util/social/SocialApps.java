package com.selvanor.app.util.social;

import android.content.Context;
import android.content.Intent;

import com.selvanor.app.R;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.SocialShareUtils;

/**
 * Sends a share intent straight to one app. When that app is not installed the user is told so
 * and nothing is started.
 */
final class SocialApps {

    private SocialApps() {
    }

    static void startInApp(Context context, Intent intent, String packageName, String appName) {
        if (!SocialShareUtils.checkIsAppInstalled(context, packageName)) {
            Dialogs.simpleDialog(context, context.getString(R.string.contest_app_not_installed, appName));
            return;
        }
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
