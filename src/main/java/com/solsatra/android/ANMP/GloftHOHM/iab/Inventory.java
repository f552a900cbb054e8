/*
 * Parses an inventory JSON document into a ProductCatalog. The root must hold an items array. Each
 * element becomes a ProductItem: its entry_id and item keys set the ids, its billing_methods array
 * becomes PaymentMethod objects, and its other keys become string attributes. The first error
 * stops parsing, and items already added stay in the catalog.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inventory
{
  boolean valid = false;
  boolean loaded = false;
  String json = null;
  String rawData = null;

  /**
   * These hold the last item and method parsed, and they stay set after parseInventory returns.
   */
  public ProductItem currentItem = null;
  public PaymentMethod currentMethod = null;

  private ProductCatalog catalog = null;

  public ProductCatalog getCatalog()
  {
    return this.catalog;
  }

  public Inventory()
  {
    this.catalog = new ProductCatalog();
  }

  public Inventory(String inventoryJson)
  {
    this();
    parseInventory(inventoryJson);
  }

  public void parseInventory(String inventoryJson)
  {
    try
    {
      // Null or empty input leaves the catalog empty.
      if (TextUtils.isEmpty(inventoryJson)) return;
      JSONObject root = new JSONObject(inventoryJson);
      JSONArray items = root.getJSONArray("items");
      for (int i = 0; i < items.length(); i++) {
        JSONObject itemJson = items.getJSONObject(i);
        Iterator keys = itemJson.keys();
        this.currentItem = new ProductItem();
        while (keys.hasNext()) {
          String key = keys.next().toString();
          if (key.equals("billing_methods")) {
            JSONArray methods = itemJson.getJSONArray("billing_methods");
            for (int j = 0; j < methods.length(); j++) {
              JSONObject methodJson = methods.getJSONObject(j);
              Iterator methodKeys = methodJson.keys();
              this.currentMethod = new PaymentMethod();
              while (methodKeys.hasNext()) {
                String methodKey = methodKeys.next().toString();
                String methodValue = methodJson.getString(methodKey);
                if (methodKey.equals("type")) {
                  this.currentMethod.setType(methodValue);
                  // Each method's type overwrites the item's payment type, so the last method in
                  // the array with a type decides it. For example, methods [card, sms] leave sms.
                  this.currentItem.setPaymentType(methodValue);
                } else {
                  this.currentMethod.putAttribute(methodKey, methodValue);
                }
              }
              // Methods are stored by type, so a later method with the same type replaces an
              // earlier one.
              this.currentItem.addMethod(this.currentMethod);
            }

          } else {
            // Plain keys are read with getString, so numeric values are kept as text.
            String value = itemJson.getString(key);
            if (key.equals("entry_id"))
              this.currentItem.setEntryId(value);
            else if (key.equals("item"))
              this.currentItem.setItemId(value);
            else {
              this.currentItem.putAttribute(key, value);
            }
          }
        }
        // An item is added only after all its keys are read. An exception mid-item drops that item
        // and every later one.
        this.catalog.addItem(this.currentItem);
      }
    } catch (Exception e) {
    }
  }
}
