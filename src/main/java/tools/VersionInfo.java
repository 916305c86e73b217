/*
 * Shows the installed versionName of this package in the given TextView; a failed lookup is thrown
 * to the caller.
 */
package tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

public class VersionInfo {

    public void show(Context context, TextView textView) throws PackageManager.NameNotFoundException {
        textView.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }
}
