/*
 * Drives a custom view installed in an Activity's framework ActionBar: it installs the view, then
 * finds child views by id to set titles, back and menu controls, badges and click listeners. Every
 * public method fetches the current custom view again through getActionbarView, so it follows
 * whatever view setActionbarView last installed. The mType field records which menu layout is
 * active: setMenuItemVisibility applies it, and the click-listener setters read it to pick the
 * view they bind. Most changes that can alter the width of the left or right controls end by
 * re-running setTitleContainerLayoutMargin, so the title stays centered between them.
 */
package com.snail.jj.block.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.WindowUtils;

public class CustomActionbarWrapper {
	
	/**
	 * The activity whose ActionBar is read on every call; set once in the constructor and never
	 * replaced.
	 */
	private Activity mActivity = null;
	
	/**
	 * Active menu layout, TEXT until changed; it decides which menu views setMenuItemVisibility
	 * shows and which views the click-listener setters bind to, so set the type before binding
	 * listeners.
	 */
	private ActionbarMenuType mType = ActionbarMenuType.TEXT;
	
	public CustomActionbarWrapper(Activity activity) {
		mActivity = activity;
	}
	
	public void setActionbarView(View actionbarView) {
		// getActionBar returns null when the activity's window has no action bar, and then this
		// method does nothing.
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setCustomView(actionbarView);
			// Turning off home and title display leaves the custom view as the only visible
			// content of the bar.
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			
			// Only a root whose id is rl_action_bar gets the default back behavior; any other
			// custom view is installed with no back listener attached.
			if (actionbarView.getId() != R.id.rl_action_bar) return;
			setActionbarBackClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickActionbarBack();
				}
			});
		}
	}

	// Keeps the title centered: if it fits, both margins use the wider side's width,
	// otherwise each side's own width is used.
	private void setTitleContainerLayoutMargin(String title) {
		// Every id looked up below must exist in the custom view: findViewById returns null for a
		// missing id, and the unchecked calls that follow would then throw.
		View actionbarView = getActionbarView();
		if (actionbarView == null) return;
		
		View actionbarTitleContainer = actionbarView.findViewById(R.id.actionbar_title_container);
		View backTxt = actionbarView.findViewById(R.id.actionbar_back_txt);
		View backTxt2 = actionbarView.findViewById(R.id.actionbar_back_txt2);
		View menuText = actionbarView.findViewById(R.id.actionbar_menu_txt);
		View menuImgPhone = actionbarView.findViewById(R.id.actionbar_menu_img_phone);
		View menuFrame = actionbarView.findViewById(R.id.actionbar_menu_rl);
		View menuImg = actionbarView.findViewById(R.id.actionbar_menu_img);
		View menuImg2 = actionbarView.findViewById(R.id.actionbar_menu_img2);
		View actionbarFloor = actionbarView.findViewById(R.id.actionbar_menu_bar);
		final TextView mActionbarTitleTxt = (TextView) actionbarView.findViewById(R.id.actionbar_title);
		
		// Measuring first gives real widths even before the first layout pass, when
		// getMeasuredWidth would still be 0 or stale.
		measuredView(backTxt);
		measuredView(backTxt2);
		
		measuredView(menuText);
		measuredView(menuImgPhone);
		measuredView(menuFrame);
		measuredView(menuImg);
		measuredView(menuImg2);
		measuredView(actionbarFloor);
		
		int left = 0;
		int right = 0;
		// Only VISIBLE views add width; INVISIBLE and GONE controls count as zero here even though
		// an INVISIBLE one still takes up space.
		if (backTxt.getVisibility() == View.VISIBLE) {
	    	left += backTxt.getMeasuredWidth();
	    } 
    	if (backTxt2.getVisibility() == View.VISIBLE) {
    		left += backTxt2.getMeasuredWidth();
	    }
	    if (menuText.getVisibility() == View.VISIBLE) {
	    	right += menuText.getMeasuredWidth();
	    }
	    if (menuImgPhone.getVisibility() == View.VISIBLE) {
	    	right += menuImgPhone.getMeasuredWidth();
	    }
	    if (menuFrame.getVisibility() == View.VISIBLE) {
	    	right += menuFrame.getMeasuredWidth();
	    }
	    if (menuImg.getVisibility() == View.VISIBLE) {
	    	right += menuImg.getMeasuredWidth();
	    }
	    if (menuImg2.getVisibility() == View.VISIBLE) {
	    	right += menuImg2.getMeasuredWidth();
	    }
	    if (actionbarFloor.getVisibility() == View.VISIBLE) {
	    	right += actionbarFloor.getMeasuredWidth();
	    }
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionbarTitleContainer.getLayoutParams();
	    
	    // Whichever margins are chosen, a title too long for the space left is cut in the middle,
	    // keeping its start and end visible.
	    mActionbarTitleTxt.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	    Paint titleTxtPaint = mActionbarTitleTxt.getPaint();
	    boolean singleLineTxt = false;
	    int availableWidth = 0;
	    // The wider side sets the space checked; on a tie the else branch uses right, which then
	    // equals left.
	    if (left > right) {
	    	availableWidth = WindowUtils.getWindowWidth(mActivity) - (left * 2);
	    	// An empty or null title always counts as fitting, so both margins take the wider
	    	// side's width.
	    	singleLineTxt = TextUtils.isEmpty(title) ||  ((int)titleTxtPaint.measureText(title) < availableWidth) ? true : false;
	    	layoutParams.leftMargin = singleLineTxt ? left : left;
	        layoutParams.rightMargin = singleLineTxt ? left: right;
	    } else {
	    	// Example: with right 300 px and left 100 px on a 1080 px window, available is 480; a
	    	// fitting title gets 300/300, a longer one 100/300.
	    	availableWidth = WindowUtils.getWindowWidth(mActivity) - (right * 2);
	    	singleLineTxt = TextUtils.isEmpty(title) ||  ((int)titleTxtPaint.measureText(title) < availableWidth)? true : false;
	    	layoutParams.leftMargin = singleLineTxt ? right: left;
	        layoutParams.rightMargin = singleLineTxt ? right: right;
	    }
	    
	    actionbarTitleContainer.setLayoutParams(layoutParams);
	}
	
	/**
	 * Returns the current text of the title view, or "" when no custom view is set; the callers
	 * below feed it back into the margin calculation.
	 */
	private String getTitle() {
		String title = "";
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView actionbarTitle = (TextView) actionbarView.findViewById(R.id.actionbar_title);
			title = actionbarTitle.getText().toString();
		}
		return title;
	}
	
	/**
	 * Null when the activity has no action bar or no custom view has been installed; nearly every
	 * method below checks for that.
	 */
	public View getActionbarView() {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			return actionBar.getCustomView();
		}
		return null;
	}
	
	public void setActionbarMenuMessageCount(int messageCount) {
		View mCustomActionBar = getActionbarView();
    	if (mCustomActionBar != null) {
    		TextView menuMessageCountTxt = (TextView) mCustomActionBar.findViewById(R.id.actionbar_menu_message_count);
    		if (menuMessageCountTxt != null) {
    			// Zero or a negative count hides the badge with GONE, so it no longer adds to the
    			// right-side width.
    			if (messageCount > 0) {
    				menuMessageCountTxt.setText(String.valueOf(messageCount));
    				menuMessageCountTxt.setVisibility(View.VISIBLE);
    			} else
    				menuMessageCountTxt.setVisibility(View.GONE);
    		}
    	}
    	// Runs even when no custom view exists; getTitle then returns "" and the margin method
    	// returns early.
    	setTitleContainerLayoutMargin(getTitle());
	}
	
	/**
	 * Unlike setActionbarMenuMessageCount, this does not recompute the title margins after hiding
	 * the badge.
	 */
	public void hideActionbarMenuMessageCount() {
		View mCustomActionBar = getActionbarView();
    	if (mCustomActionBar != null) {
    		TextView menuMessageCountTxt = (TextView) mCustomActionBar.findViewById(R.id.actionbar_menu_message_count);
    		if (menuMessageCountTxt != null) {
    			menuMessageCountTxt.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * Changing the title text here does not recompute the margins; the existing margins are kept
	 * for the new text.
	 */
	public void setActionbarTitle(String title) {
		View mCustomActionBar = getActionbarView();
		if (mCustomActionBar != null) {
			TextView actionBarTitle = (TextView) mCustomActionBar.findViewById(R.id.actionbar_title);
			if (actionBarTitle != null) {
				actionBarTitle.setText(title);
			}
		}
	}
	
	public void setActionbarTitle2(String title) {
		View mCustomActionBar = getActionbarView();
		if (mCustomActionBar != null) {
			TextView title2 = (TextView) mCustomActionBar.findViewById(R.id.actionbar_title_2);
			if (title2 != null) {
				// An empty or null second title is hidden with GONE rather than shown blank.
				if (TextUtils.isEmpty(title)) {
					title2.setVisibility(View.GONE);
				} else {
					title2.setText(title);
					title2.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The title string is parsed as HTML markup; there is no null check on the title view here.
	 */
	public void setActionbarTitleWithHtml(String title) {
		View mCustomActionBar = getActionbarView();
		if (mCustomActionBar != null) {
			TextView actionBarTitle = (TextView) mCustomActionBar.findViewById(R.id.actionbar_title);
			actionBarTitle.setText(Html.fromHtml(title));
		}
	}
	
	
	/**
	 * Store the type before applying it, since setMenuItemVisibility reads mType.
	 */
	public void setActionbarMenuType(ActionbarMenuType type) {
		mType = type;
		setMenuItemVisibility();
	}
	
	/**
	 * Each type shows its own set of menu views and hides the rest; the back texts and the floor
	 * view are never touched here.
	 */
	private void setMenuItemVisibility() {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuTxt = actionbarView.findViewById(R.id.actionbar_menu_txt);
			View menuImg = actionbarView.findViewById(R.id.actionbar_menu_img);
			View menuImgPhone = actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			View menuTxt2 = actionbarView.findViewById(R.id.actionbar_menu_txt2);
			View menuRl = actionbarView.findViewById(R.id.actionbar_menu_rl);
			if (mType == ActionbarMenuType.IMAGE) {
				menuTxt.setVisibility(View.GONE);
				menuImg.setVisibility(View.VISIBLE);
				menuImgPhone.setVisibility(View.GONE);
				menuTxt2.setVisibility(View.GONE);
				menuRl.setVisibility(View.GONE);
			} else if (mType == ActionbarMenuType.TEXT) {
				menuTxt.setVisibility(View.VISIBLE);
				menuImg.setVisibility(View.GONE);
				menuImgPhone.setVisibility(View.GONE);
				menuTxt2.setVisibility(View.GONE);
				menuRl.setVisibility(View.GONE);
			} else if (mType == ActionbarMenuType.DOUBLEIMAGE) {
				menuTxt.setVisibility(View.GONE);
				menuImg.setVisibility(View.VISIBLE);
				menuImgPhone.setVisibility(View.VISIBLE);
				menuTxt2.setVisibility(View.GONE);
				menuRl.setVisibility(View.GONE);
			} else if (mType == ActionbarMenuType.DOUBLETEXT) {
				menuTxt.setVisibility(View.VISIBLE);
				menuImg.setVisibility(View.GONE);
				menuImgPhone.setVisibility(View.GONE);
				menuTxt2.setVisibility(View.VISIBLE);
				menuRl.setVisibility(View.GONE);
			} else if (mType == ActionbarMenuType.FRAME) {
				menuTxt.setVisibility(View.GONE);
				menuImg.setVisibility(View.GONE);
				menuImgPhone.setVisibility(View.GONE);
				menuTxt2.setVisibility(View.GONE);
				menuRl.setVisibility(View.VISIBLE);
			}
			// Shown menus change the right-side width, so the centering is recomputed for the
			// current title.
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Hides the second menu text whatever visibility is passed; mType is left as it was.
	 */
	public void setActionbarPhoneVisibility(int visibility) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuTxt2 = actionbarView.findViewById(R.id.actionbar_menu_txt2);
			View menuImgPhone = actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			menuTxt2.setVisibility(View.GONE);
			menuImgPhone.setVisibility(visibility);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Both menu texts are forced to GONE and both images take the given visibility; mType is not
	 * updated, so later listener binding still follows the old type.
	 */
	public void setActionbarMenuVisibilityAll(int visibility) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuTxt = actionbarView.findViewById(R.id.actionbar_menu_txt);
			View menuImg = actionbarView.findViewById(R.id.actionbar_menu_img);
			View menuImgPhone = actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			View menuTxt2 = actionbarView.findViewById(R.id.actionbar_menu_txt2);
			menuTxt.setVisibility(View.GONE);
			menuTxt2.setVisibility(View.GONE);
			menuImg.setVisibility(visibility);
			menuImgPhone.setVisibility(visibility);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Hides the menu text and applies the visibility to the main menu image only.
	 */
	public void setActionbarMenuVisibility(int visibility) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuTxt = actionbarView.findViewById(R.id.actionbar_menu_txt);
			View menuImg = actionbarView.findViewById(R.id.actionbar_menu_img);
			menuTxt.setVisibility(View.GONE);
			menuImg.setVisibility(visibility);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	public void setBarFloorVisibility(int visibility){
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView actionbarFloor = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_bar);
			actionbarFloor.setVisibility(visibility);
			// The floor image is reloaded from the theme attribute on every call, whatever
			// visibility is passed.
			actionbarFloor.setImageResource(ThemeUtils.getResuorceByAttr(actionbarView.getContext(), R.attr.bat_detail_floor));
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	public void setActionbarBackVisibility(int visibility) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt);
			menuTxt.setVisibility(visibility);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Setting the text also switches the layout to TEXT, which shows this view and hides the other
	 * menu views.
	 */
	public void setActionbarMenuText(String text) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_menu_txt);
			menuTxt.setText(text);
			setActionbarMenuType(ActionbarMenuType.TEXT);
		}
	}

	/**
	 * Only enables or disables the menu text; its visibility and the margins stay as they are.
	 */
	public void setActionbarMenuTextClickable(boolean isClickable) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_menu_txt);
			menuTxt.setEnabled(isClickable);
		}
	}
	
	public void setActionbarBackText(String text) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt);
			menuTxt.setText(text);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	public void hideActionbarBackTextLeftImg() {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt);
			menuTxt.setCompoundDrawables(null, null, null, null);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Compound drawables need explicit bounds; using the drawable's minimum size here lets it draw
	 * at that size. A null image clears the left icon.
	 */
	public void setActionbarBackTextLeftImg(Drawable img) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt);
			if (img != null) {
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			}
			menuTxt.setCompoundDrawables(img, null, null, null);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	public void setActionbarMenuImage(Drawable drawable) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView menuImg = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_img);
			menuImg.setImageDrawable(drawable);
			// setActionbarMenuType already recomputes margins through setMenuItemVisibility before
			// the next call.
			setActionbarMenuType(ActionbarMenuType.IMAGE);
			setTitleContainerLayoutMargin(getTitle());
		}
	}

	public void setActionbarMenuImage(int mSrcResId) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView menuImg = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_img);
			menuImg.setImageResource(mSrcResId);
			setActionbarMenuType(ActionbarMenuType.IMAGE);
		}
	}
	
	/**
	 * Setting the phone image switches to DOUBLEIMAGE, so both the main menu image and the phone
	 * image become visible.
	 */
	public void setActionbarPhoneImage(Drawable drawable) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView menuImg = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			menuImg.setImageDrawable(drawable);
			setActionbarMenuType(ActionbarMenuType.DOUBLEIMAGE);
		}
	}
	
	public void setActionbarPhoneImage(int mSrcResId) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView menuImg = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			menuImg.setImageResource(mSrcResId);
			setActionbarMenuType(ActionbarMenuType.DOUBLEIMAGE);
		}
	}
	
	/**
	 * Switching to DOUBLETEXT shows both menu texts, so a two-listener call can then bind menu_txt
	 * and menu_txt2.
	 */
	public void setActionbarMenuText2(String text) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt2 = (TextView) actionbarView.findViewById(R.id.actionbar_menu_txt2);
			menuTxt2.setText(text);
			setActionbarMenuType(ActionbarMenuType.DOUBLETEXT);
		}
	}
	
	/**
	 * Writes into the date view inside menu_rl and switches to FRAME, which shows only that frame
	 * among the menu views.
	 */
	public void setActionbarMenuOAText(String text) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView menuTxt2 = (TextView) actionbarView.findViewById(R.id.actionbar_menu_date);
			menuTxt2.setText(text);
			setActionbarMenuType(ActionbarMenuType.FRAME);
		}
	}
	
	/**
	 * Example: 5 shows "5", 150 shows "99+", and 0 or less hides the badge with INVISIBLE, which
	 * keeps its space in the layout.
	 */
	public void setDownloadingCount(int downloadingCount) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView actionbarMenuDate =  (TextView) actionbarView.findViewById(R.id.actionbar_menu_date);
			if (downloadingCount > 0) {
				String count = downloadingCount > 99 ? "99+" : downloadingCount + "";
				actionbarMenuDate.setText(count);
				actionbarMenuDate.setVisibility(View.VISIBLE);
			} else {
				actionbarMenuDate.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Restyles the date view as a small white 8 sp centered badge, hidden until
	 * setDownloadingCount gets a positive count, and gives the right image a download icon.
	 */
	public void initDownloadView() {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView actionbarMenuDate =  (TextView) actionbarView.findViewById(R.id.actionbar_menu_date);
			actionbarMenuDate.setBackgroundResource(R.drawable.shape_chatlist_news_count_bkg);
			actionbarMenuDate.setGravity(Gravity.CENTER);
			actionbarMenuDate.setTextColor(mActivity.getResources().getColor(R.color.white));
			actionbarMenuDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			actionbarMenuDate.setVisibility(View.INVISIBLE);
			
			ImageView actionbarMenuImg =  (ImageView) actionbarView.findViewById(R.id.actionbar_menu_right_img);
			actionbarMenuImg.setImageResource(R.drawable.oa_form_icon_download);
		}
	}
	
	public void setActionbarMenuRightImage(Drawable drawable) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			ImageView menuRightImg = (ImageView) actionbarView.findViewById(R.id.actionbar_menu_right_img);
			menuRightImg.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Controls the frame alone without changing mType; the margins are recomputed because the
	 * frame's width counts on the right side.
	 */
	public void setActionbarMenuOAVisibility(int visibility) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuRl = actionbarView.findViewById(R.id.actionbar_menu_rl);
			menuRl.setVisibility(visibility);
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	/**
	 * Binds only while mType is FRAME; in any other layout the listener is dropped without effect.
	 */
	public void setActionbarMenuOAClickListener(View.OnClickListener listener) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menu = null;
			if (mType == ActionbarMenuType.FRAME) {
				menu = actionbarView.findViewById(R.id.actionbar_menu_rl);
			} 
			if (menu != null) {
				menu.setOnClickListener(listener);
			}
		}
	}
	
	/**
	 * The color is applied to the rl_action_bar view found inside the custom view.
	 */
	public void setActionbarBg(final int color){
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menu = actionbarView.findViewById(R.id.rl_action_bar);
			menu.setBackgroundColor(color);
		}
	}
	
	/**
	 * Replaces any listener on the back text, including the default one attached by
	 * setActionbarView.
	 */
	public void setActionbarBackClickListener(View.OnClickListener listener) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View actionbarBack = actionbarView.findViewById(R.id.actionbar_back_txt);
			actionbarBack.setOnClickListener(listener);
		}
	}

	
	public void setActionbarFloorClickListener(View.OnClickListener listener) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View actionbarFloor = actionbarView.findViewById(R.id.actionbar_menu_bar);
			actionbarFloor.setOnClickListener(listener);
		}
	}
	
	/**
	 * Unlike most methods here, this and the next one do not check for a missing custom view, so
	 * call them only after setActionbarView.
	 */
	public boolean getActionbarPhoneImageIsSelected() {
		return getActionbarView().findViewById(R.id.actionbar_menu_img_phone).isSelected();
	}
	
	public void setActionbarPhoneImageIsSelected(boolean selected) {
		getActionbarView().findViewById(R.id.actionbar_menu_img_phone).setSelected(selected);
	}
	
	/**
	 * Only IMAGE and TEXT layouts bind here; for the double or frame types use the other
	 * overloads, or the listener is dropped.
	 */
	public void setActionbarMenuClickListener(View.OnClickListener listener) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menu = null;
			if (mType == ActionbarMenuType.IMAGE) {
				menu = actionbarView.findViewById(R.id.actionbar_menu_img);
			} else if (mType == ActionbarMenuType.TEXT) {
				menu = actionbarView.findViewById(R.id.actionbar_menu_txt);
			}
			if (menu != null) {
				menu.setOnClickListener(listener);
			}
		}
	}

	
	/**
	 * Binds both listeners only when the layout is DOUBLEIMAGE or DOUBLETEXT and both views are
	 * found; otherwise neither listener is set.
	 */
	public void setActionbarMenuClickListener(View.OnClickListener listener1,View.OnClickListener listener2) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menu1 = null,menu2 = null;
			if (mType == ActionbarMenuType.DOUBLEIMAGE) {
				menu1 = actionbarView.findViewById(R.id.actionbar_menu_img);
				menu2 = actionbarView.findViewById(R.id.actionbar_menu_img_phone);
			} else if (mType == ActionbarMenuType.DOUBLETEXT) {
				menu1 = actionbarView.findViewById(R.id.actionbar_menu_txt);
				menu2 = actionbarView.findViewById(R.id.actionbar_menu_txt2);
			}
			if (menu1 != null && menu2 != null) {
				menu1.setOnClickListener(listener1);
				menu2.setOnClickListener(listener2);
			}
		}
	}
	
	/**
	 * Delegates to ActivityTrans.finishActivityRightOut with the held activity; this is the
	 * default back action set up by setActionbarView.
	 */
	public void clickActionbarBack() {
		ActivityTrans.finishActivityRightOut(mActivity); 
	}
	
	public void setActionbarWebView(int backVisibility,  View.OnClickListener listener) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			TextView backTxt = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt);
			TextView backTxt2 = (TextView) actionbarView.findViewById(R.id.actionbar_back_txt2);
			
			// The back text keeps its visibility and only swaps its string, so its width changes
			// with backVisibility while the second back view shows or hides.
			backTxt.setText(backVisibility == View.VISIBLE ? R.string.button_back : R.string.button_null);
			backTxt2.setVisibility(backVisibility);
			backTxt2.setOnClickListener(listener);
			
			// Both back views add to the left width, so centering is recomputed after they change.
			setTitleContainerLayoutMargin(getTitle());
		}
	}
	
	public void setActionbarWebTitle(String title) {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			// Margins are computed from the new title passed in, not from the text still showing,
			// so they match before the text is replaced.
			setTitleContainerLayoutMargin(title);
			TextView mActionbarTitleTxt = (TextView) actionbarView.findViewById(R.id.actionbar_title);
			if (mActionbarTitleTxt != null) {
				mActionbarTitleTxt.setText(title);
			}
		}
	}

	/**
	 * Width is unconstrained so the view reports its natural width; height is fixed to the action
	 * bar height. Views that are not VISIBLE keep whatever measurement they had, but the margin
	 * code skips them anyway.
	 */
	private void measuredView(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(WindowUtils.getActionBarHeight(mActivity), View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Removal uses the root as parent, so it acts only on views that are direct children of the
	 * custom view. Afterwards the unchecked lookups of these ids, including the one in the margin
	 * calculation, no longer find them.
	 */
	public void removeActionbarMenu() {
		View actionbarView = getActionbarView();
		if (actionbarView != null) {
			View menuTxt = actionbarView.findViewById(R.id.actionbar_menu_txt);
			View menuImg = actionbarView.findViewById(R.id.actionbar_menu_img);
			if (actionbarView instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup)actionbarView;
				parent.removeView(menuTxt);
				parent.removeView(menuImg);
			}
		}
	}

	
}
