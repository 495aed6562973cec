/*
 * Shows the companies of one category as a grid, driven by the Bundle arguments typename, id,
 * TopCompanyImageUrl and TopCompanyId. onCreateView binds the views and reads the arguments, then
 * GetTypeList shows or hides the banner and sends one Volley request on the shared
 * LocationApplication queue. When id equals Helper.TopTypeString it POSTs for the pushed-company
 * list; otherwise it GETs the category's companies with id appended to the URL. Each response item
 * becomes a Type in list, and the finished list goes to a new ProTypeAdapter. The public listener
 * handles taps on the banner and on items, opening FragmentCompanyView for the chosen company.
 */
package dallenix.com.frame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.adapter.ProTypeAdapter;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.ImageHelper;
import dallenix.com.model.Type;
import dallenix.com.LocationApplication;

public class FragmentProType extends Fragment {
	/**
	 * Application context set in onCreateView and used for image loading, the adapter and starting
	 * activities, so it is null until onCreateView runs.
	 */
	private Context context;

	/**
	 * Replaced by an empty list on each GetTypeList call and filled inside the network callback;
	 * the adapter is built only after the whole response has been parsed.
	 */
	private ArrayList<Type> list;

	/**
	 * Holds the most recent Type built by a response loop; each iteration overwrites it after the
	 * previous one was added to list.
	 */
	private Type type;

	private GridView listView;

	private ProTypeAdapter adapter;

	private ProgressBar progressBar;

	/**
	 * Copied from the arguments in onCreateView; id picks the request branch and is passed into
	 * every Type.
	 */
	private String typename, id, TopCompanyId, TopCompanyImageUrl;

	private SmartImageView hint_img;

	private RelativeLayout hint_img_h;

