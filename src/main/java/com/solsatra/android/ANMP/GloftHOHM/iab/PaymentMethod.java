/*
 * Holds one billing method of a product: its type and a table of string attributes read from
 * inventory JSON.
 */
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

  public String getAttribute(String key) {
    // A missing key yields an empty string, never null.
    if ((!this.attributes.isEmpty()) && (this.attributes.containsKey(key)))
      return (String)this.attributes.get(key);
    return "";
  }

  public void putAttribute(String key, String value)
  {
    // A null key or value is ignored, since Hashtable rejects nulls.
    if ((key != null) && (value != null))
    {
      String storedValue = value;
      // A value equal to any of three strings from InAppBilling's table is stored after
      // Html.fromHtml converts it to plain text. Any other value is stored as given.
      if ((value.equals(InAppBilling.lookupString(0, 70))) || (value.equals(InAppBilling.lookupString(0, 47))) || (value.equals(InAppBilling.lookupString(0, 46))))
      {
        storedValue = Html.fromHtml(value).toString();
      }
      this.attributes.put(key, storedValue);
    }
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String toString()
  {
    return null;
  }
}
