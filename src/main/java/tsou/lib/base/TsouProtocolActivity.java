/*
 * Base activity that stores the screen width in StaticConstant and puts a title header above each
 * screen's layout. onCreate must run before setContentView, because it builds the header that
 * setContentView places, together with the inflated layout, in one vertical LinearLayout.
 */
package tsou.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.config.StaticConstant;

/** The base of the app's screens: a shared header bar above each screen's own layout. */
public class TsouProtocolActivity extends Activity {
	protected static final int GONE = View.GONE;

	protected Context mContext;
	protected View mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		StaticConstant.sWidth = getResources().getDisplayMetrics().widthPixels;
		TextView header = new TextView(this);
		header.setText(getTitle());
		mHeaderView = header;
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A view can have only one parent, so a second setContentView call on the same activity
		// throws here.
		root.addView(mHeaderView);
		getLayoutInflater().inflate(layoutResID, root);
		super.setContentView(root);
	}
}
