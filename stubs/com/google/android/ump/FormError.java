// Stand-in for Google UMP (user-messaging-platform, not on Maven Central): FormError.
package com.google.android.ump;

public class FormError {

    public @interface ErrorCode {
        int INVALID_OPERATION = 3;
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
