/*
 * Shows one tail-goods listing fetched by the id from getInfoId(): an image pager, the listing
 * text, a masked contact number, the browse count, favorites and comments. initViews posts the
 * detail request. Its success callback collects up to six image URLs, builds one pager page per
 * URL, fills the text views, wires the call listeners and starts a thread that advances the pager
 * through handler. The tel and mBrand fields are filled by that callback and read by the click
 * listener.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import dallenix.com.LocationApplication;

public class FragmentPoopView extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_poop_view, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates one pager page, loads url into it and appends it to lists. Tapping the page opens
     * the image viewer at selectIndex with the whole URL list, so pages must be added in the same
     * order as list.
     */
    protected void setImage(String url, final int selectIndex) {
        View page = inflater.inflate(R.layout.frame_main_ad, null);
        ImageView imageView = (ImageView) page.findViewById(R.id.imageView1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageHelper imageHelper = new ImageHelper(context);
        imageHelper.setImage(imageView, url);
        lists.add(page);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.startViewPageActivity(context, selectIndex, list);
            }
        });
    }


    protected void addListItem(String url) {
        if (!Helper.isBlank(url) && url.indexOf("http://") != -1) {
            list.add(url);
        }
    }

    protected ViewPager mPager;
    protected TextView msdx, dtdh;
    /**
     * Holds the pager pages, one per entry of list at the same index.
     */
    protected List<View> lists = new ArrayList<View>();
    protected ArrayList<String> list = new ArrayList<>();
    protected String tel;

    @Override
    protected void initViews() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        Helper.setHeight(findViewById(R.id.usHeight), 0.4);
        msdx = (TextView) findViewById(R.id.tv_msdx);
        msdx.setText("致电给企业");
        dtdh = (TextView) findViewById(R.id.tv_dtdh);
        dtdh.setText("到这里去");
        setContentParment("尾货信息",0);
        showLoadingDialog("加载中...");
        // Created before the request is sent; it is initialized with the listing id only once the
        // response arrives.
        final FavoritesHelper favoritesHelper = new FavoritesHelper(context, findViewById(R.id
                .favorites), findViewById(R.id.iv_jb));
        RequestQueue requestQueue = LocationApplication.requestQueue;
        // The URL is TailGoods_Detail with the listing id appended, and the POST is sent with no
        // body.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, HttpHelper.getUrl(HttpHelper.TailGoods_Detail + getInfoId()), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("Successed") == 1) {
                        JSONObject jsonObject = response.getJSONObject("Data");


                        tel = jsonObject.getString("ContactNumber");
                        // getString throws at the first missing key, so any images after a missing
                        // ImgN are not collected. The inner catch keeps that from failing the
                        // whole load.
                        try {
                            addListItem(jsonObject.getString("Img1"));
                            addListItem(jsonObject.getString("Img2"));
                            addListItem(jsonObject.getString("Img3"));
                            addListItem(jsonObject.getString("Img4"));
                            addListItem(jsonObject.getString("Img5"));
                            addListItem(jsonObject.getString("Img6"));
                        } catch (JSONException e) {
                        }
                        // The index passed to setImage matches each URL's position in list, so a
                        // tap opens the viewer on that image.
                        for (int i = 0; i < list.size(); i++) {
                            setImage(list.get(i), i);
                        }

                        // The adapter is set only after every page is built, so the pager gets the
                        // full set at once.
                        mPager.setAdapter(new ViewPagerAdapter(lists));
                        mPager.setCurrentItem(0, true);
                        // The trimmed brand is stored for callPhone, which receives it together
                        // with the number.
                        mBrand = jsonObject.getString("Brand").trim();
                        ((TextView) findViewById(R.id.tv_Brand)).setText(jsonObject.getString
                                ("Brand").trim());
                        ((TextView) findViewById(R.id.tv_Standard)).setText(jsonObject
                                .getString("Standard"));
                        ((TextView) findViewById(R.id.tv_Count)).setText(jsonObject.getString
                                ("Count"));
                        ((TextView) findViewById(R.id.tv_Price)).setText(jsonObject.getString
                                ("Price").trim());

                        ((TextView) findViewById(R.id.tv_LinkMan)).setText(jsonObject
                                .getString("LinkMan"));
                        // The displayed number is masked; the click listener reads the tel field,
                        // which holds the full number.
                        TextView telView = (TextView) findViewById(R.id.tv_ContactNumber);
                        telView.setText(Helper.getHideTel(jsonObject
                                .getString("ContactNumber")));
                        // These listeners are set only here, after tel holds the number from the
                        // response.
                        telView.setOnClickListener(listener);
                        findViewById(R.id.tv_connect).setOnClickListener(listener);
                        findViewById(R.id.ll_tel1).setOnClickListener(listener);
                        ((TextView) findViewById(R.id.tv_CompanyAddress)).setText(jsonObject
                                .getString("CompanyAddress"));

                        setBrowseCount(jsonObject);

                        // Type 0 shows the sale label; any other value shows the purchase label.
                        String s1 = jsonObject.getInt("Type") == 0 ? "出售信息" : "求购信息";
                        ((TextView) findViewById(R.id.info)).setText(s1);

                        // Passes the listing id and kind 3 to the favorites helper; the same kind
                        // is used for the comment listener in initEvents.
                        favoritesHelper.initFavorite(jsonObject.getInt("Id"), 3);
                        dismissLoadingDialog();
                        // Advances the pager every 3 seconds through the handler, because the
                        // pager may only be changed on the main thread. onDestroy sets isLoop
                        // false, so the thread ends when the page is left.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isLoop) {
                                    SystemClock.sleep(3000);
                                    handler.sendEmptyMessage(0);

                                }
                            }
                        }).start();
                        // setComments receives the whole response, not just Data.
                        setComments(response);
                    } else {
                        showShortToast(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    showShortToast(e.getMessage());
                }
                // Runs on every response path, so the dialog closes even when parsing fails.
                dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request errors only close the dialog; the pager and text fields stay empty.
                dismissLoadingDialog();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * The auto-scroll thread runs while this is true; onDestroy sets it false.
     */
    private volatile boolean isLoop = true;

    /**
     * Handles the auto-scroll thread's messages; the message content is not used. With three pages
     * the pager goes 0, 1, 2, 0 and so on. With one page or none the condition always holds, so
     * the pager stays at 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On the last page it goes back to page 0; otherwise it steps forward.
            if (mPager.getCurrentItem() >= lists.size() - 1) {
                mPager.setCurrentItem(0);
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }

    };
    /**
     * Filled by the detail callback and read only by the call listener.
     */
    private String mBrand;

    @Override
    public void onDestroy() {
        // The thread checks the flag only after each sleep, so it may post one more message before
        // it stops.
        isLoop = false;
        super.onDestroy();
    }

    @Override
    protected void initEvents() {
        // Only these two views are wired here; the number views get the listener in the detail
        // callback.
        msdx.setOnClickListener(listener);
        dtdh.setOnClickListener(listener);
        // Kind 3 matches the value passed to the favorites helper.
        TapHelper.setCommentListener(context, this, 3);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dtdh:
                    // Reads the address from the text view, not from the response, so navigation
                    // uses whatever the view shows at the time of the tap.
                    String address = ((TextView) findViewById(R.id.tv_CompanyAddress)).getText()
                            .toString();
                    Navigation navigation = new Navigation(context);
                    navigation.startNavigation(address);

                    break;
                // The bottom button, the number text, the connect button and the tel row all start
                // the same call, using the full number and the brand.
                case R.id.tv_msdx:
                case R.id.tv_connect:
                case R.id.tv_ContactNumber:
                case R.id.ll_tel1:
                    Helper.callPhone(context, tel, mBrand);
                    break;
            }
        }
    };
}
