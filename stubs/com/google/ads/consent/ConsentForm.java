package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/**
 * Stand-in for the consent SDK's consent form, under the names the game calls: the Builder's j()
 * and i() offer the personalized and non-personalized choices, g() builds; m() loads the form and
 * tells c(); n() shows it as a plain dialog, whose choice is stored and told to a(status, false).
 */
public class ConsentForm {

    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder j() {
            personalized = true;
            return this;
        }

        public Builder i() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm g() {
            return new ConsentForm(this);
        }
    }

    public void m() {
        builder.listener.c();
    }

    public void n() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Your data")
                .setMessage("Ads may use your data to be personalized. Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads", choice(ConsentStatus.PERSONALIZED));
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", choice(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        builder.listener.d();
    }

    private DialogInterface.OnClickListener choice(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConsentInformation.getInstance(builder.context).setConsentStatus(status);
                builder.listener.a(status, false);
            }
        };
    }
}
