/*
 * Decrypts Base64 text with AES, using a key derived from a passphrase: the passphrase's SHA-256
 * digest is hex-encoded, and its first 16 characters become the 16 key bytes. Any failure in
 * decryptAes yields null, and getInstance lazily creates one shared instance.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DefReader
{

	private final String algorithm;
	private static DefReader instance;

	public DefReader()
	{

		algorithm = "AES";
	}

	private byte[] deriveKeyBytes(String paramString) throws Exception
	{

		return sha256Prefix(paramString).getBytes();
	}


	private String sha256Prefix(String value){

		StringBuffer hexString = new StringBuffer();

		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			byte buffer[] = value.getBytes("UTF-8");
			md.update(buffer);
			byte[] digest = md.digest();

			for (int i = 0; i < digest.length; i++)
			{
				// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g.
				// byte 0x0a gives "10a" and then "0a".
				hexString.append(Integer.toString( (digest[i] & 0xff) + 0x100, 16).substring(1));

			}
		}
		catch (Exception e)
		{
			// NOOP
		}
		// If hashing failed the buffer is empty and this substring throws, which decryptAes
		// catches and turns into null.
		return hexString.toString().substring(0, 16);
	}

	public static DefReader getInstance()
	{

		if (instance == null)
		{
			instance = new DefReader();
		}
		return instance;
	}

	public String decryptAes(String paramString1, String paramString2)
	{

		try
		{
			byte[] arrayOfByte = deriveKeyBytes(paramString2);
			SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, algorithm);
			Cipher localCipher = Cipher.getInstance(algorithm);
			// Mode 2 is Cipher.DECRYPT_MODE.
			localCipher.init(2, localSecretKeySpec);
			byte[] arrayOfByte2 = android.util.Base64.decode(paramString1, android.util.Base64.DEFAULT);
			byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte2);
			return new String(arrayOfByte3);
		}
		catch (Exception localException)
		{

		}
		return null;
	}

}
