/*
 * Holds display state for one view: visible, enabled, checked and locked flags, plus title and
 * message text. All fields start as false or empty strings and change only through the setters,
 * and no getter reads them back.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

class ViewState {
    private boolean visible;
    private boolean enabled;
    private boolean checked;
    private boolean locked;
    private String title;
    private String message;

    public ViewState() {
        this.visible = false;
        this.enabled = false;
        this.checked = false;
        this.locked = false;
        this.title = "";
        this.message = "";
    }

    public void setTitle(String value) { title = value; }
    public void setVisible(boolean value) { visible = value; }
    public void setMessage(String value) { message = value; }
    public void setEnabled(boolean value) { enabled = value; }
    public void setChecked(boolean value) { checked = value; }
    public void setLocked(boolean value) { locked = value; }
}
