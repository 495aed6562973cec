/*
 * Home screen fragment: it loads one JSON payload from home/Advertisement with Volley and builds
 * the whole page from it: a ViewPager image carousel, eight middle tiles, rows of bottom ads, a
 * "find more" entry and a flipper of one-line headlines. initViews shows a loading dialog, fires
 * the request and starts a background thread that posts to the UI handler every 3 seconds to
 * advance the carousel. Pull-to-refresh repeats the request, and every response path stops the
 * refresh spinner. Clicks are routed by view id, and those ids are assigned in this file or taken
 * from the server payload. Scrolling fades in the search bar's background colour.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.ant.liao.GifView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.MainActivity;
import dallenix.com.R;
import dallenix.com.SeachActivity;
import dallenix.com.adapter.ViewPagerAdapter;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.ImageHelper;
import dallenix.com.common.L;
import dallenix.com.model.Advertisement;
import dallenix.com.model.Position;
import dallenix.com.view.ScrollBottomScrollView;
import dallenix.com.LocationApplication;

public class FragmentMain extends BaseFragment implements ScrollBottomScrollView.ScrollViewListener, SwipeRefreshLayout.OnRefreshListener {
	ViewPager mPager;// 页卡内容
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Replaced by each successful response and read by the handler to decide how far to wrap the
	 * carousel.
	 */
	private List<View> lists = null;// 轮播页面列表
	private volatile Thread loop;// 轮播线程，界面销毁时置为null，线程随之结束

	private ScrollBottomScrollView scrollView;
	private LinearLayout Middle1;
	private LinearLayout Middle2;
	private LinearLayout main_serach;
	private ImageHelper imageHelper;

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the fragment, which
	 * is how the loop thread's ticks reach mPager on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 设置当前显示的页面
			if (lists != null && !lists.isEmpty()) {
				// Wraps around with modulo, e.g. with 3 pages the current index 2 becomes (2+1)%3
				// = 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % lists.size());
			}
		}
	};

	/**
	 * Shared RGB of the search bar; every background change only varies the alpha.
	 */
	private final int r = 254;
	private final int g = 103;
	private final int b = 50;

	public FragmentMain() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_main, container, false);

		mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
		// A pull gesture calls onRefresh, which reruns requestNetData.
		mSwipeRefreshLayout.setOnRefreshListener(this);
		return rootView;
	}

	// 点击跳转事件设置
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			// Numeric cases match ids set in this file: bottom ad views get 3, middle tiles get
			// the server's Id. Anything unmatched falls to default.
			switch (v.getId()) {
			case 12:
				Helper.startContentActivity(context, FragmentWarehouse.class);
				break;
			// Carousel images and bottom ads both open the company view, with their TargetId tag
			// as the argument.
			case R.id.imageView1:
			case 3:
				Helper.startContentActivity(context, FragmentCompanyView.class, String.valueOf(v.getTag()));
				break;
			case 11:
				Helper.startContentActivity(context, FragmentRecruit.class);
				break;
			case 14:
				Helper.startContentActivity(context, FragmentPoop.class);
				break;
			case 13:
				Helper.startContentActivity(context, FragmentMarket.class);
				break;
			case 8:
				Helper.startContentActivity(context, FragmentEnteringrandAdd.class);
				break;
			case 10:
				Helper.startContentActivity(context, FragmentShowcase.class);
				break;
			case R.id.ll_constact_serach:// 搜索点击
				Intent intent = new Intent(context, SeachActivity.class);
				context.startActivity(intent);
				break;
			case 42:
				Helper.startContentActivity(context, FragmentLocalBrand.class);
				break;
			default:
				// Middle tiles whose server Id is not listed above pass their TargetId tag to the
				// activity instead.
				MainActivity parentActivity = (MainActivity) getActivity();
				parentActivity.toTypeFrament(String.valueOf(v.getTag()));
				break;
			}
		}
	};

	/**
	 * getString throws JSONException when any of the five keys is absent, which aborts the rest of
	 * onResponse's filling through its catch.
	 */
	private Advertisement getAdvertisement(JSONObject jsonObject) throws JSONException {
		Advertisement advertisement = new Advertisement();
		advertisement.setBottomAdvertisementId(jsonObject.getString("BottomAdvertisementId"));
		advertisement.setId(jsonObject.getString("Id"));
		advertisement.setImageUrl(jsonObject.getString("ImageUrl"));
		advertisement.setName(jsonObject.getString("Name"));
		advertisement.setTargetId(jsonObject.getString("TargetId"));
		return advertisement;
	}

	/**
	 * Adds an empty full-width view pinned to the layout's bottom, sized by
	 * Helper.getHeight(0.27), and returns it.
	 */
	private View setBlackBGText(RelativeLayout layout) {
		View view = new View(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Helper.getHeight(0.27));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		view.setLayoutParams(params);
		layout.addView(view);
		return view;
	}

	private void requestNetData() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		// Volley delivers the listener callbacks on the main thread, so they can touch views
		// directly.
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, HttpHelper.getUrl("home/Advertisement"), null, new Response.Listener<JSONObject>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(JSONObject response) {
				try {
					// 界面已销毁（切到别的页）时不再填充
					if (response.getInt("Successed") == 1 && getView() != null) {
						// 获取头部图片

						JSONObject jsonObject = response.getJSONObject("Data");
						L.i("设置幻灯片");
						int index;
						// The new list is filled completely before the pager adapter receives it
						// further down.
						lists = new ArrayList<View>();
						JSONArray jsonArray = jsonObject.getJSONArray("Top");
						for (index = 0; index < jsonArray.length(); index++) {
							View view = inflater.inflate(R.layout.frame_main_ad, null);
							SmartImageView imageView = (SmartImageView) view.findViewById(R.id.imageView1);
							Advertisement advertisement = getAdvertisement(jsonArray.getJSONObject(index));
							imageView.setTag(advertisement.getTargetId());
							imageView.setOnClickListener(listener);
							imageHelper.setImage(imageView, advertisement.getImageUrl(), 2);
							lists.add(view);
						}
						L.i("设置8大项目");

						// 设置8张图片

						jsonArray = jsonObject.getJSONArray("Middle");
						int i = 0;
						// Each row holds four tiles: Middle1 takes entries 0-3 and Middle2 entries
						// 4-7, e.g. i=2 fills Middle1 child 2 from entry 2 and Middle2 child 2
						// from entry 6.
						for (i = 0; i < 4; i++) {
							setChild(Middle1.getChildAt(i), jsonArray, i);
							setChild(Middle2.getChildAt(i), jsonArray, i + 4);
						}
						L.i("设置底部");
						// 设置底部广告

						jsonArray = jsonObject.getJSONArray("Bottom");
						LinearLayout adListLayout = (LinearLayout) findViewById(R.id.main_ad_list);
						// Cleared first so that a refresh replaces the rows instead of appending
						// duplicates.
						adListLayout.removeAllViews();
						// One params object is shared by every bottom cell and image; weight 1
						// splits each row evenly, and the height is reset per row.
						android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

						LinearLayout adList;
						Advertisement advertisement;
						RelativeLayout subLayout;
						for (index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonAdvertisements = jsonArray.getJSONObject(index);
							param.height = Helper.getHeight(0.25);
							adList = new LinearLayout(inflater.getContext());
							adList.setBackgroundColor(Color.BLACK);
							adList.setOrientation(LinearLayout.HORIZONTAL);
							JSONArray jsonAdvertisementsArray = jsonAdvertisements.getJSONArray("Advertisements");
							String extension;
							int itemCount = jsonAdvertisementsArray.length();
							for (i = 0; i < itemCount; i++) {
								subLayout = (RelativeLayout) inflater.inflate(R.layout.frame_main_footer, null);
								subLayout.setLayoutParams(param);
								advertisement = getAdvertisement(jsonAdvertisementsArray.getJSONObject(i));
								// Text after the last dot, e.g. ".../a.gif" gives "gif". A URL
								// with no dot yields the whole URL, which takes the image branch.
								extension = advertisement.getImageUrl().substring(advertisement.getImageUrl().lastIndexOf(".") + 1);
								// Id 3 sends clicks to the company-view case of listener.
								int id = 3;
								if (extension.equals("gif")) {

									GifView gifView = new GifView(inflater.getContext());

									// Each GIF gets an equal share of the screen width, e.g. 1080
									// px across 2 ads gives 540.
									gifView.setShowDimension(context.getWindowManager().getDefaultDisplay().getWidth() / jsonAdvertisementsArray.length(), param.height);
									gifView.setGifImageType(GifView.GifImageType.COVER);
									gifView.setTag(advertisement.getTargetId());
									gifView.setId(id);
									gifView.setOnClickListener(listener);
									gifView.setLayoutParams(param);
									gifView.setBackgroundColor(Color.WHITE);
									// Pairs get left and right border drawables, and any other
									// count gets the full border. The background resource replaces
									// the white colour set just above.
									if (itemCount == 2) {
										if (i == 0) {
											gifView.setBackgroundResource(R.drawable.bg_border_left);
										} else {
											gifView.setBackgroundResource(R.drawable.bg_border_right);
										}
									} else {
										gifView.setBackgroundResource(R.drawable.bg_border);
									}
									imageHelper.setGifImage(gifView, advertisement.getImageUrl());
									// Index 0 puts the image beneath whatever frame_main_footer
									// already contains.
									subLayout.addView(gifView, 0);
								} else {

									SmartImageView iv = new SmartImageView(inflater.getContext());
									iv.setTag(advertisement.getTargetId());
									iv.setId(id);
									iv.setOnClickListener(listener);
									iv.setLayoutParams(param);
									iv.setBackgroundColor(Color.WHITE);
									if (itemCount == 2) {
										if (i == 0) {
											iv.setBackgroundResource(R.drawable.bg_border_left);
										} else {
											iv.setBackgroundResource(R.drawable.bg_border_right);
										}
									} else {
										iv.setBackgroundResource(R.drawable.bg_border);
									}
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									imageHelper.setImage(iv, advertisement.getImageUrl());
									subLayout.addView(iv, 0);
								}

								adList.addView(subLayout);

							}
							adListLayout.addView(adList);
						}

						// 设置寻找更多

						jsonArray = jsonObject.getJSONArray("FindMore");
						// Only the first FindMore entry is used, stored in the static
						// Helper.FindMore. An empty array keeps the previous value.
						if (jsonArray.length() != 0) {
							JSONObject jsonAdvertisements = jsonArray.getJSONObject(0);
							Helper.FindMore.setImageUrl(jsonAdvertisements.getString("ImageUrl"));
							Helper.FindMore.setTargetId(jsonAdvertisements.getString("TargetId"));
						}
						// Restarts the carousel at its first page on each load.
						mPager.setAdapter(new ViewPagerAdapter(lists));
						mPager.setCurrentItem(0, true);

						jsonArray = jsonObject.getJSONArray("TopLine");
						L.d("TTTTTT", jsonArray.toString());
						ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.vf_topnews);
						// Cleared for the same reason as the ad list, so that refreshes do not
						// stack headlines.
						viewFlipper.removeAllViews();
						for (i = 0; i < jsonArray.length(); i++) {
							TextView headline = new TextView(context, null, R.style.text_top);
							headline.setMaxLines(1);
							headline.setText(jsonArray.getJSONObject(i).getString("Msg"));
							viewFlipper.addView(headline);
							// ModuleType becomes the view id that topLineListener switches on, and
							// ModuleId becomes the tag passed to the detail screen.
							headline.setId(Integer.parseInt(jsonArray.getJSONObject(i).getString("ModuleType")));
							headline.setTag(Integer.parseInt(jsonArray.getJSONObject(i).getString("ModuleId")));
							headline.setOnClickListener(topLineListener);
							
							L.d("TTTTTT",i+ jsonArray.getJSONObject(i).getString("Msg"));
						}
						dismissLoadingDialog();
					} else {
						// The dialog is dismissed whether the payload succeeded or not.
						dismissLoadingDialog();
					}
				} catch (JSONException e) {
					// Whatever was filled before the bad entry stays on screen, and the message is
					// shown as a toast.
					dismissLoadingDialog();
					showShortToast(e.getMessage());
				}
				// Reached after success, a failure flag, or a JSON error, so the spinner never
				// stays on after a response.
				mSwipeRefreshLayout.setRefreshing(false);
			}

			// Any exception (child not a SmartImageView, missing entry, non-numeric Id) is
			// swallowed and leaves that tile unchanged.
			private void setChild(View childAt, JSONArray jsonArray, int i) throws JSONException {
				try {
					SmartImageView ivImageView = (SmartImageView) childAt;
					Advertisement advertisement = getAdvertisement(jsonArray.getJSONObject(i));
					imageHelper.setImage(ivImageView, advertisement.getImageUrl());
					// The server Id becomes the view id that listener matches against its cases.
					ivImageView.setId(Integer.parseInt(advertisement.getId()));
					ivImageView.setTag(advertisement.getTargetId());
					ivImageView.setOnClickListener(listener);
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the spinner stops, and the loading dialog is reopened showing
				// a no-network message.
				dismissLoadingDialog();
				mSwipeRefreshLayout.setRefreshing(false);
				showLoadingDialog("没有可用网络，请先连接网络");
			}
		});
		requestQueue.add(jsonRequest);
	}

	@Override
	protected void initViews() {
		// Closed by one of requestNetData's callbacks.
		showLoadingDialog();

		Middle1 = (LinearLayout) findViewById(R.id.Middle1);
		Middle2 = (LinearLayout) findViewById(R.id.Middle2);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollView1);
		// 定义搜索框的背景为ARGB(透明,红,绿,蓝)，
		main_serach = (LinearLayout) findViewById(R.id.main_serach);
		// Alpha 0 makes the bar fully transparent until the user scrolls.
		main_serach.setBackgroundColor(Color.argb(00, r, g, b));

		// 设置广告图片高度
		Helper.setHeight(findViewById(R.id.AdRelativeLayout), 0.30);
		((TextView) findViewById(R.id.textView_left)).setText(Position.getInstance().getCity_Name());
		// Must exist before requestNetData, because the response handler loads every image through
		// it.
		imageHelper = new ImageHelper(context);
		requestNetData();

		// A fresh view creates a new thread and assigns it to loop, so any older thread sees it no
		// longer matches and stops.
		loop = new Thread(new Runnable() {
			@Override
			public void run() {
				// Ticks every 3 seconds until onDestroyView lets go of this thread (a recreated view
				// starts its own); the thread posts through the handler so that setCurrentItem runs
				// on the UI thread.
				while (loop == Thread.currentThread()) {
					SystemClock.sleep(3000);
					// The message's what value is ignored; any message advances the carousel by
					// one page.
					handler.sendEmptyMessage(0);
				}
			}
		});
		loop.start();

	}

	@Override
	protected void initEvents() {
		// 搜索栏点击事件
		findViewById(R.id.ll_constact_serach).setOnClickListener(listener);
		// This fragment receives scroll callbacks to drive the search bar fade.
		scrollView.setScrollViewListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The thread checks loop only after waking, so it may post one more tick before exiting.
		loop = null;
	}

	@Override
	public void onScrollChanged(ScrollBottomScrollView scrollView, int x, int y, int oldx, int oldy) {
		// y 即滚动条滚动的距离
		Log.d("onScrollChanged", String.format("yy is %d", y));
		// Alpha follows scroll distance, e.g. y=120 gives alpha 120. Past 200 this branch leaves
		// the last colour in place.
		if (y <= 0) {

			int color = Color.argb(0, r, g, b);
			main_serach.setBackgroundColor(color);
		} else if (y > 0 && y < 200) {
			int color = Color.argb(y, r, g, b);
			main_serach.setBackgroundColor(color);
		}
		// A jump of more than 55 px in one callback forces alpha 200, e.g. y from 10 to 80 gives
		// 200 rather than 80.
		if (y - oldy > 55) {
			int color = Color.argb(200, r, g, b);
			main_serach.setBackgroundColor(color);
		}
	}

	@Override
	public void onRefresh() {
		// Reuses the same request, so a refresh rebuilds every section.
		requestNetData();
	}

	private android.view.View.OnClickListener topLineListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches on the ModuleType id set on each headline; unknown types do nothing.
			switch (v.getId()) {
			case 0:
				Helper.startContentActivity(context, FragmentRecruitView.class, String.valueOf(v.getTag()));
				break;
			case 1:
				Helper.startContentActivity(context, FragmentMarketView.class, String.valueOf(v.getTag()));
				break;
			case 5:
				Helper.startContentActivity(context, FragmentShowcaseView.class, String.valueOf(v.getTag()));
				break;
			case 3:
				Helper.startContentActivity(context, FragmentPoopView.class, String.valueOf(v.getTag()));
				break;
			case 7:
				Helper.startContentActivity(context, FragmentCompanyView.class, String.valueOf(v.getTag()));
				break;
			case 2:
				Helper.startContentActivity(context, FragmentWarehouseView.class, String.valueOf(v.getTag()));
				break;
			case 4:
				Helper.startContentActivity(context, FragmentLocalBrandView.class, String.valueOf(v.getTag()));
				break;
			default:
				break;
			}

		}
	};
}
