/*
 * Builds, entirely in code, the vertical share screen: a title bar with cancel and upload buttons
 * around a one-line title, a five-line comment box with an @ button and a character counter, a
 * preview panel for an image, title and subtitle, and a switch-user row at the bottom. The
 * constructor calls initLayout once to create and nest every view, keeping in fields the ones
 * later calls need. Callers then fill the screen through setTitle, setPreview, setComment and
 * appendText, attach click handlers, and read the typed text back through getComment, checkLength
 * and countAtMentions.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享组件布局
 * 
 * @see {@link ViewUtils}
 */
public class ShareLayout extends LinearLayout {
    
    /**
     * This initializer runs after super(context) returns and before initLayout() is called, so
     * every pixel size below sees the real density. If initLayout() ran any earlier, density would
     * still be 0 and every size would come out as 0.
     */
    private final float density = getResources().getDisplayMetrics().density;
    
    /**
     * Title-bar and input views, created once in initLayout and reached later only through the
     * public setters and getters below.
     */
    private Button cancelButton;
    private TextView titleView;
    private Button uploadButton;
    private EditText commentEdit;
    private ImageButton atButton;
    
    /**
     * Preview views: previewContainer holds imageFrame (which wraps previewImage) beside
     * previewText, and previewTitle sits above the container; setPreview sizes and hides these.
     */
    private LinearLayout previewContainer;
    private LinearLayout imageFrame;
    private ImageView previewImage;
    private TextView previewTitle;
    private TextView previewText;
    /**
     * Unlike the other views, switchButton and countView are package-private, so other classes in
     * this package can reach them directly.
     */
    Button switchButton;
    
    /** 最大字数是240 **/
    private final int maxLength = 240;
    /**
     * Shows the current count against maxLength, starting as "0/240"; CommentTextWatcher receives
     * this layout, and this field is package-private.
     */
    TextView countView;
    
    /**
     * 实现这个布局
     * 
     * @param context 安卓里面的Context
     */
    public ShareLayout(Context context) {
        // initLayout must run after super(context) so getContext() and the density field are
        // ready; every field view is non-null only after it returns.
        super(context);
        initLayout();
    }
    
    /**
     * 配置布局
     */
    private void initLayout() {
        // The root is a full-screen vertical stack of three rows: title bar, content area (weight
        // 1, so it takes the spare height) and the switch-user row.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.rgb(231, 231, 231));
        
        // Each size is dp times density, truncated to int; at density 2.0 these give 20, 30, 10
        // and 24 pixels.
        int padding_10 = (int) (10 * density);
        int paddding_15 = (int) (15 * density);
        int paddding_5 = (int) (5 * density);
        int paddding_12 = (int) (12 * density);
        
        // Title bar row: cancel button, a stretching center cell holding the title, then the
        // upload button, in that order.
        LinearLayout titlesLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams titlesLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titlesLayout.setLayoutParams(titlesLp);
        titlesLayout.setOrientation(LinearLayout.HORIZONTAL);
        titlesLayout.setBackgroundDrawable(ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(),
                "renren_social_plugin_share_title_bg"));
        titlesLayout.setPadding(padding_10, padding_10, padding_10, padding_10);
        
        // Content area holding the comment box, the @ line and the preview panel; its bottom
        // padding is 5 dp instead of 10.
        LinearLayout layout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        layout.setLayoutParams(layoutLp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding_10, padding_10, padding_10, paddding_5);
        
        // Each button gets its own state drawable from the same asset, because one
        // StateListDrawable keeps per-view state and should not be shared between views.
        StateListDrawable titleButton = ViewUtils.loadNinePatchStateButton(this.getContext(),
                "renren_social_plugin_share_title_button");
        cancelButton = new Button(this.getContext());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(cancelLp);
        cancelButton.setBackgroundDrawable(titleButton);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setPadding(paddding_15, paddding_5, paddding_15, paddding_5);
        
        // Weight 1 lets this cell take all width the two buttons leave, so the title stays
        // centered between them.
        LinearLayout centerLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams centerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        titlesLp.gravity = Gravity.CENTER;
        centerLayout.setLayoutParams(centerLp);
        titleView = new TextView(this.getContext());
        titleView.setText("");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setLines(1);
        centerLayout.addView(titleView);
        centerLayout.setGravity(Gravity.CENTER);
        
