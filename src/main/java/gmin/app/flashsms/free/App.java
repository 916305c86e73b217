package gmin.app.flashsms.free;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.config.CallStateListener;

/**
 * Registers the one CallStateListener for call-state changes when the app's process starts.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(this, 0, null), PhoneStateListener.LISTEN_CALL_STATE);
    }
}
