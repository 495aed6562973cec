/*
 * Loads images into views: SmartImageView gets a URL with placeholder drawables picked by a type
 * code or by the view's aspect ratio, ImageView goes through the shared ImageLoader with memory
 * caching, and GifView gets raw bytes fetched on the application's Volley queue. setBigImage
 * downsamples a fixed local file to the window size; setScaleImage downsamples a drawable
 * resource.
 */
package dallenix.com.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ByteRequest;
import com.ant.liao.GifView;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dallenix.com.R;
import dallenix.com.LocationApplication;

/**
 * Image loading for SmartImageView, ImageView and GifView; the context is used for reading the
 * window size.
 */
public class ImageHelper {

	public ImageHelper(Context context)
	{
		this.context = context;
	}

	private Context context;

	public void setImage(final SmartImageView imageView, final String url,
			int type)
	{
		Integer res = R.drawable.default_image;
		ViewTreeObserver vto = null;
		switch (type)
		{
			// Type 0 needs the view's real size, known only after layout; the listener removes
			// itself so it runs once. E.g. 300x150 gives a ratio of 2.0 and default_image, while
			// 200x200 or a zero height gives default_image_1.
			case 0:
				vto = imageView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout()
					{
						imageView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						// 宽高比大于1.5时使用宽图默认图
						if (imageView.getHeight() != 0
								&& (double) imageView.getWidth()
										/ imageView.getHeight() > 1.5)
						{
							imageView.setImageUrl(url,
									R.drawable.nocontent,
									R.drawable.default_image);

						} else
						{
							imageView.setImageUrl(url,
									R.drawable.nocontent,
									R.drawable.default_image_1);
						}
					}
				});
				break;
			case 1:
				res = R.drawable.default_image_2;
				break;
			case 2:
				res = R.drawable.default_image_3;
				break;
		}
		// Any non-negative type loads at once, types other than 1 and 2 with default_image; for
		// type 0 the load repeats after layout with the ratio-based drawable. Negative types load
		// nothing.
		if (type >= 0)
			imageView.setImageUrl(url, R.drawable.nocontent, res);
	}

	public void setImage(final SmartImageView imageView, final String url)
	{
		setImage(imageView, url, 0);
	}

	public void setImage(final ImageView imageView, final String url)
	{
		// Skips empty URLs and the literal text "null".
		if (url == null || url.length() == 0 || "null".equals(url))
			return;
		ImageLoader imageLoader = ImageLoader.getInstance();
		try
		{
			// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT lets the loader
			// shrink large images by an integer factor while decoding.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.nocontent) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.nocontent)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.nocontent) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.considerExifParams(true)
					// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
					.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
					.build();

			// ImageLoader must be initialised first; exceptions here are logged, not rethrown.
			imageLoader.displayImage(url, imageView, options);
		} catch (Exception e)
		{
			L.e("设置图片错误：" + e.getMessage());
		}
	}

	// 加载gif图
	public void setGifImage(final GifView gifView, final String url)
	{
		if (url == null || url.length() == 0)
			return;
		// Download errors leave the view as it was.
		RequestQueue mQueue = LocationApplication.requestQueue;
		// The whole GIF is held in memory as one byte array before it reaches the view.
		ByteRequest request = new ByteRequest(url,
				new Response.Listener<byte[]>() {

					@Override
					public void onResponse(byte[] response)
					{
						gifView.setGifImage(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error)
					{

					}
				});
		mQueue.add(request);
	}

	public void setBigImage(ImageView imageView)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the decoder only fills outWidth and outHeight.
		BitmapFactory.decodeFile("/sdcard/a.jpg", opts);// 此时返回的bitmap为null
		/**
		 * 计算缩放比
		 */
		int imageHeight = opts.outHeight;
		int imageWidth = opts.outWidth;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int windowHeight = wm.getDefaultDisplay().getHeight();
		int windowWidth = wm.getDefaultDisplay().getWidth();
		// Integer division, so an image smaller than the screen gives 0. The larger ratio (either,
		// when they are equal) is used only when the other one is at least 1, so scale stays 1 in
		// that case. E.g. an image of 4000x3000 on a 1000x1000 screen gives 4 and 3, so scale is 4.
		int scaleX = imageWidth / windowWidth;
		int scaleY = imageHeight / windowHeight;
		int scale = 1;
		// 取最大的
		if (scaleX >= scaleY && scaleY >= 1)
		{
			scale = scaleX;
		}
		if (scaleX < scaleY && scaleX >= 1)
		{
			scale = scaleY;
		}
		opts.inJustDecodeBounds = false;
		// The decoder rounds inSampleSize down to a power of two, so a scale of 3 decodes at half
		// size.
		opts.inSampleSize = scale;
		// decodeFile returns null when the file cannot be read, which clears the view.
		Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/a.jpg", opts);
		imageView.setImageBitmap(bitmap);
	}

	public static void setScaleImage(Resources res, ImageView imageView, int id)
	{
		// Static, so no instance context is needed; the requested size is 640 by 400.
		imageView.setImageBitmap(BitUtils.decodeSampledBitmapFromResource(res,
				id, 640, 400));
	}
}
