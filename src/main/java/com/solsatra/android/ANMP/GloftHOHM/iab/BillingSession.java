/*
 * Answers product and payment-method queries against a ProductCatalog built from inventory JSON.
 * isAvailable must run first, because it parses the JSON and sets catalog; before that every
 * lookup returns null or zero. isSupported then records the chosen sku and that product's payment
 * type. getName and getCurrentMethod read those stored values back, so they depend on isSupported
 * having run with a known sku.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.BaseBillingProvider;

public class BillingSession extends BaseBillingProvider
{
  private String paymentType = null;
  private String sku = null;
  private ProductCatalog catalog = null;
  private String appExid = null;

  public void setAppExid(String appExid) {
    this.appExid = appExid;
  }

  private boolean hasSku() {
    return this.sku != null;
  }

  private boolean hasSkuAndType() {
    return (this.paymentType != null) && (hasSku());
  }

  @Override
  public String resolve(String sku, String attribute)
  {
    String value = null;
    if ((this.catalog != null) && (sku != null)) {
      ProductItem item = this.catalog.getItem(sku);
      if (item != null)
        value = item.getAttribute(attribute);
    }
    return value;
  }

  @Override
  public boolean isAvailable()
  {
    // The catalog is replaced on every call, so each call re-reads the inventory string from
    // InAppBilling.
    this.catalog = null;
    String json = InAppBilling.lookupString(12, 3);
    Inventory inventory = new Inventory(json);
    this.catalog = inventory.getCatalog();
    // Returns true whether or not the JSON parsed. Inventory always creates a catalog, so empty or
    // bad JSON leaves catalog non-null but empty.
    return true;
  }

  @Override
  public boolean isSupported(String sku)
  {
    boolean supported = false;
    if ((this.catalog != null) && (sku != null)) {
      // The sku is stored even when the catalog lacks it. In that case paymentType keeps its
      // previous value.
      this.sku = sku;
      ProductItem item = this.catalog.getItem(this.sku);
      if (item != null) {
        this.paymentType = item.getPaymentType();
        // The payment type is the type of the last billing method Inventory parsed for the item.
        // An item with no methods has an empty type and is reported unsupported.
        if (this.paymentType.length() > 0)
          supported = true;
      }
    }
    return supported;
  }

  @Override
  public String getName() {
    String name = null;
    // Needs isSupported to have stored both a sku and a payment type. Otherwise the name is null.
    if (hasSkuAndType()) {
      PaymentMethod method = getCurrentMethod();
      if (method != null) {
        String attribute = InAppBilling.lookupString(0, 53);
        name = method.getAttribute(attribute);
      }
    }
    return name;
  }

  public String lookupString(String sku) {
    return InAppBilling.sendRequest(11, null, -1, sku);
  }

  @Override
  public String getPayload(String sku, String attribute) {
    String value = null;
    if ((this.catalog != null) && (sku != null)) {
      PaymentMethod method = this.catalog.getItem(sku).getDefaultMethod();
      if (method != null)
        value = method.getAttribute(attribute);
    }
    return value;
  }

  public int getItemCount() {
    // Counts catalog entries keyed by entry id, so items that share an entry id count once.
    return this.catalog == null ? 0 : this.catalog.size();
  }

  public PaymentMethod getPaymentMethod(String sku, String type) {
    PaymentMethod method = null;
    if ((this.catalog != null) && (sku != null)) {
      ProductItem item = this.catalog.getItem(sku);
      if (item != null)
      {
        method = item.getMethod(type);
      }
    }
    return method;
  }

  public PaymentMethod getCurrentMethod() {
    return getPaymentMethod(this.sku, this.paymentType);
  }
}
