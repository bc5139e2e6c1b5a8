/*
 * Tests the footprint screens: the baby's timeline, choosing a baby, cover photo, publishing a
 * record, record detail, the family wall and inviting relatives or a teacher. Each test signs in
 * one of three seeded phones, opens screens with the same open, wait and next pattern as
 * AppTestBase, and checks server.db growths, babies, uploads and invitations. The baby chosen for
 * the timeline is kept in the "data" shared preferences, which J18_chooseBaby clears before
 * switching user. In the timeline's list, position 0 is the pull header, then the cover row, the
 * family row, and records from position 3 on. The package-level helpers at the end are used across
 * these tests.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvatia.aiTonghui.footprint.*;
import com.lorvatia.aiTonghui.personal.AddBabyActivity;
import com.lorvatia.aiTonghui.personal.BBDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.Db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GrowthJobsTest extends AppTestBase {
	/**
	 * Phone numbers of the seeded father, mother and teacher; signIn copies that user into
	 * GlobalData.userData.
	 */
	static final String FATHER = "13800000001", MOTHER = "13800000002", TEACHER = "13800000003";

	@Test
	public void J17_timeline() {
		signIn(FATHER);
		FootprintHomeActivity a = open(FootprintHomeActivity.class);
		// 12 rows: the cover and family rows plus a first page of 10 records.
		waitFor(() -> rows(a) == 12);
		List<Db.Post> g = growths("10001");
		assertEquals("王小明", text(a, R.id.title_text));
		assertEquals(g.get(0).content, rowText(lv(a), 3, R.id.content));
		assertEquals("王强", rowText(lv(a), 3, R.id.patriarch));
		scrollToEnd(a);
		waitFor(() -> rows(a) == 16);
		// After load more, 16 rows hold 14 records; list position 16 is record 13.
		assertEquals(g.get(13).content, rowText(lv(a), 16, R.id.content));
		int visits = server.db.baby("10001").visits.get("1");
		assertTrue(pull(a));
		waitFor(() -> rows(a) == 12);
		// The pull refresh counts as one more visit by user "1" to the baby on the server.
		assertEquals(visits + 1, (int) server.db.baby("10001").visits.get("1"));
		tap(lv(a), 3);
		Intent i = next(a);
		assertEquals(FootprintDetailActivity.class.getName(), i.getComponent().getClassName());
		// List position 3 is the first record, so its id is passed as growthId.
		assertEquals(g.get(0).id, i.getStringExtra("growthId"));
		// without a baby the user is asked to add one
		server.db.baby("10001").rel.remove("1");
		FootprintHomeActivity b = open(FootprintHomeActivity.class);
		waitFor(() -> dialogTitle() != null);
		assertEquals("您还没有宝宝，请先添加宝宝吧", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(AddBabyActivity.class.getName(), next(b).getComponent().getClassName());
	}

	@Test
	public void J18_chooseBaby() {
		signIn(MOTHER);
		FootprintHomeActivity a = open(FootprintHomeActivity.class);
		// several babies and none chosen: the user is asked to choose
		Intent pick = waitNext(a);
		assertEquals(2, ((List<?>) pick.getSerializableExtra("dataList")).size());
		// The title stays empty until a baby is chosen.
		assertEquals("", text(a, R.id.title_text));
		SelectBBListActivity s = open(SelectBBListActivity.class, pick);
		ListView sl = s.findViewById(R.id.list);
		assertEquals(2, sl.getAdapter().getCount());
		assertEquals("王小红", rowText(sl, 1, R.id.name));
		// Each picker row shows how many records that baby has.
		assertEquals(",共2条记录", rowText(sl, 1, R.id.record));
		tap(sl, 1);
		assertTrue(s.isFinishing());
		// The picker finishes on the tap; back hands its result to the timeline.
		back(a, pick, s);
		// 4 rows: the two leading rows plus this baby's 2 records.
		waitFor(() -> rows(a) == 4);
		assertEquals("王小红", text(a, R.id.title_text));
		assertEquals(growths("10002").get(0).content, rowText(lv(a), 3, R.id.content));
		FootprintHomeActivity again = open(FootprintHomeActivity.class);
		// A second timeline goes straight to the kept baby without asking again.
		waitFor(() -> rows(again) == 4);
		assertEquals("王小红", text(again, R.id.title_text));
		// a teacher on another phone must choose first
		prefs().edit().clear().commit();
		signIn(TEACHER);
		FootprintHomeActivity left = open(FootprintHomeActivity.class);
		Intent lp = waitNext(left);
		assertEquals(SelectBBListActivity.class.getName(), lp.getComponent().getClassName());
		// backing out without a choice leaves the timeline instead of asking again
		shadowOf(left).receiveResult(lp, Activity.RESULT_CANCELED, null);
		assertTrue(left.isFinishing());
		assertNull(next(left));
		FootprintHomeActivity t = open(FootprintHomeActivity.class);
		Intent tp = waitNext(t);
		SelectBBListActivity ts = open(SelectBBListActivity.class, tp);
		tap((ListView) ts.findViewById(R.id.list), 0);
		back(t, tp, ts);
		// The teacher's first choice is the baby with 10 records: 2 + 10 = 12 rows.
		waitFor(() -> rows(t) == 12);
		assertEquals("王小明", text(t, R.id.title_text));
	}

	@Test
	public void J19_coverPhoto() {
		signIn(FATHER);
		FootprintHomeActivity a = open(FootprintHomeActivity.class);
		waitFor(() -> rows(a) == 12);
		// Position 1 is the cover row; tapping its image opens a popup of photo sources.
		child(lv(a), 1).findViewById(R.id.image).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = next(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The picked Uri is passed on to the crop action as its data.
		assertEquals(uri, crop.getData());
		Bitmap cover = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// The crop hands back a 400x200 bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cover));
		waitFor(() -> server.db.baby("10001").growthPhoto != null);
		byte[] up = server.db.uploads.get(server.db.baby("10001").growthPhoto);
		assertEquals((byte) 0xFF, up[0]);
		// The uploaded cover begins with the JPEG start marker.
		assertEquals((byte) 0xD8, up[1]);
		// The cover row shows the returned bitmap once the upload finishes.
		waitFor(() -> coverWidth(a) == 400);
	}

	@Test
	public void J20_publishRecord() throws Exception {
		signIn(FATHER);
		// The controller is kept so the timeline can be resumed after publishing.
		ActivityController<FootprintHomeActivity> c = Robolectric.buildActivity(FootprintHomeActivity.class).setup();
		FootprintHomeActivity a = c.get();
		waitFor(() -> rows(a) == 12);
		click(a, R.id.publish);
		Intent i = next(a);
		assertEquals("10001", i.getStringExtra("babyId"));
		FootprintPublishedActivity p = open(FootprintPublishedActivity.class, i);
		GridView grid = p.findViewById(R.id.noScrollgridview);
		// Position 0 is the add cell while no photo is chosen.
		tap(grid, 0);
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real JPEG file, so the publish screen can decode the picked photo.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(next(p), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// One photo plus the add cell gives 2 items.
		assertEquals(2, grid.getAdapter().getCount());
		type(p, R.id.content, "今天学会了骑自行车。");
		click(p, R.id.publish);
		waitForToast("发布成功");
		assertTrue(p.isFinishing());
		// The new record is inserted at the front of the server's growths.
		Db.Post x = server.db.growths.get(0);
		assertEquals("今天学会了骑自行车。", x.content);
		assertEquals("10001", x.babyId);
		assertEquals("1", x.userId);
		assertEquals(1, x.photos.size());
		assertTrue(server.db.uploads.get(x.photos.get(0)).length > 0);
		c.pause().resume();
		// On resume the timeline reloads, with the new record at position 3.
		waitFor(() -> rows(a) == 12 && x.content.equals(rowText(lv(a), 3, R.id.content)));
	}

	@Test
	public void J21_recordDetail() {
		signIn(FATHER);
		FootprintHomeActivity a = open(FootprintHomeActivity.class);
		waitFor(() -> rows(a) == 12);
		tap(lv(a), 3);
		FootprintDetailActivity d = open(FootprintDetailActivity.class, next(a));
		Db.Post x = growths("10001").get(0);
		waitFor(() -> text(d, R.id.content).equals(x.content));
		assertEquals("王强", text(d, R.id.patriarch));
		assertEquals("刘芳", text(d, R.id.praises_text));
		GridView grid = d.findViewById(R.id.noScrollgridview);
		// The first record has two photos.
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 1);
		Intent big = next(d);
		assertEquals(FootprintBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(x.photos, big.getSerializableExtra("photos"));
		// The viewer receives the record's full photo list and opens at the tapped index 1.
		assertEquals(1, big.getIntExtra("ID", -1));
		click(d, R.id.heart);
		waitForToast("点赞成功");
		waitFor(() -> text(d, R.id.praises_text).equals("刘芳,王强"));
		assertEquals(List.of("2", "1"), x.praises);
		type(d, R.id.comment_et, "宝贝真能干");
		click(d, R.id.send);
		// Waits for both the server and the comment list's adapter to hold 2 comments.
		waitFor(() -> x.comments.size() == 2 && comments(d).getAdapter().getCount() == 2);
		assertEquals("宝贝真能干", x.comments.get(1).content);
		assertEquals("", text(d, R.id.comment_et));
		tap(comments(d), 0);
		// A relative tapping a comment turns the hint into the commenter's name, so the next send
		// is a reply.
		assertEquals("刘芳", ((TextView) d.findViewById(R.id.comment_et)).getHint().toString());
		type(d, R.id.comment_et, "谢谢夸奖");
		click(d, R.id.send);
		// The reply goes into comment 0's details.
		waitFor(() -> x.comments.get(0).details.size() == 2);
		assertEquals("谢谢夸奖", x.comments.get(0).details.get(1).content);
		assertEquals("1", x.comments.get(0).details.get(1).userId);
	}

	@Test
	public void J22_familyWall() {
		signIn(FATHER);
		FootprintHomeActivity a = open(FootprintHomeActivity.class);
		waitFor(() -> rows(a) == 12);
		child(lv(a), 2).findViewById(R.id.invite_layout).performClick();
		FootprintRelativeActivity w = open(FootprintRelativeActivity.class, next(a));
		// Each filled slot shows a name with its role and, below it, a visit count.
		waitFor(() -> text(w, R.id.father_name).equals("王强 (爸爸)"));
		assertEquals("来过13次", text(w, R.id.father_count));
		assertEquals("刘芳 (妈妈)", text(w, R.id.mother_name));
		assertEquals("来过8次", text(w, R.id.mother_count));
		// Tips show only on empty slots; the grandpa slot is empty, so its tip shows and its name
		// hides.
		assertFalse(shown(w.findViewById(R.id.father_tips)));
		assertFalse(shown(w.findViewById(R.id.teacher_tips)));
		assertTrue(shown(w.findViewById(R.id.grandpa_tips)));
		assertFalse(shown(w.findViewById(R.id.grandpa_name)));
		click(w, R.id.bb_image);
		Intent i = next(w);
		assertEquals(BBDetail.class.getName(), i.getComponent().getClassName());
		// The baby picture opens that baby's details by babyId.
		assertEquals("10001", i.getStringExtra("babyId"));
		// before the wall has loaded, its slots open nothing
		FootprintRelativeActivity e = open(FootprintRelativeActivity.class, new Intent().putExtra("babyId", "0"));
		// Baby id "0" is not found, so the wall never loads.
		waitForToast("宝宝不存在");
		for (int id : new int[] {R.id.bb_image, R.id.teacher, R.id.grandpa}) click(e, id);
		// None of the slot taps started a screen.
		assertNull(next(e));
	}

	@Test
	public void J23_inviteRelative() {
		signIn(FATHER);
		FootprintRelativeActivity w = open(FootprintRelativeActivity.class, new Intent().putExtra("babyId", "10001"));
		waitFor(() -> shown(w.findViewById(R.id.father_name)));
		click(w, R.id.grandpa);
		FootprintInvite inv = open(FootprintInvite.class, next(w));
		// The invite code shown is the baby's id.
		assertEquals("10001", text(inv, R.id.code));
		click(inv, R.id.invite);
		FootprintNote n = open(FootprintNote.class, next(inv));
		type(n, R.id.phone, "13912345678");
		click(n, R.id.confirm);
		waitForToast("邀请码发送成功");
		assertEquals(FootprintHomeActivity.class.getName(), next(n).getComponent().getClassName());
		assertEquals(1, server.db.invitations.size());
		assertEquals("10001", server.db.invitations.get(0).get("babyId"));
		assertEquals("13912345678", server.db.invitations.get(0).get("phone"));
		// The invitation is stored with baby, phone and the inviting user's id.
		assertEquals("1", server.db.invitations.get(0).get("userId"));
	}

	@Test
	public void J24_inviteTeacher() {
		// Clearing the teacher empties the wall's teacher slot.
		server.db.baby("10001").teacherId = null;
		signIn(FATHER);
		Intent wall = new Intent().putExtra("babyId", "10001");
		FootprintRelativeActivity w = open(FootprintRelativeActivity.class, wall);
		waitFor(() -> shown(w.findViewById(R.id.father_name)));
		assertTrue(shown(w.findViewById(R.id.teacher_tips)));
		click(w, R.id.teacher);
		FootprintInviteTeacher t = open(FootprintInviteTeacher.class, next(w));
		// School index 1, then the first class of that school.
		chooseSchoolAndClass(t, 1, 0);
		assertEquals("彩虹幼儿园", text(t, R.id.shcool_name));
		assertEquals("大一班", text(t, R.id.grade_name));
		// The class list shows the teacher's name masked.
		assertEquals("陈*", text(t, R.id.teacher_name));
		type(t, R.id.teacher_true_name, "陈芳");
		click(t, R.id.confirm);
		waitForToast("邀请成功");
		assertEquals(FootprintHomeActivity.class.getName(), next(t).getComponent().getClassName());
		Db.Baby b = server.db.baby("10001");
		assertEquals("6", b.teacherId);
		assertEquals("2", b.kindergartenId);
		// Accepting the invite stores the teacher, school and class ids on the baby.
		assertEquals("21", b.classId);
		FootprintRelativeActivity w2 = open(FootprintRelativeActivity.class, wall);
		// A reloaded wall hides the teacher tip, since the slot is now filled.
		waitFor(() -> !shown(w2.findViewById(R.id.teacher_tips)));
	}

	// timeline: one baby is kept as the choice; coming back after load-more still finds it; only relatives change the cover
	@Test
	public void timelineRules() {
		signIn(FATHER);
		ActivityController<FootprintHomeActivity> c = Robolectric.buildActivity(FootprintHomeActivity.class).setup();
		FootprintHomeActivity a = c.get();
		waitFor(() -> rows(a) == 12);
		// The kept choice is the baby serialised as JSON under footprintBaby.
		assertTrue(prefs().getString("footprintBaby", "").contains("\"id\":\"10001\""));
		click(a, R.id.title_text_layout);
		// With a single baby, tapping the title starts no picker.
		assertNull(next(a));
		scrollToEnd(a);
		waitFor(() -> rows(a) == 16);
		c.pause().resume();
		// Waits for either a reload or a dialog, so a wrong dialog fails on the assertion below
		// rather than timing out.
		waitFor(() -> rows(a) == 12 || dialogTitle() != null);
		assertNull(dialogTitle());
		assertEquals("王小明", text(a, R.id.title_text));
		signIn(TEACHER);
		FootprintHomeActivity t = open(FootprintHomeActivity.class);
		waitFor(() -> rows(t) == 12);
		child(lv(t), 1).findViewById(R.id.image).performClick();
		// A teacher tapping the cover gets no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	// praise toggles from an existing praise; empty comment; a non-relative cannot reply
	@Test
	public void growthDetailRules() {
		Db.Post x = growths("10001").get(0);
		Intent i = new Intent().putExtra("growthId", x.id);
		signIn(MOTHER);
		FootprintDetailActivity d = open(FootprintDetailActivity.class, i);
		// The mother has already praised this record.
		waitFor(() -> text(d, R.id.praises_text).equals("刘芳"));
		click(d, R.id.heart);
		waitForToast("取消点赞");
		// Cancelling the only praise hides the praise row.
		waitFor(() -> !shown(d.findViewById(R.id.praises_layout)));
		assertTrue(x.praises.isEmpty());
		click(d, R.id.heart);
		waitForToast("点赞成功");
		waitFor(() -> shown(d.findViewById(R.id.praises_layout)));
		assertEquals(List.of("2"), x.praises);
		type(d, R.id.comment_et, "  ");
		click(d, R.id.send);
		// Two spaces count as an empty comment.
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		// a detail that failed to load: praise and comment send nothing
		FootprintDetailActivity f = open(FootprintDetailActivity.class, new Intent().putExtra("growthId", "0"));
		waitForToast("记录不存在");
		click(f, R.id.heart);
		type(f, R.id.comment_et, "好");
		click(f, R.id.send);
		// The failed detail sent no praise, so the praise list is unchanged.
		assertEquals(List.of("2"), x.praises);
		signIn(TEACHER);
		FootprintDetailActivity t = open(FootprintDetailActivity.class, i);
		// Waits for the comment list to fill before tapping a row.
		waitFor(() -> comments(t).getAdapter() != null);
		tap(comments(t), 0);
		// The teacher is not a relative, so the hint stays the plain prompt.
		assertEquals("请填写评论内容", ((TextView) t.findViewById(R.id.comment_et)).getHint().toString());
		type(t, R.id.comment_et, "老师看到了");
		click(t, R.id.send);
		waitFor(() -> x.comments.size() == 2);
		assertEquals("3", x.comments.get(1).userId);
		// The send adds a new comment by user "3" instead of a reply.
		assertEquals(1, x.comments.get(0).details.size());
	}

	// FootprintNote: empty, then malformed phones are refused before any request
	@Test
	public void notePhoneValidation() {
		signIn(FATHER);
		FootprintNote n = open(FootprintNote.class, new Intent().putExtra("babyId", "10001"));
		click(n, R.id.confirm);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Ten digits is too short.
		type(n, R.id.phone, "1381234567");
		click(n, R.id.confirm);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// Eleven digits starting with 12 is refused as well.
		type(n, R.id.phone, "12812345678");
		click(n, R.id.confirm);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(next(n));
		// No screen was started and no invitation was stored.
		assertTrue(server.db.invitations.isEmpty());
	}

	// FootprintInviteTeacher: school, class and the teacher's full name are checked in that order
	@Test
	public void teacherFullNameCheck() {
		server.db.baby("10001").teacherId = null;
		signIn(FATHER);
		FootprintInviteTeacher t = open(FootprintInviteTeacher.class, new Intent().putExtra("babyId", "10001"));
		click(t, R.id.confirm);
		assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(t, R.id.grade_layout);
		// The class picker cannot open before a school is chosen.
		assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
		assertNull(next(t));
		// Picks school 0 only, leaving the class empty.
		chooseSchoolAndClass(t, 0, -1);
		click(t, R.id.confirm);
		assertEquals("请先选择班级", ShadowToast.getTextOfLatestToast());
		// Picks class 0 only; the school chosen before is kept.
		chooseSchoolAndClass(t, -1, 0);
		assertEquals("李*", text(t, R.id.teacher_name));
		click(t, R.id.confirm);
		assertEquals("请先输入老师的全名", ShadowToast.getTextOfLatestToast());
		type(t, R.id.teacher_true_name, "李");
		// The server compares the full name and refuses a mismatch.
		asyncToastOn(t, R.id.confirm, "老师全名不匹配");
		// the class list shows the name masked; the server checks it
		assertEquals("李*", classPicked.getTeacherTrueName());
		// another school drops the class chosen before
		chooseSchoolAndClass(t, 1, -1);
		// Choosing another school clears the class.
		assertEquals("", text(t, R.id.grade_name));
		toastOn(t, R.id.confirm, "请先选择班级");
		assertNull(next(t));
		// None of the refused attempts changed the baby's teacher.
		assertNull(server.db.baby("10001").teacherId);
	}

	/**
	 * Bean of the class last chosen in the class picker, set by chooseSchoolAndClass.
	 */
	private FootprintTeacherBean classPicked;

	/** Picks a school and/or a class (index, or -1 to skip) through the two picker screens. */
	private void chooseSchoolAndClass(FootprintInviteTeacher t, int school, int klass) {
		if (school >= 0) {
			click(t, R.id.school_layout);
			Intent i = next(t);
			FootprintSelectSchool s = open(FootprintSelectSchool.class, i);
			ListView l = s.findViewById(R.id.list);
			// The school list has 3 schools once loaded.
			waitFor(() -> l.getAdapter().getCount() == 3);
			tap(l, school);
			back(t, i, s);
		}
		if (klass >= 0) {
			click(t, R.id.grade_layout);
			Intent i = next(t);
			FootprintSelectClasses s = open(FootprintSelectClasses.class, i);
			ListView l = s.findViewById(R.id.list);
			waitFor(() -> l.getAdapter().getCount() > 0);
			tap(l, klass);
			back(t, i, s);
			// Reads the chosen class from the picker's result intent after handing the result
			// back.
			classPicked = (FootprintTeacherBean) shadowOf(s).getResultIntent().getSerializableExtra("bean");
		}
	}

	// ---- helpers shared with MessageJobsTest ----

	List<Db.Post> growths(String babyId) {
		// Keeps the server's order, so index 0 is the baby's newest record.
		return server.db.growths.stream().filter(x -> babyId.equals(x.babyId)).toList();
	}

	static SharedPreferences prefs() {
		// The same "data" preferences file, opened in mode 0, private to the app.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	static ListView comments(Activity a) {
		return a.findViewById(R.id.list);
	}

	static View child(ListView l, int pos) {
		// Counts the pull header and scroll offset, and returns null for a row not laid out.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static void tap(AdapterView<?> l, int pos) {
		// Passes a freshly made row view and the adapter's item id along with the position.
		l.performItemClick(row(l, pos), pos, l.getAdapter().getItemId(pos));
	}

	/** Hands a finished picker's result back to the screen that started it. */
	static void back(Activity caller, Intent request, Activity picker) {
		// The picker's result code and intent are passed on unchanged, including a cancel.
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	Intent waitNext(Activity a) {
		Intent[] i = new Intent[1];
		// next() removes the intent from the queue, so the one found is stored in the array for
		// return.
		waitFor(() -> (i[0] = next(a)) != null);
		return i[0];
	}

	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog is showing or it has no title view.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.title);
		return t == null ? null : t.getText().toString();
	}

	static int coverWidth(Activity a) {
		Drawable d = ((ImageView) child(lv(a), 1).findViewById(R.id.image)).getDrawable();
		// -1 while the cover holds no bitmap, such as a placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}
}
