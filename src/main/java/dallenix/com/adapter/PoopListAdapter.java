/*
 * Renders Poop entries beneath AdAdapter's ad row using item_poop. Each row shows the thumbnail,
 * brand, type in brackets and with a label, count, price, goods kind as display text, and creation
 * time.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.common.PopmenuHelper;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.Poop;

public class PoopListAdapter extends AdAdapter<Poop> {

	public PoopListAdapter(Context context, ListDataAnalysis<Poop> analysis) {
		super(context, analysis);
	}

	@Override
	protected View getCustomView(Poop data, View convertView) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_poop, null);
		// Labels are 类型 (type), 数量 (quantity) and 价格 (price), so a count of 5 shows as 数量：5.
		// PopmenuHelper's shared instance turns the goods kind value into its display text.
		imageHelper.setImage((ImageView) view.findViewById(R.id.ivHeadImage),
				data.getThumbnail());
		((TextView) view.findViewById(R.id.tv_Brand)).setText(data.getBrand());
		((TextView) view.findViewById(R.id.tv_msgType)).setText("【" + data.getType()
				+ "】");
		((TextView) view.findViewById(R.id.tv_Type)).setText("类型：" + data.getType());
		((TextView) view.findViewById(R.id.tv_Count)).setText("数量：" + data.getCount());
		((TextView) view.findViewById(R.id.tv_Price)).setText("价格：" + data.getPrice());
		((TextView) view.findViewById(R.id.tv_goodsType)).setText(PopmenuHelper
				.getInstance().getGoodsType(data.getGoodsKind()));
		((TextView) view.findViewById(R.id.tv_createTime)).setText(data
				.getCreateTime());
		return view;
	}

}
