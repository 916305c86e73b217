/*
 * Checks and requests the app's runtime permissions with request code 3892, and handles the reply.
 * The list depends on the API level. If any is denied, the user sees a toast and the activity
 * finishes after 4 seconds. If all are granted, ConfigStore is set up for the device locale's
 * country.
 */
package app.config;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.flashsms.free.R;
import common.UiUtils;

import java.util.Locale;

public class Permissions {

    /**
     * Used on O and later.
     */
    final static String[] basicPermissions = {
                                    android.Manifest.permission.READ_CONTACTS,
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ANSWER_PHONE_CALLS,
                                    android.Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                    android.Manifest.permission.VIBRATE,
                                    android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WAKE_LOCK,
                                    android.Manifest.permission.INTERNET,
                                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                                    android.Manifest.permission.ACCESS_WIFI_STATE   };


    /**
     * Used below O; it adds storage, SMS and call-log access.
     */
    final static String[] storagePermissions = {
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_CONTACTS,
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.RECEIVE_SMS,
                                    android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.READ_CALL_LOG,
                                    android.Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                    android.Manifest.permission.VIBRATE,
                                    android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WAKE_LOCK,
                                    android.Manifest.permission.INTERNET,
                                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                                    android.Manifest.permission.ACCESS_WIFI_STATE   };


    /**
     * Returns 1 if any result is denied, and 0 otherwise. Other request codes return 0 without
     * action. Empty arrays skip the loop and count as granted.
     */
    public static int onPermissionsResult( final Activity activity, Handler delayHandler, int requestCode, String[] permissions, int[] grantResults ){
        boolean permissionNotgranted = false;

        if (requestCode == 3892) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionNotgranted = true;
                }
            }

            if ( permissionNotgranted ) {
                UiUtils.showToast(activity,activity.getString(R.string.text_PermissionRequired)); // text_PermissionRequired

                // The delay leaves the toast visible before the activity closes.
                int appCloseDelayMs = 4000;
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                        return;
                    }
                }, appCloseDelayMs);
            } else {
                new ConfigStore( activity ).initForCountry( Locale.getDefault().getCountry() );
            }
        }

        return permissionNotgranted ? 1:0;
    }

    /**
     *
     * @param delayHandler not used here
     * @param checkMode   only check permissions, do NOT call ActivityCompat.requestPermissions
     * @return  - true if at least one permission is NOT granted - no permission request is called if all  permission are granted
     */
    public static boolean requestPermissions( final Activity activity, Handler delayHandler, boolean checkMode ) {
        String[] permissions = basicPermissions;

        Log.d("XXX","reqestAppPermissions() checkPermOnly: " + checkMode );
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            permissions = storagePermissions;
        } else {
            permissions = basicPermissions;
        }

        boolean allPermissionsGranted  = true;

        for (int i = 0; i < permissions.length; i++) {
            // Above O_MR1, the storage permissions count as granted whatever their state. Every
            // other entry is tested with checkSelfPermission.
            if ( ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
                  && ( ( permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                       || ( permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                      )
                )
                || (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED)
               ) {
            } else {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    // Both rationale branches give the same result; any missing permission clears
                    // allPermissionsGranted.
                    allPermissionsGranted = false;

                } else {
                    // No explanation needed, we can request the permission.
                    allPermissionsGranted = false;
                }

            }
        }

        // checkMode only reports. Otherwise the whole list is requested, and the reply comes back
        // with code 3892, the value onPermissionsResult handles.
        if (( !checkMode ) // in check mode - disable any dialog/activity acivation
            && (allPermissionsGranted == false ) ) {
            Log.d("XXX", "reqestAppPermissions()  calling ActivityCompat.requestPermissions()");
            ActivityCompat.requestPermissions( activity, permissions, 3892);
        }
        // True when at least one permission is missing. For example, on API 30 with only CAMERA
        // denied, it returns true.
        return !allPermissionsGranted;
    }
}