        // Loaded separately from titleButton for the same reason: a second view needs its own
        // drawable instance.
        StateListDrawable uploadStateButton = ViewUtils.loadNinePatchStateButton(this.getContext(),
                "renren_social_plugin_share_title_button");
        
        uploadButton = new Button(this.getContext());
        LinearLayout.LayoutParams uploadLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        uploadButton.setLayoutParams(uploadLp);
        uploadButton.setBackgroundDrawable(uploadStateButton);
        uploadButton.setText("上传");
        uploadButton.setTextSize(16);
        uploadButton.setTextColor(Color.WHITE);
        uploadButton.setPadding(paddding_15, paddding_5, paddding_15, paddding_5);
        
        titlesLayout.addView(cancelButton);
        titlesLayout.addView(centerLayout);
        titlesLayout.addView(uploadButton);
        //添加默认的输入框.
        commentEdit = new EditText(this.getContext());
        // Fixed at five lines and top-left gravity, so the text starts at the top corner of the
        // box.
        LinearLayout.LayoutParams commentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentEdit.setLayoutParams(commentLp);
        commentEdit.setLines(5);
        commentEdit.setGravity(Gravity.LEFT | Gravity.TOP);
        commentEdit.setHint("添加评论（可选）");
        commentEdit.setText("");
        
