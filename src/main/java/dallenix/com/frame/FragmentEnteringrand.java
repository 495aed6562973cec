/*
 * Shows a paged list of Poop records from the TailGoods_List endpoint with type=0, and lets the
 * user open one record or go on to the merchant entry form. initViews sets up the XListView and
 * the inherited adapter and analysis objects, then calls loadDate. loadDate's POST response is
 * passed to analysis, after which the adapter is told to redraw. The send button opens
 * FragmentEnteringrandAdd only for a logged-in user; otherwise it starts LoginActivity, and a
 * returned result code of 0 replays the button click so the login check runs again.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.LoginActivity;
import dallenix.com.R;
import dallenix.com.adapter.PoopListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.Poop;
import dallenix.com.model.UserInfo;
import dallenix.com.view.xlistview.XListView;
import dallenix.com.LocationApplication;

public class FragmentEnteringrand extends BaseContentListFragment<Poop> implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_poop, container, false);
    }

    @Override
    public void loadDate () {
        RequestQueue requestQueue = LocationApplication.requestQueue;
        // The type=0 argument is appended to the URL built by the inherited getUrl, and the body
        // is null, so every parameter travels in the URL.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(JsonRequest.Method.POST, getUrl(HttpHelper.TailGoods_List) + "&type=0", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("Successed") == 1) {
                                // A return of 0 from addDatas only adds the no-more-data toast;
                                // ads are still read and the adapter is still refreshed.
                                if (analysis.addDatas(response, Poop.class) == 0) {
                                    showShortToast("没有更多数据");
                                }

                                analysis.addAds(response);
                                adapter.notifyDataSetChanged();
                                dismissLoadingDialog();
                            } else {
                                showShortToast(response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            showShortToast(e.getMessage());
                        }
                        // Runs on every parsed response, so the footer and the dialog close even
                        // when Successed is not 1 or parsing throws.
                        shoplist.stopLoadMore();
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error shows nothing to the user; it only resets the load-more
                // footer and closes the dialog.
                shoplist.stopLoadMore();
                dismissLoadingDialog();
            }
        });

        requestQueue.add(jsonRequest);
    }

    @Override
    protected void initViews () {
        // The TapHelper is built for its effect on this fragment and is not kept in a field.
        new TapHelper(context,this);

        shoplist = (XListView) findViewById(R.id.listView);
        // Load-more at the bottom is on and pull-to-refresh is off, so the bottom gesture is the
        // only one this fragment receives as the registered listener.
        shoplist.setPullLoadEnable(true);
        shoplist.setPullRefreshEnable(false);
        shoplist.setXListViewListener(this);
        setContentParment("区域招商",1);

        // The dialog opened here is closed by either callback of the first loadDate request.
        showLoadingDialog("加载中...");

        // The adapter reads from the same analysis object that loadDate fills, which is why
        // notifyDataSetChanged is enough after each response.
        adapter = new PoopListAdapter(context, analysis);
        shoplist.setAdapter(adapter);

        loadDate();

        shoplist.setOnItemClickListener(this);

        //tap标题、替换
        ( (TextView)findViewById(R.id.tap_all_text) ).setText("商家招商");
        ((TextView) findViewById(R.id.tap_near_text)).setText("个人需求");
        ((TextView)findViewById(R.id.tap_chushou_text)).setTextColor(getResources().getColorStateList(R.color.text_grl));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btnSend).setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    // Logged-in users go straight to the form; others are sent to LoginActivity
                    // through the host activity with request code 0.
                    if(UserInfo.getInstance(context).isLogin()) {
                        Helper.startContentActivity(context, FragmentEnteringrandAdd.class);
                    }else{
                        Intent intent = new Intent(context,LoginActivity.class);
                        context.startActivityForResult(intent,0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked and the request code is ignored. A code of 0 replays the
        // send-button click, so the login check in listener decides again whether the form opens.
        switch (resultCode){
            case 0:
                findViewById(R.id.btnSend).performClick();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header; getItemId skips it and the banner row.
        if (position != 0) {
            switch (parent.getId()) {
                case R.id.listView:
                    // The id from the inherited getItemId is passed to Helper.startContentActivity
                    // along with FragmentPoopView.
                    Helper.startContentActivity(context, FragmentPoopView.class, getItemId(position));
                    break;
            }
        }
    }
}
