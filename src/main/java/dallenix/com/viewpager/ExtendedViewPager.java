/*
 * Lets a pager of TouchImageView pages pan a zoomed image before turning the page, by asking that
 * image whether it can still scroll against the drag.
 */
package dallenix.com.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片预览的ViewPager：放大的图片还能左右移动时，先移动图片再翻页
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// A rightward drag (positive dx) reveals the image's left side, which is direction -1,
			// hence the negated delta.
			return ((TouchImageView) v).canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
