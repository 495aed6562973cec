/*
 * A ScrollView that reports each scroll change to a single optional listener, passing itself
 * together with the new and old positions.
 */
package dallenix.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动的位置告诉监听者的ScrollView
 */
public class ScrollBottomScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		void onScrollChanged(ScrollBottomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The ScrollView's own handling runs before the listener hears of the change.
		super.onScrollChanged(x, y, oldx, oldy);
		// No listener set means the change is only handled by the ScrollView itself.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
