package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.Html;

import java.util.Hashtable;

class PaymentMethod
{
  private String type = "";
  private Hashtable<String, String> attributes = new Hashtable();

  public String getType() {
    return this.type;
  }

  /**
   * Missing attributes read as empty strings, never null.
   */
  public String getAttribute(String paramString) {
    if ((!this.attributes.isEmpty()) && (this.attributes.containsKey(paramString)))
      return (String)this.attributes.get(paramString);
    return "";
  }

  public void putAttribute(String paramString1, String paramString2)
  {
    // Null keys or values are dropped, since Hashtable rejects nulls.
    if ((paramString1 != null) && (paramString2 != null))
    {
      String str = paramString2;
      // Only values equal to one of three looked-up strings are HTML-decoded; all others are
      // stored unchanged.
      if ((paramString2.equals(InAppBilling.lookupString(0, 70))) || (paramString2.equals(InAppBilling.lookupString(0, 47))) || (paramString2.equals(InAppBilling.lookupString(0, 46))))
      {
        str = Html.fromHtml(paramString2).toString();
      }
      this.attributes.put(paramString1, str);
    }
  }

  public void setType(String paramString)
  {
    this.type = paramString;
  }

  public String toString()
  {
    return null;
  }
}