        NinePatchDrawable commentBackground = ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(),
                "renren_social_plugin_share_edittext_bg");
        commentEdit.setBackgroundDrawable(commentBackground);
        commentEdit.setPadding(padding_10, padding_10, padding_10, padding_10);
        // The watcher is attached after setText("") above, so that initial empty text never
        // reaches it.
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        
        // Row under the comment box: @ button on the left, a weight-1 spacer, then the counter
        // pushed to the right edge.
        LinearLayout.LayoutParams atLineDp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout atLine = new LinearLayout(this.getContext());
        atLine.setLayoutParams(atLineDp);
        atLine.setOrientation(LinearLayout.HORIZONTAL);
        atLine.setBackgroundDrawable(ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(),
                "renren_social_plugin_share_at_line_bg"));
        //左 上 右 下
        atLine.setPadding(padding_10, paddding_5, padding_10, paddding_5);
        atButton = new ImageButton(this.getContext());
        atButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        StateListDrawable atStateButton = ViewUtils.loadNinePatchStateButton(this.getContext(),
                "renren_social_plugin_share_at_button");
        Bitmap atImage = ViewUtils.loadBitmapFromAsset(this.getContext(), "renren_social_plugin_share_at");
        atButton.setBackgroundDrawable(atStateButton);
        atButton.setImageBitmap(atImage);
        // Vertical padding is half of 5 dp by right shift; at density 2.0 that is 10 >> 1 = 5
        // pixels.
        atButton.setPadding(paddding_12, paddding_5 >> 1, paddding_12, paddding_5 >> 1);
        // A 1-pixel-high view with weight 1 that absorbs the spare row width, pushing countView to
        // the right.
        View spaceView = new View(this.getContext());
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1, 1));
        countView = new TextView(this.getContext());
        LinearLayout.LayoutParams countDP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countDP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        countView.setLayoutParams(countDP);
        // The counter starts at "0/240" to match the empty input set above.
        countView.setText("0/" + maxLength);
        countView.setTextColor(Color.rgb(102, 102, 102));
        countView.setTextSize(16);
        //无上下. 
        countView.setPadding(padding_10, 0, 0, 0);
        atLine.addView(atButton);
        atLine.addView(spaceView);
        atLine.addView(countView);

        // The white color is set first, then replaced by the nine-patch background on the next
        // call, so only the drawable shows.
        LinearLayout bottomLayout = new LinearLayout(this.getContext());
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
        bottomLayout.setBackgroundColor(Color.WHITE);
        bottomLayout.setBackgroundDrawable(ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(),
                "renren_social_plugin_share_preview_bg"));
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Weight 1 makes the preview row fill the remaining panel height below previewTitle.
        previewContainer = new LinearLayout(getContext());
        previewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
        previewContainer.setOrientation(LinearLayout.HORIZONTAL);
        
        // Wraps the image with a 5 dp padding drawn over a PreviewShape background, giving it a
        // frame; setPreview later replaces its layout params.
        imageFrame = new LinearLayout(getContext());
        imageFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        PreviewShape shape = new PreviewShape();
        imageFrame.setBackgroundDrawable(new ShapeDrawable(shape));
        imageFrame.setPadding(paddding_5, paddding_5, paddding_5, paddding_5);
        
        // Added with no layout params here; setPreview gives it a square size only when both a
        // subtitle and an image are passed.
        previewImage = new ImageView(getContext());
        imageFrame.addView(previewImage);
        
        // Added above previewContainer inside the panel, so the title spans the full panel width.
        previewTitle = new TextView(getContext());
        previewTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        previewTitle.setTextSize(22);
        previewTitle.setTextColor(Color.rgb(66, 117, 158));
        previewTitle.setPadding(padding_10, padding_10, padding_10, 0);
        
        // Placed to the right of imageFrame in the same horizontal row.
        previewText = new TextView(getContext());
        previewText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        previewText.setTextSize(16);
        previewText.setTextColor(Color.rgb(127, 127, 127));
        previewText.setPadding(padding_10, padding_10, padding_10, padding_10);
        
        // Order fixes placement: the framed image comes first, so it sits left of the subtitle.
        previewContainer.addView(imageFrame);
        previewContainer.addView(previewText);
        
        bottomLayout.addView(previewTitle);
        bottomLayout.addView(previewContainer);
        
        layout.addView(commentEdit);

        layout.addView(atLine);
        layout.addView(bottomLayout);
        
        // Bottom row: a stretching spacer, then the switch icon and its label, so both sit at the
        // right edge.
        LinearLayout switchLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams switchLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchLayout.setLayoutParams(switchLayoutLp);
        // Bottom padding is doubled by left shift: at density 2.0, 20 << 1 = 40 pixels.
        switchLayout.setPadding(padding_10, padding_10, padding_10, padding_10 << 1);
        switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        // Same spacer technique as in the @ line, pushing the button and label to the right.
        View space = new View(this.getContext());
        space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1,
                1));
        
        // Fixed at 19 by 18 dp; at density 2.0 that is 38 by 36 pixels.
        switchButton = new Button(this.getContext());
        switchButton.setGravity(Gravity.CENTER_VERTICAL);
        switchButton.setLayoutParams(new LinearLayout.LayoutParams((int) (19 * density),
                (int) (18 * density)));
        StateListDrawable switchUserButton = ViewUtils.loadStateButton(this.getContext(),
                "renren_social_plugin_share_switch_button");
        switchButton.setBackgroundDrawable(switchUserButton);
        switchButton.setPadding(0, (int) (density * 1), paddding_5, 0);
        
        TextView switchText = new TextView(this.getContext());
        LinearLayout.LayoutParams switchTextDp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        switchText.setLayoutParams(switchTextDp);
        switchText.setGravity(Gravity.CENTER_VERTICAL);
        switchText.setTextColor(Color.rgb(140, 140, 140));
        switchText.setTextSize(16);
        switchText.setText("切换用户");
        // The label gets a SwitchUserClickListener built with this layout at creation, while
        // setSwitchClickListener only sets the handler on switchButton, so the icon and the label
        // can react to different listeners.
        switchText.setOnClickListener(new SwitchUserClickListener(this));
        
        switchLayout.addView(space);
        switchLayout.addView(switchButton);
        switchLayout.addView(switchText);
        
        // Added in this order, the three rows stack top to bottom.
        this.addView(titlesLayout);
        this.addView(layout);
        this.addView(switchLayout);
    }
    
    /**
     * Exposes the @ button so callers can attach their own click handling; this class sets none on
     * it.
     */
    public final ImageButton getAtButton() {
        return atButton;
    }
    
    /**
     * A null title hides previewTitle, and a null image hides previewImage; this method never sets
     * either back to visible, so after one call with null, a later call with a value only updates
     * a hidden view. With no subtitle the frame keeps its 10 dp margins on all sides and the row
     * is centered.
     */
    public final void setPreview(Bitmap image, String title, String subTitle) {
        if (title == null) {
            this.previewTitle.setVisibility(View.GONE);
        } else {
            previewTitle.setText(title);
        }
        // Default frame params with 10 dp on every side; the subtitle branch below replaces these
        // with a right margin of 0.
        LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int dp10 = (int) (10 * density);
        frameLp.leftMargin = dp10;
        frameLp.rightMargin = dp10;
        frameLp.topMargin = dp10;
        frameLp.bottomMargin = dp10;
        // Centered by default; switched to top-left only when a subtitle is shown beside the
        // image.
        this.previewContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        if (subTitle == null) {
            previewText.setVisibility(View.GONE);
        } else {
            previewText.setText(subTitle);
            this.previewContainer.setGravity(Gravity.TOP | Gravity.LEFT);
            if (image != null) {
                // The image box is a square 40% of the screen width; on a 1080-pixel-wide screen,
                // (int)(1080 * 0.40) = 432, so imageLp is 432 by 432.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.40);
                LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                        width, width);
                frameLp.leftMargin = dp10;
                frameLp.rightMargin = 0;
                frameLp.topMargin = dp10;
                frameLp.bottomMargin = dp10;
                // Landscape images are scaled to fit inside the square; square or portrait ones,
                // where width <= height, are drawn at natural size, centered and cropped by the
                // box.
                if (image.getWidth() > image.getHeight()) {
                    previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    previewImage.setScaleType(ImageView.ScaleType.CENTER);
                }
                previewImage.setLayoutParams(imageLp);
            }
        }
        // The frame margins are applied here for every branch. frameLp sizes the frame, while imageLp
        // sizes only the image inside it.
        this.imageFrame.setLayoutParams(frameLp);
        // Checked apart from the branch above, so an image passed with a null subtitle is still
        // shown, just without the square sizing.
        if (image == null) {
            previewImage.setVisibility(View.GONE);
        } else {
            previewImage.setImageBitmap(image);
        }
    }
    
    /**
     * Replaces any click listener already set on the upload button.
     */
    public final void setUploadClickListener(OnClickListener listener) {
        this.uploadButton.setOnClickListener(listener);
    }
    
    /**
     * Adds to the end of the current comment text, which also passes the change to
     * CommentTextWatcher.
     */
    public final void appendText(String text) {
        this.commentEdit.append(text);
    }
    
    /**
     * The loading bitmap is drawn into previewImage only when visible is true; false leaves the
     * current image in place. If setPreview hid previewImage, setting the bitmap does not make it
     * visible again.
     */
    public final void showLoading(boolean visible) {
        Bitmap image = ViewUtils.loadBitmapFromAsset(this.getContext(), "renren_social_plugin_share_loading.png");
        if (visible) {
            this.previewImage.setImageBitmap(image);
        }
    }
    
    /**
     * Returns the current contents as a new String each call; later edits do not change a value
     * already returned.
     */
    public final String getComment() {
        return this.commentEdit.getText().toString();
    }
    
    public final void setCancelClickListener(OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }
    
    public final void setUploadText(String text) {
        this.uploadButton.setText(text);
    }
    
    public final void setSwitchClickListener(OnClickListener listener) {
        this.switchButton.setOnClickListener(listener);
    }
    
    /**
     * Replaces all text, then puts the cursor at the end so further typing continues after it.
     */
    public final void setComment(String text) {
        this.commentEdit.setText(text);
        // Length is read from the editor after setText rather than from the argument, so the
        // cursor index is based on the text the box actually holds.
        int position = commentEdit.getText().length();
        commentEdit.setSelection(position);
    }
    
    /**
     * 检查长度.
     * @return 是否通过检查
     */
    public final boolean checkLength() {
        // Returns true, or throws IllegalArgumentException when the comment is longer than 240
        // characters; callers must catch it to handle that case. Exactly 240 passes, and 241
        // throws.
        if (getComment() != null && getComment().length() > maxLength) {
            throw new IllegalArgumentException("字数超过限制");
        }
        return true;
    }
    
    /**
     * 统计评论中@提及的数量.
     * @return @人的个数.
     */
    public final int countAtMentions() {
        // Each match is an "@" followed by one or more characters other than "(", ")", "?", "!",
        // "*" and "$" ("." is allowed), then digits in parentheses. So "@Tom(12) hi @Ann(3)" gives
        // 2, while "@Tom hi" gives 0 because it has no "(digits)".
        Pattern pattern = Pattern.compile("@([^((?!\\().)*$]|[.])+\\([0-9]+\\)");
        Matcher matcher = pattern.matcher(getComment());
        int count = 0;
        // find() resumes after the previous match, so matches never overlap and each one is
        // counted once.
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Sets the one-line text in the title bar's center cell, which starts as an empty string.
     */
    public final void setTitle(String title) {
        this.titleView.setText(title);
    }
}
