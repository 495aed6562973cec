/*
 * Shows one local-brand record. initViews posts a request for the record named by getInfoId to the
 * Localbrand_detail endpoint. The response fills the text views, stores the phone, address and
 * brand for the click listener, and builds a paged image header from up to six image URLs. Tapping
 * an image opens a viewer over the collected URLs, the phone views call the stored number, and the
 * navigation view starts navigation to the stored address.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.adapter.ViewPagerAdapter;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.FavoritesHelper;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.ImageHelper;
import dallenix.com.common.Navigation;
import dallenix.com.common.TapHelper;
import dallenix.com.model.LocalBrand;
import dallenix.com.LocationApplication;

public class FragmentLocalBrandView extends BaseContentFragment {
    /**
     * These three are set only by the detail response and read by the click listener, so they are
     * null until it arrives.
     */
    protected String ContactNumber;
    protected String Address;
    private String mBrand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_company_view, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentParment("区域招商信息", 0);
        showLoadingDialog("加载中...");
        View usHeight = findViewById(R.id.usHeight);
        Helper.setHeight(usHeight, 0.35);
        usHeight.setPadding(Helper.getPX(14.0), Helper.getPX(14.0), Helper.getPX(14.0), Helper.getPX(14.0));
        FavoritesHelper favoritesHelper = new FavoritesHelper(context, findViewById(R.id.favorites));

        // Only LinkPhone is shown, so the views for a second phone are hidden.
        findViewById(R.id.ll_tel2).setVisibility(View.GONE);
        findViewById(R.id.v_tel2).setVisibility(View.GONE);

        //加载正文
        RequestQueue requestQueue = LocationApplication.requestQueue;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a Successed of 1 fills the screen; any other value shows the server
                    // Message and leaves the views empty.
                    if (response.getInt("Successed") == 1) {
                        JSONObject jsonObject = response.getJSONObject("Data");
                        LocalBrand info = new LocalBrand(jsonObject);
                        ContactNumber = info.getLinkPhone();
                        Address = info.getAddress();
                        ((TextView) findViewById(R.id.tv_Address)).setText(Address);
                        TextView tv_tel = (TextView) findViewById(R.id.tv_ContactNumber);
                        // The label shows the number through getHideTel, while the calls use the
                        // full ContactNumber.
                        tv_tel.setText(Helper.getHideTel(ContactNumber));
                        // The call views get their listener only here, after ContactNumber is set,
                        // so a failed load leaves them without one.
                        tv_tel.setOnClickListener(FragmentLocalBrandView.this.listener);
                        findViewById(R.id.tv_connect).setOnClickListener(FragmentLocalBrandView.this.listener);
                        findViewById(R.id.ll_tel1).setOnClickListener(FragmentLocalBrandView.this.listener);
                        findViewById(R.id.tv_msdx).setOnClickListener(FragmentLocalBrandView.this.listener);
                        mBrand = info.getBrand();
                        ((TextView) findViewById(R.id.tv_Brand)).setText(info.getBrand());
                        ((TextView) findViewById(R.id.tv_LinkMan)).setText(info.getLinkMan());
                        ((TextView) findViewById(R.id.tv_LinkMan)).setText(info.getLinkMan());
                        ((TextView) findViewById(R.id.tv_introduce)).setText(info.getProduct());
                        ((TextView) findViewById(R.id.tv_spec)).setText(info.getProductSpec());
                        ((TextView) findViewById(R.id.tv_cpIntro)).setText(info.getCompanyIntro());
                        ((TextView) findViewById(R.id.tv_Name)).setText(jsonObject.getString("Company"));

                        ViewPager viewPager = (ViewPager) findViewById(R.id.vpHeadImage);
                        // The server returns at most Img1 to Img6. optString gives null for a
                        // missing key, so the pages end at the first missing key.
                        for (int i = 1; i <= 6; i++) {
                            String url = jsonObject.optString("Img" + i, null);
                            if (url == null)
                                break;
                            addListItem(url);
                            // i starts at 1, so the viewer gets i - 1 as its 0-based index.
                            setImage(url, i);
                        }
                        // The adapter takes the pages in the order setImage built them, and with
                        // no images the pager has no pages.
                        viewPager.setAdapter(new ViewPagerAdapter(lists));
                        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                        indicator.setViewPager(viewPager);
                        viewPager.setCurrentItem(0);
                        setComments(response);
                        //初始化结束隐藏加载旋转条
                        dismissLoadingDialog();
                        dismissLoadingDialog();
                    } else {
                        showShortToast(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    showShortToast(e.getMessage());
                }
                // Runs after either branch, so the dialog also closes when parsing throws.
                dismissLoadingDialog();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
            }
        };
        // The record id is appended to the detail path, and the POST carries no body.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, HttpHelper.getUrl(HttpHelper.Localbrand_detail + getInfoId()), null, listener, errorListener);
        requestQueue.add(jsonRequest);
    }

    protected void addListItem(String string) {
        if (Helper.isBlank(string) || string.indexOf("http://") == -1)
            return;
        list.add(string);
    }

    private ArrayList<String> list = new ArrayList<>();
    protected List<View> lists = new ArrayList<>();

    protected void setImage(String url, final int selectIndex) {
        // Each page is its own inflated layout with no parent, and lists keeps the pages in order
        // for the adapter.
        View page = inflater.inflate(R.layout.frame_main_ad, null);
        ImageView imageView = (ImageView) page.findViewById(R.id.imageView1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageHelper imageHelper = new ImageHelper(context);
        imageHelper.setImage(imageView, url);
        lists.add(page);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // list is read when the image is tapped, so the viewer gets every URL collected by
                // then.
                Helper.startViewPageActivity(context, selectIndex - 1, list);
            }
        });
    }

    @Override
    protected void initEvents() {
        // This view is wired before the detail arrives, so a tap at that point passes a null
        // Address to startNavigation.
        findViewById(R.id.tv_dtdh).setOnClickListener(listener);
        TapHelper.setCommentListener(context, this, 4);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_msdx:
                case R.id.ll_tel1:
                case R.id.tv_ContactNumber:
                case R.id.tv_connect:
                    // mBrand goes along with the number, and both come from the last detail
                    // response.
                    Helper.callPhone(context, ContactNumber, mBrand);
                    break;
                case R.id.tv_dtdh:
                    Navigation navigation = new Navigation(context);
                    navigation.startNavigation(Address);
                    break;
            }
        }
    };

    private FragmentBaiduMap mapFragment;
}
