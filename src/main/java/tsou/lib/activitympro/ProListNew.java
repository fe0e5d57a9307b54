/*
 * Shows a paged product list for one channel, with a popup of label filters that narrows it.
 * onCreate starts two background tasks: getResult fetches pages of 12 products into proBeans, and
 * getList fetches the label groups and builds rows of checkboxes inside the popup. Confirming the
 * popup rewrites mUrl with the chosen label ids, resets mPageNum and sets isNewQuery, so the next
 * getResult replaces the list instead of appending to it. Both tasks set the shared isLoading
 * flag, and the list's load-more callback checks it before starting another page fetch.
 */
package tsou.lib.activitympro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.ImageListBean;
import tsou.lib.config.StaticConstant;
import tsou.widget.XListView;

/**
 * Activity that also acts as the click listener for every label checkbox, so onClick must tell the
 * back button apart from checkboxes by id.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ProListNew extends TsouProtocolActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// Label groups from getList; each group's index is also its index in listMain.
	LableClassify apiResult;
	RelativeLayout dropdown_top;
	LinearLayout ll_wait, fl1;
	// Number of the next page to request; it advances only after a reply leaves proBeans
	// non-empty.
	int mPageNum = 1;
	String mTitle = "", mChid = "";
	// Relative request path ending in "page=", so the page number is appended directly.
	String mUrl = "";
	TextView right_btn;
	XListView listView;

	// The list handed to the adapter; it is replaced by a fresh list on a new query or an empty
	// reply.
	List<ImageListBean> proBeans;
	boolean isLoading = false, isNewQuery = true;
	// One checkbox list per label group, in the same order as apiResult's groups; onClick and
	// confirm both index it by TagClass.group.
	List<List<CheckBox>> listMain = new ArrayList<List<CheckBox>>();
	long brand = 0, origin = 0, price = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_product_list);

		mHeaderView.setVisibility(View.GONE);
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mChid = intent.getStringExtra("chid");
		mUrl = "Pro_listByLablePage?id=" + mChid + "&size=12&page=";

		((TextView) findViewById(R.id.text_main_title_news)).setText(mTitle);
		right_btn = (TextView) findViewById(R.id.right_btn);
		findViewById(R.id.main_left_img).setOnClickListener(this);
		dropdown_top = (RelativeLayout) findViewById(R.id.dropdown_top);
		ll_wait = (LinearLayout) findViewById(R.id.llwait);
		proBeans = new ArrayList<ImageListBean>();

		apiResult = new LableClassify();
		// Starting the task before listView is assigned is fine, because onPostExecute runs on the
		// UI thread only after onCreate returns.
		new getResult().execute();

		listView = (XListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// Skips load-more while either task is running, so the same page is not fetched
				// twice.
				if (!isLoading) {
					new getResult().execute();
				}
			}
		});

		addFilter();
		new getList().execute();
	}

	// Blocking GET meant for background threads. A 200 reply returns the body decoded as UTF-8;
	// any other status posts a toast to the UI thread and returns "", which callers treat as an
	// empty reply. Network exceptions propagate to the caller.
	public String httpRequest(String requestURL) throws Exception {
		StringBuffer buffer = new StringBuffer();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(requestURL);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() == 200) {
			buffer.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return buffer.toString();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_left_img) {
			finish();
		} else {
			// Any other click comes from a label checkbox, whose tag was set in getList. The
			// clicked box has already toggled itself, so unchecking every other box in its group
			// makes each group single-choice, and clicking the checked box again clears that
			// group.
			getList.TagClass clickedtag = (getList.TagClass) v.getTag();
			for (int i = 0; i < listMain.get(clickedtag.group).size(); i++) {
				if (i != clickedtag.count)
					listMain.get(clickedtag.group).get(i).setChecked(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		apiResult = null;
	}

	@SuppressLint("InflateParams")
	private void addFilter() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// fl1 in this layout is left empty here and filled with label rows by getList once the
		// labels arrive.
		View layout = inflater.inflate(R.layout.popup_type, null);
		// 定义popbutwindow
		final PopupWindow pwMyPopWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// Without a background drawable an older PopupWindow does not dismiss on outside touch or
		// back.
		pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());
		pwMyPopWindow.setAnimationStyle(R.style.AnimBottom);
		pwMyPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		RelativeLayout out = (RelativeLayout) layout.findViewById(R.id.out);
		fl1 = (LinearLayout) layout.findViewById(R.id.fl1);

		layout.findViewById(R.id.off).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pwMyPopWindow.dismiss();
					}
				});

		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwMyPopWindow.dismiss();
			}
		});

		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwMyPopWindow.showAsDropDown(dropdown_top);
			}
		});

		pwMyPopWindow.setOutsideTouchable(true);
		TextView confirm = (TextView) layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String output = "";
				// Takes only the first checked box of each group (the break ends that group) and
				// joins the label ids with commas. For example, id 5 checked in group 0 and id 9
				// in group 1 give "5,9". With nothing checked, output stays "" and lableIds is
				// sent empty.
				for (List<CheckBox> listCheckBoxs : listMain) {
					for (CheckBox checkBox : listCheckBoxs) {
						if (checkBox.isChecked()) {
							if(output=="")
							{
								output = ((getList.TagClass) checkBox.getTag())
										.child.getId()
										+ "";
								break;
							}
							else
							{
								output = output
										+ ","
										+ ((getList.TagClass) checkBox.getTag())
										.child.getId();
								break;
							}
						}
					}
				}

				mUrl = "Pro_listByLablePage?id="+mChid+"&size=12&lableIds="
						+ output + "&page=";
				ll_wait.setVisibility(View.VISIBLE);
				// A new filter restarts from page 1. Setting isNewQuery makes the next result replace
				// the list and attach a fresh adapter instead of appending.
				mPageNum = 1;
				isNewQuery = true;
				new getResult().execute();
				pwMyPopWindow.dismiss();
			}
		});
	}

	// Scales a length from a 640-pixel-wide design to the screen width, using integer division:
	// with sWidth 1080, 100 becomes 108000/640 = 168.
	private int lengthConvert(int length) {
		return StaticConstant.sWidth * length / 640;
	}

	private void setParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only values above 1 are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2), 0 and 1 pass
		// through unchanged.
		params.width = (width > 1) ? lengthConvert(width) : width;
		params.height = (height > 1) ? lengthConvert(height) : height;
		view.setLayoutParams(params);
	}

	// Varargs form of setParams that applies one width and height to each given view.
	private void setParams(int width, int height, View... view) {
		for (View v : view) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = (width > 1) ? lengthConvert(width) : width;
			params.height = (height > 1) ? lengthConvert(height) : height;
			v.setLayoutParams(params);
		}
	}

	// Edits the margins in place on the view's existing params; the cast requires the parent to be
	// a LinearLayout. The RelativeLayout and FrameLayout versions below have the same requirement
	// for their own parent type.
	private void setLLMargins(View view, int top, int bottom, int left,
			int right) {
		((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
		((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
		((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	private void setRLMargins(View view, int top, int bottom, int left,
			int right) {
		((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
		((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
		((RelativeLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	private void setFLMargins(View view, int top, int bottom, int left,
			int right) {
		((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
		((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
		((FrameLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	// Takes top, bottom, left, right, and reorders them into View.setPadding's left, top, right,
	// bottom order.
	private void setPadding(View view, int top, int bottom, int left, int right) {
		view.setPadding(lengthConvert(left), lengthConvert(top),
				lengthConvert(right), lengthConvert(bottom));
	}

	// -------------------------- inner class start
	// ------------------------------
	public class getResult extends AsyncTask<Void, Void, Void> {
		// The page read in the background. onPostExecute adds it to proBeans on the UI thread.
		List<ImageListBean> page = new ArrayList<ImageListBean>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			isLoading = true;
			try {
				// For example, chid "7" on page 2 requests
				// ".../Pro_listByLablePage?id=7&size=12&page=2".
				String url = "http://appserver.example/MobiSoft/" + mUrl + mPageNum;
				Log.d("url", url);
				String APIString = httpRequest(url);
				if (APIString != null && !APIString.equals("")
						&& !APIString.equals("[]")) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<ImageListBean>>() {
					}.getType();
					// While isNewQuery is set, the first page replaces the old results. After that,
					// pages are appended to the list the adapter already holds, in onPostExecute.
					if (isNewQuery) {
						proBeans = new ArrayList<ImageListBean>();
					}
					page.addAll(gson.fromJson(APIString, listType));
				} else {
					// An empty reply or "[]" leaves proBeans empty, so onPostExecute turns
					// load-more off.
					proBeans = new ArrayList<ImageListBean>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request counts as an empty reply.
				proBeans = new ArrayList<ImageListBean>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Runs on the UI thread, so proBeans is changed here and not in doInBackground.
				proBeans.addAll(page);
				if (isNewQuery) {
					isNewQuery = false;
					// A new query gets a fresh adapter over the new proBeans, so the filter
					// replaces the shown rows rather than appending to them.
					listView.setAdapter(new MyProductAdapter(mContext, proBeans));
					ll_wait.setVisibility(GONE);
					if (proBeans.size() == 0)
						Toast.makeText(mContext, "暂无商品", Toast.LENGTH_SHORT).show();
				}
				listView.refreshDrawableState();
				listView.stopLoadMore();
				// An empty list ends paging; otherwise the counter moves on to the next page for
				// the next load-more.
				if (proBeans.size() == 0) {
					listView.setPullLoadEnable(false);
				} else {
					++mPageNum;
					listView.setPullLoadEnable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "加载内容出现错误", Toast.LENGTH_SHORT).show();
				ll_wait.setVisibility(GONE);
				listView.stopLoadMore();
			}
			isLoading = false;
		}
	}

	public class getList extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			isLoading = true;
			try {
				// Fetches every label group of this channel; an empty reply or an exception
				// returns false, and onPostExecute then only shows an error toast.
				String url = "http://appserver.example/MobiSoft/dataLable_getAllLableClassifyList?chid="+mChid;
				String APIString = httpRequest(url);

				if (APIString == null || APIString.equals("")
						|| APIString.equals("[]")) {
					apiResult = new LableClassify();
					return false;
				} else {
					Gson gson = new Gson();
					apiResult = gson.fromJson(APIString, LableClassify.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 循环加载分类，添加每个分类下面的list
				for (int k = 0; k < apiResult.getData().size(); k++) {
					try {
						// 添加分类label
						View title = View.inflate(mContext, R.layout.rd_title,
								null);
						TextView rd_title = (TextView) title
								.findViewById(R.id.title);
						rd_title.setText(apiResult.getData().get(k).getText());
						fl1.addView(title);

						// 获取每类下面的lable总数以及行数
						int rowCount = 0, labelCount = 0;
						try {
							labelCount = apiResult.getData().get(k).getChildren()
									.size();
							// Ceiling of labelCount / 3, one row per three labels: 7 labels give
							// 7/3 = 2 plus 1 for the remainder, so 3 rows. If getChildren fails,
							// labelCount stays 0 and no rows are built.
							rowCount = labelCount / 3 + ((labelCount % 3 > 0) ? 1 : 0);
						} catch (Exception e1) {
						}

						// 添加子lable
						List<CheckBox> list = new ArrayList<CheckBox>();
						for (int i = 0; i < rowCount; i++) {
							View rd_view = View.inflate(mContext,
									R.layout.rd_btn, null);
							CheckBox cb1 = (CheckBox) rd_view
									.findViewById(R.id.rd1);
							CheckBox cb2 = (CheckBox) rd_view
									.findViewById(R.id.rd2);
							CheckBox cb3 = (CheckBox) rd_view
									.findViewById(R.id.rd3);
							// Past the last child, get throws IndexOutOfBoundsException and the
							// box is hidden as INVISIBLE, which keeps its space so the columns
							// still line up. A hidden box is never added to list.
							try {
								Child childtemp = apiResult.getData().get(k)
										.getChildren().get(i * 3);
								cb1.setText(childtemp.getText());

								TagClass t1 = new TagClass();
								t1.group = k;
								// count is the child's index within the group; since boxes are
								// added in order, it also equals the box's position in list, which
								// onClick relies on.
								t1.count = i * 3;
								t1.child = childtemp;
								cb1.setTag(t1);
								cb1.setOnClickListener(ProListNew.this);
								list.add(cb1);
							} catch (Exception e) {
								e.printStackTrace();
								cb1.setVisibility(View.INVISIBLE);
							}

							try {
								Child childtemp = apiResult.getData().get(k)
										.getChildren().get(i * 3 + 1);
								cb2.setText(childtemp.getText());
								
								TagClass t1 = new TagClass();
								t1.group = k;
								t1.count = i * 3+1;
								t1.child = childtemp;
								cb2.setTag(t1);

								cb2.setOnClickListener(ProListNew.this);
								list.add(cb2);
							} catch (Exception e) {
								e.printStackTrace();
								cb2.setVisibility(View.INVISIBLE);
							}

							try {
								Child childtemp = apiResult.getData().get(k)
										.getChildren().get(i * 3 + 2);
								cb3.setText(childtemp.getText());

								TagClass t1 = new TagClass();
								t1.group = k;
								t1.count = i * 3+2;
								t1.child = childtemp;
								cb3.setTag(t1);

								cb3.setOnClickListener(ProListNew.this);
								list.add(cb3);
							} catch (Exception e) {
								e.printStackTrace();
								cb3.setVisibility(View.INVISIBLE);
							}

							fl1.addView(rd_view);
							// Passes MATCH_PARENT and WRAP_CONTENT, which setParams leaves
							// unscaled. The row must already be added to fl1 so that it has layout
							// params.
							setParams(rd_view, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						// Added even when the group has no rows, so listMain indexes stay aligned
						// with the group indexes.
						listMain.add(list);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "加载内容出现错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(mContext, "加载内容出现错误", Toast.LENGTH_SHORT).show();
			}
			isLoading = false;
		}

		/**
		 * Tag carried by each label checkbox: group is the index into apiResult's data and
		 * listMain, count is the index within that group, and child supplies the id used in
		 * lableIds.
		 */
		class TagClass
		{
			int group = 0, count = 0;
			Child child;
		}
	}
}
