package server;

/**
 * Part of the backend stand-in (stubs/server): a request the backend refuses, either with an HTTP status
 * (the ones the app maps to typed errors: 401, 423, 440, 455, 456, or any other) or as an envelope error,
 * an HTTP 200 whose errorCode is not 0.
 */
public class ApiError extends Exception {

    final int httpStatus;
    final int errorCode;
    final String errorTitle;
    /** What goes into the reply's "response" field with the error (e.g. a new captcha), or null. */
    Object response;

    private ApiError(int httpStatus, int errorCode, String errorMessage, String errorTitle) {
        super(errorMessage);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
    }

    public static ApiError status(int httpStatus, String reason) {
        return new ApiError(httpStatus, httpStatus, reason, "");
    }

    public static ApiError envelope(int errorCode, String errorMessage, String errorTitle) {
        return new ApiError(200, errorCode, errorMessage, errorTitle);
    }

    /** An envelope error whose reply also carries a response; errorCode 0 gives a success with texts. */
    public static ApiError envelope(int errorCode, String errorMessage, String errorTitle, Object response) {
        ApiError error = envelope(errorCode, errorMessage, errorTitle);
        error.response = response;
        return error;
    }
}
