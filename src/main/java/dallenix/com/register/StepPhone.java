/*
 * First registration step: takes the phone number, checks its length, and asks the server to send
 * a verification code. A successful reply advances the flow through mOnNextActionListener when
 * goNextOnSuccess is set. The link view opens FragmentProtocol.
 */
package dallenix.com.register;

import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.RegisterActivity;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.frame.FragmentProtocol;
import dallenix.com.view.TextURLView;
import dallenix.com.LocationApplication;

public class StepPhone extends RegisterStep implements View.OnClickListener {

	private EditText mEtPhone;
	/**
	 * doNext sets this flag to true. If it is false, a successful request only dismisses the
	 * dialog and stays on this step.
	 */
	public boolean goNextOnSuccess = true;
	private TextURLView urlView;

	public StepPhone(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public void onClick(View v) {
		Helper.startContentActivity(mContext, FragmentProtocol.class);
	}

	@Override
	public void initViews() {
		mEtPhone = (EditText) findViewById(R.id.reg_phone_et_phone);
		urlView = (TextURLView) findViewById(R.id.tv_url);
	}

	@Override
	public void initEvents() {
		urlView.setText(R.string.tv_xieyi_url);
		urlView.setOnClickListener(this);
	}

	@Override
	public void sendSms(){
		Map<String, String> map = new HashMap<>();
		// The number is trimmed for the request, while getPhoneNumber returns the untrimmed text.
		map.put("Number" , mEtPhone.getText().toString().trim());

		JSONObject params = new JSONObject(map);

		String strUrl = HttpHelper.getUrl("Account/GetVerifyCode");
		RequestQueue mRequestQueue = LocationApplication.requestQueue;
		// No method is passed, so Volley sends POST because the request body is not null.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(strUrl, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("Successed") == 1) {
								if (goNextOnSuccess)
									mOnNextActionListener.next();
							}
							else {
								showCustomToast(response.getString("Message"));
							}
							// Dismissed after either branch. A JSON parse failure dismisses it in
							// the catch instead.
							dismissLoadingDialog();
						}
						catch (JSONException e) {
							showCustomToast("验证码获取错误");
							dismissLoadingDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showCustomToast("验证码获取错误，请重试!");
						dismissLoadingDialog();
					}
				});
		mRequestQueue.add(jsonObjectRequest);
	}

	@Override
	public void doNext() {
		showLoadingDialog("正在验证手机号,请稍后...");
		goNextOnSuccess = true;
		sendSms();
	}

	@Override
	public boolean validate() {
		if(mEtPhone.getText() == null || mEtPhone.getText().toString().trim().length() == 0){
			showCustomToast("请填写手机号码");
			mEtPhone.requestFocus();
			return false;
		}else {
			// Only the trimmed length is checked, so any 11 characters pass. For example, a
			// 10-digit entry is rejected.
			if (mEtPhone.getText().toString().trim().length() != 11) {
				showCustomToast("手机号码格式不正确");
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public String getPhoneNumber() {
		return mEtPhone.getText().toString();
	}
}
