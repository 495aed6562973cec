/*
 * Builds a grid of selectable text items from a string array and shows it as a full-width popup
 * below the tapped view. The constructor stores the TapHelper, builds the grid with initItems,
 * then creates and shows the window. The helper is used in both directions: it supplies the list
 * type and the current selection, and it receives the chosen index along with showMenu and
 * closeMenu calls. Every way of closing the window goes through dismiss, so the onDismiss listener
 * calls closeMenu each time.
 */
package dallenix.com.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.common.Helper;
import dallenix.com.common.L;
import dallenix.com.common.TapHelper;

/**
 * 行按下的时候显示出来的菜单Popup
 *
 */
public class TypePopupMenu{
	/**
	 * 行里有几列
	 */
	private final int OneLineCount = 5;
	/**
	 * 负责跟父类沟通
	 */
	TapHelper mHelper;

	/**
	 * 上方的文字
	 */
	private View mContentView;

	/**
	 * 自己的窗口
	 */
	private PopupWindow mWindow;

	/**
	 * 构造函数
	 * @param tap 被按下的文字
	 * @param helper 负责跟父类沟通
	 */
	public TypePopupMenu(View tap, final TapHelper helper){
		// This must come before initItems, because initItems reads mHelper for the type and the
		// current selection.
		mHelper = helper;
		// 生成上方的文字
		mContentView = initItems(tap);

		// The window is full width and as tall as its rows. The true argument makes it focusable.
		mWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Picking an item, pressing back and touching outside the window all end in dismiss, so
		// closeMenu is reported from this one place.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				helper.closeMenu();
			}
		});

		//按返回键关闭Pop
		mContentView.setFocusableInTouchMode(true);
		// The content view is made focusable in touch mode so that it can receive key events. The
		// listener returns true only when it dismisses the window.
		mContentView.setOnKeyListener(new View.OnKeyListener() {
			private boolean backKey = false;
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey runs for both key-down and key-up. The down event dismisses the window,
				// and the up event that follows finds it hidden and is not consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && mWindow.isShowing()) {
					backKey = true;
					mWindow.dismiss();
				} else {
					backKey = false;
				}
				return backKey;
			}
		});

		// A background drawable is set so that outside touches and the back key can dismiss the
		// window on platform versions that need one.
		mWindow.setBackgroundDrawable(new BitmapDrawable());

		// The helper is told only after the window is on screen.
		mWindow.showAsDropDown(tap);

		helper.showMenu();
	}

	/**
	 * 生成上方的文字
	 * @param tap 在最下方的文字
	 * @return 生成上方的文字的View
	 */
	private View initItems(View tap) {
		// The application context is used, so the views do not hold the activity's context.
		Context context = tap.getContext().getApplicationContext();
		LinearLayout layv = new LinearLayout(context);
		layv.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layv_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layv.setBackgroundColor(Color.WHITE);
		layv.setLayoutParams(layv_param);

		LinearLayout layh = null;
		String[] item = null;
		// The tail-goods type selects the goods-type list; any other type uses the area list.
		if(mHelper.getType() == TapHelper.TAILGOODS){
			item = context.getResources().getStringArray(R.array.bg_goodsType);
		}else{
			item = context.getResources().getStringArray(R.array.bg_area);
		}
		// Items go into rows of OneLineCount (five). For example, 12 items start rows at i = 0, 5
		// and 10, which gives three rows with 5, 5 and 2 items, each followed by a divider line.
		for(int i = 0; i < item.length;i++){
			L.d("Menu", item[i]);
			if(i % OneLineCount == 0){
				layh = new LinearLayout(context);
				layh.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layh_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layh.setLayoutParams(layh_param);
				layv.addView(layh);

				View line = new View(context);
				LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helper.getPX(1.0));
				line.setBackgroundResource(R.color.gray_bg);
				line.setLayoutParams(line_param);
				layv.addView(line);
			}
			// Item 0 always starts a row, so layh is set before any text is added.
			if(layh != null){
				TextView text = new TextView(context);
				LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = Helper.getPX(5.0);
				text_param.setMargins(margin, margin, margin, margin);
				text.setPadding(Helper.getPX(2.0), 0, Helper.getPX(2.0), 0);
				text.setLayoutParams(text_param);
				text.setText(item[i]);

				// 增加点击事件
				final int index = i;
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is reported before dismiss, so the helper already knows the
						// choice when closeMenu arrives.
						mHelper.selectIndex(index);
						mWindow.dismiss();
					}
				});

				// 当前是否被选中
				if(mHelper.getSelectIndex() == i){
					text.setBackgroundResource(R.drawable.setbar_bg);
					text.setTextColor(context.getResources().getColor(R.color.top));
				}
				
				layh.addView(text);
			}
		}
		return layv;
	}

	/**
	 * 是否显示
	 * @return 显示返回true，隐藏返回false
	 */
	public boolean isShowing(){
		// mWindow is set in the constructor, so the null check only matters if this is called
		// during construction.
		return mWindow != null && mWindow.isShowing();
	}
}
