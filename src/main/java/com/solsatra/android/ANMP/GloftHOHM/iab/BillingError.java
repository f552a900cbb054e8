/*
 * Pairs a billing response code with a readable message. The text of the message comes from
 * GMPUtils' description of that code.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

public class BillingError
{
  int responseCode;
  String message;

  /**
   * A null or blank message is replaced by the code's description. Otherwise the description is
   * appended, so "timeout" with description D becomes "timeout (response: D)".
   */
  public BillingError(int responseCode, String message) {
    this.responseCode = responseCode;
    if ((message == null) || (message.trim().length() == 0)) {
      message = GMPUtils.getInstance().getResponseDesc(responseCode);
    } else {
      message = new StringBuilder().append(message).append(" (response: ").append(GMPUtils.getInstance().getResponseDesc(responseCode)).append(")").toString();
    }
    this.message = message;
  }

  public int getResponseCode()
  {
    return this.responseCode;
  }

  public String getMessage()
  {
    return this.message;
  }

  public boolean isSuccess()
  {
    // Only code 0 counts as success. Every other code is a failure, including 7.
    return this.responseCode == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  public boolean isAlreadyOwned() {
    // Code 7 reports the item as already owned, and isSuccess still treats it as a failure.
    return this.responseCode == 7;
  }

  public String toString() {
    return "GMPResult: " + getMessage();
  }
}
