/*
 * Holds a mutable label string and an enabled flag that starts true.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

class StatusHolder {
    private boolean enabled = true;
    private String label = "";
    public void setLabel(String value) { label = value; }
    public void setEnabled(boolean value) { enabled = value; }
}
