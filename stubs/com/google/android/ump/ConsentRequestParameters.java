// Stand-in for Google UMP (user-messaging-platform, not on Maven Central): ConsentRequestParameters.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public ConsentRequestParameters build() {
            // The built parameters carry no settings, unlike UMP's builder, whose setters are
            // absent here.
            return new ConsentRequestParameters();
        }
    }
}
