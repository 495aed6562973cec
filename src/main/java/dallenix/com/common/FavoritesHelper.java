/*
 * Drives the favorite toggle and the optional report button on one detail screen. initFavorite
 * must come first: it stores the item id and numeric type, attaches the click listener and asks
 * the server for the current state. getParams sends that id and type as Type and TypeId with every
 * POST. A tap on the favorite view toggles the state on the server when the user is logged in,
 * then runs a fresh check instead of flipping the flag locally. setFavorite keeps isFavorite and
 * pushes it to the favorite view and to the optional second view.
 */
package dallenix.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.LoginActivity;
import dallenix.com.frame.FragmentReport;
import dallenix.com.model.UserInfo;
import dallenix.com.LocationApplication;

/**
 * 详情页的收藏和举报。类型：0招聘 1市场 2招租 3尾货 4当地品牌 5展柜
 */
public class FavoritesHelper {
	private Context context;
	/**
	 * 点击收藏或取消收藏
	 */
	private View favorites;
	/**
	 * 另外显示收藏状态的view，可以没有
	 */
	private View sc;
	/**
	 * 举报，可以没有
	 */
	private View jb;
	/**
	 * Stays 0 until initFavorite; before that call no click listener is attached, so no request
	 * can go out with it.
	 */
	private int id;
	/**
	 * Sent as the Type parameter and passed to the report screen; it uses the same codes as the
	 * class comment.
	 */
	private int type;
	/**
	 * Written only from check replies, never flipped locally after a toggle.
	 */
	private boolean isFavorite;

	public FavoritesHelper(Context context, View favorites) {
		this(context, favorites, null, null);
	}

	public FavoritesHelper(Context context, View favorites, View jb) {
		this(context, favorites, null, jb);
	}

	public FavoritesHelper(Context context, View favorites, View sc, View jb) {
		this.context = context;
		this.favorites = favorites;
		this.sc = sc;
		this.jb = jb;
	}

	/**
	 * 详情加载后调用：记下信息的ID和类型，查询是否已收藏，点击才有效
	 */
	public void initFavorite(int id, int type) {
		this.id = id;
		this.type = type;
		favorites.setOnClickListener(listener);
		if (jb != null) {
			jb.setOnClickListener(listener);
		}
		checkFavorite();
	}

	private JSONObject getParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Type", Integer.toString(type));
		map.put("TypeId", Integer.toString(id));
		return new JSONObject(map);
	}

	/**
	 * Shared by both requests: a network error is only logged and the views keep their last state.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			L.e(error.getMessage());
		}
	};

	private void checkFavorite() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST,
				HttpHelper.getUrl(HttpHelper.Favourites_CheckIsFavourites), getParams(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// 未登录时服务器回复失败，显示为未收藏
							setFavorite(response.getInt("Successed") == 1 && response.getBoolean("Data"));
						} catch (JSONException e) {
							L.e(e.getMessage());
						}
					}
				}, errorListener);
		requestQueue.add(jsonRequest);
	}

	private void setFavorite(boolean favorite) {
		isFavorite = favorite;
		show(favorites);
		if (sc != null) {
			show(sc);
		}
	}

	private void show(View v) {
		// A TextView shows the state as text, and any other view gets the selected flag instead.
		if (v instanceof TextView) {
			((TextView) v).setText(isFavorite ? "已收藏" : "收藏");
		} else {
			v.setSelected(isFavorite);
		}
	}

	/**
	 * 收藏或取消收藏（服务器切换状态），成功后重新查询状态
	 */
	private void toggleFavorite() {
		RequestQueue requestQueue = LocationApplication.requestQueue;
		JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST,
				HttpHelper.getUrl(HttpHelper.Favourites_Favourites), getParams(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The server's Message is shown whether or not the toggle succeeded;
							// if the key is missing, the exception also skips the re-check.
							Toast.makeText(context, response.getString("Message"), Toast.LENGTH_SHORT).show();
							if (response.getInt("Successed") == 1) {
								// The server switches the state itself, so a new check reads the
								// true result rather than guessing it here.
								checkFavorite();
							}
						} catch (JSONException e) {
							L.e(e.getMessage());
						}
					}
				}, errorListener);
		requestQueue.add(jsonRequest);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == favorites) {
				if (UserInfo.getInstance(context).isLogin()) {
					toggleFavorite();
				} else {
					// 先登录，登录后再点一次收藏
					((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 0);
				}
			} else if (v == jb) {
				// The report screen gets type first and id second, both as strings.
				Helper.startContentActivity(context, FragmentReport.class,
						new String[] { String.valueOf(type), String.valueOf(id) });
			}
		}
	};
}
