/*
 * Rows handle their own clicks instead of using the list's item click. The owning activity's
 * listener tells them apart by their fixed id and reads the enterprise id from the tag.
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
import dallenix.com.SeachActivity;
import dallenix.com.model.Seach;

/**
 * 搜索结果：每行显示品牌和企业名称。行的id是100、tag是企业ID，点击交给SeachActivity的listener
 */
public class SeachAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Seach> data;

	/**
	 * context must be the SeachActivity, whose listener handles the rows.
	 */
	public SeachAdapter(Context context, ArrayList<Seach> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_seach, null);
		Seach seach = data.get(position);
		((TextView) view.findViewById(R.id.item_seach_brand)).setText(seach.getBrand());
		((TextView) view.findViewById(R.id.item_seach_name)).setText(seach.getName());
		// Every row gets the same id 100, so the shared listener can branch on it like a button
		// id; the tag then picks out the row.
		view.setId(100);
		view.setTag(seach.getId());
		// The cast throws ClassCastException unless the adapter was built with a SeachActivity, as
		// the constructor comment requires.
		view.setOnClickListener(((SeachActivity) context).listener);
		return view;
	}
}
