/*
 * Shows one market's detail: header image, name, brands laid out two per row, address with a map,
 * browse count and a favorite control. initViews finds the views, builds the favorites helper and
 * adds a map fragment into the map container. It then posts a detail request whose success handler
 * fills the views from the response's Data object. The map is geocoded from the address just
 * shown. The navigation button's handler later reads the map's resolved position and address, so
 * navigation depends on that geocode having run.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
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
import dallenix.com.common.ImageHelper;
import dallenix.com.common.L;
import dallenix.com.common.Navigation;
import dallenix.com.LocationApplication;

public class FragmentMarketView extends BaseContentFragment {
    protected LinearLayout layout_Brand;
    protected TextView tv_Address;
    protected TextView msdx;
    /**
     * Shared by the response handler, which geocodes into it, and the click handler, which reads
     * its position and address.
     */
    private FragmentBaiduMap mapFragment;
    protected ImageView ivHeadImage;
    protected String tel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_market_view, container, false);
        return newLayout;
    }

    @Override
    protected void initEvents() {
        // btnSend is wired to listener but starts hidden; its handler also hides it before
        // navigating.
        findViewById(R.id.btnSend).setOnClickListener(listener);
        findViewById(R.id.btnSend).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // btnMsg gets the "navigate here" label only; no click listener is set on it here.
        msdx = (TextView) findViewById(R.id.btnMsg);
        msdx.setText("导航到这里");
        setContentParment("市场信息", 0);
        // 设置图片的高度
        Helper.setHeight(findViewById(R.id.usHeight), 0.3);

        ivHeadImage = (ImageView) findViewById(R.id.ivHeadImage);
        layout_Brand = (LinearLayout) findViewById(R.id.tv_Brand);
        tv_Address = (TextView) findViewById(R.id.tv_Address);

        // 收藏
        final FavoritesHelper favoritesHelper = new FavoritesHelper(context, findViewById(R.id.favorites),
                findViewById(R.id.sc),
                findViewById(R.id.iv_jb));
        // 添加百度地图
        mapFragment = new FragmentBaiduMap();
        // commit schedules the add asynchronously; geocode is only called later, from the network
        // callback.
        getFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map_fragment").commit();

        RequestQueue requestQueue = LocationApplication.requestQueue;
        // The id from getInfoId() is appended straight onto the detail path with no separator.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                HttpHelper.getUrl(HttpHelper.Market_Detail + getInfoId()),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only Successed == 1 fills the screen; otherwise the server's Message
                            // is toasted and the views keep their layout contents.
                            if (response.getInt("Successed") == 1) {
                                JSONObject jsonObject = response.getJSONObject("Data");
                                // 内容标签名称
                                setContentParment(jsonObject.getString("Name"), 0);

                                new ImageHelper(context).setImage(ivHeadImage, jsonObject.getString("HeadImageUrl"));
                                // 品牌，每行显示两个
                                String brands = jsonObject.getString("Brands");
                                if (brands != null) {
                                    // split takes a regex, so the pipe is escaped; "A|B|C" gives
                                    // three entries.
                                    String[] arr = brands.split("\\|");
                                    // Each pass fills one row with two brands and advances i
                                    // twice. For "A|B|C" the rows are (A, B) and (C, empty).
                                    for (int i = 0; i < arr.length; i++) {
                                        String brand = arr[i];
                                        L.i("品牌：" + brand);
                                        View view = LayoutInflater.from(context).inflate(R.layout.item_market_brand, null);
                                        TextView brandTextView = (TextView) view.findViewById(R.id.tv_Brand1);
                                        brandTextView.setText(arr[i]);

                                        brandTextView = (TextView) view.findViewById(R.id.tv_Brand2);
                                        i++;
                                        // With an odd count, the final i++ points past the end, so
                                        // the array access throws and the catch blanks the second
                                        // cell.
                                        try {
                                            brandTextView.setText(arr[i]);
                                        } catch (Exception ignored) {
                                            brandTextView.setText("");

                                        }
                                        // Rows are added to layout_Brand without removing earlier
                                        // ones.
                                        layout_Brand.addView(view);
                                    }
                                }
                                tv_Address.setText(jsonObject.getString("Address"));

                                // 浏览数
                                setBrowseCount(jsonObject);
                                // 更新地图
                                mapFragment.geocode(tv_Address.getText().toString());
                                // 更新收藏
                                favoritesHelper.initFavorite(jsonObject.getInt("Id"), 1);

                                dismissLoadingDialog();
                            } else {
                                showShortToast(response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped key shows the parser message. Views filled
                            // before it keep their values, and later steps such as the map and
                            // favorites are skipped.
                            showShortToast(e.getMessage());
                        }
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only close the dialog; no message is shown.
                dismissLoadingDialog();
            }
        });
        requestQueue.add(jsonRequest);
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    // Hides the button again, then hands the map's position and address to
                    // Navigation; both come from the earlier geocode.
                    findViewById(R.id.btnSend).setVisibility(View.GONE);
                    Navigation navigation = new Navigation(context);
                    navigation.startNavigation(mapFragment.getLatLng(), mapFragment.getAddress());
                    break;
                default:
                    break;
            }

        }
    };
}
