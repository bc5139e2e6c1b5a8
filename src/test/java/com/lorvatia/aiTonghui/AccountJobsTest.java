/*
 * Robolectric walks through registration and baby linking, using AppTestBase's helpers and its
 * server, whose db the assertions read directly. The two J tests follow the successful paths:
 * registering a new phone ends with the user set and a password value saved that differs from the
 * typed one, and linking a baby goes by invitation code and relation. The other three walk through
 * the refusals in the order the screens check them, and confirm that no account, code or link was
 * written.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvatia.aiTonghui.home.HomeActivity;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.user.RegisterActivity;
import com.lorvatia.aiTonghui.user.RelevanceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

	/**
	 * Target class name of an Intent, used to compare which screen opens next.
	 */
	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * Opens the relation popup from the relevance row and returns the layout that holds one row
	 * per offered relation. It fails if no popup is showing.
	 */
	private LinearLayout relations(Activity a) {
		click(a, R.id.relevance_relative);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(R.id.ll_popup);
	}

	// code, register.do -> user set, phone/password kept, on to linking a baby
	@Test
	public void J1_register() {
		String phone = "13912345678";
		RegisterActivity a = open(RegisterActivity.class);
		type(a, R.id.username, phone);
		click(a, R.id.get_verification);
		// The button text changing to one that begins with "重获" marks that the code request
		// finished, so the code can now be read from the server db.
		waitFor(() -> text(a, R.id.get_verification).startsWith("重获"));
		type(a, R.id.verification, server.db.codes.get(phone));
		type(a, R.id.password, "abc123");
		type(a, R.id.confirm_password, "abc123");
		click(a, R.id.confirm);
		waitFor(() -> GlobalData.userData != null);
		Db.User u = server.db.byPhone(phone);
		assertEquals("abc123", u.password);
		assertEquals(u.id, GlobalData.userData.getId());
		assertEquals("1", GlobalData.userData.getRoleId());
		// The phone goes into the "data" preferences as typed. The password entry must exist but
		// must differ from "abc123".
		SharedPreferences sp = a.getSharedPreferences("data", 0);
		assertEquals(phone, sp.getString("phone", null));
		assertNotNull(sp.getString("password", null));
		assertNotEquals("abc123", sp.getString("password", null));
		Intent next = next(a);
		assertEquals(RelevanceActivity.class.getName(), cls(next));
		assertTrue(shown(open(RelevanceActivity.class, next).findViewById(R.id.invitation_code)));
	}

	// invitation code names the baby, popup offers the free relations, confirm links; 跳过 goes home
	@Test
	public void J2_linkBaby() {
		signIn("13800000001");
		RelevanceActivity a = open(RelevanceActivity.class);
		type(a, R.id.invitation_code, "10002");
		// Typing the code alone starts the lookup; the hint shows the baby's name once the server
		// answers.
		waitFor(() -> text(a, R.id.hint_text).equals("宝宝姓名:王小红"));
		LinearLayout ll = relations(a);
		assertEquals(5, ll.getChildCount());
		// For this baby, the row at index 3 of the five is 外公.
		Button b = ll.getChildAt(3).findViewById(R.id.btn);
		assertEquals("外公", b.getText().toString());
		b.performClick();
		assertEquals("外公", text(a, R.id.relative_name));
		click(a, R.id.confirm);
		waitForToast("关联成功");
		assertEquals("1", server.db.baby("10002").rel.get("5"));
		assertEquals(HomeActivity.class.getName(), cls(next(a)));
		assertTrue(a.isFinishing());

		RelevanceActivity s = open(RelevanceActivity.class);
		click(s, R.id.skip);
		assertEquals(HomeActivity.class.getName(), cls(next(s)));
	}

	// confirm's checks in the code's order, nothing registered
	@Test
	public void registerValidationInOrder() {
		// Each toastOn fixes the next check in the order; filling in one field moves the failure
		// on to the next check.
		RegisterActivity a = open(RegisterActivity.class);
		toastOn(a, R.id.get_verification, "请输入手机号");
		toastOn(a, R.id.confirm, "请输入手机号");
		type(a, R.id.username, "12345678901");
		toastOn(a, R.id.get_verification, "手机号格式不正确");
		toastOn(a, R.id.confirm, "手机号格式不正确");
		type(a, R.id.username, "13912345678");
		toastOn(a, R.id.confirm, "请输入密码");
		type(a, R.id.password, "abc");
		toastOn(a, R.id.confirm, "密码长度应为6~20个数字或者字母");
		type(a, R.id.password, "abc123");
		toastOn(a, R.id.confirm, "请输入验证码");
		type(a, R.id.verification, "123456");
		toastOn(a, R.id.confirm, "请输入确认密码");
		type(a, R.id.confirm_password, "abc124");
		toastOn(a, R.id.confirm, "密码不一致请重新确认");
		type(a, R.id.confirm_password, "abc123");
		// All local checks pass now, so the refusal has to come back from the server, which is why
		// this waits asynchronously.
		asyncToastOn(a, R.id.confirm, "验证码错误");
		// the server checks the code against the phone it was sent to
		click(a, R.id.get_verification);
		waitFor(() -> text(a, R.id.get_verification).startsWith("重获"));
		type(a, R.id.verification, server.db.codes.get("13912345678"));
		// Changing the phone after the code was sent to the first one must also be refused.
		type(a, R.id.username, "13912340000");
		asyncToastOn(a, R.id.confirm, "验证码错误");
		// Neither phone got an account and no next screen was started.
		assertNull(server.db.byPhone("13912345678"));
		assertNull(server.db.byPhone("13912340000"));
		assertNull(next(a));
	}

	// a phone with an account gets no code
	@Test
	public void registeredPhoneGetsNoCode() {
		RegisterActivity a = open(RegisterActivity.class);
		type(a, R.id.username, "13800000001");
		click(a, R.id.get_verification);
		waitForToast("此手机号码已经注册");
		// No code was stored for the registered phone, and the button still reads 获取验证码.
		assertFalse(server.db.codes.containsKey("13800000001"));
		assertEquals("获取验证码", text(a, R.id.get_verification));
	}

	// link refusals: no code, no relation, unknown code
	@Test
	public void linkBabyChecks() {
		signIn("13800000001");
		RelevanceActivity a = open(RelevanceActivity.class);
		toastOn(a, R.id.confirm, "请填写邀请码");
		toastOn(a, R.id.relevance_relative, "请填写邀请码");
		type(a, R.id.invitation_code, "99999");
		waitFor(() -> text(a, R.id.hint_text).equals("请输入正确邀请码"));
		// An unknown code makes the relation row refuse just as it does with no code.
		toastOn(a, R.id.relevance_relative, "请填写邀请码");
		type(a, R.id.invitation_code, "10003");
		waitFor(() -> text(a, R.id.hint_text).equals("宝宝姓名:李乐乐"));
		assertEquals(6, relations(a).getChildCount());
		toastOn(a, R.id.confirm, "请选择与宝宝的关系");
		// Confirming without a relation writes nothing to the baby's links.
		assertTrue(server.db.baby("10003").rel.isEmpty());
		assertNull(next(a));
	}
}
