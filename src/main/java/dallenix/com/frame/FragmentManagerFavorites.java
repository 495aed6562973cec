/*
 * Shows the user's favorites as a paged list and lets them view or remove one. initViews builds
 * the list over the shared data list and fires the first loadDate. Each load-more raises pageIndex
 * and calls loadDate again, whose reply appends parsed Favorite rows and notifies the adapter. A
 * row click stores the chosen favorite and its index in fields, then opens an option dialog whose
 * buttons all go to one listener. That listener reads those fields to open a detail screen, or to
 * post a removal and drop the row from data once the server agrees.
 */
package dallenix.com.frame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.adapter.FavoriteAdapter;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.custom.CustomDialog;
import dallenix.com.model.Favorite;
import dallenix.com.view.xlistview.XListView;
import dallenix.com.LocationApplication;

public class FragmentManagerFavorites extends BaseContentFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	protected XListView shoplist;
	protected FavoriteAdapter favoriteAdapter;
	/**
	 * Page number used by the next list request. It starts at 1, so the first load fetches page 1,
	 * and it is stepped back by one whenever a load fails.
	 */
	protected int pageIndex = 1;
	/**
	 * Backing list shared with favoriteAdapter. loadDate appends rows and a confirmed removal
	 * takes them out, each followed by notifyDataSetChanged.
	 */
	private ArrayList<Favorite> data = new ArrayList<Favorite>();
	/**
	 * The selected row, set by onItemClick and read later by the option listener and by the
	 * removal reply. index is its position in data.
	 */
	private Favorite favorite;
	private int index;

	/**
	 * Posts for one page, with the page number appended straight to the list path and no body. A
	 * reply with Successed 1 appends each element of Data as a Favorite, so earlier pages stay in
	 * the list. An empty Data array only shows a toast.
	 */
	public void loadDate() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(this.context, Request.Method.POST, HttpHelper.getUrl(HttpHelper.Favourites_List + this.pageIndex), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("Successed") == 1) {
								JSONArray jsonArray = response.getJSONArray("Data");
								if (jsonArray.length() == 0) {
									showShortToast("没有更多数据");
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									Favorite favorite = new Favorite();
									favorite.setId(jsonArray.getJSONObject(i).getString("Id"));
									favorite.setTitle(jsonArray.getJSONObject(i).getString("Title"));
									favorite.setType(jsonArray.getJSONObject(i).getInt("Type"));
									favorite.setTypeName(jsonArray.getJSONObject(i).getString("TypeName"));
									favorite.setAddTime(jsonArray.getJSONObject(i).getString("AddTime"));
									data.add(favorite);
								}
								favoriteAdapter.notifyDataSetChanged();
								dismissLoadingDialog();
							} else {
								showShortToast(response.getString("Message"));
								// That page did not come; the next load-more asks for it again.
								pageIndex--;
							}
						} catch (JSONException e) {
							showShortToast(e.getMessage());
						}
						// Reached after success, server refusal and parse errors alike, so the
						// footer stops and the loading dialog closes on each of these paths.
						shoplist.stopLoadMore();
						dismissLoadingDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("advertisement_debug", error.getMessage(), error);
						shoplist.stopLoadMore();
						// If this was the first load from initViews, pageIndex falls from 1 to 0,
						// and the next load-more asks for page 1 again.
						pageIndex--;
						dismissLoadingDialog();
					}
				});

		requestQueue.add(jsonRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_manager_favorites, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentParment("我的关注", 0);
		// This loading dialog is closed by loadDate's reply or error handler.
		showLoadingDialog("信息加载中...");
		shoplist = (XListView) findViewById(R.id.listView);
		// Only load-more is enabled, which matches the empty onRefresh.
		shoplist.setPullLoadEnable(true);
		shoplist.setPullRefreshEnable(false);
		shoplist.setXListViewListener(this);
		// The adapter holds the same data list, so rows appended by loadDate appear after
		// notifyDataSetChanged.
		favoriteAdapter = new FavoriteAdapter(context, data);
		shoplist.setAdapter(favoriteAdapter);
		loadDate();
		shoplist.setOnItemClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; a failed load steps it back, so the next
		// load-more asks for that page again.
		pageIndex++;
		loadDate();
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * 功能选项弹窗
	 */
	private Dialog dialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (R.id.listView == parent.getId()) {
			View optionView = LayoutInflater.from(context).inflate(R.layout.common_option, null);
			// The click position runs one ahead of data: a click at position 1 selects
			// data.get(0).
			index = position - 1;
			L.i("postition" + index);
			favorite = data.get(index);
			optionView.findViewById(R.id.btn1).setOnClickListener(listener);
			optionView.findViewById(R.id.btn2).setOnClickListener(listener);
			optionView.findViewById(R.id.btn3).setOnClickListener(listener);
			((TextView) optionView.findViewById(R.id.btn2)).setText("取消关注");
			// A new dialog is built for every click and stored in the field so the listener can
			// hide it.
			dialog = new Dialog(parent.getContext(), R.style.NobackDialog);
			dialog.setContentView(optionView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Handles the three option buttons for the favorite stored by onItemClick. The option dialog
	 * is hidden first, whichever button was pressed.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.hide();
			switch (v.getId()) {
			case R.id.btn1:// 查看
				// Type picks the detail screen: 0 FragmentRecruitView, 1 FragmentMarketView, 2
				// FragmentWarehouseView, 3 FragmentPoopView, each opened with the favorite's id.
				// Any other type opens nothing.
				switch (favorite.getType()) {
				case 0:
					Helper.startContentActivity(context, FragmentRecruitView.class, favorite.getId());
					break;
				case 1:
					Helper.startContentActivity(context, FragmentMarketView.class, favorite.getId());
					break;
				case 2:
					Helper.startContentActivity(context, FragmentWarehouseView.class, favorite.getId());
					break;
				case 3:
					Helper.startContentActivity(context, FragmentPoopView.class, favorite.getId());
					break;
				}
				break;
			case R.id.btn2:
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage("确定移除此收藏吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLoadingDialog("移除中...");
						RequestQueue requestQueue = LocationApplication.requestQueue;
						// The removal body holds Type as a decimal string and TypeId as the
						// favorite's id; for a type 2 favorite, Type is "2".
						Map<String, String> map = new HashMap<String, String>();
						map.put("Type", Integer.toString(favorite.getType()));
						map.put("TypeId", favorite.getId());
						JSONObject jsonObject = new JSONObject(map);
						L.i(jsonObject.toString());
						JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST, HttpHelper.getUrl(HttpHelper.Favourites_Favourites), jsonObject,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											if (response.getInt("Successed") == 1) {
												dismissLoadingDialog();
												// The row is removed by the stored index only when
												// the server reports success; a refusal leaves it in
												// place and only shows the server's message.
												data.remove(index);
												favoriteAdapter.notifyDataSetChanged();
												showShortToast(response.getString("Message"));
											} else {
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
										// Any Volley error ends here with the same toast, after
										// the loading dialog closes.
										showShortToast("没有可用网络，请先连接网络");
									}
								});
						requestQueue.add(jsonRequest);
						// This dismisses the confirm dialog right away; the loading dialog stays
						// until the reply or the error comes back.
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.btn3:
				dialog.hide();
				break;
			}
		}
	};
}
