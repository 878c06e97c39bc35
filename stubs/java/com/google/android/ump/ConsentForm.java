// Stand-in for Google's User Messaging Platform ConsentForm (UMP is part of Google Play services, not on these machines).
package com.google.android.ump;

/**
 * Unlike UMP's ConsentForm, this stub declares no show method; only the dismissal listener is
 * here.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
