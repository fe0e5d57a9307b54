/*
 * Opens ProListNew through Robolectric, then replays a space-separated list of taps read from
 * system properties. After opening and after each step it prints the header texts, every list row,
 * the label rows of any showing popup, and any new toast.
 */
package tsou.lib.activitympro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tsou.lib.R;
import tsou.widget.XListView;

/**
 * Starts ProListNew under Robolectric, which plays Android here, with the stand-in server up, and
 * prints what it shows. -Dtitle= -Dchid= open it; -Dtap="筛选 小米 确定" taps the views showing those
 * words in turn, and "end" scrolls the list to its last row.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Count of toasts already printed, so print reports only toasts shown since then, and of
	 * several new ones only the latest.
	 */
	int toasts;

	@Test
	public void start() throws Exception {
		ProListNew screen = Screen.open(System.getProperty("title"), System.getProperty("chid"));
		print(screen);
		// With no tap property, the split gives one empty word, which is skipped.
		for (String tap : System.getProperty("tap", "").split(" ")) {
			if (tap.isEmpty()) {
				continue;
			}
			System.out.println("> " + tap);
			PopupWindow popup = Screen.popup();
			if (tap.equals("end")) {
				Screen.scrollToEnd(screen.findViewById(R.id.listView));
			} else {
				// While a popup is showing, only the popup is searched, so a label there is found
				// instead of a screen view with the same words.
				Screen.tap(Screen.find(popup != null && popup.isShowing() ? popup.getContentView()
						: screen.getWindow().getDecorView(), tap));
			}
			print(screen);
		}
	}

	void print(ProListNew screen) {
		if (screen.isFinishing()) {
			System.out.println("the screen is closed");
			return;
		}
		System.out.println(texts(screen.findViewById(R.id.dropdown_top)));
		XListView list = screen.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			String row = texts(adapter.getView(i, null, list));
			// Invisible rows, such as a hidden footer, come back empty and print nothing.
			System.out.print(row.isEmpty() ? "" : "  " + row + "\n");
		}
		PopupWindow popup = Screen.popup();
		if (popup != null && popup.isShowing()) {
			ViewGroup labels = popup.getContentView().findViewById(R.id.fl1);
			for (int i = 0; i < labels.getChildCount(); i++) {
				System.out.println("  | " + texts(labels.getChildAt(i)));
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The words a view shows, ticked boxes marked. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A CheckBox is also a TextView, so this check must come first for ticks to be marked.
		if (view instanceof CompoundButton) {
			return (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") + ((TextView) view).getText() + " ";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
