package com.solsatra.android.ANMP.GloftHOHM.iab;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.BaseBillingProvider;

public class BillingSession extends BaseBillingProvider
{
  private String paymentType = null;
  private String sku = null;
  private ProductCatalog catalog = null;
  private String appExid = null;

  public void setAppExid(String paramString) {
    this.appExid = paramString;
  }

  private boolean hasSku() {
    return this.sku != null;
  }

  private boolean hasSkuAndType() {
    return (this.paymentType != null) && (hasSku());
  }

  /**
   * Null when there is no catalog or the sku is unknown; an empty string when the attribute is
   * missing.
   */
  @Override
  public String resolve(String paramString1, String paramString2)
  {
    String str = null;
    if ((this.catalog != null) && (paramString1 != null)) {
      ProductItem localProductItem = this.catalog.getItem(paramString1);
      if (localProductItem != null)
        str = localProductItem.getAttribute(paramString2);
    }
    return str;
  }

  /**
   * Rebuilds the catalog from a string obtained through InAppBilling on every call, and returns
   * true even if nothing parses.
   */
  @Override
  public boolean isAvailable()
  {
    this.catalog = null;
    String str = InAppBilling.lookupString(12, 3);
    Inventory localInventory = new Inventory(str);
    this.catalog = localInventory.getCatalog();
    return true;
  }

  @Override
  public boolean isSupported(String paramString)
  {
    boolean bool = false;
    if ((this.catalog != null) && (paramString != null)) {
      // The sku is set even when unknown. The type changes only for known items, so an unknown sku
      // keeps the previous type.
      this.sku = paramString;
      ProductItem localProductItem = this.catalog.getItem(this.sku);
      if (localProductItem != null) {
        this.paymentType = localProductItem.getPaymentType();
        // An empty type means the item had no typed billing method.
        if (this.paymentType.length() > 0)
          bool = true;
      }
    }
    return bool;
  }

  @Override
  public String getName() {
    String localObject = null;
    // Null unless isSupported has set both sku and type and a matching method exists.
    if (hasSkuAndType()) {
      PaymentMethod localPaymentMethod = getCurrentMethod();
      if (localPaymentMethod != null) {
        String str = InAppBilling.lookupString(0, 53);
        localObject = localPaymentMethod.getAttribute(str);
      }
    }
    return localObject;
  }

  public String lookupString(String paramString) {
    return InAppBilling.sendRequest(11, null, -1, paramString);
  }

  @Override
  public String getPayload(String paramString1, String paramString2) {
    String str = null;
    if ((this.catalog != null) && (paramString1 != null)) {
      // getItem returns null for an unknown sku, so the sku must exist in the catalog.
      PaymentMethod localPaymentMethod = this.catalog.getItem(paramString1).getDefaultMethod();
      if (localPaymentMethod != null)
        str = localPaymentMethod.getAttribute(paramString2);
    }
    return str;
  }

  /**
   * Counts distinct entry ids, not item ids.
   */
  public int getItemCount() {
    return this.catalog == null ? 0 : this.catalog.size();
  }

  public PaymentMethod getPaymentMethod(String paramString1, String paramString2) {
    PaymentMethod localPaymentMethod = null;
    if ((this.catalog != null) && (paramString1 != null)) {
      ProductItem localProductItem = this.catalog.getItem(paramString1);
      if (localProductItem != null)
      {
        localPaymentMethod = localProductItem.getMethod(paramString2);
      }
    }
    return localPaymentMethod;
  }

  public PaymentMethod getCurrentMethod() {
    return getPaymentMethod(this.sku, this.paymentType);
  }
}
