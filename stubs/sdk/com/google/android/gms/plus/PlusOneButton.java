// Stand-in for Google Play services (not here): the +1 button, a frame holding a plain Button;
// a click hands the +1 intent for the page's URL to the listener. a(url, listener) is initialize.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private final Button button;
    private int size;
    private int annotation;
    private String url;
    private OnPlusOneClickListener listener;

    public PlusOneButton(Context context) {
        super(context);
        button = new Button(context);
        button.setText("+1");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlusOneClick(url != null ? new Intent("com.google.android.gms.plus.action.PLUS_ONE").putExtra("url", url) : null);
            }
        });
        addView(button);
    }

    /**
     * Size and annotation are stored but never change the plain button's look.
     */
    public void setSize(int size) { this.size = size; }

    public void setAnnotation(int annotation) { this.annotation = annotation; }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) { this.listener = listener; }

    public void a(String url, OnPlusOneClickListener listener) {
        this.url = url;
        this.listener = listener;
    }
}
