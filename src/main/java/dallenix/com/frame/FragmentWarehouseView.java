/*
 * Shows one rent listing fetched by its id. The response fills the text fields, up to six image
 * URLs become pages of a ViewPager slideshow, and the contact number is kept for dialing. After a
 * successful load a background thread sends a message to handler every three seconds, and handler
 * advances or wraps the pager. The shared click listener either starts navigation to the shown
 * address or dials the kept number. lists holds the pages and list holds the URLs; both are filled
 * in the same order, so a page index matches its URL.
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
import dallenix.com.common.L;
import dallenix.com.common.Navigation;
import dallenix.com.common.TapHelper;
import dallenix.com.LocationApplication;

public class FragmentWarehouseView extends BaseContentFragment {
    protected ViewPager mPager;
    protected List<View> lists = new ArrayList<>();// viewpage页面列表
    /**
     * Image URLs in slideshow order; the whole list is handed to the viewer when any page is
     * tapped.
     */
    protected ArrayList<String> list = new ArrayList<>();
    /**
     * The slideshow thread runs while this is true; onDestroy sets it to false.
     */
    private volatile boolean isLoop = true;
    protected TextView msdx;
    protected TextView dtdh;
    /**
     * Raw contact number from the reply, used for dialing; the view shows the value
     * Helper.getHideTel makes from it.
     */
    protected String tel;
    private String mShowText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_warehouse_view, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds one slideshow page from the frame_main_ad layout, loads url into it through
     * ImageHelper and appends it to lists. selectIndex is captured, so tapping the third page
     * opens the viewer at index 2 over the whole URL list.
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
        if (!Helper.isBlank(url)) {
            if (url.indexOf("http://") != -1) {
                list.add(url);
            }
        }
    }

    @Override
    protected void initViews() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        msdx = (TextView) findViewById(R.id.tv_msdx);
        dtdh = (TextView) findViewById(R.id.tv_dtdh);
        setContentParment("招租信息", 0);
        showLoadingDialog("加载中...");

        final FavoritesHelper favoritesHelper = new FavoritesHelper(context, findViewById(R.id.favorites), findViewById(R.id.iv_jb));
        // The id from getInfoId is appended to the Rent_Detail path, and the request is sent as a
        // POST with no body.
        RequestQueue queue = LocationApplication.requestQueue;

        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                HttpHelper.getUrl(HttpHelper.Rent_Detail + getInfoId()),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("Successed") == 1) {
                                JSONObject jsonObject = response.getJSONObject("Data");
                                // getString throws when a key is missing, so the first absent ImgN
                                // ends the reads. The URLs read before it are kept and the rest of
                                // the listing still loads. A JSON null comes back as the text
                                // "null" and is dropped by addListItem.
                                try {
                                    addListItem(jsonObject.getString("Img1"));
                                    addListItem(jsonObject.getString("Img2"));
                                    addListItem(jsonObject.getString("Img3"));
                                    addListItem(jsonObject.getString("Img4"));
                                    addListItem(jsonObject.getString("Img5"));
                                    addListItem(jsonObject.getString("Img6"));
                                } catch (JSONException ex) {
                                    L.e(ex.getMessage());
                                }

                                // Pages are built only after every URL is in list, so each page's
                                // index matches its URL's position.
                                for (int i = 0; i < list.size(); i++) {
                                    setImage(list.get(i), i);
                                }
                                mPager.setAdapter(new ViewPagerAdapter(lists));
                                mPager.setCurrentItem(0, true);
                                ((TextView) findViewById(R.id.tv_Title)).setText(jsonObject.getString("Title"));
                                ((TextView) findViewById(R.id.tv_Price)).setText(jsonObject.getString("Price"));
                                ((TextView) findViewById(R.id.tv_Area)).setText(jsonObject.getString("Area"));
                                ((TextView) findViewById(R.id.tv_Type)).setText("0".equals(jsonObject.getString("Type")) ? "转让" : "招租");
                                ((TextView) findViewById(R.id.tv_Histroy)).setText(jsonObject.getString("Histroy"));
                                ((TextView) findViewById(R.id.tv_Address)).setText(jsonObject.getString("Address"));
                                ((TextView) findViewById(R.id.tv_Description)).setText(jsonObject.getString("Description"));
                                setBrowseCount(jsonObject);
                                tel = jsonObject.getString("ContactNumber");
                                findViewById(R.id.tv_ContactNumber).setOnClickListener(listener);
                                findViewById(R.id.tv_connect).setOnClickListener(listener);
                                findViewById(R.id.ll_tel1).setOnClickListener(listener);
                                ((TextView) findViewById(R.id.tv_ContactNumber)).setText(Helper.getHideTel(tel));
                                mShowText = jsonObject.getString("LinkMan");
                                ((TextView) findViewById(R.id.tv_LinkMan)).setText(mShowText);
                                favoritesHelper.initFavorite(jsonObject.getInt("Id"), 2);
                                setComments(response);
                                dismissLoadingDialog();

                                // 每3秒切换一次轮播图
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new thread is started on each successful load, and
                                        // each one posts a page advance every 3 seconds until
                                        // onDestroy.
                                        while (isLoop) {
                                            // Sleeping first means the first page stays up for
                                            // three seconds before the first advance.
                                            SystemClock.sleep(3000);
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();
                            } else {
                                showShortToast(response.getString("Message"));
                            }
                        } catch (JSONException ex) {
                            showShortToast(ex.getMessage());
                        }
                        // Reached after success, a failed Successed or a parse error, so the
                        // dialog is closed whichever branch ran.
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only closes the dialog, and the screen keeps its layout defaults.
                dismissLoadingDialog();
            }
        }
        );
        queue.add(jsonObjectRequest);
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Page changes run there rather than on the sleeping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // From the last page it goes back to page 0; otherwise it advances.
            if (mPager.getCurrentItem() >= lists.size() - 1) {
                mPager.setCurrentItem(0);
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    };

    @Override
    public void onDestroy() {
        isLoop = false;
        super.onDestroy();
    }

    @Override
    protected void initEvents() {
        // Both bottom buttons use the shared listener. The contact views get the listener only
        // after a successful load, once tel has been set.
        msdx.setOnClickListener(listener);
        dtdh.setOnClickListener(listener);
        TapHelper.setCommentListener(context, this, 2);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dtdh:// 到达导航
                    // The address is read from the shown text view, so it is whatever the last
                    // load put there.
                    String address = ((TextView) findViewById(R.id.tv_Address)).getText().toString();
                    Navigation navigation = new Navigation(context);
                    //将地址传入开启导航
                    navigation.startNavigation(address);
                    break;
                // The bottom button and the three contact views all dial the full number, with
                // the link man's name passed along.
                case R.id.tv_msdx:
                case R.id.tv_connect:
                case R.id.ll_tel1:
                case R.id.tv_ContactNumber:
                    Helper.callPhone(context, tel, mShowText);
                    break;
            }
        }
    };
}
