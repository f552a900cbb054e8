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

  public Inventory(String paramString)
  {
    this();
    parseInventory(paramString);
  }

  /**
   * Expects an object with an "items" array, and each entry becomes one ProductItem. Empty input
   * leaves the catalog untouched. A parse error stops parsing but keeps items already added.
   */
  public void parseInventory(String paramString)
  {
    try
    {
      if (TextUtils.isEmpty(paramString)) return;
      JSONObject localJSONObject1 = new JSONObject(paramString);
      JSONArray localJSONArray1 = localJSONObject1.getJSONArray("items");
      for (int i = 0; i < localJSONArray1.length(); i++) {
        JSONObject localJSONObject2 = localJSONArray1.getJSONObject(i);
        Iterator localIterator = localJSONObject2.keys();
        // currentItem and currentMethod remain public and end up holding the last item and method
        // parsed.
        this.currentItem = new ProductItem();
        while (localIterator.hasNext()) {
          String str = localIterator.next().toString();
          if (str.equals("billing_methods")) {
            JSONArray localJSONArray2 = localJSONObject2.getJSONArray("billing_methods");
            for (int j = 0; j < localJSONArray2.length(); j++) {
              JSONObject localJSONObject3 = localJSONArray2.getJSONObject(j);
              Iterator localIterator2 = localJSONObject3.keys();
              this.currentMethod = new PaymentMethod();
              while (localIterator2.hasNext()) {
                String str1 = localIterator2.next().toString();
                String str2 = localJSONObject3.getString(str1);
                // "type" names the method and also becomes the item's payment type, so with
                // several methods the last one in the array wins.
                if (str1.equals("type")) {
                  this.currentMethod.setType(str2);
                  this.currentItem.setPaymentType(str2);
                } else {
                  this.currentMethod.putAttribute(str1, str2);
                }
              }
              this.currentItem.addMethod(this.currentMethod);
            }

          } else {
            // entry_id keys catalog lookups, and item groups entries. Every other key is kept as
            // an attribute.
            String str3 = localJSONObject2.getString(str);
            if (str.equals("entry_id"))
              this.currentItem.setEntryId(str3);
            else if (str.equals("item"))
              this.currentItem.setItemId(str3);
            else {
              this.currentItem.putAttribute(str, str3);
            }
          }
        }
        // Added even without an entry_id, in which case it is indexed under its default entry id.
        this.catalog.addItem(this.currentItem);
      }
    } catch (Exception localException) {
    }
  }
}
