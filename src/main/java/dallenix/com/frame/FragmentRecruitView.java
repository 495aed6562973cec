/*
 * Shows one recruitment post. initViews binds the two action views, sets up a FavoritesHelper on
 * the favourite controls, and POSTs to Recruitment_Detail with getInfoId() appended. The response
 * fills the text views, stores the contact number and company name, and initialises the favourite
 * state with the post's Id. The shared listener dials the stored number for tv_msdx, ll_tel1,
 * tv_connect and tv_phone, and starts navigation to the shown address for tv_dtdh.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.FavoritesHelper;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.Navigation;
import dallenix.com.common.Utils;
import dallenix.com.LocationApplication;

public class FragmentRecruitView extends BaseContentFragment {
	/**
	 * Bound in initViews and given the listener in initEvents, so initViews must run first.
	 */
	protected TextView msdx;
	protected TextView dtdh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_recruit_view, container, false);
		return newLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		msdx = (TextView) findViewById(R.id.tv_msdx);
		dtdh = (TextView) findViewById(R.id.tv_dtdh);

		// Final so the response callback can reach it; it gets the post id only once the detail
		// has loaded.
		final FavoritesHelper favoritesHelper = new FavoritesHelper(context, findViewById(R.id.favorites), findViewById(R.id.sc), findViewById(R.id.iv_jb));

		setContentParment("岗位描述", 0);

		// Dismissed on every path of the request below, success, server failure, parse error or
		// network error.
		showLoadingDialog("加载中...");

		RequestQueue requestQueue = LocationApplication.requestQueue;

		// The post id travels in the URL; the POST carries no body.
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST, HttpHelper.getUrl(HttpHelper.Recruitment_Detail + getInfoId()), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("Successed") == 1) {
						JSONObject jsonObject = response.getJSONObject("Data");

						((TextView) findViewById(R.id.tv_title)).setText(jsonObject.getString("Title"));
						((TextView) findViewById(R.id.tv_wage)).setText(jsonObject.getString("Wage"));
						((TextView) findViewById(R.id.tv_day)).setText(Utils.friendly_time(jsonObject.getString("CreateTime")));
						((TextView) findViewById(R.id.tv_address)).setText(jsonObject.getString("Address"));
						((TextView) findViewById(R.id.tv_position)).setText(jsonObject.getString("Position"));
						((TextView) findViewById(R.id.tv_requirements)).setText(jsonObject.getString("Requirements"));
						// mCompanyName and tel stay null until this success branch runs; both are
						// later passed to Helper.callPhone.
						mCompanyName = jsonObject.getString("CompanyName");
						((TextView) findViewById(R.id.tv_companyName)).setText(mCompanyName);
						((TextView) findViewById(R.id.tv_linkMan)).setText(jsonObject.getString("LinkMan"));
						setBrowseCount(jsonObject);
						tel = jsonObject.getString("ContactNumber");
						// These three phone views get the listener only after a successful load,
						// unlike tv_msdx, which gets it in initEvents.
						findViewById(R.id.tv_phone).setOnClickListener(listener);
						findViewById(R.id.tv_connect).setOnClickListener(listener);
						findViewById(R.id.ll_tel1).setOnClickListener(listener);
						((TextView) findViewById(R.id.tv_phone)).setText(Helper.getHideTel(tel));

						favoritesHelper.initFavorite(jsonObject.getInt("Id"), 0);

						dismissLoadingDialog();
					} else {
						// On a server failure the fields keep their layout contents and only the
						// Message is toasted.
						showShortToast(response.getString("Message"));
					}
				} catch (JSONException e) {
					showShortToast(e.getMessage());
				}

				dismissLoadingDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
			}
		});

		requestQueue.add(jsonRequest);
	}

	@Override
	protected void initEvents() {
		msdx.setOnClickListener(listener);
		dtdh.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_msdx:
			case R.id.ll_tel1:
			case R.id.tv_connect:
			case R.id.tv_phone:
				// Uses tel and mCompanyName as stored by the last successful response; before that
				// both are null.
				Helper.callPhone(context, tel,mCompanyName);
				break;
			case R.id.tv_dtdh:
				// Reads the address from the displayed text, so it uses whatever tv_address holds
				// at tap time.
				String address = ((TextView) findViewById(R.id.tv_address)).getText().toString();
				Navigation navigation = new Navigation(context);
				navigation.startNavigation(address);
				break;
			}
		}
	};

	/**
	 * Written only by the detail response; read by the click listener.
	 */
	protected String tel;
	private String mCompanyName;
}
