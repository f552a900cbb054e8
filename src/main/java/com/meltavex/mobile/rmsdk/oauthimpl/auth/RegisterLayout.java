/*
 * Registration screen built in code: a top bar holding a cancel button and a logo, a styled tip
 * text, and a send-SMS button, all inside contentLayout. The public constructor reads the screen
 * orientation and density and calls buildLayout with a narrow or wide variant, then adds
 * contentLayout. buildLayout picks the tip text by whether the device ID equals
 * EnvironmentUtil.NO_DEVICE_ID. Each '$' marker in the tip switches between a small grey style and
 * a large blue style. Sizes are given in dp and multiplied by density. The cancel and SMS buttons
 * get CancelClickListener and SmsClickListener, each built with this layout.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.AuthCallback;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

/**
 * 注册布局,包含顶栏、提示文字和发送短信注册按钮,继承RelativeLayout。
 * 
 * @see {@link RelativeLayout}
 * 
 */
class RegisterLayout extends RelativeLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "LoginLayout";

    private static final String TOPBAR_IMAGE = "topbar";

    private static final String CLOSE_IMAGE = "close";

    private static final String ACTION_BUTTON_IMAGE = "rm_action_bt";

    private static final String LOAD_ICON_FILE = "load_icon.png";

    private boolean landscape;

    private RelativeLayout contentLayout;
    private ImageView logoView;
    private Bitmap logoBitmap;

    /**
     * Pixels per dp. At density 2, the 44 dp top bar is 88 px tall.
     */
    private float density;

    AuthCallback listener;

    LocalizationUtil localization;

    private static final void LOGD(String s) {
	if (DEBUG) {
	    Log.d(TAG, s);
	}
    }

    /** Context对象,在参数构造方法中传入赋值 */
    Context context;

    /**
     * 按照自定义的XML解析生成对象时,调用的构造方法
     * 
     * @param context
     *            上下文对象
     * @param attrs
     *            {@link AttributeSet}
     * @param connect
     *            是否为联网登陆
     */
    private RegisterLayout(Context context, AttributeSet attrs, boolean connect) {
	super(context, attrs);
	this.context = context;
	this.landscape = connect;
	setBackgroundColor(Color.BLACK);
	this.localization = LocalizationUtil.getInstance(context);
    }

    private Object attachedObject;

    /**
     * 构造方法,实例化时调用
     * 
     * @param context
     *            上下文对象
     * @param connect
     *            是否为联网登陆
     */
    public RegisterLayout(Context context, boolean connect) {
	super(context);
	attachedObject = context;
	setBackgroundColor(Color.BLACK);
	this.context = context;
	this.landscape = true;
	this.localization = LocalizationUtil.getInstance(context);

	// density must be read before buildLayout, or every scaled size would come out zero.
	// Undefined, portrait and square build the narrow layout and landscape builds the wide one.
	// Any other value adds no content.
	int screenOrientation = context.getResources().getConfiguration().orientation;
	this.density = context.getResources().getDisplayMetrics().density;
	switch (screenOrientation) {
	case Configuration.ORIENTATION_UNDEFINED:
	case Configuration.ORIENTATION_PORTRAIT:
	case Configuration.ORIENTATION_SQUARE:
	    buildLayout(false);
	    this.addView(contentLayout);
	    break;
	case Configuration.ORIENTATION_LANDSCAPE:
	    buildLayout(true);
	    this.addView(contentLayout);
	    break;
	default:
	    break;
	}
    }

    /**
     * 如果屏幕朝向是横屏,需要重新布局,主要修改宽度
     * 
     */
    private void relayout() {
	this.buildLayout(true);
	this.addView(contentLayout);

    }

    /**
     * 更改Logo图标,目前无法使用
     * 
     * @param bitmap
     *            图标
     */
    private void setLogo(Bitmap bitmap) {
	this.logoBitmap = bitmap;
	logoView.setImageBitmap(logoBitmap);
    }

    private void setListener(AuthCallback listener) {
	this.listener = listener;
    }

    private void setAttachedObject(Object attachedObject) {
	this.attachedObject = attachedObject;
    }

    /**
     * 
     * 创建主布局并做布局
     * 
     */
    private void buildLayout(boolean relayout) {

    	// Compares against an all-zero device ID; noDeviceId is true when the
    	// ID equals that value.
	    boolean noDeviceId = EnvironmentUtil.NO_DEVICE_ID.equals(EnvironmentUtil.getInstance(context).getDeviceId());

		// Background, logo and button images are loaded from assets by name.
		Drawable contentDrawable = ViewUtils.loadNinePatchDrawableFromAsset(
				getContext(), "rm_login_background");
	    Bitmap logo = ViewUtils.loadBitmapFromAsset(
		    getContext(), "rm_logo_land.png");

	    StateListDrawable actionButtonNpb = ViewUtils
		    .loadNinePatchStateButton(getContext(), ACTION_BUTTON_IMAGE);
	    NinePatchDrawable topbarNpb = ViewUtils.loadNinePatchDrawableFromAsset(
		    getContext(), TOPBAR_IMAGE);
	    StateListDrawable cancelNpb = ViewUtils
		    .loadNinePatchStateButton(getContext(), ACTION_BUTTON_IMAGE);

	    TextView warning = new TextView(getContext());
	    NinePatchDrawable warning_errorTipNpb = ViewUtils
		    .loadNinePatchDrawableFromAsset(getContext(), "rm_registe_tips");
	    warning.setBackgroundDrawable(warning_errorTipNpb);

	    // Picks the tip text by noDeviceId; only the second variant maps '#' to a newline.
	    String tips = !noDeviceId ? localization.getString("register_tip_str_with_sim") : localization
	            .getString("register_tip_str_without_sim").replace("#", "\n");
	    // Each "^ " becomes a non-breaking space, so a line never wraps at that point.
	    tips = tips.replace("^ ", "\u00A0");

	    // '$' toggles between the small and the large text style
	    SpannableStringBuilder string = new SpannableStringBuilder();
	    // splitCount counts the '$' markers consumed; markers are not appended, so builder offsets
	    // are source offsets minus splitCount. For "ab$cd$e": "ab" spans 0 to 2 small; "cd" is
	    // source 3 to 5, so it spans 2 to 4 large; "e" is source 6 to 7, so it spans 4 to 5 small.
	    // The result is "abcde".
	    int splitCount = 0;
	    boolean small = true;
	    int start = 0;
	    int end = 0;
	    end = tips.indexOf('$');
	    while (end != -1) {
		if (small) {
		    string.append(tips.subSequence(start, end));
		    string.setSpan(
			    new TextAppearanceSpan(null, Typeface.NORMAL, (int) (14 * density), new ColorStateList(
				    new int[][] { new int[] {} },
				    new int[] { 0xFF3E3A39, }), null), start - splitCount, end - splitCount,
			    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    start = end + 1;
		    end = tips.indexOf('$', start);
		} else {
		    string.append(tips.subSequence(start, end));
		    string.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) (22 * density),
			    new ColorStateList(new int[][] { new int[] {} },
				    new int[] { 0xFF3071B9, }), null), start - splitCount, end - splitCount,
			    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    start = end + 1;
		    end = tips.indexOf('$', start);
		}
		small = !small;
		splitCount++;
	    }
	    // The text after the last '$', or the whole tip when there is no marker, takes the style
	    // the loop left in small.
	    end = tips.length();
	    if (small) {
		string.append(tips.subSequence(start, end));
		string.setSpan(
			new TextAppearanceSpan(null, Typeface.NORMAL, (int) (14 * density), new ColorStateList(
				new int[][] { new int[] {} }, new int[] {
					0xFF3E3A39, }), null), start - splitCount, end - splitCount,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    } else {
		string.append(tips.subSequence(start, end));
		string.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) (22 * density), new ColorStateList(
				new int[][] { new int[] {} }, new int[] {
					0xFF3071B9, }), null), start - splitCount, end - splitCount,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    warning.setText(string, TextView.BufferType.SPANNABLE);
	    warning.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density),
	    		(int) (10 * density));

	    contentLayout = new RelativeLayout(getContext());
		contentLayout.setBackgroundDrawable(contentDrawable);


		LayoutParams contentLayout_layout = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(contentLayout_layout);

		// Base spacing of 10 dp, used for the landscape margins and the button's side margins and
		// padding.
		int light_padding = (int) (10 * density);

		LayoutParams top_layout = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (44 * density));
		top_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    LayoutParams logo_layout = new LayoutParams((int) (54 * density), (int) (34 * density));
	    logo_layout.leftMargin = (int) (7 * density);
	    logo_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    logo_layout.addRule(RelativeLayout.CENTER_VERTICAL);
	    LayoutParams action_layout = new LayoutParams((int) (65 * density), (int) (34 * density));
	    action_layout.rightMargin = (int) (7 * density);
	    action_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    action_layout.addRule(RelativeLayout.CENTER_VERTICAL);

		LayoutParams warning_layout = null;
		LayoutParams send_sms_layout = null;
	    // Portrait makes the tip 220 dp wide with a 55 dp top margin and gives the button a 30 dp
	    // margin. Landscape makes the tip 350 dp wide and uses 10 dp for both margins.
	    if (!relayout) {
		warning_layout = new LayoutParams((int) (220 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
		warning_layout.topMargin = (int) (55 * density);
	    } else {
		warning_layout = new LayoutParams((int) (350 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
		warning_layout.topMargin = light_padding;
	    }
	    warning_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		send_sms_layout = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		send_sms_layout.leftMargin = light_padding * 3;
		send_sms_layout.rightMargin = light_padding * 3;
	    if (!relayout) {
		send_sms_layout.topMargin = (int) (30 * density);
	    } else {
		send_sms_layout.topMargin = light_padding;
	    }
		send_sms_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout topbar = new RelativeLayout(getContext());
		topbar.setLayoutParams(top_layout);
	    topbar.setBackgroundDrawable(topbarNpb);
	    // Ids 2001 and 2002 are the targets of the BELOW rules that stack the tip under the top
	    // bar and the button under the tip. The ids and the rules must stay in step.
	    topbar.setId(2001);

	    Button cancal_button = new Button(getContext());
	    cancal_button.setLayoutParams(action_layout);
	    cancal_button.setBackgroundDrawable(cancelNpb);
	    cancal_button.setText(localization
		    .getString("send_reg_sms_cancal_button_title"));
	    cancal_button.setTextSize(15);
	    cancal_button.setTextColor(0xFFFFFFFF);

	    ImageView logo_image = new ImageView(getContext());
	    logo_image.setLayoutParams(logo_layout);
	    logo_image.setImageBitmap(logo);

	    warning_layout.addRule(RelativeLayout.BELOW, 2001);
	    warning.setLayoutParams(warning_layout);
	    warning.setId(2002);
	    send_sms_layout.addRule(RelativeLayout.BELOW, 2002);

	    Button send_sms_button = new Button(getContext());
	    send_sms_button.setLayoutParams(send_sms_layout);
	    send_sms_button.setBackgroundDrawable(actionButtonNpb);

	   send_sms_button.setTextColor(0xFFF2F2F2);
	    send_sms_button.setTextSize(18);
	    // Side padding is 10 raw pixels. Top and bottom padding are half of light_padding: at
	    // density 1.5, 15 >> 1 gives 7 px.
	    send_sms_button.setPadding(10, light_padding >> 1, 10, light_padding >> 1);
	    // The button label is the localized title with SmsClickListener.SMS_NUMBER appended.
	    send_sms_button.setText(localization
		    .getString("register_sent_sms_button_title") + SmsClickListener.SMS_NUMBER);
		// Without a device ID, the content background drawable is hidden.
		if (noDeviceId) {
			contentDrawable.setVisible(false, true);
		}

	    // Only contentLayout's children are added here; the caller adds contentLayout to this
	    // layout.
	    topbar.addView(cancal_button);
	    topbar.addView(logo_image);

	    contentLayout.addView(topbar);
	    contentLayout.addView(warning);
	    contentLayout.addView(send_sms_button);

	    // Both listeners get this layout.
	    cancal_button.setOnClickListener(new CancelClickListener(this));
	    send_sms_button.setOnClickListener(new SmsClickListener(this));
	}

    private void refresh() {
	this.buildLayout(false);
	this.addView(contentLayout);
    }

}
