/*
 * Changes the user's password. Tapping submit runs the checks in order and stops at the first
 * failure with a toast: the old, new and confirm fields must each pass Helper.checkText, and new
 * must equal confirm. Only after that is a loading dialog shown and the three values POSTed as
 * JSON to Account/ChangePassword through JsonObjectRequestToken. A reply with Successed equal to 1
 * closes the screen, while any other reply or a network error shows a message.
 */
package dallenix.com;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.base.BaseActivity;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;

public class SetPasswordActivity extends BaseActivity {
    protected Button btnSubmit;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setpwd);
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
    }

    @Override
    protected void initViews() {
        btnSubmit = (Button) findViewById(R.id.reg_btn_next);
        // The ids do not follow field order: old is pass1word, new is pass3word and confirm is
        // passwor2d, and each must stay matched to its own field.
        etNewPassword = (EditText) findViewById(R.id.pass3word);
        etOldPassword = (EditText) findViewById(R.id.pass1word);
        etConfirmPassword = (EditText) findViewById(R.id.passwor2d);
    }

    @Override
    protected void initEvents() {
        // Only the submit button is wired, and its id is the one the listener switches on.
        btnSubmit.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reg_btn_next:
                    // Each failed check breaks out of the switch, so the user sees a single
                    // message and no request is sent.
                    if (!Helper.checkText(etOldPassword)) {
                        showShortToast("请输入原密码");
                        break;
                    }
                    if (!Helper.checkText(etNewPassword)) {
                        showShortToast("请输入新密码");
                        break;
                    }
                    if (!Helper.checkText(etConfirmPassword)) {
                        showShortToast("请输入确认密码");
                        break;
                    }
                    // The values are compared as exact strings, so "abc" against "abd" stops here
                    // with the mismatch toast.
                    if (!Helper.getText(etNewPassword).equals(Helper.getText(etConfirmPassword))) {
                        showShortToast("两次密码输入不一致");
                        break;
                    }

                    showLoadingDialog("修改密码中,请稍后...");
                    RequestQueue requestQueue = LocationApplication.requestQueue;
                    // The keys OldPassword, NewPassword and ConfirmPassword become the field names
                    // of the JSON body built from this map.
                    Map<String, String> map = new HashMap<>();
                    //原密码
                    map.put("OldPassword", Helper.getText(etOldPassword));
                    //新密码
                    map.put("NewPassword", Helper.getText(etNewPassword));
                    //添加确认密码
                    map.put("ConfirmPassword", Helper.getText(etConfirmPassword));
                    JSONObject jsonObject = new JSONObject(map);
                    // This request class takes the context in addition to the method, URL, body
                    // and listeners.
                    JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(
                            context,
                            Request.Method.POST,
                            HttpHelper.getUrl("Account/ChangePassword"),
                            jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("Successed") == 1) {
                                            showShortToast("修改密码成功");
                                            dismissLoadingDialog();
                                            // Success finishes the activity right after the toast.
                                            defaultFinish();
                                        } else {
                                            // A refused change keeps the screen open so the user
                                            // can correct the fields and resubmit.
                                            showShortToast(response.getString("Message"));
                                        }
                                    } catch (JSONException e) {
                                        showShortToast(e.getMessage());
                                    }
                                    // This runs on every reply, so the dialog also closes on
                                    // refusal or a parse error; on success it is a second call
                                    // after the one above.
                                    dismissLoadingDialog();

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    showShortToast("修改密码失败，请检查网络");
                                    dismissLoadingDialog();
                                }
                            });
                    requestQueue.add(jsonRequest);
                    break;


            }
        }
    };


}
