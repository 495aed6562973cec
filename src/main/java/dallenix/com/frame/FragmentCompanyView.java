/*
 * Shows one company's details. initViews shows a loading dialog and fetches the company for
 * getInfoId() with a GET request. The response callback fills in the name, brand, contacts,
 * address and text blocks, then builds an image pager from up to six header image keys. The shared
 * click listener later uses the numbers, address and web link stored in fields to dial, start
 * navigation or open a browser, so those taps only work once the response has arrived. The
 * introduction text starts clipped, and a more/less label toggles its height.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.net.Uri;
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
import dallenix.com.LocationApplication;

public class FragmentCompanyView extends BaseContentFragment {
	
	
	protected TextView msdx;
	protected TextView dtdh;
	private String ContactPhone; // 手机
	protected TextView microWeb;
	private FragmentBaiduMap mapFragment;
	
	protected String Address;
	protected String ContactNumber;
	protected String microWebUrl;
	private TextView tv_cpIntro;
	private TextView tv_more;
	private static final int DEFAULT_MAX_LINE_COUNT = 2;
	private ImageHelper imageHelper;
	private String mBrand;
	
	/**
	 * 0 while the introduction is collapsed and 1 while it is expanded; each tap on tv_more flips
	 * it.
	 */
	private int m_state = 0;
	/**
	 * Image URLs handed to the full-screen viewer, filled by addListItem in loop order.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	
	/**
	 * Pager pages, with one page added by setImage for each header image url.
	 */
	protected List<View> lists=new ArrayList<View>();
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_dtdh:
				Navigation navigation = new Navigation(context);
				// Address stays null until the company response has been parsed.
				navigation.startNavigation(Address);
				break;
			case R.id.tv_msdx:
			case R.id.tv_connect:
			case R.id.ll_tel1:
			case R.id.tv_ContactNumber:
				// Dials the full number kept in the field, not the masked text shown on screen,
				// and passes mBrand along with it.
				Helper.callPhone(context,ContactNumber,mBrand);
				break;
			case R.id.ll_tel2:
			case R.id.tv_ContactPhone:
			case R.id.tv_connectPhone:
				Helper.callPhone(context,ContactPhone,mBrand);
				break;
			case R.id.tv_microweb:
				showShortToast("如需开通请转到个人中心联系我们！");
				break;
			case R.id.ivHeadImage:
				try
                {
                    // Any exception here, for example when no installed app can show the link, is
                    // swallowed, so the tap does nothing.
                    Uri uri = Uri.parse(microWebUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                catch (Exception e)
                {
                }
				break;
			case R.id.tv_more:
				if (m_state == 0) {
					m_state = 1;
					// A limit of 1000 lines acts as unlimited, so the whole text shows.
					tv_cpIntro.setMaxLines(1000);
					tv_more.setText("收起");
				} else {
					m_state = 0;
					tv_cpIntro.setMaxLines(3);
					tv_more.setText("更多");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View newLayout = inflater
				.inflate(R.layout.frame_company_view, container, false);
		return newLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}
	
	private String getNotNullString(String string) {
		// The server can return the literal text "null". That exact string becomes a placeholder,
		// while any other value, including a real null, passes through unchanged.
		return "null".equals(string)?"敬请期待":string;
		
	}

	@Override
	protected void initViews() {
		setContentParment("企业信息", 0);
		showLoadingDialog("加载中...");
		Helper.setHeight(findViewById(R.id.usHeight), 0.35);
		msdx = (TextView) findViewById(R.id.tv_msdx);
		dtdh = (TextView) findViewById(R.id.tv_dtdh);
		microWeb = (TextView) findViewById(R.id.tv_microweb);
		tv_cpIntro = (TextView) findViewById(R.id.tv_cpIntro);
		tv_more = (TextView) findViewById(R.id.tv_more);
		imageHelper=new ImageHelper(context);
		msdx.setText("给企业致电");
		dtdh.setText("到这里去");
		FavoritesHelper favoritesHelper=new FavoritesHelper(context, findViewById(R.id.favorites));
		RequestQueue requestQueue=LocationApplication.requestQueue;
 		// The company id is appended directly to the endpoint path.
 		String url=HttpHelper.getUrl(HttpHelper.Company_GetCompany+getInfoId());
 		JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
 				{

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Any other Successed value shows the server's Message instead. A
							// missing key or a wrong type ends up in the JSONException branch,
							// which toasts the exception message.
							if (response.getInt("Successed")==1) {
								JSONObject jsonObject=response.getJSONObject("Data");
								ContactNumber=jsonObject.getString("ContactNumber");
								ContactPhone=jsonObject.getString("Phone");
								Address=jsonObject.getString("Address");
								microWebUrl=jsonObject.getString("MicroWeb");
								((TextView)findViewById(R.id.tv_Address)).setText(Address);
								TextView tvContactNumber = (TextView) findViewById(R.id.tv_ContactNumber);
								// The view shows the masked form from Helper.getHideTel, while the
								// field keeps the full number for dialing.
								tvContactNumber.setText(Helper.getHideTel(ContactNumber));
								tvContactNumber.setOnClickListener(listener);
								TextView tvContactPhone = (TextView) findViewById(R.id.tv_ContactPhone);
								tvContactPhone.setText(Helper.getHideTel(ContactPhone));
								tvContactPhone.setOnClickListener(listener);
								findViewById(R.id.ll_tel1).setOnClickListener(listener);
								findViewById(R.id.ll_tel2).setOnClickListener(listener);
        						mBrand = jsonObject.getString("Brand");
								((TextView)findViewById(R.id.tv_Brand)).setText(mBrand);
								((TextView)findViewById(R.id.tv_Name)).setText(jsonObject.getString("Name"));
								((TextView)findViewById(R.id.tv_LinkMan)).setText(jsonObject.getString("LinkMan"));
								((TextView)findViewById(R.id.tv_introduce)).setText(getNotNullString(jsonObject.getString("Content")));
								tv_cpIntro.setText(getNotNullString(jsonObject.getString("Intro")));
                                // Posted so setShowMore runs after the text is laid out. Before
                                // layout, getLineCount reports 0, and the more label would always
                                // be hidden.
                                tv_cpIntro.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setShowMore();
                                    }
                                });
								((TextView)findViewById(R.id.tv_spec)).setText(getNotNullString(jsonObject.getString("Spec")));
								
						 		ViewPager vpHeadImage=(ViewPager)findViewById(R.id.vpHeadImage);

					     		String url ;
					     		// Slot 1 reads HeadImageUrl and slots 2 to 6 read HeadImageUrl2 to
					     		// HeadImageUrl6. For example, if only the keys for slots 1 to 3
					     		// are present, three pages are built.
					     		for (int i = 1; i <= 6; i++) {
					     			if (i==1) {
					     				url = jsonObject.optString("HeadImageUrl", null);
									}else {
										url = jsonObject.optString("HeadImageUrl"+i, null);
									}
					     			// optString gives null for a missing key, so the pages end at
					     			// the first missing key.
					     			if (url==null) {
					     				break;
					     			}
					     			addListItem(url);
					     			setImage(url, i);
								}
					     		// The adapter is set after the loop so it sees every page; then
					     		// the indicator is attached to the pager and the first page is
					     		// selected.
					     		vpHeadImage.setAdapter(new ViewPagerAdapter(lists));
					     		CirclePageIndicator circlePageIndicator=(CirclePageIndicator)findViewById(R.id.indicator);
					     		circlePageIndicator.setViewPager(vpHeadImage);
					     		vpHeadImage.setCurrentItem(0);
								dismissLoadingDialog();
							}else {
								showShortToast(response.getString("Message"));
							}
						} catch (JSONException e) {
							showShortToast(e.getMessage());
							
						}
						// Sits after the try/catch, so it closes the loading dialog on success, on
						// a non-1 Successed and on a JSON error alike.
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
	
	protected void addListItem(String url) {
		if (!Helper.isBlank(url)) {
			if (url.indexOf("http://")!=-1) {
				list.add(url);
			}
		}
	}

	/**
	 * Adds one pager page; selectIndex is 1 based, the slot number from the loop, and the viewer
	 * gets it as a 0 based index into list.
	 */
	protected void setImage(final String url, final int selectIndex) {
		// Each page is a fresh frame_main_ad layout whose image is stretched to fill it.
		View page=inflater.inflate(R.layout.frame_main_ad, null);
		ImageView imageView=(ImageView)page.findViewById(R.id.imageView1);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		new ImageHelper(context).setImage(imageView, url);
		lists.add(page);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helper.startViewPageActivity(context, selectIndex - 1, list);
			}
		});
				
	}

	@Override
	protected void initEvents() {
		msdx.setOnClickListener(listener);
		dtdh.setOnClickListener(listener);
		microWeb.setOnClickListener(listener);
		tv_more.setOnClickListener(listener);
	}

	private void setShowMore() {
		// With the intro at 2 lines or fewer, the more label is hidden and the limit is set to 3.
		// With 4 lines, the label stays visible so the text can be toggled.
		if (tv_cpIntro.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
			tv_more.setVisibility(View.GONE);
			tv_cpIntro.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
		} else {
			tv_more.setVisibility(View.VISIBLE);
		}
	}

	

}
