/*
 * Turns a list of products into rows that show the title and the price with a yuan sign in front.
 * It keeps the caller's list itself, not a copy, so products added to it show up after
 * notifyDataSetChanged, which XListView.stopLoadMore calls.
 */
package tsou.lib.activitympro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tsou.lib.R;
import tsou.lib.bean.ImageListBean;

/** The product rows, over the list it is given. */
public class MyProductAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImageListBean> beans;

	public MyProductAdapter(Context context, List<ImageListBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a view passed in is refilled rather than inflated, and every field
		// must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pro_item, parent, false);
		}
		ImageListBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.price)).setText("¥" + bean.getPrice());
		return convertView;
	}
}
