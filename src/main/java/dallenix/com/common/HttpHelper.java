/*
 * Server endpoint paths kept as relative strings, plus helpers that turn them into full URLs and
 * post JSON to them. A caller takes an endpoint constant, appends an id or runs it through getList
 * for paging, and hands it to lazyCall, which prefixes the base path in getUrl and queues a POST
 * on the application's shared Volley queue. The callback runs only for a response whose Successed
 * field is 1; every failure is dropped without notice.
 */
package dallenix.com.common;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.LocationApplication;

public class HttpHelper {
	private static final String ip = "http://192.168.0.225:11879/";
	/**
	 * Base prefix added by getUrl; every endpoint constant below is relative to it and has no
	 * leading slash.
	 */
	private static String path = "http://api.test.service.example/";

	/**
	 * Absolute address, so it is used without getUrl.
	 */
	public static String Upload_Path = "http://gl.test.service.example/fileupload/apiuploadimage";

	// Category开始-----------------------------------------------------------------------------
	/**
	 * 获取顶级分类
	 */
	public static String Category_List = "Category/List";
	/**
	 * 根据顶级分类获取公司
	 * categoryId 顶级分类id
	 */
	public static String Category_GetAllCompany = "Category/GetAllCompany?categoryId=";
	// Category结束-----------------------------------------------------------------------------
	// Account开始------------------------------------------------------------------------------
	/**
	 * 登录
	 */
	public static String Account_Login = "Account/Login";
	/**
	 * 用户信息获取
	 */
	public static String Account_UserInfo = "Account/UserInfo";
	/**
	 * 个人信息
	 */
	public static String Account_GetMessageList="Account/GetMessageList";
	/**
	 * 修改用户信息
	 */
	public static String UserInfo_Edit = "Account/UserInfoEdit";
	
	/**
	 * Constants ending in "/" take an appended id as their last path segment.
	 */
	public static String Company_GetCompany = "Company/GetCompany/";
	// Account结束------------------------------------------------------------------------------

	public static String Market_List = "Market/List?pn=";
	/**
	 * The detail id is appended after the slash.
	 */
	public static String Market_Detail = "Market/Detail/";

	/**
	 * 获取市场里的公司
	 */
	public static String Market_GetCompanyList = "Market/GetCompanyList/";

	/**
	 * Constants ending in "?pn=" take the page number directly; getList appends it together with
	 * MsgType.
	 */
	public static String Company_List = "Company/List?pn=";

	/**
	 * 供应清单开始----------------^_^---------------------^_^--------------------------^_^
	 */
	public static String Rent_List = "Rent/List?pn=";
	public static String Rent_Detail = "Rent/Detail/";
	/**
	 * 发布供应清单
	 */
	public static String Rent_Add = "Rent/Add/";
	/**
	 * 编辑供应清单
	 */
	public static String Rent_Edit = "Rent/Edit/";
	/**
	 * 删除供应清单
	 */
	public static String Rent_Delete = "Rent/Delete/";
	/**
	 * 供应清单置顶
	 */
	public static String Rent_Top = "Rent/Top/";
	// 供应清单结束-----------------------------------------------------------------------------

	/**
	 * 直供货源开始----------------*_*---------------------*_*--------------------------*_*
	 */
	public static String TailGoods_List = "TailGoods/List?pn=";
	public static String TailGoods_Detail = "TailGoods/Detail/";
	/**
	 * 发布直供货源
	 */
	public static String TailGoods_Add = "TailGoods/Add/";
	/**
	 * 编辑直供货源
	 */
	public static String TailGoods_Edit = "TailGoods/Edit/";
	/**
	 * 删除直供货源
	 */
	public static String TailGoods_Delete = "TailGoods/Delete/";
	/**
	 * 直供货源置顶
	 */
	public static String TailGoods_Top = "TailGoods/Top/";
	// 直供货源结束-----------------------------------------------------------------------------

	/**
	 * 商家开始-----------------^_^-----------------------^_^--------------------^_^
	 */

	/**
	 * 添加商家
	 */
	public static String Localbrand_add = "Merchant/Add/";

	/**
	 * 当地品牌列表
	 */
	public static String Localbrand_list = "Merchant/List?pn=";

