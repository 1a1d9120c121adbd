/*
 * Stand-in for Google's consent SDK (not served here): the form is a plain dialog, titled with the
 * privacy policy URL, that offers the options the builder enabled and passes the one chosen on.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // This stub calls onConsentFormLoaded at once, unlike Google's SDK, which first loads the
        // form's web page before calling it.
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        final List<ConsentStatus> options = new ArrayList<>();
        if (builder.personalized)
            options.add(ConsentStatus.PERSONALIZED);
        if (builder.nonPersonalized)
            options.add(ConsentStatus.NON_PERSONALIZED);
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = options.get(i).name();
        new AlertDialog.Builder(builder.context).setTitle(builder.privacyPolicyUrl.toString()).setCancelable(false)
                .setItems(labels, (dialog, which) -> builder.listener.onConsentFormClosed(options.get(which), false))
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {

        private final Context context;
        private final URL privacyPolicyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {
        };
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
