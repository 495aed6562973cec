/*
 * Shows a pull-to-refresh list of markets, two to a row, and opens a market's detail screen when
 * either half of a row is tapped. initViews sets up the tab helper, the list view, the title and
 * an adapter over the inherited data list, then opens a loading dialog. loadDate posts to the
 * market-list URL through the shared Volley queue and appends the parsed rows to that list. The
 * success and error callbacks both stop the list's refresh and load-more indicators and close the
 * dialog, so each pull ends in a settled state.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.adapter.MarketListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.Market;
import dallenix.com.model.MarketList;
import dallenix.com.view.xlistview.XListView;
import dallenix.com.LocationApplication;

public class FragmentMarket extends BaseContentListFragment<MarketList> implements AdapterView.OnItemClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_market, container, false);
    }

    @Override
    protected void initEvents() {
    }
    @Override
    public void loadDate() {
        RequestQueue requestQueue = LocationApplication.requestQueue;
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                getAreaUrl(HttpHelper.Market_List),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Successed equal to 1 marks success; any other value toasts the
                            // server's Message and adds no rows.
                            if (response.getInt("Successed") == 1) {
                                JSONArray jsonArray = response.getJSONObject("Data").getJSONArray("List");
                                // An empty list only toasts; the adapter is still notified, so the
                                // existing rows stay as they were.
                                if (jsonArray.length() == 0) {
                                    showShortToast("没有更多数据");
                                }
                                // 每行显示两个市场
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each pass uses two entries, this one and, after the i++
                                    // below, the next. With 5 entries the passes start at 0, 2 and
                                    // 4, giving 3 rows.
                                    MarketList marketList = new MarketList();
                                    Market market = new Market();
                                    market.setId(jsonArray.getJSONObject(i).getString("Id"));
                                    market.setName(jsonArray.getJSONObject(i).getString("Name"));
                                    market.setHeadImageUrl(jsonArray.getJSONObject(i).getString("ListImageUrl"));
                                    market.setApart(Helper.getApart(jsonArray.getJSONObject(i)));
                                    marketList.market1 = market;
                                    i++;
                                    // On an odd-length list the last pass reads past the end; the
                                    // exception is swallowed and market2 stays unset, so the final
                                    // row holds one market.
                                    try {
                                        Market market2 = new Market();
                                        market2.setId(jsonArray.getJSONObject(i).getString("Id"));
                                        market2.setName(jsonArray.getJSONObject(i).getString("Name"));
                                        market2.setHeadImageUrl(jsonArray.getJSONObject(i).getString("ListImageUrl"));
                                        market2.setApart(Helper.getApart(jsonArray.getJSONObject(i)));
                                        marketList.market2 = market2;
                                    } catch (Exception ignored) {

                                    }
                                    // Rows are appended and never cleared here, so each response
                                    // adds to what the list already holds.
                                    data.add(marketList);
                                }
                                adapter.notifyDataSetChanged();
                                dismissLoadingDialog();
                            } else {
                                showShortToast(response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // If parsing fails midway, rows already added stay in data, but the
                            // adapter is not notified.
                            showShortToast(e.getMessage());
                        }

                        // Loading ends whether or not parsing succeeded.
                        shoplist.stopLoadMore();
                        shoplist.stopRefresh();
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                shoplist.stopLoadMore();
                shoplist.stopRefresh();
                dismissLoadingDialog();
            }
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    protected void initViews() {
        mTapHelper = new TapHelper(context, this, TapHelper.TMARKET);
        shoplist = (XListView) findViewById(R.id.listView);
        shoplist.setPullLoadEnable(true);
        shoplist.setPullRefreshEnable(true);
        // Pull-to-refresh and load-more events come back to this fragment's inherited handlers.
        shoplist.setXListViewListener(this);
        // 内容标签名称
        setContentParment("市场分布", 0);

        showLoadingDialog("加载中...");
        // The adapter shares the data list that loadDate appends to, so notifyDataSetChanged is
        // enough to show new rows. The dialog opened above is closed by either loadDate callback.
        adapter = new MarketListAdapter(this, context, data);
        shoplist.setAdapter(adapter);
    }

    /**
     * 点击事件监听
     */
    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item1:
                case R.id.item2:
                    // Both halves of a row open the detail screen, passing the clicked view's tag
                    // as a string; a view without a tag makes toString throw.
                    Helper.startContentActivity(context, FragmentMarketView.class, v.getTag().toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Whole-row taps do nothing; selection goes through the two item views handled by listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
