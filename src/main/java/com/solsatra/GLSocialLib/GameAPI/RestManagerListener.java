package com.solsatra.GLSocialLib.GameAPI;

/**
 * Receives the outcome of one RestManager request: an error text or the reply's body.
 */
public interface RestManagerListener
{
    /**
     * Gets the error text; each request reports through one of these two methods.
     */
    void onRestError(String error);
    void onRestResponse(String response);
}
