package com.solsatra.android.ANMP.GloftHOHM.iab;

public class BillingError
{
  int responseCode;
  String message;

  /**
   * A blank or null message is replaced by the code's description; any other message keeps it and
   * appends the description in parentheses after "(response: ".
   */
  public BillingError(int paramInt, String paramString) {
    this.responseCode = paramInt;
    if ((paramString == null) || (paramString.trim().length() == 0)) {
      paramString = GMPUtils.getInstance().getResponseDesc(paramInt);
    } else {
      paramString = new StringBuilder().append(paramString).append(" (response: ").append(GMPUtils.getInstance().getResponseDesc(paramInt)).append(")").toString();
    }
    this.message = paramString;
  }

  public int getResponseCode()
  {
    return this.responseCode;
  }

  public String getMessage()
  {
    return this.message;
  }

  /**
   * Only code 0 counts as success; every other code, including 7, is a failure.
   */
  public boolean isSuccess()
  {
    return this.responseCode == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  public boolean isAlreadyOwned() {
    return this.responseCode == 7;
  }

  public String toString() {
    return "GMPResult: " + getMessage();
  }
}
