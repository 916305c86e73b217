/*
 * Compile-time stand-in for the old hidden telephony interface com.android.internal.telephony.ITelephony,
 * with the two methods CallStateListener calls below API 28. At run time the platform's own class is
 * used; these methods are reached only on devices below API 28.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void silenceRinger();
}
