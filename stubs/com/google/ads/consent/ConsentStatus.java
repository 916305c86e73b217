/* Stand-in for the ads consent library (not served here): no network; the user counts as outside the EEA. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
