/*
 * Checks the message screens against the stub server's in-memory records, filtering those records
 * the same way each screen should. Each test signs in, opens a screen, waits until the list
 * reaches the expected row count, and compares row text with the matching records. It then loads
 * more, pulls to refresh, or follows the intent a tap fired into a detail screen. On these lists,
 * row position i + 1 holds record i. The msgs and notes helpers give the expected order, and pages
 * applies one paging check to any notice list.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvatia.aiTonghui.bodyguard.BodyguardActivity;
import com.lorvatia.aiTonghui.home.SchoolBigImageActivity;
import com.lorvatia.aiTonghui.message.*;

import org.junit.Test;

import java.util.List;

import stubserver.Db;

import static com.lorvatia.aiTonghui.GrowthJobsTest.*;
import static org.junit.Assert.*;

public class MessageJobsTest extends AppTestBase {

	@Test
	public void J25_guardianRecords() {
		signIn(FATHER);
		BodyguardActivity a = open(BodyguardActivity.class);
		// The first page holds 10 rows; the later waits rely on that size.
		waitFor(() -> rows(a) == 10);
		// These are the guardian records (type "4") for baby 10001, in the order the list should
		// show them.
		List<Db.Msg> m = server.db.messages.stream().filter(x -> x.type.equals("4") && x.babyId.equals("10001")).toList();
		assertEquals(m.get(0).content, rowText(lv(a), 1, R.id.content));
		assertEquals(m.get(0).changeTime, rowText(lv(a), 1, R.id.time));
		scrollToEnd(a);
		// Loading more adds the 4 remaining records, reaching 14 rows.
		waitFor(() -> rows(a) == 14);
		assertEquals(m.get(13).content, rowText(lv(a), 14, R.id.content));
		// After a refresh the list drops back to 10 rows, so page 1 was loaded again rather than
		// appended. Loading more again reaching 14 shows the page count restarted.
		assertTrue(pull(a));
		waitFor(() -> rows(a) == 10);
		scrollToEnd(a);
		waitFor(() -> rows(a) == 14);
	}

	@Test
	public void J26_systemNotices() {
		signIn(FATHER);
		SystemInformActivity a = open(SystemInformActivity.class);
		waitFor(() -> rows(a) == 10);
		Db.Msg first = msgs("1").get(0);
		assertEquals(first.title, rowText(lv(a), 1, R.id.title));
		assertEquals(first.content, rowText(lv(a), 1, R.id.content));
		scrollToEnd(a);
		// The system notices (type "1") total 13, so loading more adds 3.
		waitFor(() -> rows(a) == 13);
		tap(lv(a), 1);
		// The intent that the tap fired starts the detail screen, so the detail gets the same
		// extras the app would pass.
		SystemInformDetail d = open(SystemInformDetail.class, next(a));
		// The detail fills in asynchronously, so the test waits for the title before checking the
		// time.
		waitFor(() -> text(d, R.id.title).equals(first.title));
		assertEquals(first.changeTime, text(d, R.id.time));
	}

	@Test
	public void J27_deanNotices() {
		signIn(FATHER);
		SystemInformActivity s = open(SystemInformActivity.class);
		click(s, R.id.tab2);
		// Tab 2 leaves the system notice screen and starts the dean notice list, which holds the
		// type "2" records (12 in all).
		DeanInformActivity a = open(DeanInformActivity.class, next(s));
		waitFor(() -> rows(a) == 10);
		Db.Msg first = msgs("2").get(0);
		assertEquals(first.title, rowText(lv(a), 1, R.id.title));
		assertEquals(first.changeTime, rowText(lv(a), 1, R.id.time));
		scrollToEnd(a);
		waitFor(() -> rows(a) == 12);
		tap(lv(a), 1);
		DeanInformDetail d = open(DeanInformDetail.class, next(a));
		// The detail title only has to start with the record title, because the detail may show
		// more text after it.
		waitFor(() -> text(d, R.id.title).startsWith(first.title));
		assertEquals("张红", text(d, R.id.user_id));
		assertEquals(first.changeTime, text(d, R.id.time));
	}

	@Test
	public void J28_teacherNotes() {
		signIn(TEACHER);
		SystemInformActivity s = open(SystemInformActivity.class);
		click(s, R.id.tab3);
		SendInformActivity a = open(SendInformActivity.class, next(s));
		waitFor(() -> rows(a) == 10);
		List<Db.Post> notes = notes("10001");
		Db.Post x = notes.get(0);
		assertEquals("王小明", text(a, R.id.title_text));
		// The row title is the note's change time followed by a fixed suffix.
		assertEquals(x.changeTime + "寄语", rowText(lv(a), 1, R.id.title));
		assertEquals(x.jiyu, rowText(lv(a), 1, R.id.content));
		scrollToEnd(a);
		waitFor(() -> rows(a) == 12);
		assertEquals(notes.get(11).jiyu, rowText(lv(a), 12, R.id.content));
		tap(lv(a), 1);
		SendWordActivity w = open(SendWordActivity.class, next(a));
		waitFor(() -> text(w, R.id.jiyu_text).equals(x.jiyu));
		assertEquals(x.kits, text(w, R.id.kits_text));
		LinearLayout ratings = w.findViewById(R.id.radio_layout);
		// The rating area has 11 entries. Entry 0 has its first choice checked and entry 2 its
		// second, matching the note's ratings.
		assertEquals(11, ratings.getChildCount());
		View r0 = ratings.getChildAt(0), r2 = ratings.getChildAt(2);
		assertEquals("情绪管理", ((TextView) r0.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((RadioButton) r0.findViewById(R.id.radio_1)).isChecked());
		assertEquals("情绪稳定，乐于分享", ((TextView) r0.findViewById(R.id.et_text)).getText().toString());
		assertEquals("指令意识", ((TextView) r2.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((RadioButton) r2.findViewById(R.id.radio_2)).isChecked());
		GridView grid = w.findViewById(R.id.noScrollgridview);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 1);
		Intent big = next(w);
		assertEquals(SchoolBigImageActivity.class.getName(), big.getComponent().getClassName());
		// Tapping photo 1 passes the whole photo list plus the tapped position, so the big-image
		// screen can start at that photo.
		assertEquals(x.photos, big.getSerializableExtra("list"));
		assertEquals(1, big.getIntExtra("ID", -1));
		type(w, R.id.comment_et, "明天见");
		click(w, R.id.send);
		// The wait covers both the server's copy of the note and the comment list on screen, so
		// the new comment is stored and shown.
		waitFor(() -> x.comments.size() == 2 && comments(w).getAdapter().getCount() == 2);
		assertEquals("3", x.comments.get(1).userId);
		// the note's teacher replies to a parent's comment
		tap(comments(w), 0);
		// Tapping a comment makes it the reply target, and the input hint shows the commenter's
		// name.
		assertEquals("王强", ((TextView) w.findViewById(R.id.comment_et)).getHint().toString());
		type(w, R.id.comment_et, "好的");
		click(w, R.id.send);
		// The reply is stored in the first comment's details, not as a new comment.
		waitFor(() -> x.comments.get(0).details.size() == 2);
		assertEquals("好的", x.comments.get(0).details.get(1).content);
		assertEquals("3", x.comments.get(0).details.get(1).userId);
	}

	// load-more appends the next page (no repeats), a refresh starts again at page 1
	@Test
	public void noticePaging() {
		signIn(FATHER);
		// The same paging check runs on both notice lists, each against its own record type.
		pages(open(SystemInformActivity.class), msgs("1"));
		pages(open(DeanInformActivity.class), msgs("2"));
	}

	// with one baby the notes are that baby's and the title picks nothing; a parent cannot reply on a note
	@Test
	public void oneBabyNotesAndReplyRights() {
		signIn(FATHER);
		SendInformActivity a = open(SendInformActivity.class);
		waitFor(() -> rows(a) == 10);
		assertEquals("王小明", text(a, R.id.title_text));
		// With one baby, the stored preference already holds that baby, so the title cannot switch
		// to another.
		assertTrue(prefs().getString("footprintBaby", "").contains("\"id\":\"10001\""));
		click(a, R.id.title_text_layout);
		// Tapping the title starts no screen.
		assertNull(next(a));
		Db.Post x = notes("10001").get(0);
		tap(lv(a), 1);
		final SendWordActivity w;
		synchronized (server.db) { // the stand-in answers nothing while its data is held: send before the note arrives does nothing
			w = open(SendWordActivity.class, next(a));
			type(w, R.id.comment_et, "收到");
			click(w, R.id.send);
		}
		waitFor(() -> comments(w).getAdapter() != null);
		tap(comments(w), 0);
		// For a parent, tapping a comment keeps the default hint, so no reply target is set.
		assertEquals("请填写评论内容", ((TextView) w.findViewById(R.id.comment_et)).getHint().toString());
		type(w, R.id.comment_et, "收到");
		click(w, R.id.send);
		// Because no reply target was set, sending adds a new comment from user 1 and leaves the
		// first comment's replies at one.
		waitFor(() -> x.comments.size() == 2);
		assertEquals("1", x.comments.get(1).userId);
		assertEquals(1, x.comments.get(0).details.size());
	}

	/**
	 * Checks paging for a list of m.size() records. It expects 10 rows at first, then every record
	 * in order after loading more, which shows there are no repeats. After a refresh it expects 10
	 * rows again, and after loading more once more, the last record in the last row.
	 */
	private void pages(Activity a, List<Db.Msg> m) {
		waitFor(() -> rows(a) == 10);
		scrollToEnd(a);
		waitFor(() -> rows(a) == m.size());
		for (int i = 0; i < m.size(); i++) assertEquals(m.get(i).title, rowText(lv(a), i + 1, R.id.title));
		assertTrue(pull(a));
		waitFor(() -> rows(a) == 10);
		scrollToEnd(a);
		waitFor(() -> rows(a) == m.size());
		assertEquals(m.get(m.size() - 1).title, rowText(lv(a), m.size(), R.id.title));
	}

	private List<Db.Msg> msgs(String type) {
		return server.db.messages.stream().filter(x -> x.type.equals(type)).toList();
	}

	private List<Db.Post> notes(String babyId) {
		return server.db.notes.stream().filter(x -> x.babyId.equals(babyId)).toList();
	}
}
