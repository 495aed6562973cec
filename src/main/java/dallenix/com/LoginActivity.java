/*
 * Collects a phone number and password, posts them to the login endpoint, stores the returned
 * token in UserInfo and then fetches the profile with that token. The two requests run in sequence
 * on the shared Volley queue. loadUserInfo is started only from a successful login reply, because
 * JsonObjectRequestToken reads the token from UserInfo when it builds its headers. The loading
 * dialog stays up across both calls and is dismissed on any failure or on final success.
 */
package dallenix.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.base.BaseActivity;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.model.UserInfo;

/**
 * 登录界面。调用者用startActivityForResult打开，结果为0时重新执行自己的点击，
 * 所以只有登录成功才返回0，直接返回时是1。
 */
public class LoginActivity extends BaseActivity {
	private EditText etUsername;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		// 0就是RESULT_CANCELED，没登录就返回时不能是0
		setResult(1);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("用户登录");
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btnCancle).setOnClickListener(listener);
		findViewById(R.id.btn_login).setOnClickListener(listener);
		findViewById(R.id.tv_register).setOnClickListener(listener);
	}

	/**
	 * Cancel just finishes and keeps the result 1 set in onCreate. Login runs only after both
	 * fields pass Helper.checkText, and the first field that fails stops the check with its own
	 * toast.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancle:
				defaultFinish();
				break;
			case R.id.btn_login:
				if (!Helper.checkText(etUsername)) {
					showShortToast("请输入手机号");
					break;
				}
				if (!Helper.checkText(etPassword)) {
					showShortToast("请输入密码");
					break;
				}
				login();
				break;
			case R.id.tv_register:
				startActivity(new Intent(context, RegisterActivity.class));
				break;
			}
		}
	};

	/**
	 * Shared by both requests, so a network failure at either step shows the same message and
	 * closes the dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showShortToast("登录失败，请检查网络");
			dismissLoadingDialog();
		}
	};

	/**
	 * 登录拿到Token，再获取用户信息
	 */
	private void login() {
		showLoadingDialog("登录中,请稍后...");
		Map<String, String> map = new HashMap<String, String>();
		// The user name is trimmed, but the password is sent exactly as typed.
		map.put("UserName", Helper.getText(etUsername).trim());
		map.put("Password", Helper.getText(etPassword));
		RequestQueue requestQueue = LocationApplication.requestQueue;
		requestQueue.add(new JsonObjectRequest(Request.Method.POST,
				HttpHelper.getUrl(HttpHelper.Account_Login), new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("Successed") == 1) {
								// The token must be saved before loadUserInfo is queued, since
								// that request reads it from UserInfo for its Token header.
								UserInfo.getInstance(context).setToken(
										response.getJSONObject("Data").getString("Token"));
								loadUserInfo();
								// Returns without closing the dialog, so it stays up while the
								// profile request runs.
								return;
							}
							showShortToast(response.getString("Message"));
						} catch (JSONException e) {
							showShortToast(e.getMessage());
						}
						// Reached on a failed reply or a parse error; the dialog closes and the
						// screen stays open for another try.
						dismissLoadingDialog();
					}
				}, errorListener));
	}

	/**
	 * 用户信息保存到UserInfo后返回0
	 */
	private void loadUserInfo() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		// No JSON body is sent, only the Token header.
		requestQueue.add(new JsonObjectRequestToken(context, Request.Method.POST,
				HttpHelper.getUrl(HttpHelper.Account_UserInfo), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("Successed") == 1) {
								JSONObject data = response.getJSONObject("Data");
								UserInfo userInfo = UserInfo.getInstance(context);
								// Any missing key throws JSONException, so the toast shows and the
								// result stays 1.
								userInfo.setNickName(data.getString("NickName"));
								userInfo.setLevel(data.getString("Level"));
								userInfo.setCollectCount(data.getString("CollectCount"));
								userInfo.setReleaseCount(data.getString("ReleaseCount"));
								userInfo.setHeadImage(data.getString("HeadImage"));
								dismissLoadingDialog();
								setResult(0);
								finish();
								return;
							}
							showShortToast(response.getString("Message"));
						} catch (JSONException e) {
							showShortToast(e.getMessage());
						}
						dismissLoadingDialog();
					}
				}, errorListener));
	}
}
