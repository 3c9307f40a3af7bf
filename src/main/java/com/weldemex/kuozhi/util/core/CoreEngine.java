/*
 * Launches plugin screens for a result by building an explicit intent from a class name, with the
 * caller's bundle as extras.
 */
package com.weldemex.kuozhi.util.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Runs the app's plugins: a plugin name is an activity of package v3.ui. */
public class CoreEngine {
    private final Context mContext;

    private CoreEngine(Context context) {
        mContext = context;
    }

    public static CoreEngine create(Context context) {
        return new CoreEngine(context);
    }

    public void runNormalPluginWithBundleForResult(String pluginName, Activity activity, Bundle bundle, int requestCode) {
        // The class is looked up in mContext's package; a name with no such activity makes
        // startActivityForResult throw ActivityNotFoundException.
        Intent intent = new Intent().setClassName(mContext, "com.weldemex.kuozhi.v3.ui." + pluginName).putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
