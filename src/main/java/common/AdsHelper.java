/*
 * Builds a plain AdRequest with no targeting or extras set.
 */
package common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    public AdRequest buildRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
