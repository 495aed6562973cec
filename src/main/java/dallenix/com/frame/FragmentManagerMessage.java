/*
 * Lists the user's own posted messages page by page and offers view, delete and pin-to-top actions
 * on each. loadDate, started from initViews and repeated by onLoadMore, appends parsed MessageList
 * rows to the list the adapter wraps. A row click records the chosen message and its index in
 * fields and opens an option dialog with a fourth button made visible; one listener then reads
 * those fields. Delete and top each ask for confirmation first. Each then picks an endpoint by the
 * message's type, posts to that path with the id appended, and shows a loading dialog until the
 * reply.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.adapter.MessageListAdapter;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.Utils;
import dallenix.com.custom.CustomDialog;
import dallenix.com.model.MessageList;
import dallenix.com.view.xlistview.XListView;
import dallenix.com.LocationApplication;

public class FragmentManagerMessage extends BaseContentFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	protected XListView shoplist;
	protected MessageListAdapter messageListAdapter;
	/**
	 * Page number sent as the pn query parameter. It starts at 1 and is stepped back whenever a
	 * load fails.
	 */
	protected int pageIndex = 1;
	/**
	 * Backing list shared with messageListAdapter; loadDate appends to it and a confirmed delete
	 * removes from it.
	 */
	private ArrayList<MessageList> messageList = new ArrayList<MessageList>();
	/**
	 * message and index describe the clicked row for the listener and the delete reply; parentView
	 * keeps the clicked row's view.
	 */
	private MessageList message;
	private int index;
	private View parentView;

	/**
	 * Posts for one page, with the page as a pn query parameter and no body. Success appends each
	 * Data element as a MessageList, so the list grows across pages; an empty array just shows a
	 * toast. On success, server refusal and parse errors the load-more footer stops and the
	 * loading dialog closes.
	 */
	public void loadDate() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(this.context, Request.Method.POST, HttpHelper.getUrl(HttpHelper.Account_GetMessageList + "?pn=" + this.pageIndex), null,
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
									MessageList message = new MessageList();
									message.setId(jsonArray.getJSONObject(i).getString("Id"));
									message.setUserId(jsonArray.getJSONObject(i).getString("UserId"));
									message.setTitle(jsonArray.getJSONObject(i).getString("Title"));
									message.setState(jsonArray.getJSONObject(i).getInt("State"));
									message.setType(jsonArray.getJSONObject(i).getInt("Type"));
									message.setIsTop(jsonArray.getJSONObject(i).getBoolean("IsTop"));
									message.setStateStr(jsonArray.getJSONObject(i).getString("StateStr"));
									// The raw CreateTime string goes through Utils.formatDate
									// before it is stored, so the adapter receives the formatted
									// form.
									message.setCreateTime(Utils.formatDate(jsonArray.getJSONObject(i).getString("CreateTime")));
									messageList.add(message);
								}
								messageListAdapter.notifyDataSetChanged();
								dismissLoadingDialog();
							} else {
								showShortToast(response.getString("Message"));
								// That page did not come; the next load-more asks for it again.
								pageIndex--;
							}
						} catch (JSONException e) {
							showShortToast(e.getMessage());
						}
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
		return inflater.inflate(R.layout.frame_manager_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentParment("信息管理", 0);
		// This loading dialog is closed by loadDate's reply or error handler.
		showLoadingDialog("信息加载中...");
		shoplist = (XListView) findViewById(R.id.listView);
		// Only load-more is enabled, which matches the empty onRefresh.
		shoplist.setPullLoadEnable(true);
		shoplist.setPullRefreshEnable(false);
		shoplist.setXListViewListener(this);
		messageListAdapter = new MessageListAdapter(context, messageList);
		shoplist.setAdapter(messageListAdapter);
		loadDate();
		shoplist.setOnItemClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the load; a failed load steps it back.
		pageIndex++;
		loadDate();
	}

	@Override
	public void onRefresh() {

	}

	private Dialog dialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (R.id.listView == parent.getId()) {
			View optionView = LayoutInflater.from(context).inflate(R.layout.common_option, null);
			// The click position runs one ahead of messageList: a click at position 1 selects
			// messageList.get(0).
			index = position - 1;
			parentView = view;
			message = messageList.get(index);
			optionView.findViewById(R.id.btn1).setOnClickListener(listener);
			optionView.findViewById(R.id.btn2).setOnClickListener(listener);
			optionView.findViewById(R.id.btn3).setOnClickListener(listener);
			// This screen shows the fourth button and btn4_view on the shared option layout and
			// routes that button to the same listener.
			optionView.findViewById(R.id.btn4).setVisibility(View.VISIBLE);
			optionView.findViewById(R.id.btn4_view).setVisibility(View.VISIBLE);
			optionView.findViewById(R.id.btn4).setOnClickListener(listener);
			dialog = new Dialog(parent.getContext(), R.style.NobackDialog);
			dialog.setContentView(optionView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Handles the four option buttons for the message stored by onItemClick; the option dialog is
	 * hidden before any action runs.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.hide();
			switch (v.getId()) {
			case R.id.btn1:// 查看
				// Type numbering here starts at 1: 1 FragmentRecruitView, 2 FragmentWarehouseView,
				// 3 FragmentPoopView. Type 0 or any other value opens nothing.
				switch (message.getType()) {
				case 1:
					Helper.startContentActivity(context, FragmentRecruitView.class, message.getId());
					break;
				case 2:
					Helper.startContentActivity(context, FragmentWarehouseView.class, message.getId());
					break;
				case 3:
					Helper.startContentActivity(context, FragmentPoopView.class, message.getId());
					break;
				}
				break;

			case R.id.btn2:
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage("确定删除此数据吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLoadingDialog("删除中...");
						RequestQueue requestQueue = LocationApplication.requestQueue;
						String path = "";
						// The delete endpoint follows the type: 1 recruitment, 2 rent, 3 tail
						// goods, with the id appended. For any other type path stays empty, and
						// the URL is built from the id alone.
						switch (message.getType()) {
						case 1:
							path = HttpHelper.Recruitment_Delete;
							break;
						case 2:
							path = HttpHelper.Rent_Delete;
							break;
						case 3:
							path = HttpHelper.TailGoods_Delete;
							break;
						}
						JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST, HttpHelper.getUrl(path + message.getId()), null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											if (response.getInt("Successed") == 1) {
												dismissLoadingDialog();
												// The row is removed by the stored index only after
												// the server reports success.
												messageList.remove(index);
												messageListAdapter.notifyDataSetChanged();
												showShortToast(response.getString("Message"));
											} else {
												showShortToast(response.getString("Message"));
											}
										} catch (JSONException e) {
											showShortToast(e.getMessage());
										}
										dismissLoadingDialog();
										// Here dialog is the confirm dialog passed to onClick, not
										// the option dialog field. It closes once a reply arrives,
										// while the error path only closes the loading dialog.
										dialog.dismiss();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										dismissLoadingDialog();
									}
								});
						requestQueue.add(jsonRequest);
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
			// Pin-to-top action, which exists only on this screen and is confirmed first, like
			// delete.
			case R.id.btn4:
				CustomDialog.Builder builder1 = new CustomDialog.Builder(context);
				builder1.setMessage("确定置顶操作吗？需要扣费！");
				builder1.setTitle("提示");
				builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showLoadingDialog("置顶中...");
						RequestQueue requestQueue = LocationApplication.requestQueue;
						String path = "";
						// Uses the same type-to-endpoint choice as delete, with the top endpoints.
						switch (message.getType()) {
						case 1:
							path = HttpHelper.Recruitment_Top;
							break;
						case 2:
							path = HttpHelper.Rent_Top;
							break;
						case 3:
							path = HttpHelper.TailGoods_Top;
							break;
						}
						JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST, HttpHelper.getUrl(path + message.getId()), null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											if (response.getInt("Successed") == 1) {
												dismissLoadingDialog();
												// Topping changes nothing in messageList; this call
												// only redraws the rows as they are.
												messageListAdapter.notifyDataSetChanged();
												showShortToast(response.getString("Message"));
											} else {
												showShortToast(response.getString("Message"));
											}
										} catch (JSONException e) {
											showShortToast(e.getMessage());
										}
										dismissLoadingDialog();
										// As in delete, this closes the confirm dialog only once a
										// reply arrives.
										dialog.dismiss();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										dismissLoadingDialog();
									}
								});
						requestQueue.add(jsonRequest);
					}
				});
				builder1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.create().show();
				break;
			}
		}
	};
}
