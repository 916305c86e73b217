package tools;

import android.content.Context;

import gmin.app.flashsms.free.R;

public class ConsentHelper {

    /**
     * 0 once the user's ad choice is stored, so the consent check need not run again; else 1.
     */
    public static int getConsentMode(Context context) {
        boolean stored = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .contains(context.getString(R.string.appShPref_admobcns_eu));
        return stored ? 0 : 1;
    }
}
