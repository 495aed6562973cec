/*
 * A TextView that always draws its text underlined in the R.color.top colour, so it looks like a
 * link.
 */
package dallenix.com.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import dallenix.com.R;

/**
 * 显示成链接的文字：下划线，主题色
 */
public class TextURLView extends TextView {

	public TextURLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The underline flag is added with OR, so the paint flags already set stay on.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setTextColor(getResources().getColor(R.color.top));
	}
}
