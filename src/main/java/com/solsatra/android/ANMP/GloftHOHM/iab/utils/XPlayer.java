/*
 * Process-wide static state for purchase requests. It holds the account number, credentials,
 * purchase id and device that HttpFetchTask reads into its request headers, plus the last error
 * code that HttpFetchTask records. getLastErrorMessageId turns that code into a string resource id
 * through errorEntries.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab.utils;

import com.solsatra.android.ANMP.GloftHOHM.R;

public final class XPlayer {
   public static String accountNumber;
   static Device device;
   /**
    * Starts empty, so until it is replaced every error code maps to the default message.
    */
   public static ErrorEntry[] errorEntries = new ErrorEntry[0];
   public static String extraInfo;
   public static String fedCredentials;
   public static String ggiId;
   public static String lastErrorCodeString;
   public static String purchaseId = "";
   public static long lastPurchaseTime;
   private static String errorDetail;
   private static int lastErrorCode;
   public static String umpMo1;
   public static String umpMo2;
   protected static HttpFetchTask wHttp;

   public static Device getDevice() {
      return device;
   }

   public static int getLastErrorCode() {
      return lastErrorCode;
   }

   /**
    * Falls back to "ERROR" while no code string is set; getUMPMO1 and getUMPMO2 use the same
    * fallback.
    */
   public static String getLastErrorCodeString() {
      String result;
      if(lastErrorCodeString != null) {
         result = lastErrorCodeString;
      } else {
         result = "ERROR";
      }

      return result;
   }

   public static String getLastErrorMessage() {
      return "";
   }

   /**
    * Scans the table in order, and the first entry with a matching code wins. No match gives
    * IAB_TRANSACTION_FAILED.
    */
   public static int getLastErrorMessageId() {
      for(int index = 0; index < errorEntries.length; index++) {
         if(lastErrorCode == errorEntries[index].errorCode) {
            return errorEntries[index].messageId;
         }
      }

      return R.string.IAB_TRANSACTION_FAILED;
   }

   public static String getUMPMO1() {
      String result;
      if(umpMo1 != null) {
         result = umpMo1;
      } else {
         result = "ERROR";
      }

      return result;
   }

   public static String getUMPMO2() {
      String result;
      if(umpMo2 != null) {
         result = umpMo2;
      } else {
         result = "ERROR";
      }

      return result;
   }

   public static HttpFetchTask getWHTTP() {
      return wHttp;
   }

   /**
    * Leaves fedCredentials as it was, so credentials from an earlier call are still sent in
    * request headers.
    */
   public static void setGGIUID(String ggi, String account) {
      accountNumber = account;
      ggiId = ggi;
   }

   public static void setGGIUID(String ggi, String account, String credentials) {
      accountNumber = account;
      ggiId = ggi;
      fedCredentials = credentials;
   }

   /**
    * HttpFetchTask passes -2 here for socket and unknown-host errors.
    */
   public static void setLastErrorMessage(int errorCode) {
      lastErrorCode = errorCode;
   }

   public static void setUserCreds(String account, String credentials) {
      accountNumber = account;
      ggiId = "GGI_ID_PLACEHOLDER";
      fedCredentials = credentials;
   }

   public static class ErrorEntry {
      private int errorCode;
      private int messageId;
   }
}