	/**
	 * 当地品牌商家详情
	 */
	public static String Localbrand_detail = "Merchant/Detail/";

	/**
	 * 添加进驻
	 */
	public static String Showcase_add = "Showcase/Add/";
	/**
	 * 进驻列表
	 */
	public static String Showcase_list = "Showcase/List?pn=";
	/**
	 * 进驻详情
	 */
	public static String Showcase_detail = "Showcase/Detail/";

	public static String Settle_add = "Settle/Add/";
	// 商家结束-----------------------------------------------------------------------------

	/**
	 * 招聘开始-----------------*_*-----------------------*_*--------------------*_*
	 */
	public static String Recruitment_List = "Recruitment/List?pn=";
	public static String Recruitment_Detail = "Recruitment/Detail/";
	/**
	 * 发布招聘
	 */
	public static String Recruitment_Add = "Recruitment/Add/";
	/**
	 * 编辑招聘
	 */
	public static String Recruitment_Edit = "Recruitment/Edit/";
	/**
	 * 删除招聘
	 */
	public static String Recruitment_Delete = "Recruitment/Delete/";
	/**
	 * 招聘置顶
	 */
	public static String Recruitment_Top = "Recruitment/Top/";
	// 招聘结束-----------------------------------------------------------------------------

	/**
	 * 发现更多开始-------------------------------------------------------------
	 */

	public static String PushCompany_List = "PushCompany/List/";

	// 发现更多结束-----------------------------------------------------------------------------

	/**
	 * 其他--------------^_^--------------------------------------------------------^_^
	 */
	/**
	 * 发评论
	 */
	public static String Message_add = "Comment/Add";
	/**
	 * 获取浏览量列表
	 */
	public static String ModuleStats_List="ModuleStats/List";
	/**
	 * 收藏
	 */
	public static String Favourites_Favourites="Favourites/Favourites";
	/**
	 * 判断是否收藏
	 */
	public static String Favourites_CheckIsFavourites="Favourites/CheckIsFavourites";
	/**
	 * 收藏列表
	 */
	public static String Favourites_List="Favourites/List?pn=";
	/**
	 * 投诉
	 */
	public static String Report_add = "Complain/Add";

	// 其他-----------------------------------------------------------------------------

	public static String getUrl(String url)
	{
		// Plain concatenation, so url must be relative; a leading slash would double the slash
		// after the base.
		return path + url;
	}

	public static String getList(String url, int pn, int msgType)
	{
		// A "?pn=" endpoint gets the page then MsgType, e.g. "Rent/List?pn=", 2, 1 gives
		// "Rent/List?pn=2&MsgType=1". Any other path gets a fresh query with zero coordinates,
		// e.g. "PushCompany/List/" gives
		// "PushCompany/List/?MsgType=1&latitude=0&longitude=0&pn=2". The result is still relative.
		return url.endsWith("?pn=") ? url + pn + "&MsgType=" + msgType : url
				+ "?MsgType=" + msgType + "&latitude=0&longitude=0&pn=" + pn;
	}

	/**
	 * Receives the whole response, with Successed already checked to be 1.
	 */
	public interface CallBack
	{
		void func(JSONObject response);
	}

	/**
	 * POST请求，仅在返回Successed为1时回调
	 */
	public static void lazyCall(String url, JSONObject obj, final CallBack callBack)
	{
		// The app's one request queue runs on the application context, so no activity has to be
		// alive for the request to run.
		RequestQueue requestQueue = LocationApplication.requestQueue;

		// obj becomes the JSON request body, and the reply is parsed as a JSON object.
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
				getUrl(url), obj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// A reply without an integer Successed field throws JSONException,
							// which is swallowed; any other value, or a null callBack, also does
							// nothing.
							if (response.getInt("Successed") == 1 && callBack != null)
							{
								callBack.func(response);
							}
						} catch (JSONException e)
						{
						}
					}

				},
				new Response.ErrorListener() {
					// Network and server errors are ignored, so the caller gets neither a callback
					// nor an error signal.
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}

				});
		// Queuing is asynchronous: the method returns before the request is sent.
		requestQueue.add(jsonRequest);
	}

	public static void lazyCall(String url, JSONObject obj)
	{
		// Fire-and-forget form, as used for the call report in Helper.
		lazyCall(url, obj, null);
	}
}
