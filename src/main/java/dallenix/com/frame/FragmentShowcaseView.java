/*
 * Shows one showcase listing fetched from the server by its info id. initViews posts the detail
 * request. On success, the response's Img1 to Img6 URLs feed an image pager, the text views are
 * filled, and the call buttons and favorites are set up. A background thread then advances the
 * pager every three seconds until onDestroy clears isLoop, and the handler wraps from the last
 * page back to the first. list holds the image URLs and lists holds the matching pager pages; both
 * are built in the same order, so page indexes match URL indexes.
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
import dallenix.com.model.Showcase;
import dallenix.com.LocationApplication;

/**
 * 展柜出售信息详情
 * 
 */
public class FragmentShowcaseView extends BaseContentFragment {
	protected ViewPager mPager;
	/**
	 * 存储滑动图集合
	 */
	protected List<View> lists = new ArrayList<View>();
	/**
	 * 存储图片地址
	 */
	protected ArrayList<String> list = new ArrayList<String>();
	/**
	 * 底部客服电话
	 */
	protected String tel;
	/**
	 * 是否实现幻灯片，onDestroy时停止
	 */
	private volatile boolean isLoop = true;

	/**
	 * Link man name from the response, passed together with tel to Helper.callPhone.
	 */
	private String mShowText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_poop_view, container,false);
		return newLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 实现轮播前进
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message moves the pager forward one page, and from the last page it returns to
			// 0. With three pages the order is 0, 1, 2, 0. With no pages the test is 0 >= -1, so
			// the pager stays on 0.
			super.handleMessage(msg);
			// 设置前进
			if (mPager.getCurrentItem() >= lists.size() - 1) {
				mPager.setCurrentItem(0);
			} else {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		}

	};

	/**
	 * Inflates one pager page for url and appends it to lists. selectIndex is the URL's position
	 * in list, so tapping the page opens the full-screen viewer at that image.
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

	/**
	 * 获取返回值添加到滚动数组中
	 * 
	 * @param url
	 */
	protected void addListItem(String url) {
		if (Helper.isBlank(url) || url.indexOf("http://") == -1) {
			return;
		}
		list.add(url);
	}

	@Override
	protected void initViews() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		Helper.setHeight(findViewById(R.id.usHeight),0.4);
		findViewById(R.id.ll_brand).setVisibility(View.GONE);
		findViewById(R.id.v_brand).setVisibility(View.GONE);
		setContentParment("展柜信息",0);
		showLoadingDialog("加载中...");
		final FavoritesHelper favoritesHelper= new FavoritesHelper(context, findViewById(R.id.favorites),findViewById(R.id.iv_jb));
		findViewById(R.id.rl_intro).setVisibility(View.VISIBLE);
		RequestQueue requestQueue = LocationApplication.requestQueue;
		// The detail id is appended to the Showcase_detail path, and the request body is null.
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, HttpHelper.getUrl(HttpHelper.Showcase_detail
				+ getInfoId()),null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("Successed") == 1) {
						JSONObject jsonObject = response.getJSONObject("Data");
						final Showcase showcase = new Showcase(response.getJSONObject("Data"));
						//设置底部客服电话
						tel = showcase.getPhone();
						// getString throws when a key is absent, and the catch then skips every
						// later key. A missing Img3 therefore also leaves out Img4 to Img6.
						try {
							addListItem(jsonObject.getString("Img1"));
							addListItem(jsonObject.getString("Img2"));
							addListItem(jsonObject.getString("Img3"));
							addListItem(jsonObject.getString("Img4"));
							addListItem(jsonObject.getString("Img5"));
							addListItem(jsonObject.getString("Img6"));
						} catch (JSONException e) {
							
						}
						// Pages are built in list order, so each index passed to setImage matches
						// its URL in list.
						for (int i = 0; i < list.size(); i++) {
							setImage(list.get(i), i);
						}
						mPager.setAdapter(new ViewPagerAdapter(lists));
						mPager.setCurrentItem(0, true);
						((TextView) findViewById(R.id.tv_Standard)).setText(showcase.getSpec());
						((TextView) findViewById(R.id.tv_Count)).setText(showcase.getAmount());
						((TextView) findViewById(R.id.tv_Price)).setText(showcase.getPrice().trim());
						((TextView) findViewById(R.id.tv_usrType)).setText(showcase.getUsrType().trim());
						mShowText=showcase.getLinkMan();
						((TextView) findViewById(R.id.tv_LinkMan)).setText(showcase.getLinkMan());
						TextView telView =(TextView) findViewById(R.id.tv_ContactNumber);
						// The number shown comes from getLinkPhone through Helper.getHideTel. Taps
						// on it go to the shared listener.
						telView.setText(Helper.getHideTel(showcase.getLinkPhone()));
						telView.setOnClickListener(listener);
						findViewById(R.id.tv_connect).setOnClickListener(listener);
						findViewById(R.id.ll_tel1).setOnClickListener(listener);
						findViewById(R.id.tv_msdx).setOnClickListener(listener);
						((TextView) findViewById(R.id.tv_CompanyAddress)).setText(showcase.getAddress());
						((TextView) findViewById(R.id.tv_content)).setText(showcase.getProductIntro());
						setBrowseCount(jsonObject);
						((TextView)findViewById(R.id.info)).setText(showcase.getType() + "信息");
						favoritesHelper.initFavorite(Integer.valueOf(showcase.getId()),5);
						dismissLoadingDialog();
						// The loop runs while isLoop is true; onDestroy sets it to false.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// isLoop is volatile, so this thread sees the false written by
								// onDestroy. One more message can still be sent after the sleep in
								// progress ends.
								while (isLoop) {
									SystemClock.sleep(3000);
									handler.sendEmptyMessage(0);
								}
							}
						}).start();
						setComments(response);
					} else {
						showShortToast(response.getString("Message"));
					}
				} catch (JSONException e) {
					showShortToast(e.getMessage());
				}
				// Runs after both branches and after a parse error, so the dialog is hidden for
				// every response.
				dismissLoadingDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
			}
		});
		requestQueue.add(jsonRequest);
	}
	

	private View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// All four contact views dial the same tel with the link man's name. tv_dtdh
				// starts navigation to the address text currently shown.
				switch(v.getId()){
					case R.id.tv_ContactNumber:
					case R.id.tv_connect:
					case R.id.ll_tel1:
					case R.id.tv_msdx:
						Helper.callPhone(context, tel, mShowText);
						break;
					case R.id.tv_dtdh:
						String address = ((TextView) findViewById(R.id.tv_CompanyAddress)).getText().toString();
						Navigation navigation = new Navigation(context);
						navigation.startNavigation(address);
						break;
				}
			}
		};
	
	
	@Override
	public void onDestroy() {
		// Ends the slideshow thread once its current sleep finishes.
		isLoop = false;
		super.onDestroy();
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.tv_dtdh).setOnClickListener(listener);
		// Uses the same 5 that initViews passes to initFavorite.
		TapHelper.setCommentListener(context,this,5);
	}
}
