/*
 * Keeps one shared instance, created by the first getInstance call and returned by each later
 * call.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import java.util.Hashtable;

public class IABLogging {
	private static IABLogging instance = null;
	private int maxSize = 100000;
	private Hashtable<String, Object> entries = new Hashtable<String, Object>();
	
	public static IABLogging getInstance(){
		if (instance == null) instance = new IABLogging();
		return instance;
	}
	
}
