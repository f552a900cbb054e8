/*
 * Builds a vertical friend-picking screen entirely in code: a title bar with cancel and confirm
 * buttons around a centred title, a search bar, and a pull-down container. That container holds a
 * frame in which the friend list is overlaid by a section header, a right-hand index strip and a
 * hint text. The constructor builds all child views once through buildLayout. The public methods
 * then forward to the stored children: click listeners to the buttons, pull handling to the
 * pullable container, friend data and filtering to the list, and text to the hint and search box.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

/**
 * 选择好友的布局，包括标题栏（取消、完成按钮）、搜索框、好友列表。
 */
public class ChooseFriendsLayout extends LinearLayout {

	/**
	 * 取消按钮
	 */
	private Button cancelButton;
	
	/**
	 * 完成按钮
	 */
	private Button confirmButton;
	
	/**
	 * 字母索引栏
	 */
	private LinearLayout indexLayout;
	/**
	 * 搜索框
	 */
	private AtEditBox searchBox;
	
	/**
	 * 好友列表View
	 */
	FriendListView friendListView;
	
	/**
	 * 当前的屏幕像素密度
	 */
	private final float density = getResources().getDisplayMetrics().density;
	
	/**
	 * 提示界面
	 */
	private TextView hintView;
	
	/**
	 * 可下拉的布局
	 */
	private PullableLayout pullableLayout;
	

	/**
	 * The density field initializer runs after super(context) and before this body, so density
	 * already holds the real value when buildLayout scales padding with it.
	 */
	public ChooseFriendsLayout(Context context) {
		super(context);
		this.buildLayout();
	}

