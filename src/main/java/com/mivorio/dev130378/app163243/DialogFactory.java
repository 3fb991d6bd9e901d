/*
 * Builds an AlertDialog titled with app_name whose message is the package's versionName, with an
 * OK button that only dismisses it.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** The screens' About dialog: the app's name and version. */
public final class DialogFactory {
    public static Dialog create(Activity activity) {
        String version = "";
        // If the package lookup throws, the dialog shows no version.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(version)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
