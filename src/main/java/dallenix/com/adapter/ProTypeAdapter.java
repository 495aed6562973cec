package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.common.Helper;
import dallenix.com.common.ImageHelper;
import dallenix.com.frame.FragmentProType;
import dallenix.com.model.Type;

/**
 * Shows a category list in which top-level categories and child categories use different row
 * layouts. A Type counts as top level when its parent id equals Helper.TopTypeString. Children
 * show their icon only when they are VIP; otherwise the icon area collapses and leaves a short
 * text row. Every row gets the fragment's listener and has the type's info id as its tag.
 */
public class ProTypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private FragmentProType fragmentProType;
	private ImageHelper imageHelper;
	private ArrayList<Type> list;
	/**
	 * Holds only the item from the most recent getView call, and each call overwrites it.
	 */
	private Type type;
	private Context context;

	public ProTypeAdapter(FragmentProType fragmentProType, Context context,
			ArrayList<Type> list) {
		this.mInflater = LayoutInflater.from(context);
		this.fragmentProType = fragmentProType;
		this.imageHelper = new ImageHelper(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		type = list.get(position);
		View view;
		if (type.getParid().equals(Helper.TopTypeString)) {
			view = mInflater.inflate(
					R.layout.include_list_pro_type_item_line, null);
			SmartImageView icon = (SmartImageView) view
					.findViewById(R.id.typeicon);
			TextView name = (TextView) view.findViewById(R.id.typename);
			TextView BrowseNumber = (TextView) view.findViewById(R.id.count);
			// The icon container is given the factor 0.2 through Helper.setHeight.
			Helper.setHeight(view.findViewById(R.id.typeicon_layout), 0.2);
			name.setText(type.getTypename());
			BrowseNumber.setText(type.getBrowseNumber());
			imageHelper.setImage(icon, type.getTypeiconurl());
			icon.setVisibility(View.VISIBLE);
			view.setOnClickListener(fragmentProType.listener);
			view.setTag(type.getInfoId());
		} else {
			view = mInflater.inflate(
					R.layout.include_list_pro_type_item, null);
			SmartImageView icon = (SmartImageView) view
					.findViewById(R.id.typeicon);
			TextView name = (TextView) view.findViewById(R.id.typename);
			LinearLayout typeicon_layout = (LinearLayout) view
					.findViewById(R.id.typeicon_layout);
			LinearLayout typeicon_layout_par = (LinearLayout) view
					.findViewById(R.id.typeicon_layout_par);
			name.setText(type.getTypename());
			if (type.getIsVip()) {
				imageHelper.setImage(icon, type.getTypeiconurl());
				icon.setVisibility(View.VISIBLE);
			} else {
				// Non-VIP children drop the icon. The outer container is fixed at 120 pixels, the
				// icon layout is GONE so it takes no space, and the name is set to 14 sp.
				ViewGroup.LayoutParams lp = typeicon_layout_par
						.getLayoutParams();
				lp.height = 120;
				typeicon_layout_par.setLayoutParams(lp);
				typeicon_layout.setVisibility(View.GONE);
				name.setTextSize(14);
			}
			view.setOnClickListener(fragmentProType.listener);
			view.setTag(type.getInfoId());
		}

		return view;
	}
}
