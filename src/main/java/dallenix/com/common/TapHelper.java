/*
 * Drives a row of filter tabs in the host activity and reloads the attached list fragment when the
 * selection changes. The constructor finds the four tab layouts and gives them one shared click
 * listener. setTapType hides or relabels tabs for a module type and clicks one, so the listener
 * highlights it, sets the fragment's type code, and clears and reloads its data. Clicking the
 * selected tab again opens a TypePopupMenu instead, for module types 0 to 3 only. showMenu and
 * closeMenu add and remove a bar under the selected tab, and selectIndex stores a sub index and
 * refreshes the fragment.
 */
package dallenix.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import dallenix.com.LoginActivity;
import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.dialog.CommentDialog;
import dallenix.com.menu.TypePopupMenu;
import dallenix.com.model.UserInfo;

public class TapHelper {
	/**
	 * Module type codes for setTapType; values up to TAILGOODS (0 to 3) also enable the dropdown
	 * arrows and the popup menu.
	 */
	public static final int Recruitment = 0;
	public static final int TMARKET = 1;
	public static final int Rent = 2;
	public static final int TAILGOODS = 3;
	public static final int TLOCALBRAND = 4;
	public static final int TSHOWCASE = 5;
	/**
	 * Id of the selected tab layout, -1 before any click; it is compared with the clicked view's
	 * id to tell a repeat click from a tab change.
	 */
	private Integer mSelectedTap = -1;
	private Activity activity;
	private Context context;
	private HashMap<Integer, RelativeLayout> mLayouts;
	private BaseContentListFragment baseContentFragment;
	private int mTapType;
	private int mSelectIndex = -1;
	/**
	 * View id of the bar image added by showMenu, so initTap and closeMenu can find and remove it.
	 */
	private int Image_ID = 205;

	public int getSelectIndex() {
		return mSelectIndex;
	}

	/**
	 * Applying the type clicks a tab, so the first load starts during construction.
	 */
	public TapHelper(Context context, BaseContentListFragment baseContentFragment, int type) {
		this(context, baseContentFragment);
		setTapType(type);
	}

	/**
	 * The context is cast to Activity and searched for the tap_* views, so it must be the activity
	 * that shows them.
	 */
	public TapHelper(Context context, BaseContentListFragment baseContentFragment) {
		this.context = context;
		this.activity = (Activity) context;
		this.baseContentFragment = baseContentFragment;

		mLayouts = new HashMap<Integer, RelativeLayout>();
		mLayouts.put(R.id.tap_all, (RelativeLayout) activity.findViewById(R.id.tap_all));
		mLayouts.put(R.id.tap_near, (RelativeLayout) activity.findViewById(R.id.tap_near));
		mLayouts.put(R.id.tap_chushou, (RelativeLayout) activity.findViewById(R.id.tap_chushou));
		mLayouts.put(R.id.tap_sell, (RelativeLayout) activity.findViewById(R.id.tap_sell));
		for (Integer key : mLayouts.keySet()) {
			mLayouts.get(key).setOnClickListener(listener);
		}
	}

