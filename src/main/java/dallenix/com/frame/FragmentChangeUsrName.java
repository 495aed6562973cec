/*
 * Lets the user change the nickname. Tapping send posts the edited text as the NickName field to
 * the UserInfo_Edit endpoint, using the shared Volley queue and a token-carrying request. The
 * server's Message is shown as a toast. Only when Successed equals 1 is the new name written to
 * the UserInfo singleton and the screen closed, so a failed edit leaves the local name unchanged.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.model.UserInfo;
import dallenix.com.LocationApplication;

public class FragmentChangeUsrName extends BaseContentFragment {

	private Integer selectedItem;
	private BaseFragment baseFragment;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_change_usr_name,
				container, false);
		baseFragment=this;

		return newLayout;
	}

	@Override
	protected void initViews() {
		setContentParment("修改用户名", 0);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				  showLoadingDialog();
			        RequestQueue requestQueue=LocationApplication.requestQueue;
			 		String url=HttpHelper.getUrl(HttpHelper.UserInfo_Edit);
			 		Map<String,String> map=new HashMap<String, String>();
					// Read once at click time and declared final, so the response callback stores
					// exactly the value that was sent.
					final String name=Helper.getText((EditText)findViewById(R.id.et_content));
			 		map.put("NickName", name);
			 		JSONObject jsonObject=new JSONObject(map);
			 		L.i(jsonObject.toString());
			 		JsonObjectRequestToken jsonRequest=new JsonObjectRequestToken(context, Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>()
					{

						@Override
						public void onResponse(JSONObject response) {
							
							try {
								Toast.makeText(context, response.getString("Message"), Toast.LENGTH_LONG).show();
								dismissLoadingDialog();
								// The toast is shown before this check, so the server message
								// appears on both success and failure.
								if (response.getInt("Successed")==1) {
									UserInfo.getInstance(context).setNickName(name);
									defaultFinish();
								}
							} catch (JSONException e) {
								
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP error only closes the loading dialog; no message
							// is shown and the local name stays as it was.
							dismissLoadingDialog();
						}
					});
			 		requestQueue.add(jsonRequest);
			}
		});
	}
}
