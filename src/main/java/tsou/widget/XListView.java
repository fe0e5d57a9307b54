/*
 * Load requests come from two places, a click on the footer and onScroll, and both go through
 * startLoadMore. Its mPullLoading flag lets only one request run until the listener calls
 * stopLoadMore. The footer is hidden and loading is off until setPullLoadEnable(true) is called.
 */
package tsou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a load-more footer. With load-more on, reaching the last row or a tap on the
 * footer asks the listener for more once, until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private final TextView mFooter;
	private IXListViewListener mListener;
	/**
	 * onScroll fires many times while the end is in view, so without mPullLoading each of those
	 * calls would send another request.
	 */
	private boolean mEnablePullLoad, mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 30, 0, 30);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Adding a footer makes getAdapter return a HeaderViewListAdapter that wraps the adapter
		// that was set, which is why stopLoadMore unwraps it.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning it off also hides the footer, and startLoadMore then ignores both scrolls and
		// clicks.
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Ends the footer's loading state and shows the rows appended to the adapter's data. */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setText("查看更多");
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooter.setText("加载中…");
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount includes the footer, so a list with no data rows never loads. For
		// example, 12 rows plus the footer give 13, and first row 5 with 8 rows visible reaches 13
		// and loads.
		if (totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