	/**
	 * Each case ends with performClick on a visible tab, which runs the listener and reloads.
	 * Example: TAILGOODS hides tap_all, clicks tap_chushou and relabels tap_chushou and tap_near.
	 */
	public void setTapType(int type) {
		mTapType = type;
		switch (type) {
		case Rent:
			mLayouts.get(R.id.tap_all).setVisibility(View.GONE);
			mLayouts.get(R.id.tap_chushou).setVisibility(View.VISIBLE);
			mLayouts.get(R.id.tap_chushou).performClick();
			((TextView) activity.findViewById(R.id.tap_chushou_text)).setText("转让");
			((TextView) activity.findViewById(R.id.tap_near_text)).setText("招租");
			break;
		case TMARKET:
		case Recruitment:
			mLayouts.get(R.id.tap_near).setVisibility(View.GONE);
			mLayouts.get(R.id.tap_all).performClick();
			break;
		case TAILGOODS:
		case TSHOWCASE:
			mLayouts.get(R.id.tap_all).setVisibility(View.GONE);
			mLayouts.get(R.id.tap_chushou).setVisibility(View.VISIBLE);
			mLayouts.get(R.id.tap_chushou).performClick();
			((TextView) activity.findViewById(R.id.tap_chushou_text)).setText("出售");
			((TextView) activity.findViewById(R.id.tap_near_text)).setText("求购");
			break;
		case TLOCALBRAND:
			mLayouts.get(R.id.tap_all).setVisibility(View.GONE);
			mLayouts.get(R.id.tap_chushou).setVisibility(View.VISIBLE);
			mLayouts.get(R.id.tap_chushou).performClick();
			((TextView) activity.findViewById(R.id.tap_chushou_text)).setText("品牌招商");
			((TextView) activity.findViewById(R.id.tap_near_text)).setText("品牌需求");
			break;
		}
		
		// Types 0 to 3 show a dropdown arrow on the tabs, the same types for which a repeat click
		// opens the popup menu.
		if (mTapType <= TAILGOODS) {
			mLayouts.get(R.id.tap_all).findViewById(R.id.arrow_down)
					.setVisibility(View.VISIBLE);
			mLayouts.get(R.id.tap_near).findViewById(R.id.arrow_down)
					.setVisibility(View.VISIBLE);
			mLayouts.get(R.id.tap_chushou).findViewById(R.id.arrow_down)
					.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Resets a tab to its unselected look: removes any bar added by showMenu, shows the bottom
	 * line and restores the plain arrow.
	 */
	private void initTap(RelativeLayout layout) {
		layout.removeViewInLayout(layout.findViewById(Image_ID));
		layout.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
		((ImageView) layout.findViewById(R.id.arrow_down))
				.setImageResource(R.drawable.jiantou);
	}
	private android.view.View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((TextView) activity.findViewById(R.id.tap_near_text))
					.setTextColor(activity.getResources().getColorStateList(
							R.color.text_huise));
			((TextView) activity.findViewById(R.id.tap_chushou_text))
					.setTextColor(activity.getResources().getColorStateList(
							R.color.text_huise));
			((TextView) activity.findViewById(R.id.tap_all_text))
					.setTextColor(activity.getResources().getColorStateList(
							R.color.text_huise));

			// A repeat click on the selected tab never reloads; it can only open the popup menu.
			if (mSelectedTap == v.getId()) {
				// 菜单相应
				if (mTapType <= TAILGOODS && mSelectedTap != null)
					new TypePopupMenu(v, TapHelper.this);
			} else {
				// Choosing a new tab discards the sub index chosen under the previous one.
				mSelectIndex = -1;
				for (Integer key : mLayouts.keySet()) {
					RelativeLayout view = mLayouts.get(key);
					initTap(view);
					if (v.getId() == key) {
						view.findViewById(R.id.bottom_line).setBackgroundResource(R.color.top);
						((ImageView) view.findViewById(R.id.arrow_down))
								.setImageResource(R.drawable.jiantou_top);
					} else {
						if (v.getVisibility() != View.GONE) {
							view.findViewById(R.id.bottom_line)
									.setBackgroundResource(R.color.gray_bg);
							((ImageView) view.findViewById(R.id.arrow_down))
									.setImageResource(R.drawable.jiantou);
						}
					}
				}
				mSelectedTap = v.getId();

				baseContentFragment.showLoadingDialog();
				// Type code sent to the fragment: tap_all gives 1 and tap_chushou gives 3.
				// tap_near gives 4 for Rent, TAILGOODS, TLOCALBRAND and TSHOWCASE, or 2 otherwise.
				switch (v.getId()) {
				case R.id.tap_all:
					baseContentFragment.type = 1;
					((TextView) activity.findViewById(R.id.tap_all_text))
							.setTextColor(activity.getResources().getColorStateList(
											R.color.top));
					break;
				case R.id.tap_chushou:
					baseContentFragment.type = 3;
					((TextView) activity.findViewById(R.id.tap_chushou_text))
							.setTextColor(activity.getResources().getColorStateList(
											R.color.top));
					break;
				case R.id.tap_near:
					if (mTapType == TapHelper.TSHOWCASE
							|| mTapType == TapHelper.TLOCALBRAND
							|| mTapType == Rent || mTapType == TAILGOODS) {
						baseContentFragment.type = 4;
					} else {
						baseContentFragment.type = 2;
					}
					((TextView) activity.findViewById(R.id.tap_near_text))
							.setTextColor(activity.getResources().getColorStateList(
											R.color.top));

					break;
				}

				baseContentFragment.clearDate();
				baseContentFragment.loadDate();
			}
		}

	};
	/**
	 * Hides the selected tab's bottom line and adds a full-width bar aligned to its bottom. A tab
	 * must already be selected, since the layout is found through mSelectedTap.
	 */
	public void showMenu(){
		RelativeLayout layout = (RelativeLayout) activity
				.findViewById(mSelectedTap);
		layout.findViewById(R.id.bottom_line).setVisibility(View.GONE);
		ImageView image = new ImageView(context);
		image.setId(Image_ID);
		image.setBackgroundResource(R.drawable.hengtiao);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		image.setLayoutParams(layoutParams);
		layout.addView(image);
	}
	/**
	 * Reverses showMenu on the selected tab.
	 */
	public void closeMenu() {
		RelativeLayout layout = (RelativeLayout) activity
				.findViewById(mSelectedTap);
		layout.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
		layout.removeViewInLayout(layout.findViewById(Image_ID));
	}
	
	/**
	 * Attaches to the fragment's tv_comment view if it exists: a logged-in user gets a
	 * CommentDialog for the given type, and anyone else is sent to LoginActivity with request code
	 * 0.
	 */
	public static void setCommentListener(final Context context,
			final BaseContentFragment fragment, final int type) {
		TextView comment = (TextView) fragment
				.findViewById(R.id.tv_comment);
		if (comment != null) {
			comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserInfo.getInstance(context).isLogin()) {
						new CommentDialog(context, fragment, type);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						fragment.startActivityForResult(intent, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Stores the sub index, readable through getSelectIndex, and has the fragment refresh.
	 */
	public void selectIndex(int index) {
		mSelectIndex = index;
		baseContentFragment.onRefresh();
	}

	public int getType() {
		return mTapType;
	}
}
