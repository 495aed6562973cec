/*
 * Base for paged lists: subclasses implement loadDate by building a URL with getUrl, getAreaUrl or
 * getTypeUrl and calling loadDate(url, class). Replies are parsed into analysis, which holds the
 * rows the list shows. page starts at 1; onLoadMore advances it, and onRefresh resets everything
 * before loading. Success and failure both stop the list spinners and close the loading dialog.
 */
package dallenix.com.base;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.PopmenuHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.ID;
import dallenix.com.view.xlistview.XListView;
import dallenix.com.LocationApplication;

/**
 * 分页列表界面的基础类。
 * 注意：new TapHelper(context, this, n)在构造函数里就点击了标签，这时mTapHelper、
 * adapter和shoplist都还没有赋值，clearDate和loadDate必须照样能用。
 * @param <T> 列表中的对象类型
 */
public abstract class BaseContentListFragment<T> extends BaseContentFragment implements XListView.IXListViewListener {
	protected XListView shoplist;
	protected BaseAdapter adapter;
	protected ArrayList<T> data = new ArrayList<T>();
	protected ListDataAnalysis<T> analysis = new ListDataAnalysis<T>();
	/**
	 * 筛选类型，由TapHelper写入
	 */
	public int type;
	protected TapHelper mTapHelper;
	/**
	 * 当前页码，从1开始
	 */
	protected int page = 1;

	/**
	 * 加载当前页
	 */
	public abstract void loadDate();

	/**
	 * POST请求url，把结果加入analysis
	 */
	public void loadDate(String url, final Class<T> cla) {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("Successed") == 1) {
								if (analysis.addDatas(response, cla) == 0) {
									showShortToast("没有更多数据");
								}
								analysis.addAds(response);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								showShortToast(response.getString("Message"));
							}
						} catch (JSONException e) {
							showShortToast(e.getMessage());
						}
						// Runs after a success, a failed reply and a parse error alike, so the
						// list leaves its loading state in each of these cases.
						stopList();
						dismissLoadingDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopList();
						dismissLoadingDialog();
					}
				});
		requestQueue.add(jsonRequest);
	}

	private void stopList() {
		// shoplist is null until initXList runs, so an early reply skips this step.
		if (shoplist != null) {
			shoplist.stopLoadMore();
			shoplist.stopRefresh();
		}
	}

	/**
	 * 完整的列表地址，带上页码和筛选类型
	 */
	protected String getUrl(String url) {
		// Reads page and type at call time, so build the URL after changing either of them.
		return HttpHelper.getUrl(HttpHelper.getList(url, page, type));
	}

	/**
	 * 列表地址，菜单里选了区域时带上区域
	 */
	protected String getAreaUrl(String url) {
		String s = getUrl(url);
		// A negative index means no menu choice, and then no area parameter is added. For example,
		// index 2 appends &AreaLv2Id= with PopmenuHelper's area for index 2.
		if (mTapHelper != null && mTapHelper.getSelectIndex() >= 0) {
			s += "&AreaLv2Id=" + PopmenuHelper.getInstance().getAreaIndex(mTapHelper.getSelectIndex());
		}
		return s;
	}

	/**
	 * 列表地址，菜单里选了货物种类时带上种类
	 */
	protected String getTypeUrl(String url) {
		String s = getUrl(url);
		if (mTapHelper != null && mTapHelper.getSelectIndex() >= 0) {
			// Here the selected index itself is sent, so menu position 3 becomes GoodsKind=3.
			s += "&GoodsKind=" + mTapHelper.getSelectIndex();
		}
		return s;
	}

	/**
	 * 初始化列表：加载更多打开，下拉刷新关闭，标题栏显示发布按钮
	 */
	protected void initXList(String title, BaseAdapter adapter, AdapterView.OnItemClickListener l) {
		shoplist = (XListView) findViewById(R.id.listView);
		shoplist.setPullLoadEnable(true);
		shoplist.setPullRefreshEnable(false);
		shoplist.setXListViewListener(this);
		this.adapter = adapter;
		shoplist.setAdapter(adapter);
		shoplist.setOnItemClickListener(l);
		setContentParment(title, 1);
	}

	/**
	 * 清空列表，下次从第一页加载
	 */
	public void clearDate() {
		page = 1;
		data.clear();
		analysis.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		clearDate();
		loadDate();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before loading, so loadDate must build its URL from the current page.
		page++;
		loadDate();
	}

	/**
	 * 列表第position行的ID。第0行是XListView的头，第1行是广告，数据从第2行开始
	 */
	public String getItemId(int position) {
		// Example: clicking row 2 reads element 0 of analysis.getLists(). Positions 0 and 1 must
		// not be passed, and each element must implement ID.
		return ((ID) analysis.getLists().get(position - 2)).getId();
	}
}
