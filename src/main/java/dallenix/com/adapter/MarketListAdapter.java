/*
 * Shows markets two per row. Each MarketList entry holds a first and a second market, drawn side
 * by side in item_market. Both cells share FragmentMarket's listener, which receives the clicked
 * cell, and each cell is tagged with its own market id.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.common.ImageHelper;
import dallenix.com.frame.FragmentMarket;
import dallenix.com.model.MarketList;

public class MarketListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with its argument. The adapter keeps that same list
	 * object.
	 */
	private ArrayList<MarketList> data = new ArrayList<MarketList>();
	private Context context;
	private ImageHelper imageHelper;
	private FragmentMarket fragmentMarket;

	public MarketListAdapter(FragmentMarket fragmentMarket, Context context,
			ArrayList<MarketList> list) {
		this.context = context;
		this.imageHelper = new ImageHelper(context);
		this.fragmentMarket = fragmentMarket;
		data = list;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_market,
				null);
		LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
		LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
		item1.setOnClickListener(fragmentMarket.listener);
		item1.setTag(data.get(position).getMarket1().getId());
		((TextView) view.findViewById(R.id.Name1)).setText(data.get(position)
				.getMarket1().getName());
		imageHelper.setImage((ImageView) view.findViewById(R.id.ivHeadImage1),
				data.get(position).getMarket1().getHeadImageUrl());
		// The second market is optional. Any exception while reading or binding it, such as
		// getMarket2() returning null, hides item2. Because the tag is set before the listener, a
		// failure leaves item2 with no listener. INVISIBLE, unlike GONE, keeps the cell's space,
		// so the first cell keeps its width.
		try {
			item2.setTag(data.get(position).getMarket2().getId());
			item2.setOnClickListener(fragmentMarket.listener);
			((TextView) view.findViewById(R.id.Name2)).setText(data
					.get(position).getMarket2().getName());
			imageHelper.setImage(
					(ImageView) view.findViewById(R.id.ivHeadImage2), data
							.get(position).getMarket2().getHeadImageUrl());
		} catch (Exception e) {
			view.findViewById(R.id.item2).setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
