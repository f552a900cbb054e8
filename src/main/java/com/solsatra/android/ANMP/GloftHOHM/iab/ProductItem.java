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
  private Hashtable<String, PaymentMethod> methods = new Hashtable();

  public ProductItem()
  {
  }

  /**
   * The method whose type matches paymentType, which is the last type read while parsing.
   */
  public PaymentMethod getDefaultMethod() {
    return getMethod(this.paymentType);
  }

  /**
   * Missing attributes read as empty strings, never null.
   */
  public String getAttribute(String paramString) {
    if ((!this.attributes.isEmpty()) && (this.attributes.containsKey(paramString)))
      return (String)this.attributes.get(paramString);
    return "";
  }

  public void addMethod(PaymentMethod paramPaymentMethod) {
    if (paramPaymentMethod != null)
    {
      // Keyed by type, so a second method of the same type replaces the first.
      this.methods.put(paramPaymentMethod.getType(), paramPaymentMethod);
    }
  }

  /**
   * Null keys or values are ignored. Three specific values are HTML-decoded before storing.
   */
  public void putAttribute(String paramString1, String paramString2) {
    if ((paramString1 != null) && (paramString2 != null)) {
      String str = paramString2;
      if ((paramString2.equals(InAppBilling.lookupString(0, 70))) || (paramString2.equals(InAppBilling.lookupString(0, 47))) || (paramString2.equals(InAppBilling.lookupString(0, 46))))
      {
        str = Html.fromHtml(paramString2).toString();
      }
      this.attributes.put(paramString1, str);
    }
  }

  /**
   * Null for an unknown type or when there are no methods; a null type throws once methods exist.
   */
  public PaymentMethod getMethod(String paramString) {
    if (!this.methods.isEmpty()) {
      return (PaymentMethod)this.methods.get(paramString);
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

  public void setEntryId(String paramString)
  {
    this.entryId = paramString;
  }

  public String getItemId()
  {
    return this.itemId;
  }

  public void setPaymentType(String paramString) {
    this.paymentType = paramString;
  }

  public void setItemId(String paramString)
  {
    this.itemId = paramString;
  }

  public String toString()
  {
    return null;
  }
}
