/*
 * Helpers that start AppServer, launch ProListNew with title and chid extras, and drive it. Each
 * action is followed by settle, so queued main-looper work, including the results of loads, has
 * run before the caller looks. Every test may call open, since AppServer.start returns at once
 * after the first call.
 */
package tsou.lib.activitympro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import appserver.AppServer;
import tsou.widget.XListView;

/** The host's part, for the tests and Start: opens ProListNew as a launcher would, then runs its work. */
final class Screen {

	static ProListNew open(String title, String chid) throws IOException {
		AppServer.start();
		// Each load runs as soon as it is started; its result reaches the screen with the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProListNew.class)
				.putExtra("title", title).putExtra("chid", chid);
		// setup takes the activity through create, start and resume and makes it visible.
		ProListNew screen = Robolectric.buildActivity(ProListNew.class, intent).setup().get();
		settle();
		return screen;
	}

	/** Runs what the main looper holds, layout passes included. */
	static void settle() {
		// Moves the paused main looper's clock on by one second and runs every task that falls due
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls to the list's last product row, which brings its footer into view. */
	static void scrollToEnd(XListView list) {
		// getCount includes the footer, so the last product is at getCount() - 2; for example, 12
		// products plus the footer give 13, and 11 is selected.
		list.setSelection(list.getCount() - 2);
		settle();
	}

	/** The load-more footer's text, which a tap also loads more with. */
	static View footer(XListView list) {
		// The footer position gives the LinearLayout that XListView added, whose only child is the
		// footer text.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	static void tap(View view) {
		view.performClick();
		settle();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The first view under root that shows this text, or null. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
