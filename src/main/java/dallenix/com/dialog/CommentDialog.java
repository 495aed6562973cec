/*
 * Dialog for writing a comment and posting it to the server. The constructor builds and shows it,
 * focuses the text field and toggles the soft keyboard after a delay. Publishing sends the text
 * with the module type and the fragment's info id, and any reply or error makes the fragment
 * update.
 */
package dallenix.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.LocationApplication;

/**
 * 普通图片信息评论 按福建的评论信息
 */
public class CommentDialog extends Dialog implements android.view.View.OnClickListener {

	private BaseContentFragment mFragment;
	private int mType;

	/**
	 * The dialog shows itself on construction, so callers only need to create it.
	 */
	public CommentDialog(Context context, BaseContentFragment fragment, int type) {
		super(context);
		this.mFragment = fragment;
		this.mType = type;
		init();
	}

	public void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		// Focus is requested before onFocusChange so that isFocused is true and the keyboard gets
		// toggled open.
		et_comment.requestFocus();
		onFocusChange(et_comment.isFocused());
		findViewById(R.id.comment_cancel).setOnClickListener(this);
		findViewById(R.id.comment_fb).setOnClickListener(this);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Pins the dialog to the top of the screen, offset down by 70 converted through
		// Helper.getPX.
		lp.y = Helper.getPX(70.0); // 新位置Y坐标
		show();
	}

	private EditText et_comment;
	private boolean isFocus;

	/**
	 * The keyboard call runs 500 ms later; isFocus is read when the runnable runs, not when it is
	 * posted.
	 */
	private void onFocusChange(boolean hasFocus) {
		isFocus = hasFocus;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (isFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
				}
			}

		}, 500);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftkeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_comment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Posts Msg, ModuleType and ModuleId as JSON to the Message_add endpoint through the shared
	 * request queue.
	 */
	public void requestComment(String msg) {
		RequestQueue queue = LocationApplication.requestQueue;
		JSONObject obj = new JSONObject();
		try {
			obj.put("Msg", msg);
			obj.put("ModuleType", mType);
			obj.put("ModuleId", mFragment.getInfoId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		queue.add(new JsonObjectRequestToken(getContext(), Request.Method.POST, HttpHelper.getUrl(HttpHelper.Message_add), obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a Successed value of 1 closes the dialog; otherwise it stays open with
					// the typed text. The server's Message is shown in both cases.
					if (response.getInt("Successed") == 1) {
						L.d("TTTTTTT", response.toString());
						cancel();
					}
					mFragment.showShortToast(response.getString("Message"));
				} catch (JSONException e) {
					mFragment.showShortToast(e.getMessage());
				}
				// The fragment is updated after every response and also on a network error.
				mFragment.onUpdate();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mFragment.onUpdate();
			}
		}));
	}

	@Override
	public void cancel() {
		hideSoftkeyboard();
		super.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_cancel:
			cancel();
			break;

		case R.id.comment_fb:
			String Msg = et_comment.getText().toString();
			// Blank or whitespace-only text is ignored; non-blank text is sent untrimmed.
			if (!Msg.trim().isEmpty()) {
				requestComment(Msg);
			}
			break;
		}
	}
}
