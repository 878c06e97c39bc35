// Stand-in for Google's User Messaging Platform ConsentRequestParameters (UMP is part of Google Play services, not on these machines).
package com.google.android.ump;

/**
 * Unlike UMP's class, this stub has no getter for the under-age tag; its fields are read only by
 * toString.
 */
public class ConsentRequestParameters {

    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(Builder builder) {
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        consentDebugSettings = builder.consentDebugSettings;
    }

    @Override
    public String toString() {
        return "ConsentRequestParameters{underAge=" + tagForUnderAgeOfConsent + ", debug=" + consentDebugSettings + "}";
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings consentDebugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
