/*
 * Shows a drawable fitted and centred in the view, then lets the user pinch it between 1x and 4x
 * and drag it while zoomed. fitImage sets the matrix and resets scale to 1 whenever a drawable is
 * set or the size changes. The pinch listener and the move handler then compose onto that matrix,
 * and both end in fixTranslation, which keeps a short side centred and a long side free of gaps.
 * canScrollHorizontally reads the mapped image rect, so a parent pager can choose between panning
 * and turning the page.
 */
package dallenix.com.viewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、放大后可以拖动的图片。图片先按比例放进view中，最多放大4倍
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	/**
	 * 相对于放进view时的大小的倍数
	 */
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the product, not the factor: at scale 3.5 a factor of 1.5 gives 5.25,
				// clamped to 4.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				// Ratio of clamped to current scale, so the matrix changes by exactly the allowed
				// amount: 4 / 3.5 ≈ 1.143 in that case.
				float factor = newScale / scale;
				scale = newScale;
				// Scaling about the focus keeps the point between the fingers still.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Zooming out can leave a gap at an edge, so the translation is clamped again.
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 按比例居中放进view
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// The matrix is null only if this runs during super construction, before field
		// initialisers; width 0 means not yet laid out, and onSizeChanged calls this again later.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return;
		}
		scale = 1f;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		// Maps the drawable's bounds through the matrix into view coordinates; a drawable must be
		// set.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * 比view小的方向居中，比view大的方向不留空白
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Example: view 1080 wide, image 800 wide at left 100 gives dx = 140 - 100 = 40.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * 放大后还能往这个方向移动时为true（ExtendedViewPager据此决定是否翻页）
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null) {
			return false;
		}
		RectF rect = getImageRect();
		if (direction < 0) {
			// The one-pixel slack stops float rounding from reporting scroll room at an edge.
			return rect.left < -1;
		}
		return rect.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 双指缩放时不让ViewPager把手势当作翻页拿走
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 继续跟着还在屏幕上的手指
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only while zoomed and not mid-pinch, so the pinch does not also move the image.
			if (scale > 1f && getDrawable() != null && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			// Updated on every move, so a pan after a pinch starts from the finger's current spot.
			last.set(event.getX(), event.getY());
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
