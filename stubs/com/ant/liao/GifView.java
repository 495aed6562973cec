// Stand-in for the GifView library's GifView: decodes the GIF bytes with BitmapFactory and shows
// the first frame (no animation), scaled to fill the view (COVER).
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class GifView extends View {

	public enum GifImageType {
		/** 只显示第一帧 */
		COVER
	}

	private Bitmap frame;
	private int showWidth = -1;
	private int showHeight = -1;
	private final Rect dst = new Rect();

	public GifView(Context context)
	{
		super(context);
	}

	/** 显示的宽高（像素） */
	public void setShowDimension(int width, int height)
	{
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	/** 只有 COVER 一种：第一帧铺满显示 */
	public void setGifImageType(GifImageType type)
	{
	}

	/** 解码并显示第一帧 */
	public void setGifImage(byte[] gif)
	{
		// Only the first frame is decoded through BitmapFactory, so the GIF never animates, unlike
		// the library's GifView, which plays the GIF's frames.
		frame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (showWidth < 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec),
				resolveSize(showHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (frame == null)
			return;
		// COVER：等比放大到铺满，居中裁掉多出的部分
		float scale = Math.max((float) getWidth() / frame.getWidth(),
				(float) getHeight() / frame.getHeight());
		int w = Math.round(frame.getWidth() * scale);
		int h = Math.round(frame.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		dst.set(left, top, left + w, top + h);
		canvas.drawBitmap(frame, null, dst, null);
	}
}
