/*
 * Renders warehouse entries beneath the AdAdapter ad row with item_warehouse. Each row shows the
 * thumbnail, title, address with a 地址 (address) label, price with a 价格 (price) label, and creation
 * time.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.Warehouse;

public class WarehouseListAdapter extends AdAdapter<Warehouse> {

	public WarehouseListAdapter(Context context, ListDataAnalysis<Warehouse> analysis) {
		super(context, analysis);
	}

	@Override
	protected View getCustomView(Warehouse data, View convertView) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_warehouse,
				null);
		// In this layout the image view's id is ivHeadImageUrl, not the ivHeadImage id used by the
		// other item layouts.
		imageHelper.setImage((ImageView) view.findViewById(R.id.ivHeadImageUrl),
				data.getThumbnail());
		((TextView) view.findViewById(R.id.tvTitle)).setText(data.getTitle());
		((TextView) view.findViewById(R.id.tvAddress)).setText("地址："
				+ data.getAddress());
		((TextView) view.findViewById(R.id.tvPrice)).setText("价格："
				+ data.getPrice());
		((TextView) view.findViewById(R.id.tv_createTime)).setText(data
				.getCreateTime());
		return view;
	}
}
