/*
 * Backs a list view directly with the caller's list, so changes to that list show up after
 * notifyDataSetChanged.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.common.Utils;
import dallenix.com.model.Favorite;

/**
 * 我的关注：每行显示标题、类型名称和收藏日期
 */
public class FavoriteAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Favorite> data;

	public FavoriteAdapter(Context context, ArrayList<Favorite> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row without a parent, and convertView is not used.
		View view = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
		Favorite favorite = data.get(position);
		((TextView) view.findViewById(R.id.item_favorite_title)).setText(favorite.getTitle());
		((TextView) view.findViewById(R.id.item_favorite_type)).setText(favorite.getTypeName());
		((TextView) view.findViewById(R.id.item_favorite_date)).setText(Utils.formatDate(favorite.getAddTime()));
		return view;
	}
}
