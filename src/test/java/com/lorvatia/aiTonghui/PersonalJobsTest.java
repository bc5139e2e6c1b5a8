/*
 * Checks the personal centre and the screens it leads to: babies, nickname, password, phone, info
 * pages, feedback, updates and VIP. Each test checks both what the screen shows and what the stub
 * server's data holds afterwards. Most tests reach a screen through centre, which signs in, builds
 * the centre and waits for it to load, and then entry, which taps an item and opens the screen it
 * started. Tests that keep an ActivityController can pause and resume a screen so it loads again.
 * The billing answer is static and shared between tests, so it is captured when the class is built
 * and restored after each test.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.babyshare.RelevanceActivity;
import com.lorvatia.aiTonghui.footprint.FootprintHomeActivity;
import com.lorvatia.aiTonghui.personal.*;
import com.lorvatia.aiTonghui.setting.*;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.vip.DredgeVipActivity;
import com.lorvatia.aiTonghui.vip.PaymentActivity;
import com.lorvatia.aiTonghui.vip.SubmitActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import billing.BillingStandIn;
import stubserver.Db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PersonalJobsTest extends AppTestBase {
	/**
	 * JUnit builds a new instance for each test, so this holds the billing answer as it was before
	 * the test changed it.
	 */
	private final BillingStandIn.Answer unpaid = BillingStandIn.answer;

	@After
	public void resetBilling() {
		// Restores the default answer so that a paid answer set by one test does not carry into
		// the next.
		BillingStandIn.answer = unpaid;
	}

	/**
	 * Returns the controller rather than the activity, so callers can later drive pause and resume
	 * to make the screen reload.
	 */
	private static <T extends Activity> ActivityController<T> ctl(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
	}

	private static boolean idle() {
		// True once no progress dialog of the app's own type is still showing. Waits use this so
		// they cover the end of loading, not just the first data shown.
		return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressBarDialog && d.isShowing());
	}

	/** The entry's screen, opened from the centre the way a tap starts it. */
	private <T extends Activity> T entry(PersonalActivity p, int id, Class<T> cls) {
		return open(cls, go(p, id, cls));
	}

	private ActivityController<PersonalActivity> centre(String phone) {
		signIn(phone);
		ActivityController<PersonalActivity> c = ctl(PersonalActivity.class);
		String name = server.db.byPhone(phone).nickname;
		// The nickname must equal the server's record for that phone, and no progress dialog may
		// remain.
		waitFor(() -> text(c.get(), R.id.nickname).equals(name) && idle());
		return c;
	}

	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		// Builds each row fresh from the adapter and reads its name field. While the adapter is
		// null, the result is an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return l;
	}

	// getUserMsg.do details; each entry opens its screen
	@Test
	public void J29_personalCentre() {
		PersonalActivity p = centre("13800000002").get();
		assertEquals("13800000002", text(p, R.id.phone_text));
		assertEquals("VIP剩余35天", text(p, R.id.vip_text));
		int[] ids = {R.id.change_name, R.id.change_phone, R.id.change_password, R.id.my_baby, R.id.dredge_vip, R.id.feedback,
				R.id.help, R.id.clause, R.id.about, R.id.check_update};
		Class<?>[] cls = {ChangeNameActivity.class, ChangePhoneActivity.class, ChangePasswordActivity.class, BBListActivity.class,
				DredgeVipActivity.class, FeedbackActivity.class, HelpActivity.class, ClauseActivity.class, AboutActivity.class,
				CheckUpdateActivity.class};
		// Pairs ids[i] with cls[i]. Only entry 0 (change name) checks the current name extra, and
		// only entry 4 (VIP) checks the days extra, "35", which matches the "35天" shown on the
		// centre.
		for (int i = 0; i < ids.length; i++) {
			click(p, ids[i]);
			Intent n = next(p);
			assertEquals(cls[i].getName(), n.getComponent().getClassName());
			if (i == 0) assertEquals("刘芳", n.getStringExtra("name"));
			if (i == 4) assertEquals("35", n.getStringExtra("vipTime"));
		}
	}

	// rows; delete asks first (cancel keeps it); link another baby; tap -> detail
	@Test
	public void J30_myBabies() {
		signIn("13800000002");
		ActivityController<BBListActivity> c = ctl(BBListActivity.class);
		BBListActivity a = c.get();
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> names(list).size() == 2 && idle());
		assertEquals(List.of("王小明", "王小红"), names(list));
		// In this list row positions start at 0, so row 1 is the second baby.
		assertEquals("女", rowText(list, 1, R.id.sex));
		assertEquals("阳光幼儿园 中一班", rowText(list, 1, R.id.grade));
		assertEquals(",共2条记录", rowText(list, 1, R.id.record));
		View del = list.getAdapter().getView(1, null, list).findViewById(R.id.delete);
		del.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确认删除", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		// Cancel only closes the dialog, and the baby stays on the server.
		assertFalse(d.isShowing());
		assertNotNull(server.db.baby("10002"));
		del.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitForToast("删除成功");
		assertEquals(List.of("王小明"), names(list));
		assertNull(server.db.baby("10002"));

		click(a, R.id.relevance);
		RelevanceActivity r = open(RelevanceActivity.class, next(a));
		type(r, R.id.invitation_code, "10003");
		// Entering the code looks the baby up, and its name appears in the hint before linking.
		waitFor(() -> text(r, R.id.hint_text).equals("宝宝姓名:李乐乐"));
		click(r, R.id.relevance_relative);
		LinearLayout ll = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_popup);
		ll.getChildAt(1).findViewById(R.id.btn).performClick();
		click(r, R.id.confirm);
		waitForToast("关联成功");
		assertTrue(r.isFinishing());
		// The relation picked from popup item 1 is stored under key "2" with value "2". J31 shows
		// the same pattern, where item 5 gives key "6".
		assertEquals("2", server.db.baby("10003").rel.get("2"));
		// Pausing and resuming makes the list load again, which picks up the newly linked baby in
		// place of the deleted one.
		c.pause().resume();
		waitFor(() -> names(list).equals(List.of("王小明", "李乐乐")));

		// Clicking the row at position 1 passes that baby's id, 10003, to the detail screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent n = next(a);
		assertEquals(BBDetail.class.getName(), n.getComponent().getClassName());
		assertEquals("10003", n.getStringExtra("babyId"));
	}

	// 添加宝贝: name, sex, birthday, relation -> the baby in my babies and on the timeline
	@Test
	public void J31_addBaby() {
		Db.User u = new Db.User();
		u.id = "60";
		u.phone = "13900000060";
		u.nickname = "新家长";
		u.roleId = "1";
		server.db.users.add(u);
		signIn(u.phone);
		ActivityController<BBListActivity> c = ctl(BBListActivity.class);
		BBListActivity a = c.get();
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && idle());
		// A new user with no babies gets an empty list, but the adapter is still set.
		assertEquals(0, list.getAdapter().getCount());
		click(a, R.id.add);
		AddBabyActivity b = open(AddBabyActivity.class, next(a));
		type(b, R.id.name, "小米");
		click(b, R.id.girl);
		click(b, R.id.birth_text);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 5 is June and the field reads 2022-06-15.
		dp.updateDate(2022, 5, 15);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the date callback has filled in the field before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2022-06-15", text(b, R.id.birth_text));
		click(b, R.id.relative_name);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("外婆", text(b, R.id.relative_name));
		click(b, R.id.confirm);
		waitForToast("添加成功");
		assertTrue(b.isFinishing());
		// The added baby is the last one the server appended.
		Db.Baby baby = server.db.babies.get(server.db.babies.size() - 1);
		assertEquals("小米", baby.name);
		assertEquals("女", baby.sex);
		assertEquals("2022-06-15", baby.birth);
		assertEquals(u.id, baby.rel.get("6"));

		c.pause().resume();
		waitFor(() -> names(list).equals(List.of("小米")));
		assertEquals("女", rowText(list, 0, R.id.sex));
		FootprintHomeActivity f = open(FootprintHomeActivity.class);
		// The timeline picks the new baby as its title.
		waitFor(() -> text(f, R.id.title_text).equals("小米") && idle());
	}

	// the detail screen shows the baby, its school and its people
	@Test
	public void J32_babyDetail() {
		signIn("13800000001");
		BBListActivity a = open(BBListActivity.class);
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> names(list).equals(List.of("王小明")) && idle());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		BBDetail d = open(BBDetail.class, next(a));
		waitFor(() -> text(d, R.id.name).equals("王小明"));
		assertEquals("性别：男", text(d, R.id.sex));
		assertEquals("生日：2020-05-12", text(d, R.id.birth));
		// Only the form of the age is checked, since the number depends on today's date.
		assertTrue(text(d, R.id.age).matches("年龄：\\d+岁"));
		assertEquals("幼儿园：阳光幼儿园", text(d, R.id.kindergarten));
		assertEquals("班级：小一班", text(d, R.id.classes));
		// The record count is worked out from the server's growth records, not fixed in the test.
		long n = server.db.growths.stream().filter(x -> "10001".equals(x.babyId)).count();
		assertEquals("共" + n + "条记录", text(d, R.id.growth_count));
		assertEquals("爸爸：王强\n妈妈：刘芳\n老师：李静", text(d, R.id.relatives));
	}

	// empty name refused; setNickname.do -> the centre shows the new name
	@Test
	public void J33_changeNickname() {
		ActivityController<PersonalActivity> c = centre("13800000001");
		ChangeNameActivity n = entry(c.get(), R.id.change_name, ChangeNameActivity.class);
		assertEquals("王强", ((TextView) n.findViewById(R.id.username)).getHint().toString());
		// The empty-name check answers at once, while the save toast only comes after the server
		// replies.
		toastOn(n, R.id.save, "请输入新昵称");
		type(n, R.id.username, "强哥");
		asyncToastOn(n, R.id.save, "保存成功");
		assertTrue(n.isFinishing());
		assertEquals("强哥", server.db.user("1").nickname);
		c.pause().resume();
		waitFor(() -> text(c.get(), R.id.nickname).equals("强哥"));
	}

	/**
	 * Fills the four fields of a fresh password screen in this order.
	 */
	private ChangePasswordActivity password(String phone, String old, String pw, String confirm) {
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		type(a, R.id.phone, phone);
		type(a, R.id.old_password, old);
		type(a, R.id.new_password, pw);
		type(a, R.id.confirm_password, confirm);
		return a;
	}

	// setPassword.do 10000 -> 修改成功, saved password, screen closes
	@Test
	public void J34_changePassword() {
		ChangePasswordActivity a = entry(centre("13800000001").get(), R.id.change_password, ChangePasswordActivity.class);
		type(a, R.id.phone, "13800000001");
		type(a, R.id.old_password, "123456");
		type(a, R.id.new_password, "abc123");
		type(a, R.id.confirm_password, "abc123");
		asyncToastOn(a, R.id.reset, "修改成功");
		assertTrue(a.isFinishing());
		assertEquals("abc123", server.db.user("1").password);
		// The saved password preference must not equal the new password as typed.
		assertNotEquals("abc123", a.getSharedPreferences("data", 0).getString("password", null));
	}

	// validation toasts in order, then refusals 10005 and 10003 leave the password
	@Test
	public void passwordChecksAndRefusals() {
		signIn("13800000001");
		// Each tap reports only the first check that fails, so filling in one field at a time
		// walks through the check order.
		ChangePasswordActivity a = password("", "", "", "");
		toastOn(a, R.id.reset, "请输入您的原手机号码");
		// Ten digits, one short of a phone number.
		type(a, R.id.phone, "1380000000");
		toastOn(a, R.id.reset, "手机号码格式错误");
		type(a, R.id.phone, "13800000001");
		toastOn(a, R.id.reset, "请输入您的原密码");
		type(a, R.id.old_password, "12345");
		toastOn(a, R.id.reset, "密码长度应为6~20个数字或者字母");
		type(a, R.id.old_password, "123456");
		toastOn(a, R.id.reset, "请输入您的新密码");
		// The underscore breaks the digits-or-letters rule even though the length fits.
		type(a, R.id.new_password, "abc_123");
		toastOn(a, R.id.reset, "密码长度应为6~20个数字或者字母");
		type(a, R.id.new_password, "123456");
		toastOn(a, R.id.reset, "请输入确认密码");
		type(a, R.id.confirm_password, "1234567");
		toastOn(a, R.id.reset, "密码不一致请重新确认");
		type(a, R.id.confirm_password, "123456");
		toastOn(a, R.id.reset, "新密码不能与旧密码相同");

		// Screen w gives a wrong old password. Screen p gives user 1's password under user 2's
		// phone.
		ChangePasswordActivity w = password("13800000001", "654321", "abc123", "abc123");
		asyncToastOn(w, R.id.reset, "原密码错误");
		ChangePasswordActivity p = password("13800000002", "123456", "abc123", "abc123");
		asyncToastOn(p, R.id.reset, "原手机号码错误");
		assertFalse(w.isFinishing() || p.isFinishing());
		assertEquals("123456", server.db.user("1").password);
	}

	/**
	 * Requests a code, waits until the button text shows the countdown has started, and returns
	 * the code the server stored for that phone.
	 */
	private String code(ChangePhoneActivity a, String phone) {
		type(a, R.id.new_phone, phone);
		click(a, R.id.get_verification);
		waitFor(() -> text(a, R.id.get_verification).endsWith("重获"));
		return server.db.codes.get(phone);
	}

	// code for the new phone, setPhone.do -> 修改成功, the account has the new phone
	@Test
	public void J35_changePhone() {
		ChangePhoneActivity a = entry(centre("13800000001").get(), R.id.change_phone, ChangePhoneActivity.class);
		type(a, R.id.verification, code(a, "13911112222"));
		type(a, R.id.old_phone, "13800000001");
		type(a, R.id.password, "123456");
		asyncToastOn(a, R.id.reset, "修改成功");
		assertTrue(a.isFinishing());
		assertEquals("13911112222", server.db.user("1").phone);
	}

	// code checks, registered phone, validation order, then 10003 and 10005
	@Test
	public void changePhoneChecksAndStatuses() {
		signIn("13800000001");
		ChangePhoneActivity a = open(ChangePhoneActivity.class);
		toastOn(a, R.id.get_verification, "请输入您的新手机号");
		type(a, R.id.new_phone, "23911112222");
		toastOn(a, R.id.get_verification, "新手机号格式错误");
		type(a, R.id.new_phone, "13800000002");
		asyncToastOn(a, R.id.get_verification, "手机号码已注册");
		// A phone that is already registered gets no code stored.
		assertFalse(server.db.codes.containsKey("13800000002"));

		// Clears the new phone so the submit checks can be walked in order. The new phone is
		// checked last, after the password.
		type(a, R.id.new_phone, "");
		toastOn(a, R.id.reset, "请输入验证码");
		// This code was never issued, so the request passes every local check and the server
		// refuses it.
		type(a, R.id.verification, "000000");
		toastOn(a, R.id.reset, "请输入您的原手机号");
		type(a, R.id.old_phone, "1380000000");
		toastOn(a, R.id.reset, "原手机号格式错误");
		type(a, R.id.old_phone, "13800000001");
		toastOn(a, R.id.reset, "请输入您的原密码");
		type(a, R.id.password, "12345");
		toastOn(a, R.id.reset, "密码长度应为6~20个数字或者字母");
		type(a, R.id.password, "123456");
		toastOn(a, R.id.reset, "请输入您的新手机号");
		type(a, R.id.new_phone, "1391111222");
		toastOn(a, R.id.reset, "新手机号格式错误");
		type(a, R.id.new_phone, "13911112222");
		asyncToastOn(a, R.id.reset, "验证码错误");

		// the code holds only for the phone it was sent to
		type(a, R.id.verification, code(a, "13911112222"));
		type(a, R.id.new_phone, "13933334444");
		asyncToastOn(a, R.id.reset, "验证码错误");
		type(a, R.id.new_phone, "13911112222");
		type(a, R.id.old_phone, "13800000002");
		asyncToastOn(a, R.id.reset, "原手机号码错误");
		type(a, R.id.old_phone, "13800000001");
		type(a, R.id.password, "654321");
		asyncToastOn(a, R.id.reset, "原密码错误");
		assertFalse(a.isFinishing());
		assertEquals("13800000001", server.db.user("1").phone);
	}

	// the three entries load their HTML into the web view
	@Test
	public void J36_aboutHelpTerms() {
		// Each entry must load, into its web view, the server text stored under its key.
		PersonalActivity p = centre("13800000001").get();
		Object[][] pages = {{R.id.about, AboutActivity.class, "about"}, {R.id.help, HelpActivity.class, "help"},
				{R.id.clause, ClauseActivity.class, "privacy"}};
		for (Object[] x : pages) {
			@SuppressWarnings("unchecked")
			Activity a = entry(p, (Integer) x[0], (Class<Activity>) x[1]);
			WebView w = a.findViewById(R.id.web_view);
			waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
			assertEquals(server.db.texts.get(x[2]), shadowOf(w).getLastLoadDataWithBaseURL().data);
		}
	}

	// empty content refused; setFeedback.do stores it -> 提交成功
	@Test
	public void J37_feedback() {
		FeedbackActivity a = entry(centre("13800000001").get(), R.id.feedback, FeedbackActivity.class);
		toastOn(a, R.id.publish, "请输入您的建议内容,谢谢!");
		// The empty-content refusal sends nothing to the server.
		assertTrue(server.db.feedbacks.isEmpty());
		type(a, R.id.content, "希望增加夜间模式");
		type(a, R.id.name, "王强");
		type(a, R.id.phone, "13800000001");
		asyncToastOn(a, R.id.publish, "提交成功");
		assertTrue(a.isFinishing());
		assertEquals(1, server.db.feedbacks.size());
		assertEquals("希望增加夜间模式", server.db.feedbacks.get(0).get("content"));
		// The stored feedback also records the id of the signed-in user.
		assertEquals("1", server.db.feedbacks.get(0).get("userId"));
		assertEquals("王强", server.db.feedbacks.get(0).get("name"));
	}

	// newer version -> VIEW intent on its link; same version -> 已是最新版本
	@Test
	public void J38_checkUpdate() {
		CheckUpdateActivity a = entry(centre("13800000001").get(), R.id.check_update, CheckUpdateActivity.class);
		// The server reports a newer version, so its notes are shown and the update button opens
		// that version's link.
		waitFor(() -> text(a, R.id.update_content).equals(server.db.version.get("content")) && idle());
		click(a, R.id.update);
		Intent v = next(a);
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals(server.db.version.get("versionPath"), v.getDataString());

		// Lowering the server version to "1.0" makes a newly opened screen report it is up to
		// date, and the button starts nothing.
		server.db.version.put("version", "1.0");
		CheckUpdateActivity b = open(CheckUpdateActivity.class);
		waitFor(() -> text(b, R.id.update_content).equals("已是最新版本") && idle());
		toastOn(b, R.id.update, "已是最新版本");
		assertNull(next(b));
	}

	private SubmitActivity submit(Activity from) {
		click(from, R.id.confirm);
		SubmitActivity s = open(SubmitActivity.class, next(from));
		// With 1 month, the monthly price and the total are both ¥15.0.
		waitFor(() -> text(s, R.id.vip_price).equals("¥15.0") && text(s, R.id.total).equals("¥15.0"));
		return s;
	}

	// days left -> price and months -> payment: the stand-in answers unpaid, VIP days stay
	@Test
	public void J39_vip() {
		DredgeVipActivity d = entry(centre("13800000002").get(), R.id.dredge_vip, DredgeVipActivity.class);
		assertEquals("35", text(d, R.id.day));
		SubmitActivity s = submit(d);
		// Months go from 1 to 3, and the total becomes 3 × 15 = ¥45.0. One minus then gives 2
		// months and ¥30.0.
		click(s, R.id.plus);
		click(s, R.id.plus);
		assertEquals("3", text(s, R.id.month));
		assertEquals("¥45.0", text(s, R.id.total));
		click(s, R.id.minus);
		assertEquals("2", text(s, R.id.month));
		assertEquals("¥30.0", text(s, R.id.total));
		click(s, R.id.confirm);
		PaymentActivity p = open(PaymentActivity.class, next(s));
		assertEquals("开通VIP2个月", text(p, R.id.month));
		assertEquals("合计：¥30.0", text(p, R.id.total));
		// The default billing answer leaves the payment unpaid, so the screen stays open and the
		// VIP days stay at 35.
		toastOn(p, R.id.pay, "支付未完成");
		assertFalse(p.isFinishing());
		assertEquals(35, server.db.user("2").vip);
	}

	// months never drop below 1; a paid answer gets the months recorded (30 days each)
	@Test
	public void vipMonthsFloorAndPaidAnswer() {
		signIn("13800000002");
		SubmitActivity s = submit(open(DredgeVipActivity.class));
		// Pressing minus at 1 month leaves it at 1.
		click(s, R.id.minus);
		assertEquals("1", text(s, R.id.month));
		assertEquals("¥15.0", text(s, R.id.total));
		click(s, R.id.confirm);
		PaymentActivity p = open(PaymentActivity.class, next(s));
		List<String> asked = new ArrayList<>();
		// The paid answer records the months and total it was asked for.
		BillingStandIn.answer = (m, t) -> asked.add(m + "/" + t);
		asyncToastOn(p, R.id.pay, "开通成功");
		assertEquals(List.of("1/15.0"), asked);
		assertTrue(p.isFinishing());
		// One month adds 30 days, so 35 + 30 = 65.
		assertEquals(65, server.db.user("2").vip);
	}
}
