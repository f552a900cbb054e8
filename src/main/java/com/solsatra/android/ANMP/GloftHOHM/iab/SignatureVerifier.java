/*
 * Verifies signed purchase data and builds Purchase objects from it. vp takes the purchase JSON
 * and a Base64 signature. It gets a public key from the native gk using InAppBilling's key string,
 * checks the signature with v, and parses the JSON only if the signature verifies. Verification
 * errors give false, and an unverified or unparsable record gives null.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.TextUtils;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

class SignatureVerifier
{
  // Checks a Base64 SHA1withRSA signature of the given data.
  public static boolean v(PublicKey paramPublicKey, String paramString1, String paramString2)
  {
    // Stays false unless verify completes and returns true.
    boolean bool1 = false;
    try {
      Signature localSignature = Signature.getInstance("SHA1withRSA");
      localSignature.initVerify(paramPublicKey);
      // Signs the bytes of the data in the platform default charset.
      localSignature.update(paramString1.getBytes());
      boolean bool2 = localSignature.verify(Base64.decode(paramString2));
      bool1 = bool2;
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
    }
    catch (InvalidKeyException localInvalidKeyException) {
    }
    catch (SignatureException localSignatureException) {
    }
    catch (BillingException localBillingException) {
    }
    // Any caught exception leaves the result false, including a Base64 decoding error reported as
    // BillingException.
    if (!bool1) return false;

    return true;
  }

  public static Purchase vp(String paramString1, String paramString2)
  {
    // Null data gives null.
    if (paramString1 == null) return null;

    // A null or empty signature also gives null, so no unsigned purchase is returned.
    if (!TextUtils.isEmpty(paramString2))
    {
      PublicKey localPublicKey = gk(InAppBilling.gk());
      if (!v(localPublicKey, paramString1, paramString2)) return null;
      try
      {
        // The signature is stored on the Purchase along with the JSON it covers.
        return new Purchase(paramString1, paramString2); } catch (JSONException localJSONException) {
      }
    }
    return null;
  }

  /**
   * Wraps the checked key-spec exception in an unchecked IllegalArgumentException, so callers need
   * no throws clause.
   */
  public static PublicKey generatePublicKey(KeyFactory paramKeyFactory, X509EncodedKeySpec paramX509EncodedKeySpec)
  {
    try {
      return paramKeyFactory.generatePublic(paramX509EncodedKeySpec);
    }
    catch (InvalidKeySpecException localInvalidKeySpecException)
    {
      throw new IllegalArgumentException(localInvalidKeySpecException);
    }
  }

  /**
   * These methods are implemented in a native library. vp uses gk to build the verification key.
   */
  public static native int bq(PublicKey paramPublicKey, String paramString1, String paramString2);

  public static native PublicKey gk(String paramString);

  public static native long gn();

  public static native boolean in(long paramLong);

  public static native void rn(long paramLong);
}
