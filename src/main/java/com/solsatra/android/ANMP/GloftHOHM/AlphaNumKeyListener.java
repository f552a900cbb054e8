/*
 * Restricts typed text to ASCII letters, digits, the period and the space, and reports a plain
 * text input type.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class AlphaNumKeyListener extends NumberKeyListener {

	protected char[] getAcceptedChars() {
		return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ. ".toCharArray();
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}
