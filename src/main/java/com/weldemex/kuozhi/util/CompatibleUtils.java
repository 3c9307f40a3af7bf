/*
 * Compares the school's stored API version, or the resource default, against a required one:
 * stored 3 supports 2 and 3, not 4.
 */
package com.weldemex.kuozhi.util;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.ui.app.WeldemexApp;

public class CompatibleUtils {
    public static boolean isSupportVersion(int version) {
        WeldemexApp app = WeldemexApp.app;
        return app.getSchoolSetting().getInt("apiVersion", app.getResources().getInteger(R.integer.school_api_version)) >= version;
    }
}
