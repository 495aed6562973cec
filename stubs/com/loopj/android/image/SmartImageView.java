// Stand-in for the android-smart-image-view library's SmartImageView: an ImageView whose
// setImageUrl hands the download to Universal Image Loader, showing the loading image meanwhile
// and the fallback image when the url is empty or fails.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context)
	{
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource)
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true);
		if (loadingResource != null)
			builder.showImageOnLoading(loadingResource);
		if (fallbackResource != null)
			builder.showImageForEmptyUri(fallbackResource).showImageOnFail(fallbackResource);
		// Needs ImageLoader.getInstance().init first; unlike the library's own view, this throws
		// otherwise.
		ImageLoader.getInstance().displayImage(url, this, builder.build());
	}
}
