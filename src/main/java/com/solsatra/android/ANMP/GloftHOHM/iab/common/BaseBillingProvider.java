package com.solsatra.android.ANMP.GloftHOHM.iab.common;

/**
 * The store-catalog side of billing, as BillingSession implements it.
 */
public abstract class BaseBillingProvider {
    /**
     * Only abstract calls, with no state or defaults, so every subclass must answer each one.
     */
    public abstract String resolve(String sku, String attribute);

    public abstract boolean isAvailable();

    public abstract boolean isSupported(String sku);

    public abstract String getName();

    public abstract String getPayload(String sku, String attribute);
}