	/**
	 * Fills the index strip with 28 entries: "@", one for each uppercase letter A through Z, and
	 * "#". Each entry has weight 1, so they share the strip's height equally.
	 */
	private void addIndexViews(){
		TextView startLayout = new TextView(getContext());
		startLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
		startLayout.setText("@");
		startLayout.setTextSize(12);
		startLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		indexLayout.addView(startLayout);
		// The loop bounds span 26 character codes, and casting each to char gives the letters A
		// through Z in order.
		for ( int i = 0x41; i <= 0x5a; ++i )
		{
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
			textView.setText(String.valueOf((char)i));
			textView.setTextSize(12);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			indexLayout.addView(textView);
		}
		
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
		textView.setText("#");
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		indexLayout.addView(textView);
		// A single touch listener on the whole strip handles all index entries, so the individual
		// TextViews get no listeners of their own.
		indexLayout.setEnabled(true);
		indexLayout.setOnTouchListener(new IndexTouchListener(this));
		
	}
	/**
	 * 设置点击搜索框的响应方法
	 * @param searchClickListener
	 */
	private void setSearchClickListener(OnClickListener searchClickListener) {
		searchBox.setOnClickListener(searchClickListener);
	}
	/**
	 * 构建布局
	 */
	private void buildLayout() {
		// With a density of 2.0, padding is 20 px, button side padding is 30 px and button
		// vertical padding is 10 px.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		// Title view
		int padding = (int) (10 * density);
		int buttonPadding = (int) (15 * density);
		int buttonPaddingLandV = (int) (5 * density);
		LinearLayout titleView = new LinearLayout(getContext());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setBackgroundDrawable(
				ViewUtils.loadNinePatchDrawableFromAsset(getContext(),
						"renren_social_plugin_share_title_bg"));
		// 取消按钮		
		titleView.setPadding(padding, padding, padding, padding);
				
		// Each button loads its own copy of the drawable below, because one Android drawable keeps
		// a single set of bounds and state and cannot be shared between two views.
		StateListDrawable buttonBackground = ViewUtils.loadNinePatchStateButton(getContext(),
				"renren_social_plugin_share_title_button");
		cancelButton = new Button(getContext());
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cancelButton.setBackgroundDrawable(buttonBackground);
		cancelButton.setText("取消");
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setPadding(buttonPadding, buttonPaddingLandV, 
				buttonPadding, buttonPaddingLandV);
		// 标题
		LinearLayout layout = new LinearLayout(getContext());
		// This middle container has weight 1, so it takes the width left over by the two
		// wrap-content buttons and keeps the title centred between them.
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		TextView titleTextView = new TextView(getContext());
		titleTextView.setText("选择好友");
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(20);
		layout.addView(titleTextView);	
		layout.setGravity(Gravity.CENTER);
		// 完成按钮
		
		buttonBackground = ViewUtils.loadNinePatchStateButton(getContext(),
				"renren_social_plugin_share_title_button");
		confirmButton = new Button(getContext());
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		confirmButton.setBackgroundDrawable(buttonBackground);
		confirmButton.setText("完成");
		confirmButton.setTextSize(16);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setPadding(buttonPadding, buttonPaddingLandV, 
				buttonPadding, buttonPaddingLandV);
		titleView.addView(cancelButton);
		titleView.addView(layout);
		titleView.addView(confirmButton);	
		
		LinearLayout searchBar = new LinearLayout(getContext());
		searchBar.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		searchBar.setBackgroundColor(Color.WHITE);
		searchBox = new AtEditBox(getContext());
		searchBox.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		searchBox.setLines(1);
		searchBox.setMaxLines(2);
		// A 48 dp minimum height gives a 96 px box at density 2.0.
		searchBox.setMinHeight(((int) (48 * density)));
		NinePatchDrawable searchBoxBackground = ViewUtils
				.loadNinePatchDrawableFromAsset(getContext(),
						"renren_social_plugin_share_list_input_bg");
		searchBox.setBackgroundDrawable(searchBoxBackground);
		searchBox.setPadding(padding, padding, padding, padding);
		searchBar.addView(searchBox);
		pullableLayout = new PullableLayout(getContext());
		// Weight 1 with FILL_PARENT lets the pullable area take all the height left below the
		// title bar and the search bar.
		pullableLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

		FrameLayout listTopLayout = new FrameLayout(getContext());
		listTopLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		
		TextView indexView = new TextView(getContext());
		indexView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,(int)(36 * density)));
		NinePatchDrawable indexBackground = ViewUtils.loadNinePatchDrawableFromAsset(
					getContext(),"renren_social_plugin_share_list_index_bg");
		indexView.setTextColor(Color.WHITE);
		indexView.setTextSize(18);
		indexView.setGravity(Gravity.CENTER_VERTICAL);
		indexView.setBackgroundDrawable(indexBackground);
		indexView.setPadding(padding, 0, 0, 0);			
		
		indexLayout = new LinearLayout(getContext());
		// The 40 here is a raw pixel width and is not multiplied by density. The gravity set below
		// pins the strip to the right edge of the frame.
		FrameLayout.LayoutParams l =  new FrameLayout.LayoutParams(
				40, LayoutParams.FILL_PARENT);
		l.gravity = Gravity.RIGHT;
		indexLayout.setLayoutParams(l);
		indexLayout.setBackgroundColor(0x220f0f0f);			
		indexLayout.setOrientation(LinearLayout.VERTICAL);
		addIndexViews();
		
		// 添加好友列表
		friendListView = new FriendListView(getContext());
		// The header view and the search box are handed to the list, which receives references to
		// both after they are built here.
		friendListView.setIndexView(indexView);
		friendListView.setSearchBox(searchBox);
		friendListView.setScrollContainer(false);
		FrameLayout.LayoutParams hintLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The margins are multiples of padding: at density 2.0 the hint sits 40 px from the top,
		// 40 px from the left and 60 px from the right.
		hintLayoutParams.leftMargin = padding * 2;
		hintLayoutParams.rightMargin = padding * 3;
		hintLayoutParams.topMargin = padding * 2;
		hintView = new TextView(getContext());
		hintView.setLayoutParams(hintLayoutParams);
		hintView.setTextColor(0xff333333);
		hintView.setTextSize(16);
		hintView.setGravity(Gravity.CENTER);
		// The order of addView sets the drawing order in a FrameLayout. The list is added first,
		// so the header, the index strip and the hint are drawn on top of it.
		listTopLayout.addView(friendListView);	
		listTopLayout.addView(indexView);
		listTopLayout.addView(indexLayout);	
		listTopLayout.addView(hintView);		
		
		addView(titleView);
		addView(searchBar);
		// The frame is wrapped in the pullable layout before that layout is added to this view, so
		// the whole list area moves together when pulled.
		pullableLayout.addView(listTopLayout);
		addView(pullableLayout);
	}
	
	public final void setPullListener(PullListener pullListener) {
		pullableLayout.setPullListener(pullListener);
	}
	
	public final void setCount(int count) {
	}

	public final void setPullText(String text) {
		pullableLayout.setPullText(text);
	}
	
	public final void stopPulling() {
		pullableLayout.stopPulling();
	}
	
	public final void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public final void setConfirmClickListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}
	
	public final void setFriends(FriendItem[] list) {
		if (friendListView != null) {
			friendListView.setFriends(list);
		}
	}

	public final void setHint(String string) {
		hintView.setText(string);
	}
	
	public final boolean hasFriendItems() {
		return friendListView.hasItems();
	}
	
	/**
	 * Clears the input text and also removes the list's filter, so the full friend list can show
	 * again.
	 */
	public final void clearSearch() {
		searchBox.clearInput();
		friendListView.clearFilter();
	}
	
	public final void resetFriendList() {
		// Passes null as the friend array, leaving it to the list to decide what an empty source
		// means.
		friendListView.setFriends(null);
	}
	
	public final String getSearchText() {
		return searchBox.getInputText();
	}
}
