/*
 * Represents one product from the inventory: its item and entry ids, a payment type, string
 * attributes, and its billing methods keyed by method type. The default method is the one whose
 * type equals the stored payment type.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.Html;

import java.util.Hashtable;

class ProductItem
{
  private String paymentType = "";
  private String itemId = "";
  private String entryId = "";
  private String description = "";
  private Hashtable<String, String> attributes = new Hashtable();
  /**
   * Keyed by method type, so two methods of the same type keep only the later one.
   */
  private Hashtable<String, PaymentMethod> methods = new Hashtable();

  public ProductItem()
  {
  }

  public PaymentMethod getDefaultMethod() {
    // Returns null when no method has the payment type, for example for an item parsed without
    // billing_methods.
    return getMethod(this.paymentType);
  }

  public String getAttribute(String key) {
    if ((!this.attributes.isEmpty()) && (this.attributes.containsKey(key)))
      return (String)this.attributes.get(key);
    // A missing key yields an empty string, never null.
    return "";
  }

  public void addMethod(PaymentMethod method) {
    if (method != null)
    {
      // A method whose type was never set is stored under the empty string.
      this.methods.put(method.getType(), method);
    }
  }

  public void putAttribute(String key, String value) {
    if ((key != null) && (value != null)) {
      String storedValue = value;
      // A value equal to any of three strings from InAppBilling's table is stored after
      // Html.fromHtml converts it to plain text.
      if ((value.equals(InAppBilling.lookupString(0, 70))) || (value.equals(InAppBilling.lookupString(0, 47))) || (value.equals(InAppBilling.lookupString(0, 46))))
      {
        storedValue = Html.fromHtml(value).toString();
      }
      this.attributes.put(key, storedValue);
    }
  }

  public PaymentMethod getMethod(String type) {
    // An empty method table returns null without a lookup.
    if (!this.methods.isEmpty()) {
      return (PaymentMethod)this.methods.get(type);
    }
    return null;
  }

  public String getEntryId()
  {
    return this.entryId;
  }

  public String getPaymentType()
  {
    return this.paymentType;
  }

  public void setEntryId(String entryId)
  {
    this.entryId = entryId;
  }

  public String getItemId()
  {
    return this.itemId;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public void setItemId(String itemId)
  {
    this.itemId = itemId;
  }

  public String toString()
  {
    return null;
  }
}
