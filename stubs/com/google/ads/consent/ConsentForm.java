/* Stand-in for the ads consent library (not served here): no network; the user counts as outside the EEA. */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    public static class Builder {
        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm();
        }
    }

    public void load() {
    }

    public void show() {
    }
}
