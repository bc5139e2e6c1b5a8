/*
 * Exercises the kindergarten part of the app under Robolectric: the home screen, kindergarten
 * search, a kindergarten's page and introduction, news, recipes, and the visit and place forms.
 * Each test signs in, opens screens with the inherited helpers, and checks the launched intents,
 * the shown texts and the records kept in server.db. Most tests reach a kindergarten through
 * detail(), which taps the first search result, so they depend on the seeded order and on the data
 * for kindergarten "1". Anything loaded from a reply is awaited with waitFor before it is read.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.babyshare.BabyShareActivity;
import com.lorvatia.aiTonghui.bodyguard.BodyguardActivity;
import com.lorvatia.aiTonghui.footprint.FootprintHomeActivity;
import com.lorvatia.aiTonghui.home.*;
import com.lorvatia.aiTonghui.message.SystemInformActivity;
import com.lorvatia.aiTonghui.personal.PersonalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.Db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTestBase, which supplies the server field and the helpers used throughout, such as
 * signIn, open, click, type and waitFor.
 */
public class SchoolJobsTest extends AppTestBase {

	// Home: banner and dots, banner tap opens the viewer at that picture, six entries, push dots kept until their entry opens, Back twice exits.
	@Test
	public void J3_home() {
		signIn("13800000001");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		BannerGalleryView gallery = home.findViewById(R.id.adgallery);
		LinearLayout dots = home.findViewById(R.id.ovalLayout1);
		// The gallery gets its adapter only once the banner list has arrived, so counting earlier
		// would read null.
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(3, gallery.getAdapter().getCount());
		assertFocused(dots, 0);
		// Tapping the third picture (index 2) must open the viewer at position 2 with the whole
		// banner list, so the viewer can page across all of them.
		gallery.listImgs.get(2).performClick();
		Intent big = next(home);
		assertEquals(SchoolBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(2, big.getIntExtra("ID", -1));
		assertEquals(server.db.banners, big.getSerializableExtra("list"));
		// The ids and screens arrays are paired by index, so a new entry has to go into both at
		// the same position.
		int[] ids = {R.id.select_btn, R.id.growup_btn, R.id.personal_btn, R.id.share_btn};
		Class<?>[] screens = {SchoolListActivity.class, FootprintHomeActivity.class, PersonalActivity.class, BabyShareActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		View msgDot = home.findViewById(R.id.msg_dot), guardDot = home.findViewById(R.id.bodyguard_dot);
		assertFalse(shown(msgDot) || shown(guardDot));
		// The message text selects the dot: "1" lights only the message dot and "2" lights the
		// bodyguard dot.
		push(home, "1");
		assertTrue(shown(msgDot));
		assertFalse(shown(guardDot));
		// The screen is stopped before the second push, so the test shows the broadcast still
		// lands while stopped and the dot survives the restart.
		c.pause().stop();
		push(home, "2");
		c.restart().start().resume();
		assertTrue(shown(msgDot) && shown(guardDot));
		click(home, R.id.msg_btn);
		assertEquals(SystemInformActivity.class.getName(), next(home).getComponent().getClassName());
		// After a return from the message screen, only the message dot is cleared and the
		// bodyguard dot stays lit.
		c.pause().stop().restart().start().resume();
		assertFalse(shown(msgDot));
		assertTrue(shown(guardDot));
		click(home, R.id.bodyguard_btn);
		assertEquals(BodyguardActivity.class.getName(), next(home).getComponent().getClassName());
		// Unlike the message dot, the bodyguard dot is already hidden right after the tap, with no
		// lifecycle pass.
		assertFalse(shown(guardDot));
		// The same key event is used for both presses: the first only shows the toast and the
		// second finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	// Find a kindergarten: all by default, search replaces the list, no hit keeps it with a toast, tap opens the page.
	@Test
	public void J4_findKindergarten() {
		signIn("13800000001");
		SchoolListActivity list = open(SchoolListActivity.class);
		ListView lv = list.findViewById(R.id.school_list);
		waitFor(() -> lv.getAdapter() != null);
		// names() reads only the rows that are laid out, which is enough for three kindergartens.
		assertEquals(List.of("阳光幼儿园", "彩虹幼儿园", "小树苗幼儿园"), names(lv));
		type(list, R.id.select_et, "彩虹");
		click(list, R.id.select_btn);
		// The search reply replaces the list, so the test waits until exactly one row remains.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(List.of("彩虹幼儿园"), names(lv));
		type(list, R.id.select_et, "不存在的园");
		click(list, R.id.select_btn);
		waitForToast("没有找到相关幼儿园，请检查您查找的关键字");
		// A search with no hits leaves the previous result (彩虹) in place rather than clearing the
		// list.
		assertEquals(List.of("彩虹幼儿园"), names(lv));
		// Position 0 is now 彩虹, so the intent carries id "2" rather than the "1" of the unfiltered
		// list.
		lv.performItemClick(null, 0, 0);
		Intent i = next(list);
		assertEquals(SchoolDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("彩虹幼儿园", i.getStringExtra("name"));
	}

	// Kindergarten page: name, text, picture, and the entries and bottom tabs open their screens.
	@Test
	public void J5_kindergartenPage() {
		SchoolDetailActivity d = detail();
		assertEquals("阳光幼儿园", text(d, R.id.title_text));
		assertEquals("阳光幼儿园创办于2005年，占地8000平方米，现有12个班级。", text(d, R.id.school_content));
		// The picture loads after the text, so it is polled separately.
		waitFor(() -> loaded(d.findViewById(R.id.school_image)));
		Intent i = go(d, R.id.school_btn, SchoolAbstractActivity.class);
		assertEquals("1", i.getStringExtra("id"));
		assertEquals("阳光幼儿园", i.getStringExtra("name"));
		assertEquals("1", go(d, R.id.dynamic, SchoolDynamicActivity.class).getStringExtra("id"));
		// The visit, degree and recipe screens take the id under "kindergartenId", while the
		// introduction and news screens take it under "id".
		assertEquals("1", go(d, R.id.visit, SchoolVisitActivity.class).getStringExtra("kindergartenId"));
		assertEquals("1", go(d, R.id.degree, SchoolDegreeActivity.class).getStringExtra("kindergartenId"));
		assertEquals("1", go(d, R.id.recipe, SchoolRecipeActivity.class).getStringExtra("kindergartenId"));
		go(d, R.id.tab_grow_btn, FootprintHomeActivity.class);
		go(d, R.id.tab_share_btn, BabyShareActivity.class);
		go(d, R.id.tab_my_btn, PersonalActivity.class);
		go(d, R.id.select_bt, SchoolListActivity.class);
	}

	// Introduction: banner, dial intent, the three HTML tabs, moments grid opens the viewer at the tapped photo.
	@Test
	public void J6_introduction() {
		SchoolAbstractActivity a = introduction();
		// Seeded record for kindergarten "1", used as the expected banner, HTML and photo data
		// below.
		Db.Kg kg = server.db.kg("1");
		BannerGalleryView gallery = a.findViewById(R.id.adgallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ovalLayout1)).getChildCount());
		gallery.listImgs.get(1).performClick();
		Intent big = next(a);
		assertEquals(kg.top, big.getSerializableExtra("list"));
		assertEquals(1, big.getIntExtra("ID", -1));
		click(a, R.id.phone_layout);
		Intent call = next(a);
		// ACTION_CALL rather than ACTION_DIAL, so the call is placed directly.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62345678", call.getDataString());
		WebView web = a.findViewById(R.id.web_view);
		// The introduction tab is shown first; getLastLoadDataWithBaseURL reports only the most
		// recent load, so each check sees the content of the last tab tapped.
		assertEquals(kg.htmlIntroduce, shadowOf(web).getLastLoadDataWithBaseURL().data);
		click(a, R.id.abstract_tab2);
		assertEquals(kg.htmlFeatures, shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Only the selected tab's marker image is visible.
		assertTrue(shown(a.findViewById(R.id.abstract_tab2_image)));
		assertFalse(shown(a.findViewById(R.id.abstract_tab1_image)));
		click(a, R.id.abstract_tab3);
		assertEquals(kg.htmlFaculty, shadowOf(web).getLastLoadDataWithBaseURL().data);
		click(a, R.id.abstract_tab1);
		// Going back to the first tab reloads its HTML, so the WebView follows every tap and not
		// just the first.
		assertEquals(kg.htmlIntroduce, shadowOf(web).getLastLoadDataWithBaseURL().data);
		click(a, R.id.abstract_tab4);
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// The fourth tab swaps the WebView for the photo grid instead of loading more HTML.
		assertTrue(shown(grid));
		assertFalse(shown(web));
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 0);
		big = next(a);
		assertEquals(SchoolBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(kg.moment, big.getSerializableExtra("list"));
		// The viewer is opened with the intent the grid produced, so its start page comes from the
		// ID extra (3).
		SchoolBigImageActivity viewer = open(SchoolBigImageActivity.class, big);
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
	}

	// Location row: the map screen shows the name, address and the first banner picture.
	@Test
	public void J7_location() {
		SchoolAbstractActivity a = introduction();
		Intent i = go(a, R.id.location_btn, SchoolMapActivity.class);
		SchoolMapActivity map = open(SchoolMapActivity.class, i);
		assertEquals("阳光幼儿园", text(map, R.id.name));
		assertEquals("北京市海淀区学院路12号", text(map, R.id.address));
		// A drawable on the image shows that the first banner picture was loaded into the map
		// screen.
		assertNotNull(((ImageView) map.findViewById(R.id.image)).getDrawable());
	}

	// Share and location tapped before the introduction arrives do nothing; once it has, location opens the map.
	@Test
	public void introductionTapsBeforeReply() {
		signIn("13800000001");
		// Declared final outside the block because the waitFor lambda below captures it and it is
		// assigned inside the block.
		final SchoolAbstractActivity a;
		synchronized (server.db) { // the stand-in answers nothing while its data is held
			a = open(SchoolAbstractActivity.class, new Intent().putExtra("id", "1").putExtra("name", "阳光幼儿园"));
			click(a, R.id.share_bt);
			click(a, R.id.location_btn);
		}
		// Checked only after the block is left, so both taps happened before the reply could be
		// applied.
		assertNull(next(a));
		// The phone number appears only once the introduction reply is applied, and after that the
		// location row works.
		waitFor(() -> text(a, R.id.phone_number).equals("010-62345678"));
		go(a, R.id.location_btn, SchoolMapActivity.class);
	}

	// News: the first page lists the school's news, a tap opens the detail with title, time and HTML.
	@Test
	public void J9_news() {
		SchoolDynamicActivity a = open(SchoolDynamicActivity.class, go(detail(), R.id.dynamic, SchoolDynamicActivity.class));
		// Built from server data in server order, so the expected titles match the list order
		// without hard-coding them.
		List<Db.Msg> news = news();
		// Ten rows make up a full first page.
		waitFor(() -> rows(a) == 10);
		ListView lv = lv(a);
		// Idling lays out the rows so getChildAt below sees them.
		ShadowLooper.idleMainLooper();
		// Position 0 is taken by a header (the adapter is wrapped in a HeaderViewListAdapter), so
		// the first news item is at position 1, minus the first visible position to give a child
		// index; with the list at the top this is child 1.
		View first = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		assertEquals(news.get(0).title, ((TextView) first.findViewById(R.id.dynamic_title)).getText().toString());
		lv.performItemClick(first, 1, 1);
		Intent i = next(a);
		assertEquals(SchoolDynamicDetailActivity.class.getName(), i.getComponent().getClassName());
		SchoolDynamicDetailActivity detail = open(SchoolDynamicDetailActivity.class, i);
		waitFor(() -> text(detail, R.id.title_text).length() > 0);
		assertEquals(news.get(0).title, text(detail, R.id.title_text));
		assertEquals(news.get(0).changeTime, text(detail, R.id.time_text));
		assertEquals(news.get(0).htmlContent, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
	}

	// Recipes: the week's days and meals, photo grid opens the viewer at the tapped photo.
	@Test
	public void J10_recipes() {
		SchoolRecipeActivity a = open(SchoolRecipeActivity.class, go(detail(), R.id.recipe, SchoolRecipeActivity.class));
		ListView lv = a.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		// One row per day of the week.
		assertEquals(7, lv.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		View monday = lv.getChildAt(1);
		assertTrue(((TextView) monday.findViewById(R.id.day)).getText().toString().startsWith("星期一"));
		assertEquals("牛奶、鸡蛋、小馒头", ((TextView) monday.findViewById(R.id.zaocan)).getText().toString());
		assertEquals("小米粥、肉包", ((TextView) monday.findViewById(R.id.wancan)).getText().toString());
		// Scrolls to the last day so its row, the one holding the photo grid, is laid out as the
		// last child.
		lv.setSelection(6);
		ShadowLooper.idleMainLooper();
		GridView grid = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.noScrollgridview);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 0);
		Intent big = next(a);
		assertEquals(SchoolBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(server.db.kg("1").recipePhotos, big.getSerializableExtra("list"));
		assertEquals(2, big.getIntExtra("ID", -1));
	}

	// Book a visit: date not before today, time slot, submit -> toast, screen closes, the server holds it.
	@Test
	public void J11_bookVisit() {
		SchoolVisitActivity a = open(SchoolVisitActivity.class, go(detail(), R.id.visit, SchoolVisitActivity.class));
		type(a, R.id.name, "王小明");
		type(a, R.id.age, "4");
		type(a, R.id.phone, "13800000001");
		type(a, R.id.people, "2");
		// The returned date is the text the screen shows, and it is reused to check what the
		// server stored.
		String day = pickDate(a, R.id.day, R.id.day_text);
		click(a, R.id.time);
		Dialog slots = ShadowDialog.getLatestDialog();
		// The second slot button gives 14:00-17:00 and closes the slot dialog.
		slots.findViewById(R.id.bt_2).performClick();
		assertFalse(slots.isShowing());
		assertEquals("14:00-17:00", text(a, R.id.time_text));
		click(a, R.id.confirm);
		waitForToast("您的预约信息已成功提交！");
		assertTrue(a.isFinishing());
		assertEquals(1, server.db.appointments.size());
		Map<String, String> r = server.db.appointments.get(0);
		assertEquals("1", r.get("kindergartenId"));
		// The test expects the user signed in with 13800000001 to have id "1".
		assertEquals("1", r.get("userId"));
		assertEquals("王小明", r.get("babyName"));
		assertEquals("4", r.get("babyAge"));
		assertEquals("13800000001", r.get("phone"));
		assertEquals("2", r.get("attendance"));
		// The visit stores the date and slot joined by one space, while the degree form below
		// stores the bare date.
		assertEquals(day + " 14:00-17:00", r.get("periodTime"));
	}

	// Apply for a place: same pattern with setKindergartenDegree.do.
	@Test
	public void J12_applyPlace() {
		SchoolDegreeActivity a = open(SchoolDegreeActivity.class, go(detail(), R.id.degree, SchoolDegreeActivity.class));
		type(a, R.id.name, "王小明");
		type(a, R.id.age, "3");
		type(a, R.id.parent, "王强");
		type(a, R.id.phone, "13800000001");
		String day = pickDate(a, R.id.time, R.id.time_text);
		click(a, R.id.confirm);
		waitForToast("您的申请信息已成功提交！");
		assertTrue(a.isFinishing());
		assertEquals(1, server.db.degrees.size());
		Map<String, String> r = server.db.degrees.get(0);
		assertEquals("1", r.get("kindergartenId"));
		assertEquals("王小明", r.get("babyName"));
		assertEquals("3", r.get("babyAge"));
		assertEquals("王强", r.get("parentName"));
		assertEquals("13800000001", r.get("phone"));
		assertEquals(day, r.get("entranceTime"));
	}

	// Visit and degree forms: each missing or bad field gives its toast, in the code's order, and nothing is sent.
	@Test
	public void visitAndDegreeValidationOrder() {
		SchoolDetailActivity d = detail();
		SchoolVisitActivity v = open(SchoolVisitActivity.class, go(d, R.id.visit, SchoolVisitActivity.class));
		// Each step fills one more field, so the next check in the screen's own order fails; a
		// change in that order breaks these assertions. Each expected toast differs from the one
		// before it, so a match shows that a new toast was raised.
		confirmToast(v, "请输入宝宝姓名");
		type(v, R.id.name, "王小明");
		confirmToast(v, "请输入宝宝年龄");
		type(v, R.id.age, "4");
		confirmToast(v, "请输入手机号");
		// Five digits fail the visit form's phone format check.
		type(v, R.id.phone, "12345");
		confirmToast(v, "手机号格式不正确");
		type(v, R.id.phone, "13800000001");
		confirmToast(v, "请输入参观人数");
		type(v, R.id.people, "2");
		confirmToast(v, "请选择日期");
		pickDate(v, R.id.day, R.id.day_text);
		// A picked date is still not enough: the slot check comes after it.
		confirmToast(v, "请选择时间段");
		SchoolDegreeActivity g = open(SchoolDegreeActivity.class, go(d, R.id.degree, SchoolDegreeActivity.class));
		confirmToast(g, "请输入宝宝姓名");
		type(g, R.id.name, "王小明");
		confirmToast(g, "请输入宝宝年龄");
		type(g, R.id.age, "4");
		confirmToast(g, "请输入父母姓名");
		type(g, R.id.parent, "王强");
		confirmToast(g, "请输入父母电话");
		// Ten digits fail the degree form's phone format check.
		type(g, R.id.phone, "1380000000");
		confirmToast(g, "手机号格式不正确");
		type(g, R.id.phone, "13800000001");
		confirmToast(g, "请选择预计入园时间");
		// Lets any queued work run before checking that nothing reached the server.
		ShadowLooper.idleMainLooper();
		assertTrue(server.db.appointments.isEmpty() && server.db.degrees.isEmpty());
		assertFalse(v.isFinishing() || g.isFinishing());
	}

	// News paging: load more appends page 2 where the list stands, the empty page 3 adds nothing, pull to refresh restarts at page 1.
	@Test
	public void newsPaging() throws Exception {
		SchoolDynamicActivity a = open(SchoolDynamicActivity.class, go(detail(), R.id.dynamic, SchoolDynamicActivity.class));
		List<Db.Msg> news = news();
		waitFor(() -> rows(a) == 10);
		// Moving the list off the top gives a nonzero first visible position, so the test can
		// check that loading more does not jump back.
		lv(a).setSelection(10);
		ShadowLooper.idleMainLooper();
		int first = lv(a).getFirstVisiblePosition();
		assertTrue(first > 0);
		scrollToEnd(a);
		// Ten rows plus two more means kindergarten "1" has twelve news items in all.
		waitFor(() -> rows(a) == 12);
		ShadowLooper.idleMainLooper();
		assertEquals(first, lv(a).getFirstVisiblePosition());
		// Compares all rows through the adapter, including rows scrolled out of view.
		assertEquals(titles(news), shownTitles(a));
		// A one-element array serves as a counter that the anonymous observer can increase.
		int[] changes = {0};
		adapter(a).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		scrollToEnd(a);
		// The empty third page leaves the row count at 12, so the test waits for the adapter's
		// change notice instead of a count.
		waitFor(() -> changes[0] == 1);
		assertEquals(12, rows(a));
		// Pull-to-refresh is tried only with the list back at its top.
		lv(a).setSelection(0);
		ShadowLooper.idleMainLooper();
		assertTrue(pull(a));
		// The refresh replaces the list with page 1 instead of appending to it.
		waitFor(() -> rows(a) == 10);
		assertEquals(titles(news).subList(0, 10), shownTitles(a));
		scrollToEnd(a);
		// After a refresh, loading more fetches page 2 again, so the page counter was reset.
		waitFor(() -> rows(a) == 12);
		assertEquals(titles(news), shownTitles(a));
	}

	// The viewer's focused dot follows the shown page, also when opened at the third picture and paged back.
	@Test
	public void viewerDotFollowsPage() {
		signIn("13800000001");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		BannerGalleryView gallery = home.findViewById(R.id.adgallery);
		waitFor(() -> gallery.getAdapter() != null);
		gallery.listImgs.get(2).performClick();
		SchoolBigImageActivity viewer = open(SchoolBigImageActivity.class, next(home));
		ViewPager pager = viewer.findViewById(R.id.viewpager);
		LinearLayout dots = viewer.findViewById(R.id.ovalLayout1);
		assertEquals(3, dots.getChildCount());
		// The viewer starts at the index passed from the tapped banner.
		assertEquals(2, pager.getCurrentItem());
		assertFocused(dots, 2);
		// The dots are checked right after setCurrentItem with no idling, so they must update
		// within that call.
		pager.setCurrentItem(0);
		assertFocused(dots, 0);
		pager.setCurrentItem(1);
		assertFocused(dots, 1);
		pager.setCurrentItem(2);
		assertFocused(dots, 2);
	}

	/**
	 * Signs in, opens the list and taps its first row (阳光幼儿园, id "1"). It returns only once the
	 * school text is filled, which shows the page's reply has been applied.
	 */
	private SchoolDetailActivity detail() {
		signIn("13800000001");
		SchoolListActivity list = open(SchoolListActivity.class);
		ListView lv = list.findViewById(R.id.school_list);
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		SchoolDetailActivity d = open(SchoolDetailActivity.class, next(list));
		waitFor(() -> text(d, R.id.school_content).length() > 0);
		return d;
	}

	/**
	 * The seeded phone number for kindergarten "1" appears only after the introduction reply, so
	 * callers get a fully loaded screen.
	 */
	private SchoolAbstractActivity introduction() {
		SchoolAbstractActivity a = open(SchoolAbstractActivity.class, go(detail(), R.id.school_btn, SchoolAbstractActivity.class));
		waitFor(() -> text(a, R.id.phone_number).equals("010-62345678"));
		return a;
	}

	/**
	 * Sends the broadcast the home screen registers for, then idles the main looper so its
	 * receiver has run before the caller asserts.
	 */
	private static void push(Activity a, String msg) {
		a.sendBroadcast(new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION).putExtra(HomeActivity.KEY_MESSAGE, msg));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads each dot's background resource through Robolectric's drawable shadow; for example,
	 * with three dots and index 2, dots 0 and 1 must be normal and dot 2 focused.
	 */
	private static void assertFocused(LinearLayout dots, int index) {
		for (int i = 0; i < dots.getChildCount(); i++)
			assertEquals("dot " + i, i == index ? R.drawable.banner_dot_focused : R.drawable.banner_dot_normal,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
	}


	/**
	 * Reads only children that are laid out after idling, so rows off screen are missed.
	 */
	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < lv.getChildCount(); i++) l.add(((TextView) lv.getChildAt(i).findViewById(R.id.school_name)).getText().toString());
		return l;
	}

	/**
	 * Reads the latest toast, so the check relies on each click raising a toast of its own.
	 */
	private static void confirmToast(Activity a, String toast) {
		click(a, R.id.confirm);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the date picker, tries yesterday (the picker keeps today), then sets tomorrow; returns the shown date. */
	private static String pickDate(Activity a, int row, int textId) {
		click(a, row);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker dp = dialog.getDatePicker();
		// Midnight of today, in the default time zone, must equal the picker's minimum date.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis(), dp.getMinDate());
		// Yesterday is set and the picker is expected to keep today; for example, the 15th stays
		// the 15th after an attempt to set the 14th.
		c.add(Calendar.DAY_OF_MONTH, -1);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(c.get(Calendar.DAY_OF_MONTH), dp.getDayOfMonth());
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow is allowed, and c then holds the date the screen should show.
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date callback update the text before it is read.
		ShadowLooper.idleMainLooper();
		// Calendar months count from zero, hence the +1, and nothing is zero-padded, so the 9th
		// day of the third month reads as year-3-9.
		String day = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(day, text(a, textId));
		return day;
	}

	/**
	 * Kindergarten "1" news (type "3") in server list order, the same order the news screen is
	 * expected to show.
	 */
	private List<Db.Msg> news() {
		List<Db.Msg> l = new ArrayList<>();
		for (Db.Msg m : server.db.messages) if ("3".equals(m.type) && "1".equals(m.kindergartenId)) l.add(m);
		return l;
	}

	private static List<String> titles(List<Db.Msg> l) {
		List<String> t = new ArrayList<>();
		for (Db.Msg m : l) t.add(m.title);
		return t;
	}

	private static SchoolDynamicAdapter adapter(Activity a) {
		// The list has added header or footer views, so the news adapter is unwrapped before it is
		// used.
		return (SchoolDynamicAdapter) ((HeaderViewListAdapter) lv(a).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds each row with getView and no recycled view, so rows that are not on screen are read
	 * as well, up to the current row count.
	 */
	private static List<String> shownTitles(Activity a) {
		ListView lv = lv(a);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < rows(a); i++) {
			View row = adapter(a).getView(i, null, lv);
			t.add(((TextView) row.findViewById(R.id.dynamic_title)).getText().toString());
		}
		return t;
	}
}
