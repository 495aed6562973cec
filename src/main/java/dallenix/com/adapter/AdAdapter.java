/*
 * Backs lists whose first row is an ad carousel and whose other rows come from a ListDataAnalysis.
 * Position 0 maps to the ad list, and each later position p maps to getLists() index p - 1, so
 * subclasses only build the view for one data item in getCustomView. getCount takes the row total
 * from analysis.getDataSize(), and a null analysis gives an empty list. setAnalysis only replaces
 * the field and does not notify observers itself.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.common.Helper;
import dallenix.com.common.ImageHelper;
import dallenix.com.frame.AD;
import dallenix.com.frame.FragmentCompanyView;
import dallenix.com.frame.ListDataAnalysis;

public abstract class AdAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ImageHelper imageHelper;

	protected ListDataAnalysis<T> analysis;

	public AdAdapter(Context context, ListDataAnalysis<T> analysis) {
		this.context = context;
		imageHelper = new ImageHelper(context);
		this.analysis = analysis;
	}

	public void setAnalysis(ListDataAnalysis<T> analysis) {
		this.analysis = analysis;
	}

	@Override
	public int getCount() {
		return analysis == null ? 0 : analysis.getDataSize();
	}

	@Override
	public Object getItem(int position) {
		// With analysis set, position 1 returns getLists().get(0). A null analysis yields the
		// boxed Integer 0 instead of null.
		return analysis == null ? 0 : (position == 0 ? analysis.getAds()
				: analysis.getLists().get(position - 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no analysis, the given convertView is returned unchanged, and it may be null.
		return analysis != null ? (position == 0 ? getAdView(convertView)
				: getCustomView(analysis.getLists().get(position - 1),
						convertView)) : convertView;
	}

	private View getAdView(View convertView) {
		// A fresh ad layout is inflated on each call, so its ViewFlipper ends up holding exactly
		// ads.size() images and none are left over from an earlier call.
		View view = LayoutInflater.from(context).inflate(R.layout.item_ad, null);

		ArrayList<AD> ads = analysis.getAds();
		for (int i = 0; i < ads.size(); i++) {
			// Final so the click listener below keeps this AD's target id. Tapping the image opens
			// FragmentCompanyView with that id as a string.
			final AD ad = ads.get(i);
			SmartImageView image = new SmartImageView(context, null,
					R.style.ad_image);
			imageHelper.setImage(image, ad.getImageUrl(), 1);
			ViewFlipper viewFlipper = (ViewFlipper) view
					.findViewById(R.id.vf_ad);
			viewFlipper.addView(image);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Helper.startContentActivity(context, FragmentCompanyView.class,
							String.valueOf(ad.getTargetId()));
				}
			});
		}

		return view;
	}

	protected abstract View getCustomView(T data, View convertView);
}
