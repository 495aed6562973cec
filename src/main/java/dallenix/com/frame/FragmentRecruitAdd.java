/*
 * Form for publishing a recruitment post. initViews binds ten EditText fields and the area
 * spinner, and initEvents attaches the submit listener. A click copies every field into a string
 * map, turns it into a JSONObject and POSTs it to Recruitment_Add with a JsonObjectRequestToken on
 * the shared queue. A loading dialog covers the request; success shows a toast and finishes the
 * screen, while a server failure shows the returned Message and leaves the form open.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request.Method;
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
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.common.PopmenuHelper;
import dallenix.com.LocationApplication;

public class FragmentRecruitAdd extends BaseContentFragment {
	/**
	 * Assigned in initViews and null until then; the submit listener reads all of them, so
	 * initViews must have run before a click.
	 */
	protected EditText tvTitle;
	protected EditText tvWage;
	protected EditText tvPosition;
	protected EditText tvAddress;
	protected EditText tvContactNumber;
	protected EditText tvRequirements;
	protected EditText tvCompanyName;
	protected EditText tvCompanyScale;
	protected EditText tvCompanyFeature;
	protected EditText tvLinkMan;
	
	/**
	 * Its selected position is turned into the AreaLv2Id sent with the post.
	 */
	private Spinner mArea;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_recruit_add, container, false);
		return newLayout;
	}

	@Override
	protected void initViews() {
		tvTitle = (EditText) findViewById(R.id.tvTitle);
		tvWage = (EditText) findViewById(R.id.tvWage);
		tvPosition = (EditText) findViewById(R.id.tvPosition);
		tvAddress = (EditText) findViewById(R.id.tvAddress);
		tvContactNumber = (EditText) findViewById(R.id.tvContactNumber);
		tvRequirements = (EditText) findViewById(R.id.tvRequirements);
		tvCompanyName = (EditText) findViewById(R.id.tvCompanyName);
		tvCompanyScale = (EditText) findViewById(R.id.tvCompanyScale);
		tvCompanyFeature = (EditText) findViewById(R.id.tvCompanyFeature);
		tvLinkMan = (EditText) findViewById(R.id.tv_linkMan);
		
		mArea = (Spinner) findViewById(R.id.spinner_area);
		
		setContentParment("发布招聘", 0);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btnSendAdd).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnSendAdd:
				// Shown before the request is built; every response path and the error path
				// dismiss it.
				showLoadingDialog("信息发布中...");
				RequestQueue requestQueue = LocationApplication.requestQueue;
				// All values are strings, so the JSONObject built from this map emits each field,
				// AreaLv2Id included, as a JSON string.
				Map<String, String> map = new HashMap<String, String>();
				map.put("Title", Helper.getText(tvTitle));
				map.put("Wage", Helper.getText(tvWage));
				map.put("Position", Helper.getText(tvPosition));
				map.put("Address", Helper.getText(tvAddress));
				map.put("ContactNumber", Helper.getText(tvContactNumber));
				map.put("Requirements", Helper.getText(tvRequirements));
				map.put("CompanyName", Helper.getText(tvCompanyName));
				map.put("CompanyScale", Helper.getText(tvCompanyScale));
				map.put("CompanyFeature", Helper.getText(tvCompanyFeature));
				// The spinner position goes through PopmenuHelper.getAreaIndex and is concatenated
				// with "" to become text, so the server receives the mapped area index, not the
				// raw position.
				map.put("AreaLv2Id",
						"" + PopmenuHelper.getInstance(
								).getAreaIndex(mArea.getSelectedItemPosition()));
				map.put("LinkMan", Helper.getText(tvLinkMan));

				JSONObject jsonObject = new JSONObject(map);
				L.i(jsonObject.toString());

				JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Method.POST,
						HttpHelper.getUrl(HttpHelper.Recruitment_Add), jsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// Successed of 1 closes the form via defaultFinish; any other
									// value toasts the server's Message and keeps the entered text
									// for another try.
									if (response.getInt("Successed") == 1) {
										showShortToast("信息发布成功");
										dismissLoadingDialog();
										defaultFinish();
									} else {
										showShortToast(response.getString("Message"));
									}
								} catch (JSONException e) {
									// A response lacking Successed or Message shows the JSON error
									// text instead.
									showShortToast(e.getMessage());
								}
								dismissLoadingDialog();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network errors only close the dialog; no message is shown and
								// the form stays filled.
								dismissLoadingDialog();
							}
						});
				requestQueue.add(jsonRequest);
				break;
			default:
				break;
			}
		}
	};

}
