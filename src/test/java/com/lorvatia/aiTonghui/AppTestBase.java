package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for each test and points the app's proxy setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		GlobalData.userData = null;
		GlobalData.babyShareDelete = "";
		GlobalData.systemMessBeanList.clear();
		GlobalData.deanInformBeanList.clear();
		GlobalData.sendBeanList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper, where replies arrive, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Signs in as the user of this phone, as RegisterActivity leaves the app after register.do. */
	protected void signIn(String phone) {
		GlobalData.userData = new Gson().fromJson(new Gson().toJson(server.db.byPhone(phone)), UserData.class);
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected void waitForToast(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Whether the image loader has put a picture, not a placeholder, into the view. */
	protected static boolean loaded(ImageView v) {
		if (v.getDrawable() == null) return false;
		int res = shadowOf(v.getDrawable()).getCreatedFromResId();
		return res != R.drawable.img_loading && res != R.drawable.img_failed && res != R.drawable.img_empty;
	}

	/** Taps the view and checks the toast it shows right away. */
	protected static void toastOn(Activity a, int id, String t) {
		ShadowToast.reset();
		click(a, id);
		assertEquals(t, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and waits for the toast that the reply brings. */
	protected void asyncToastOn(Activity a, int id, String t) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(t);
	}

	/** Taps the view and checks that it starts the screen cls; returns that intent. */
	protected static Intent go(Activity a, int id, Class<?> cls) {
		click(a, id);
		Intent i = next(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The list view inside the screen's pull-to-refresh list (R.id.list). */
	protected static ListView lv(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list without its header and footer, -1 before any data. */
	protected static int rows(Activity a) {
		ListAdapter ad = lv(a).getAdapter();
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		return ad == null ? -1 : ad.getCount();
	}

	/** The view the adapter makes for position pos. */
	protected static View row(AdapterView<?> l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	protected static String rowText(AdapterView<?> l, int pos, int id) {
		return ((TextView) row(l, pos).findViewById(id)).getText().toString();
	}

	/** Scrolls to the end of the list as the list reports it to the pull-to-refresh view. */
	protected static void scrollToEnd(Activity a) {
		PullToRefreshListView p = a.findViewById(R.id.list);
		int n = lv(a).getAdapter().getCount();
		p.onScroll(lv(a), 0, n, n);
		p.onScrollStateChanged(lv(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down by touch and lets go; returns whether it is refreshing. */
	protected static boolean pull(Activity a) {
		PullToRefreshListView p = a.findViewById(R.id.list);
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y : new int[] {70, 90, 140, 600}) p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		return p.isRefreshing();
	}
}
