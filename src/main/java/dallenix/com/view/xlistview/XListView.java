/*
 * Header and footer state change only through touch, scroll and the start and stop calls. Pulling
 * down at the top grows the header; releasing it past mRefreshHeight holds it open and calls
 * onRefresh until stopRefresh. Load-more starts from a footer tap or from the list coming to rest
 * on its last row.
 */
package dallenix.com.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import dallenix.com.R;

/**
 * 下拉刷新、加载更多的ListView。
 * The pull-to-refresh header is always row 0 (no height until pulled), so list positions are one
 * more than the adapter's. The load-more footer is added by setPullLoadEnable(true); tapping it,
 * or scrolling to the end, calls onLoadMore until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * 拉动的距离除以它才是头部增加的高度
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	/**
	 * 头部超过这个高度松开就刷新
	 */
	private int mRefreshHeight;
	/**
	 * Also keeps the list from starting another refresh while mPullRefreshing is true.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * -1 means no earlier touch position, so the next move counts as zero distance.
	 */
	private float mLastY = -1;

	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Keeps the footer from being added twice when load-more is switched on again.
	 */
	private boolean mFooterAdded;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// This list registers itself as its own scroll listener; a later setOnScrollListener call
		// replaces it and stops scroll-end loading.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		// Added with no data and not selectable, so it never takes clicks or selection.
		addHeaderView(header, null, false);
		// 60 dp in pixels; for example, at density 2 the threshold is 120 px.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses any pulled header at once when refresh is turned off.
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载更多：第一次打开时加上底部（在setAdapter之前调用）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			// Added only once; older ListView versions need this before setAdapter.
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		// Switching load-more off hides only the hint text; the footer row itself stays in the
		// list.
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so an extra call is harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * A tap on the footer asks again even while loading: callers stop the footer when the reply
	 * or the error comes.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		// The text stays until stopLoadMore puts "查看更多" back.
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, since an upward drag can make the new height negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		if (!mPullRefreshing) {
			// While a refresh runs, the "正在刷新..." hint is kept and not overwritten.
			mHeaderHint.setText(lp.height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen position, so the distance is not affected by the list's own scrolling.
			float deltaY = ev.getRawY() - (mLastY == -1 ? ev.getRawY() : mLastY);
			mLastY = ev.getRawY();
			// 在顶部往下拉时拉出头部
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The drag is damped: a 90 px pull grows the header by 90 / 1.8 = 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				// Keeps the header row in view while it grows.
				setSelection(0);
			}
			break;
		// Up and cancel both land here, as does any other action code.
		default:
			mLastY = -1;
			// Example at density 2: a header pulled to 130 px is past 120, so it snaps to 120 and
			// refreshes; at 100 px it collapses to 0.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				setHeaderHeight(mRefreshHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// The list still scrolls normally after the header handling above.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