	/**
	 * Public so other code can attach it; both cases open FragmentCompanyView, with TopCompanyId
	 * for the banner or the view's tag for an item.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hint_img:
				// A null or empty TopCompanyId makes a banner tap do nothing.
				if(TopCompanyId!=null && TopCompanyId.length()!=0){
					Helper.startContentActivity(context,  FragmentCompanyView.class, String.valueOf(TopCompanyId));
				}
				break;
			case R.id.proitem:
				// Bumps the shown browse count before opening the company, e.g. a count of "12"
				// becomes 13 and is formatted by Helper.getBrowseNum; if the text is not a plain
				// integer the exception is swallowed, the count stays as it was and navigation
				// still happens.
				try {
					TextView tvBrowseNum = (TextView) v
							.findViewById(R.id.count);
					int browseNum = Integer.parseInt(tvBrowseNum
							.getText().toString()) + 1;
					tvBrowseNum.setText(Helper
							.getBrowseNum(String.valueOf(browseNum)));
				} catch (Exception e) {
				}
				// The item's tag must hold the company id; String.valueOf turns a missing tag into
				// the text "null".
				Helper.startContentActivity(context,  FragmentCompanyView.class, String.valueOf(v.getTag()));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_pro_type, null);
		context = getActivity().getApplicationContext();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		hint_img = (SmartImageView) view.findViewById(R.id.hint_img);
		hint_img_h = (RelativeLayout) view.findViewById(R.id.hint_img_h);
		Helper.setHeight(hint_img_h, 0.17);
		listView = (GridView) view.findViewById(R.id.listView);

		// getArguments() must be non-null and hold "id", or the equals call below throws.
		typename = getArguments().getString("typename");
		id = getArguments().getString("id");
		
		// The top category is laid out as a single white column instead of the layout's grid
		// columns.
		if (id.equals(Helper.TopTypeString)) {
			listView.setNumColumns(1);
			listView.setBackgroundColor(Color.WHITE);
		}

		TopCompanyImageUrl = getArguments().getString("TopCompanyImageUrl");
		TopCompanyId = getArguments().getString("TopCompanyId");

		((TextView) view.findViewById(R.id.toptype)).setText(typename);

		// Must come after the arguments are read, since GetTypeList branches on id and
		// TopCompanyImageUrl.
		GetTypeList();

		return view;
	}

	/**
	 * 获取主营项目信息列表
	 */
	private void GetTypeList() {
		// A fresh list per call, so items from an earlier response are never shown again.
		list = new ArrayList<Type>();

		ImageHelper helper = new ImageHelper(context);

		// A null or blank URL hides the banner; otherwise the image is loaded and made tappable.
		if (TopCompanyImageUrl == null
				|| TopCompanyImageUrl.trim().length() == 0) {
			hint_img_h.setVisibility(View.GONE);
		} else {
			hint_img_h.setVisibility(View.VISIBLE);
			helper.setImage(hint_img, TopCompanyImageUrl);
			hint_img.setOnClickListener(listener);
		}

		if (id.equals(Helper.TopTypeString)) {
			// Hides the banner even if it was just made visible above, so the top category never
			// shows it.
			hint_img_h.setVisibility(View.GONE);

			RequestQueue requestQueue = LocationApplication.requestQueue;

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Method.POST, HttpHelper.getUrl(HttpHelper.PushCompany_List),
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Any Successed value other than 1 leaves the progress bar showing
								// and no adapter set.
								if (response.getInt("Successed") == 1) {
									JSONArray jsonArray = response
											.getJSONArray("Data");

									for (int i = 0; i < jsonArray.length(); i++) {
										String brand = jsonArray
												.getJSONObject(i).getString(
														"Title");
										String url = jsonArray.getJSONObject(i)
												.getString("ImageUrl");

										// The item image and the head image both come from the
										// same ImageUrl field in this response.
										String HeadImageUrl = jsonArray
												.getJSONObject(i).getString(
														"ImageUrl");

										String BrowseNumber = jsonArray
												.getJSONObject(i).getString(
														"BrowseNumber");

										int CompanyId = jsonArray.getJSONObject(
												i).getInt("CompanyId");

										// The fifth argument is always true here, whereas the
										// other branch passes each item's IsVIP; BrowseNumber is
										// passed only in this branch.
										type = new Type(
												i,
												brand,
												url,
												CompanyId,
												true,
												id,
												HeadImageUrl, BrowseNumber);
										list.add(type);
									}
									// Reached only when every item parsed; a JSONException on any
									// item skips this, leaving the progress bar visible and the
									// grid empty.
									progressBar.setVisibility(View.GONE);
									adapter = new ProTypeAdapter(
											FragmentProType.this,
											context,
											list);
									listView.setAdapter(adapter);
								}
							} catch (JSONException e) {
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures are only logged; the progress bar stays and the
							// grid stays empty.
							Log.e("advertisement_debug", error.getMessage(),
									error);
						}
					});

			requestQueue.add(jsonRequest);
		} else {
			RequestQueue requestQueue = LocationApplication.requestQueue;

			// Shadows the context field with the same application context for use inside the
			// callback.
			final Context context = getActivity().getApplicationContext();
			// GET with the category id appended directly to the endpoint path.
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Method.GET, HttpHelper.getUrl(HttpHelper.Category_GetAllCompany+id ),
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("Successed") == 1) {
									JSONArray jsonArray = response
											.getJSONArray("Data");

									for (int i = 0; i < jsonArray.length(); i++) {
										String brand = jsonArray
												.getJSONObject(i).getString(
														"Brand");
										String url = jsonArray.getJSONObject(i)
												.getString("LogoUrl");
										Boolean IsVIP = jsonArray
												.getJSONObject(i).getBoolean(
														"IsVIP");

										String HeadImageUrl = jsonArray
												.getJSONObject(i).getString(
														"HeadImageUrl");

										int Id = jsonArray.getJSONObject(i)
												.getInt("Id");

										// The browse number is empty for this list, unlike the
										// top-category branch.
										type = new Type(i, brand, url, Id, IsVIP,
												id, HeadImageUrl, "");
										list.add(type);
									}
									progressBar.setVisibility(View.GONE);
									adapter = new ProTypeAdapter(
											FragmentProType.this, context, list);
									listView.setAdapter(adapter);
								}
							} catch (JSONException e) {
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("advertisement_debug", error.getMessage(),
									error);
						}
					});

			requestQueue.add(jsonRequest);
		}
	}
}
