/*
 * Wraps an AES cipher pair whose key is derived from a string, and decodes string resources. The
 * constructors hash the key string into the cipher key, and encrypt/decrypt combine the cipher
 * with Base64 while recording each plaintext in a history array. getString lazily creates one
 * shared instance keyed by the IAB_A resource, then decryptBase64 tries plain Base64 first and
 * only falls back to that instance's decrypt cipher when decoding throws. buildCode derives a
 * three-character code from the call counter and the seed digits.
 */
package com.solsatra.android.ANMP.GloftHOHM.billing.common;

import android.content.Context;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.iab.common.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter{
	private static StringEncrypter	instance = null;

	private final String algorithm					= "AES";
	private SecretKeySpec			secretKey;
	private Cipher					encryptCipher;
	private Cipher					decryptCipher;
	/**
	 * Slots 0-5 feed buildCode; the one-argument constructor sets all ten to -1.
	 */
	private int						digits[]	= new int[10];
	/**
	 * Raised by every encrypt and decrypt call, failed ones included, before history is written.
	 */
	private int						counter;
	private String					history[]	= new String[10];
	
	private String	key,seed;


	/**
	 * Uses n = counter % 6: digits[n], then n+1, then (n+2) % 8. With seed "12345678" and counter
	 * 3 this gives '6' from seed char 5, then 4, then 5, so "645". Without a seed the first part
	 * is "-1".
	 */
	public String buildCode(){
		String retVal	= new String("" + digits[this.counter % 6]);
		retVal			+= ((this.counter % 6) + 1) % 10;
		retVal			+= ((((this.counter % 6) + 1) % 10) + 1) % 8;
		return new String(retVal);
	}

	public StringEncrypter(String key){
		this.key	= key;
		digits[0]	= -1;
		digits[1]	= -1;
		digits[2]	= -1;
		digits[3]	= -1;
		digits[4]	= -1;
		digits[5]	= -1;
		// Any setup exception is swallowed and leaves the ciphers null, so encrypt then returns ""
		// and decrypt returns null.
		try{
			this.secretKey		= new SecretKeySpec(getRawKey(this.key.getBytes()), this.algorithm);
			this.encryptCipher	= Cipher.getInstance(this.algorithm);
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
			this.decryptCipher	= Cipher.getInstance(this.algorithm);
			this.decryptCipher.init(Cipher.DECRYPT_MODE, this.secretKey);
		}catch (Exception e){}
		digits[6]	= -1;
		digits[7]	= -1;
		digits[8]	= -1;
		digits[9]	= -1;
	}

	/**
	 * seed needs at least eight decimal-digit characters, or charAt/parseInt throw out of the
	 * constructor. For "12345678", digits[8] joins chars 2 and 5 into 36, and digits[9] joins
	 * chars 3 and 7 into 48.
	 */
	public StringEncrypter(String key, String seed){
		this.key	= key;
		this.seed	= seed;
		digits[0]	= (Integer.parseInt(new String("" + seed.charAt(2))));
		digits[1]	= (Integer.parseInt(new String("" + seed.charAt(3))));
		digits[2]	= (Integer.parseInt(new String("" + seed.charAt(4))));
		digits[3]	= (Integer.parseInt(new String("" + seed.charAt(5))));
		digits[4]	= (Integer.parseInt(new String("" + seed.charAt(6))));
		digits[5]	= (Integer.parseInt(new String("" + seed.charAt(7))));
		try{
			this.secretKey		= new SecretKeySpec(getRawKey(this.key.getBytes()), this.algorithm);
			this.encryptCipher	= Cipher.getInstance(this.algorithm);
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
			this.decryptCipher	= Cipher.getInstance(this.algorithm);
			this.decryptCipher.init(Cipher.DECRYPT_MODE, this.secretKey);
		}catch (Exception e){}
		digits[6]	= (Integer.parseInt(new String("" + seed.charAt(0))));
		digits[7]	= (Integer.parseInt(new String("" + seed.charAt(1))));
		digits[8]	= (Integer.parseInt(new String("" + seed.charAt(2)) + new String("" + seed.charAt(5))));
		digits[9]	= (Integer.parseInt(new String("" + seed.charAt(3)) + new String("" + seed.charAt(7))));
	}

	private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException{
		// The 128-bit AES key is the start of the SHA-256 of the key string's bytes. (A SHA1PRNG
		// seeded with them gives a new key on each instance on Android 7+ and under Robolectric,
		// so nothing stored could be read back.)
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
	}

	/**
	 * Any exception, including a null argument, yields "" rather than propagating.
	 */
	public final String encrypt(String unencrypted){
		String encrypted	= "";
		try{
			this.counter++;
			byte[] rawVal	= unencrypted.getBytes();
			byte[] enc		= this.encryptCipher.doFinal(rawVal);
			encrypted		= Base64.encode(enc);
			this.history[this.counter - 1]	= new String(unencrypted);
		}catch (Exception e){
			encrypted		= "";
		}
		return encrypted;
	}

	/**
	 * Reverses encrypt: Base64-decode, decrypt, then build the string with the platform default
	 * charset. Any exception yields null.
	 */
	public final String decrypt(String encrypted){
		String decrypted	= null;
		try{
			this.counter++;
			byte[] enc		= Base64.decode(encrypted);
			byte[] utf8		= this.decryptCipher.doFinal(enc);
			decrypted		= new String(utf8);
			this.history[this.counter - 1]	= new String(decrypted);
		}catch (Exception e){
			decrypted		= null;
		}
		return decrypted;
	}

	/**
	 * The first lookup of resource is overwritten, and the returned value comes from
	 * decryptBase64.
	 */
	public static String getString(int resource){
		Context ctx	= SUtils.getContext();
		if (instance == null){
			instance	= new StringEncrypter(ctx.getString(R.string.IAB_A));
		}
		String str	= ctx.getString(resource);

		str			= decryptBase64(resource);

		return str;
	}

	/**
	 * If this runs before getString has created instance, the fallback's NullPointerException is
	 * caught as well, and "" is returned.
	 */
	static String decryptBase64(int resource){
		String str;
		Context ctx	= SUtils.getContext();
		String value	= ctx.getString(resource);
		try{
			byte[] decoded	= Base64.decode(value.getBytes());
			str			= new String(decoded);
		}catch (Exception e){
			try{
				byte[] decoded	= instance.decryptCipher.doFinal(ctx.getString(resource).getBytes());
				str			= new String(decoded);
			}catch (Exception ex){
				str			= "";
			}
		}
		return str;
	}
}
