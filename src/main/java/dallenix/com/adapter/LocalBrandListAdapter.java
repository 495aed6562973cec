/*
 * Renders LocalBrand entries below the ad row that AdAdapter supplies. It fills the
 * item_localbrand layout with the thumbnail, brand, type, product, spec and creation time.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.LocalBrand;

public class LocalBrandListAdapter extends AdAdapter<LocalBrand> {

	public LocalBrandListAdapter(Context context, ListDataAnalysis<LocalBrand> analysis) {
		super(context, analysis);
	}

	@Override
	protected View getCustomView(LocalBrand data, View convertView) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_localbrand,
				null);
		// The type is wrapped in 【】, so type A displays as 【A】. tv_Type shows the brand behind a
		// 品牌 (brand) label, tv_Count shows the product behind 主营产品, tv_Price shows the spec behind
		// 规格, and tv_gtype shows the product again without a label.
		imageHelper.setImage((ImageView) view.findViewById(R.id.ivHeadImage),
				data.getThumbnail());
		((TextView) view.findViewById(R.id.tv_Brand)).setText(data.getBrand());
		((TextView) view.findViewById(R.id.tv_msgType)).setText("【"
				+ data.getType() + "】");
		((TextView) view.findViewById(R.id.tv_Type)).setText("品牌："
				+ data.getBrand());
		((TextView) view.findViewById(R.id.tv_Count)).setText("主营产品："
				+ data.getProduct());
		((TextView) view.findViewById(R.id.tv_Price)).setText("规格："
				+ data.getProductSpec());
		((TextView) view.findViewById(R.id.tv_createTime)).setText(data
				.getCreateTime());
		((TextView) view.findViewById(R.id.tv_gtype)).setText(data
				.getProduct());
		return view;
	}

}
