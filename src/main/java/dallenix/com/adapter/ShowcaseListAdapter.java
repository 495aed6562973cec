/*
 * Renders showcase entries beneath the AdAdapter ad row with item_showcase. Each row shows the
 * thumbnail, product intro, bracketed type, spec, amount, price, user type and creation time.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.Showcase;

public class ShowcaseListAdapter extends AdAdapter<Showcase> {

	public ShowcaseListAdapter(Context context, ListDataAnalysis<Showcase> analysis) {
		super(context, analysis);
	}

	@Override
	protected View getCustomView(Showcase data, View convertView) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_showcase,
				null);
		// Here tv_Brand shows the product intro and tv_Type shows the spec behind a 规格 (spec)
		// label. Amount and price follow 数量 and 价格 labels, so a price of 12 shows as 价格：12.
		imageHelper.setImage((ImageView) view.findViewById(R.id.ivHeadImage),
				data.getThumbnail());
		((TextView) view.findViewById(R.id.tv_Brand)).setText(data
				.getProductIntro());
		((TextView) view.findViewById(R.id.tv_msgType)).setText("【"
				+ data.getType() + "】");
		((TextView) view.findViewById(R.id.tv_Type)).setText("规格："
				+ data.getSpec());
		((TextView) view.findViewById(R.id.tv_Count)).setText("数量："
				+ data.getAmount());
		((TextView) view.findViewById(R.id.tv_Price)).setText("价格："
				+ data.getPrice());
		((TextView) view.findViewById(R.id.tv_type)).setText(data.getUsrType());
		((TextView) view.findViewById(R.id.tv_createTime)).setText(data
				.getCreateTime());
		return view;
	}

}
