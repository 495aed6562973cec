/*
 * Final registration step: collects a nickname, a password typed twice, and a province and city
 * from two cascading spinners, then posts the registration. The phone number and verification code
 * come from the inherited getters rather than from this step's views. initViews fills the province
 * spinner with top-level areas. Picking a province stores its Id and reloads the city spinner with
 * that province's children, and picking a city stores cityCode. validate gates doNext, which posts
 * everything to Account/Register and finishes the activity when the server reports success.
 */
package dallenix.com.register;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.RegisterActivity;
import dallenix.com.adapter.ListItemAdapter;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.model.NewListItem;
import dallenix.com.LocationApplication;

public class StepInfo extends RegisterStep {

    private Spinner province , city;
    private EditText etNick , etPassword , etConfirmPassword;

    /**
     * Both codes stay null until the spinner selection callback sets them, and validate treats
     * null as "not chosen".
     */
    private  String provinceCode = null;
    private  String cityCode = null;

    public StepInfo(RegisterActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }

    @Override
    public void initViews() {
        province = (Spinner) findViewById(R.id.province);
        city = (Spinner) findViewById(R.id.city);
        etNick = (EditText)findViewById(R.id.nick);
        etPassword = (EditText)findViewById(R.id.pass3word);
        etConfirmPassword = (EditText)findViewById(R.id.passwor2d);

        province.setPrompt("省");
        city.setPrompt("城市");

        // Starts the cascade with parent id 1. The city spinner gets no data until a province is
        // selected.
        initSelect(province,1);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void doNext() {
        // The loading dialog is dismissed on every response path, including network errors.
        showLoadingDialog("正在注册,请稍后...");
        RequestQueue mQueue = LocationApplication.requestQueue;

        Map<String, String> map = new HashMap<>();
        // UserName and VerifyCode come from inherited getters, not from fields of this step.
        map.put("UserName" , getPhoneNumber());
        map.put("Password" , Helper.getText(etPassword));
        map.put("ConfirmPassword" , Helper.getText(etConfirmPassword));
        map.put("VerifyCode" , getCode());
        map.put("NickName" , Helper.getText(etNick));
        // cityCode is the Id string of the chosen city item. validate rejects a null value before
        // this step can advance.
        map.put("CityId" , cityCode);

        JSONObject jsonObject = new JSONObject(map);
        JsonRequest<JSONObject> jr = new JsonObjectRequest(Request.Method.POST,
                HttpHelper.getUrl("Account/Register") , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server reports success as Successed == 1, and any other value shows the
                    // server's Message. A missing key throws JSONException, and its message is
                    // shown instead.
                    if (response.getInt("Successed") == 1){
                        StepInfo.this.showCustomToast("注册成功，请登录");
                        dismissLoadingDialog();
                        // Finishing the activity ends the whole registration flow once the account
                        // is created.
                        mActivity.finish();
                    }
                    else {
                        StepInfo.this.showCustomToast(response.getString("Message"));
                    }
                }
                catch (JSONException e){
                    StepInfo.this.showCustomToast(e.getMessage());
                }
                dismissLoadingDialog();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("advertisement_debug", error.getMessage(), error);
                        StepInfo.this.showCustomToast("注册失败，请检查网络");
                        dismissLoadingDialog();
                    }
                });
        mQueue.add(jr);
    }

    /**
     * Requests the children of area pid and maps each Data element's Name and Id into a
     * NewListItem, then installs a fresh adapter and selection listener on the given spinner. The
     * same method serves both spinners, and the listener tells them apart by comparing the spinner
     * reference.
     */
    private void initSelect( final Spinner spinner,int pid){
        RequestQueue mQueue = LocationApplication.requestQueue;
        mQueue.add(new JsonObjectRequest(Request.Method.GET,
                HttpHelper.getUrl("Area/GetAllCity?pid=" + pid), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("Successed") == 1) {
                        JSONArray array = response.getJSONArray("Data");
                        List<NewListItem> list = new ArrayList<NewListItem>();

                        for (int i=0; i < array.length(); i++){
                            NewListItem myListItem = new NewListItem();
                            myListItem.setName(array.getJSONObject(i).getString("Name"));
                            // The Id is kept as a string. For provinces it is later parsed as an
                            // int to query that province's cities.
                            myListItem.setPcode(array.getJSONObject(i).getString("Id"));
                            list.add(myListItem);
                        }

                        ListItemAdapter adapter = new ListItemAdapter(mContext, list);
                        spinner.setAdapter(adapter);


                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//监听条目选中事件
                            //选中了哪个条目
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // For example, selecting a province with Id "5" stores "5" and
                                // calls Area/GetAllCity?pid=5, which replaces the city spinner's
                                // adapter and listener.
                                if (spinner == province) {
                                    provinceCode = ((NewListItem) parent.getItemAtPosition(position)).getPcode();
                                    initSelect(city,Integer.parseInt(provinceCode));
                                }
                                else if(spinner == city){
                                    // Only city selections set cityCode, and nothing here changes
                                    // it when the province changes.
                                    cityCode = ((NewListItem) parent.getItemAtPosition(position)).getPcode();
                                }
                            }
                            //没有选中任何条目的时候调用，adapter中的数据被清空时回调
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    } else {
                        // A non-success reply leaves the spinner's current adapter in place and
                        // only shows the server message.
                        StepInfo.this.showCustomToast(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    StepInfo.this.showCustomToast(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StepInfo.this.showCustomToast("获取信息错误" + error.getMessage());
            }
        }));
    }

    @Override
    public boolean validate() {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears:
        // nickname, password, confirmation, equality, province, then city.
        if (!Helper.checkText(etNick)){
            showCustomToast("请输入昵称");
            return false;
        }
        else if (!Helper.checkText(etPassword)){
            showCustomToast("请输入密码");
            return false;
        }
        else if (!Helper.checkText(etConfirmPassword)){
            showCustomToast("请输入确认密码");
            return false;
        }
        else if (!Helper.getText(etPassword).equals(Helper.getText(etConfirmPassword))){
            showCustomToast("两次密码输入不一致");
            return false;
        }
        else if (provinceCode == null){
            showCustomToast("请选择省份信息");
            return false;
        }
        else if(cityCode == null){
            showCustomToast("请选择城市信息");
            return false;
        }
        return true;
    }
}
