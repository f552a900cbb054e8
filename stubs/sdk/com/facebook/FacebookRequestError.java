// Stand-in for the Facebook SDK (not here): the error of a Graph request.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;
    private final String errorUserMessage;

    public FacebookRequestError(String errorMessage, String errorUserMessage) {
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    public String getErrorMessage() { return errorMessage; }
    public String getErrorUserMessage() { return errorUserMessage; }
}
