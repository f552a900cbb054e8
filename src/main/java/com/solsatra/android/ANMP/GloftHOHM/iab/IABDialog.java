/*
 * Builds a full-screen dialog that the back key cannot close, from one layout holding a header, an
 * info text, three buttons and a progress bar, and wires buttons according to the dialog type. The
 * constructor runs setupDialog, which fills the view fields that setHeaderText, setButton and
 * onKeyDown later depend on. The setters return the dialog so calls can be chained.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.R;

public class IABDialog extends Dialog{
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_CONFIRM = 1;
	public static int TYPE_PROGRESS = 2;
	
	/**
	 * Slots 0 to 2, filled from the layout by setupDialog.
	 */
	private Button[] buttons = new Button[3];
	private ProgressBar progressBar = null;
	private TextView headerText = null;
	private TextView infoText = null;
	
	/**
	 * Holds one of the TYPE_ values once setupDialog has run; -1 before that.
	 */
	public int dialogType = -1;
	
	
	public IABDialog(Context context,int type, int info) {
		super(context, R.style.Theme_IAB20Theme);
		// A header id of -1 keeps the layout's own header text, because only positive ids are
		// applied.
		setupDialog(context, type, info, -1);
	}
	
	public static IABDialog createDialog(Context context, int info) {
		return new IABDialog(context, TYPE_DEFAULT, info);
	}
	
	public static IABDialog createDialog(Context context, int type, int info) {
		return new IABDialog(context, type, info);
	}
	
	public IABDialog setHeaderText(int id){
		if (headerText != null) {
			headerText.setText(id);
		}
		return this;
	}
	
	public IABDialog setButton(int btNo, int buttonText, View.OnClickListener l){
		// An out-of-range index such as 3 changes nothing but still returns this.
		if (btNo > 2 || btNo < 0) return this;
		// A text id of 0 or less keeps the current label, while the listener is still replaced.
		if (buttonText > 0)	{
			buttons[btNo].setText(buttonText);
		}
		buttons[btNo].setOnClickListener(l);
		return this;
	}
	
	
	public void setupDialog(Context mActivity, int dType, int infoText, int headerText) {
		dialogType = dType;
		setContentView(R.layout.iab20_gldialogs);
		
		this.infoText = ((TextView)findViewById(R.id.tvInfo));
		this.headerText = ((TextView)findViewById(R.id.tvHeader));
		if (infoText > 0)
			this.infoText.setText(infoText);
		if (headerText > 0)
			this.headerText.setText(headerText);
 
		buttons[0] = ((Button)findViewById(R.id.btId1));
		buttons[1] = ((Button)findViewById(R.id.btId2));
		buttons[2] = ((Button)findViewById(R.id.btId3));
		
		progressBar = ((ProgressBar)findViewById(R.id.pbBarDialog));

		
		setCancelable(false);
		
		// Default and progress types let the middle button dismiss. The confirm type lets the
		// first button dismiss, hides the middle one and shows the third.
		if(dialogType == TYPE_DEFAULT) {
			buttons[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					dismiss();
				}
			
			});
		}else if(dialogType == TYPE_CONFIRM) {
			buttons[0].setVisibility(View.VISIBLE);
			buttons[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			buttons[1].setVisibility(View.INVISIBLE);

			buttons[2].setVisibility(View.VISIBLE);

		}else if(dialogType == TYPE_PROGRESS) {
			
			buttons[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					dismiss();
				}
			
			});
			progressBar.setVisibility(View.VISIBLE);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.FILL_PARENT;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Focus is requested for each visible button in turn, so the last visible one
				// keeps it.
				for(Button button : buttons) {
					if(button.getVisibility() == View.VISIBLE ) {
						button.setFocusableInTouchMode(true);
						button.requestFocus();
					}
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				for(Button button : buttons) {
					// If no visible button is selected, the key goes to the default handling.
					if(button.getVisibility() == View.VISIBLE && button.isSelected()) {
						button.performClick();
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Up and down are consumed so they do nothing.
				return true;
		}


		return super.onKeyDown(keyCode, event);
	}

	
}
