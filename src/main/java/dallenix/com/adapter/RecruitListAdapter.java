/*
 * Renders job postings beneath the AdAdapter ad row with item_recruit, showing the title, company
 * and address, wage and creation time.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.frame.ListDataAnalysis;
import dallenix.com.model.Recruit;

public class RecruitListAdapter extends AdAdapter<Recruit> {

	public RecruitListAdapter(Context context, ListDataAnalysis<Recruit> analysis) {
		super(context, analysis);
	}

	@Override
	protected View getCustomView(Recruit data, View convertView) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recruit,
				null);
		// The rl_list layout carries the posting id as its tag. Company and address are joined
		// with a dash, so company X at address Y displays as "X - Y".
		RelativeLayout rlayout = (RelativeLayout) view.findViewById(R.id.rl_list);
		rlayout.setTag(data.getId());
		((TextView) view.findViewById(R.id.tv_title)).setText(data.getTitle());
		((TextView) view.findViewById(R.id.tv_address)).setText(data
				.getCompanyName()
				+ " - "
				+ data.getAddress());
		((TextView) view.findViewById(R.id.tv_jiage)).setText(data.getWage());
		((TextView) view.findViewById(R.id.tv_createTime)).setText(data
				.getCreateTime());
		return view;
	}

}
