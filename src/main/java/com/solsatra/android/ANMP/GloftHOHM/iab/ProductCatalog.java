/*
 * Indexes parsed ProductItem objects in two ways: grouped by item id, and keyed by entry id.
 * getItem and size use only the entry-id index.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import java.util.ArrayList;
import java.util.Hashtable;

public class ProductCatalog
{
  /**
   * Each item id maps to every item added with that id, in insertion order.
   */
  private Hashtable<String, ArrayList<ProductItem>> itemsByItemId = new Hashtable();
  /**
   * Keyed by entry id. A second item with the same entry id replaces the first here but stays in
   * its item-id group.
   */
  private Hashtable<String, ProductItem> itemsBySku = new Hashtable();

  private String title = "";
  private String description = "";
  private String price = "";
  private String currency = "";
  private String priceAmount = "";
  private String imageUrl = "";

  private String subscriptionPeriod = "";
  private String introPrice = "";
  private String introPeriod = "";
  private String freeTrial = "";
  private String iconUrl = "";

  private String packageName = "";

  public int size() {
    return this.itemsBySku != null ? this.itemsBySku.size() : 0;
  }

  public ProductItem getItem(String sku) {
    // An unknown entry id gives null.
    if (this.itemsBySku.containsKey(sku)) {
      return this.itemsBySku.get(sku);
    }

    return null;
  }

  // Groups items by item id and indexes them by entry id.
  public void addItem(ProductItem item)
  {
    if (item != null) {
      // Items whose item id was never set share the empty-string group, since ids default to "".
      String itemId = item.getItemId();

      if (this.itemsByItemId.containsKey(itemId))
      {
        this.itemsByItemId.get(itemId).add(item);
      }
      else
      {
        ArrayList group = new ArrayList();
        group.add(item);
        this.itemsByItemId.put(itemId, group);
      }

      // Items without an entry id share the key "", so only the latest of them is kept here.
      this.itemsBySku.put(item.getEntryId(), item);
    }
  }

  public String toString()
  {
    return null;
  }
}
