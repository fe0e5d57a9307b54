/*
 * Each test opens ProListNew through Screen, acts with taps and scrolls that settle the main
 * looper, and then checks the shown rows with titles and the requests sent with urls. urls
 * collects the messages the screen logs under the tag url.
 */
package tsou.lib.activitympro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tsou.lib.activitympro.Screen.find;
import static tsou.lib.activitympro.Screen.footer;
import static tsou.lib.activitympro.Screen.open;
import static tsou.lib.activitympro.Screen.popup;
import static tsou.lib.activitympro.Screen.scrollToEnd;
import static tsou.lib.activitympro.Screen.settle;
import static tsou.lib.activitympro.Screen.tap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tsou.lib.R;
import tsou.lib.bean.ImageListBean;
import tsou.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class ProListNewTest {
	/**
	 * Request prefix expected for channel 101 with pages of 12; the tests add page= and any
	 * lableIds= part to it.
	 */
	static final String PAGE = "http://appserver.example/MobiSoft/Pro_listByLablePage?id=101&size=12&";

	@Test
	public void opensTheChannelsFirstPage() throws Exception {
		ProListNew screen = open("数码", "101");
		assertEquals("数码", ((TextView) screen.findViewById(R.id.text_main_title_news)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.llwait).getVisibility());
		List<String> titles = titles(screen);
		assertEquals(12, titles.size());
		assertEquals(Arrays.asList("华为 Mate 60", "Apple Pencil"), Arrays.asList(titles.get(0), titles.get(11)));
		assertEquals(Arrays.asList(PAGE + "page=1"), urls());
	}

	@Test
	public void emptyChannelHasNoProductsAndNoLabels() throws Exception {
		ProListNew screen = open("空", "102");
		// Two toasts are expected: the no-products one at some point, and the error one last.
		assertTrue(ShadowToast.showedToast("暂无商品"));
		assertEquals("加载内容出现错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(screen).size());
		tap(screen.findViewById(R.id.right_btn));
		// With no labels the filter popup still opens, but its label area holds nothing.
		assertEquals(0, ((ViewGroup) popup().getContentView().findViewById(R.id.fl1)).getChildCount());
	}

	@Test
	public void loadMoreAppendsPagesUntilOneIsEmpty() throws Exception {
		ProListNew screen = open("数码", "101");
		XListView list = screen.findViewById(R.id.listView);
		scrollToEnd(list);
		// Reaching the end loads page 2, which holds the last 3 of the 15 products.
		assertEquals(15, titles(screen).size());
		assertEquals("华为 FreeBuds 5", titles(screen).get(14));

		tap(footer(list));
		// Page 3 comes back empty, so load-more is expected to turn off and hide the footer, and a
		// later scroll sends no request.
		assertEquals(View.GONE, footer(list).getVisibility());
		scrollToEnd(list);
		assertEquals(15, titles(screen).size());
		assertEquals(Arrays.asList(PAGE + "page=1", PAGE + "page=2", PAGE + "page=3"), urls());
	}

	@Test
	public void aFailedPageIsNotSkipped() throws Exception {
		ProListNew screen = open("数码", "101");
		screen.mUrl = "|"; // a request that can't be sent
		XListView list = screen.findViewById(R.id.listView);
		tap(footer(list));
		// After page 1 the counter reads 2, and the failed request must leave it at 2 so that a
		// retry asks for page 2 again.
		assertEquals(2, screen.mPageNum);
	}

	@Test
	public void aLabelListFailingAfterTheFirstPageLeavesLoadMoreOn() throws Exception {
		ProListNew screen = open("数码", "101");
		screen.mChid = "|"; // a label request that can't be sent, and ends after the first page
		screen.new getList().execute();
		settle();
		scrollToEnd(screen.findViewById(R.id.listView));
		// Two logged requests, page 1 and then page 2 after the scroll, show that the failed label
		// list left load-more on.
		assertEquals(2, urls().size());
	}

	@Test
	public void filterKeepsProductsCarryingTheTickedLabelOfEachGroup() throws Exception {
		ProListNew screen = open("数码", "101");
		tap(screen.findViewById(R.id.right_btn));
		View labels = popup().getContentView().findViewById(R.id.fl1);
		assertTrue(popup().isShowing() && find(labels, "品牌") != null && find(labels, "价格") != null);
		ViewGroup lastBrandRow = (ViewGroup) find(labels, "苹果").getParent();
		// Labels sit in rows of three; the brand group's last row is not full, so its unused third
		// cell is expected to be invisible.
		assertEquals(View.INVISIBLE, lastBrandRow.getChildAt(2).getVisibility());

		CheckBox huawei = (CheckBox) find(labels, "华为");
		tap(huawei);
		tap(find(labels, "小米"));
		// Ticking a second label in the same group is expected to untick the first, so each group
		// keeps one label.
		assertFalse(huawei.isChecked());
		tap(find(labels, "千元以下"));
		tap(popup().getContentView().findViewById(R.id.confirm));

		assertFalse(popup().isShowing());
		assertEquals(Arrays.asList("Redmi 13C", "小米手环 8", "小米充电宝"), titles(screen));
		// The second request carries the ticked ids, one from each group joined by a comma, and
		// starts again from page 1.
		assertEquals(PAGE + "lableIds=2,5&page=1", urls().get(1));
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		ProListNew screen = open("数码", "101");
		tap(screen.findViewById(R.id.main_left_img));
		assertTrue(screen.isFinishing());
	}

	static List<String> titles(ProListNew screen) {
		ListAdapter rows = ((XListView) screen.findViewById(R.id.listView)).getAdapter();
		List<String> titles = new ArrayList<String>();
		// The list's adapter is the footer wrapper, whose last item is the footer, so the count
		// stops one short; a null adapter gives an empty list.
		for (int i = 0; rows != null && i < rows.getCount() - 1; i++) {
			titles.add(((ImageListBean) rows.getItem(i)).getTitle());
		}
		return titles;
	}

	static List<String> urls() {
		List<String> urls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
			urls.add(item.msg);
		}
		return urls;
	}
}
