/*
 * Drives the baby-share feed, post detail, publishing, history, picture viewer and school share
 * screens through Robolectric against the BackendServer that AppTestBase starts fresh for each
 * test. Each test signs in a seeded user, opens a screen, and idles the main looper until the
 * server's reply shows up in the views. Screens are chained by taking the intent a screen started
 * (next) and opening the target activity with it, and results go back through receiveResult.
 * Assertions check both the views and server.db, and the feed's rows follow the order of
 * server.db.shares, so shares.get(0) is the top row.
 */
package com.lorvatia.aiTonghui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.babyshare.BabyShareActivity;
import com.lorvatia.aiTonghui.babyshare.BabyShareBigImageActivity;
import com.lorvatia.aiTonghui.babyshare.BabySharePublishedActivity;
import com.lorvatia.aiTonghui.babyshare.DetailActivity;
import com.lorvatia.aiTonghui.babyshare.HistoryActivity;
import com.lorvatia.aiTonghui.home.SchoolAbstractActivity;
import com.lorvatia.aiTonghui.home.SchoolDetailActivity;
import com.lorvatia.aiTonghui.home.SchoolDynamicActivity;
import com.lorvatia.aiTonghui.home.SchoolDynamicDetailActivity;
import com.lorvatia.aiTonghui.tools.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BabyShareJobsTest extends AppTestBase {

	/** The laid-out child showing row i (AppTestBase.row asks the adapter for a new view instead). */
	private static View row(ListView lv, int i) {
		// Child indexes count header views and are offset by scrolling: row 0 with one header and
		// first visible position 0 is child 1. Returns null when the row is not laid out yet,
		// which the waits in feed() and the tests rely on.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static String rowText(ListView lv, int i, int id) {
		View r = row(lv, i);
		// An empty string for a row not laid out yet keeps waitFor conditions from throwing while
		// they poll.
		return r == null ? "" : ((TextView) r.findViewById(id)).getText().toString();
	}

	/** A tap on list row i (the list's positions count the pull header first). */
	private static void tapRow(Activity a, int i) {
		// The view is null and the id is i, so the listener only sees position and id; row 0 is
		// list position 1.
		lv(a).performItemClick(null, i + 1, i);
	}

	private BabyShareActivity feed() {
		BabyShareActivity feed = open(BabyShareActivity.class);
		// The first page brings 10 posts; waiting for row 0 as well makes sure the list has laid
		// out its children before tests read them.
		waitFor(() -> rows(feed) == 10 && row(lv(feed), 0) != null);
		return feed;
	}

	private DetailActivity detail(Intent in, String title) {
		// Checks the tapped row started the detail screen before opening it with the same intent,
		// so its extras (shareId) carry over.
		assertEquals(DetailActivity.class.getName(), in.getComponent().getClassName());
		DetailActivity d = open(DetailActivity.class, in);
		// The detail loads asynchronously, so the title is the sign that the reply has been
		// applied.
		waitFor(() -> text(d, R.id.title).equals(title));
		return d;
	}

	private DetailActivity detail(String shareId, String title) {
		// Opens a post's detail directly by its id, without going through the feed.
		return detail(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("shareId", shareId), title);
	}

	private static String shared() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享", shadowOf(d).getTitle().toString());
		// The share screens put their text into the message of the latest alert dialog as title,
		// content, link and image lines.
		return shadowOf(d).getMessage().toString();
	}

	private static Uri jpeg() throws IOException {
		File f = File.createTempFile("pick", ".jpg");
		f.deleteOnExit();
		// Writes a real 40x30 JPEG so the picked Uri points at an image the publish screen can
		// decode and upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return Uri.fromFile(f);
	}

	@Test
	public void J8_share() {
		signIn("13800000001");
		SchoolDetailActivity school = open(SchoolDetailActivity.class, new Intent().putExtra("id", "1").putExtra("name", "阳光幼儿园"));
		click(school, R.id.school_btn);
		SchoolAbstractActivity abs = open(SchoolAbstractActivity.class, next(school));
		// The phone number appears only once the school details have arrived.
		waitFor(() -> text(abs, R.id.phone_number).equals("010-62345678"));
		File saved = new File(Environment.getExternalStorageDirectory(), "aitonghuiShareTempImage.png");
		// The share image is written to external storage only when share is tapped, so it must not
		// exist beforehand.
		assertFalse(saved.exists());
		click(abs, R.id.share_bt);
		// A non-empty file proves the image was written before the dialog text is checked.
		assertTrue(saved.length() > 0);
		assertEquals("标题：阳光幼儿园\n内容：专任教师36名，均具有学前教育专业背景，其中高级教师8名。\n"
				+ "链接：http://203.0.113.10:8080/aitonghui/shareKindergarten.do?id=1\n图片：/sdcard/aitonghuiShareTempImage.png", shared());

		click(school, R.id.dynamic);
		SchoolDynamicActivity news = open(SchoolDynamicActivity.class, next(school));
		waitFor(() -> rows(news) == 10);
		ShadowLooper.idleMainLooper();
		// Position 3 counts the pull header, so this child shows data row 2, matching the position
		// 3 and id 2 passed to performItemClick below.
		View third = lv(news).getChildAt(3 - lv(news).getFirstVisiblePosition());
		ImageView picture = third.findViewById(R.id.dynamic_image);
		waitFor(() -> loaded(picture));
		lv(news).performItemClick(third, 3, 2);
		int tapped = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0);
		int kept = BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0);
		// Tapping a news row saves its picture as the share image: the blue, green and red bytes
		// of pixel (0,0) (shifts 0, 8 and 16 of the ARGB int) must match the tapped picture within
		// 2.
		for (int shift : new int[] {0, 8, 16}) assertEquals(tapped >> shift & 255, kept >> shift & 255, 2);
		SchoolDynamicDetailActivity item = open(SchoolDynamicDetailActivity.class, next(news));
		waitFor(() -> text(item, R.id.title_text).equals("消防演练"));
		click(item, R.id.share_bt);
		// Data row 2 is the third message of type "3" on the server, so its id and photo go into
		// the expected link and image line.
		Db.Msg n = server.db.messages.stream().filter(x -> x.type.equals("3")).skip(2).findFirst().get();
		assertEquals("标题：消防演练\n内容：全园师生参加了消防疏散演练。\n链接：http://203.0.113.10:8080/aitonghui/shareKindergartenDynamic.do?id="
				+ n.id + "\n图片：/sdcard/aitonghuiShareTempImage.png " + n.photo, shared());

		BabyShareActivity feed = feed();
		tapRow(feed, 0);
		DetailActivity d = detail(next(feed), "周末去公园");
		// Waits until the three pictures are laid out before sharing.
		waitFor(() -> ((GridView) d.findViewById(R.id.noScrollgridview)).getChildCount() == 3);
		click(d, R.id.share_bt);
		// From the feed's detail only the first photo path is appended to the image line.
		assertEquals("标题：周末去公园\n内容：今天带小明去公园放风筝，玩得特别开心！\n链接：http://203.0.113.1:8080/aitonghui/shareYuer.do?id="
				+ server.db.shares.get(0).id + "\n图片：/sdcard/aitonghuiShareTempImage.png img/share/1a.png", shared());

		// With the photos cleared, the detail has no picture, and the image line ends with null.
		server.db.shares.get(1).photos.clear();
		click(detail(server.db.shares.get(1).id, "第一次画画"), R.id.share_bt);
		assertTrue(shared().startsWith("标题：第一次画画\n") && shared().endsWith("图片：null"));
	}

	// Praise, send, history and share tapped before the post arrives do nothing.
	@Test
	public void detailTapsBeforeReply() {
		signIn("13800000001");
		Db.Post a = server.db.shares.get(0);
		final DetailActivity d;
		synchronized (server.db) { // the stand-in answers nothing while its data is held
			d = open(DetailActivity.class, new Intent().putExtra("shareId", a.id));
			type(d, R.id.comment_et, "真好玩");
			for (int id : new int[] {R.id.heart, R.id.send, R.id.history, R.id.share_bt}) click(d, id);
		}
		// No history screen was started while the reply was pending.
		assertNull(next(d));
		waitFor(() -> text(d, R.id.title).equals("周末去公园"));
		// After the reply arrives, the comment count and the praise list are unchanged, so the
		// earlier taps sent nothing.
		assertEquals(1, a.comments.size());
		assertEquals(List.of("2"), a.praises);
	}

	@Test
	public void J13_feed() {
		signIn("13800000001");
		BabyShareActivity feed = feed();
		ListView lv = lv(feed);
		View r = row(lv, 0);
		assertEquals("王强", rowText(lv, 0, R.id.name));
		assertEquals("周末去公园", rowText(lv, 0, R.id.title));
		assertEquals("今天带小明去公园放风筝，玩得特别开心！", rowText(lv, 0, R.id.content));
		// The delete button stays hidden on the main feed.
		assertFalse(shown(r.findViewById(R.id.delete)));
		GridView grid = (GridView) r.findViewById(R.id.noScrollgridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the second picture opens the big image viewer at page 1 with one dot per
		// picture.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent big = next(feed);
		assertEquals(BabyShareBigImageActivity.class.getName(), big.getComponent().getClassName());
		BabyShareBigImageActivity viewer = open(BabyShareBigImageActivity.class, big);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(3, ((LinearLayout) viewer.findViewById(R.id.ovalLayout1)).getChildCount());

		scrollToEnd(feed);
		// Load more appends the second page, which holds 6 posts: 10 + 6 = 16 rows.
		waitFor(() -> rows(feed) == 16);
		server.db.shares.remove(0);
		// A pull refresh reloads from page 1, so the list drops back to 10 rows and the former
		// second post is now on top.
		pull(feed);
		waitFor(() -> rows(feed) == 10 && rowText(lv, 0, R.id.title).equals("第一次画画"));

		tapRow(feed, 0);
		detail(next(feed), "第一次画画");
	}

	@Test
	public void J14_publishPost() throws Exception {
		signIn("13800000001");
		BabyShareActivity feed = feed();
		click(feed, R.id.publish);
		IntentForResult req = shadowOf(feed).getNextStartedActivityForResult();
		// The publish screen is started for a result with request code 1, which the feed uses to
		// reload.
		assertEquals(1, req.requestCode);
		BabySharePublishedActivity pub = open(BabySharePublishedActivity.class, req.intent);
		type(pub, R.id.share_title, "画了小房子");
		type(pub, R.id.content, "小明画了一座红房子。");
		GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
		// Position 0 is the add cell while no photo is chosen; tapping it starts an ACTION_PICK.
		grid.performItemClick(null, 0, 0);
		Intent pick = next(pub);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg()));
		// One photo plus the add cell gives 2 grid items.
		assertEquals(2, grid.getAdapter().getCount());
		click(pub, R.id.publish);
		waitForToast("发布成功");
		assertTrue(pub.isFinishing());

		// The new post is inserted at the front of the server's shares, by user "1" who is signed
		// in.
		Db.Post x = server.db.shares.get(0);
		assertEquals("画了小房子", x.title);
		assertEquals("小明画了一座红房子。", x.content);
		assertEquals("1", x.userId);
		assertEquals(1, x.photos.size());
		byte[] photo = server.db.uploads.get(x.photos.get(0));
		// The upload begins with the JPEG start marker 0xFF 0xD8.
		assertTrue(photo.length > 100 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);

		// Handing the publish result back to the feed makes it reload, so the new post appears as
		// row 0 with one picture.
		shadowOf(feed).receiveResult(req.intent, shadowOf(pub).getResultCode(), null);
		ListView lv = lv(feed);
		waitFor(() -> rowText(lv, 0, R.id.title).equals("画了小房子"));
		assertEquals("小明画了一座红房子。", rowText(lv, 0, R.id.content));
		assertEquals(1, ((GridView) row(lv, 0).findViewById(R.id.noScrollgridview)).getAdapter().getCount());
	}

	@Test
	public void J15_postDetail() {
		signIn("13800000001");
		Db.Post a = server.db.shares.get(0);
		BabyShareActivity feed = feed();
		tapRow(feed, 0);
		DetailActivity d = detail(next(feed), "周末去公园");
		assertEquals("王强", text(d, R.id.name));
		assertEquals("今天带小明去公园放风筝，玩得特别开心！", text(d, R.id.content));
		// The praise line joins the praisers' names with commas.
		assertEquals("刘芳", text(d, R.id.praises_text));

		click(d, R.id.heart);
		waitForToast("点赞成功");
		waitFor(() -> text(d, R.id.praises_text).equals("刘芳,王强"));
		// A praise is appended after the existing one from user "2".
		assertEquals(List.of("2", "1"), a.praises);
		click(d, R.id.heart);
		waitForToast("取消点赞");
		waitFor(() -> text(d, R.id.praises_text).equals("刘芳"));
		assertEquals(List.of("2"), a.praises);

		click(d, R.id.send);
		// An empty comment is refused at once with a toast, before any request, so the server
		// still has one comment.
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.comments.size());
		ListView comments = (ListView) d.findViewById(R.id.list);
		type(d, R.id.comment_et, "真好玩");
		click(d, R.id.send);
		waitForToast("评论成功");
		waitFor(() -> comments.getChildCount() == 2);
		assertEquals("真好玩", ((TextView) comments.getChildAt(1).findViewById(R.id.content)).getText().toString());
		assertEquals("真好玩", a.comments.get(1).content);
		assertEquals("1", a.comments.get(1).userId);
		// The comment box is cleared after a successful send.
		assertEquals("", text(d, R.id.comment_et));

		comments.performItemClick(comments.getChildAt(0), 0, 0);
		// When the publisher taps a comment, the box's hint becomes the commenter's name, which
		// switches send into reply mode.
		assertEquals("刘芳", ((TextView) d.findViewById(R.id.comment_et)).getHint().toString());
		type(d, R.id.comment_et, "谢谢夸奖");
		click(d, R.id.send);
		// The reply goes into comment 0's details rather than adding a new comment, so the comment
		// count stays 2.
		waitFor(() -> a.comments.get(0).details.size() == 2);
		waitFor(() -> comments.getChildCount() == 2 && ((ListView) comments.getChildAt(0).findViewById(R.id.list)).getChildCount() == 2);
		View reply = ((ListView) comments.getChildAt(0).findViewById(R.id.list)).getChildAt(1);
		assertEquals("谢谢夸奖", ((TextView) reply.findViewById(R.id.praises_text)).getText().toString());
		assertEquals("1", a.comments.get(0).details.get(1).userId);
		assertEquals(2, a.comments.size());
	}

	@Test
	public void J16_userPosts() {
		signIn("13800000001");
		// The controller is kept so the feed can be paused and resumed at the end to make it
		// reload.
		ActivityController<BabyShareActivity> fc = Robolectric.buildActivity(BabyShareActivity.class).setup();
		BabyShareActivity feed = fc.get();
		ListView fl = lv(feed);
		waitFor(() -> rows(feed) == 10 && row(fl, 0) != null);

		tapRow(feed, 2);
		DetailActivity other = detail(next(feed), "学会自己吃饭");
		click(other, R.id.history);
		Intent oh = next(other);
		// Row 2 belongs to user "2"; the viewer is not the publisher, so isPublisher is "0".
		assertEquals("2", oh.getStringExtra("userId"));
		assertEquals("0", oh.getStringExtra("isPublisher"));
		HistoryActivity hers = open(HistoryActivity.class, oh);
		ListView hl = lv(hers);
		// User "2" has 5 posts, and the delete button stays hidden on someone else's history.
		waitFor(() -> rows(hers) == 5 && row(hl, 0) != null);
		assertEquals("刘芳", rowText(hl, 0, R.id.name));
		assertEquals("学会自己吃饭", rowText(hl, 0, R.id.title));
		assertFalse(shown(row(hl, 0).findViewById(R.id.delete)));

		tapRow(feed, 0);
		DetailActivity d = detail(next(feed), "周末去公园");
		click(d, R.id.history);
		// Opening your own history starts it for a result, with isPublisher "1".
		IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("1", req.intent.getStringExtra("userId"));
		assertEquals("1", req.intent.getStringExtra("isPublisher"));
		HistoryActivity mine = open(HistoryActivity.class, req.intent);
		ListView ml = lv(mine);
		waitFor(() -> rows(mine) == 10 && row(ml, 0) != null);
		assertEquals("周末去公园", rowText(ml, 0, R.id.title));
		String id = server.db.shares.get(0).id;
		row(ml, 0).findViewById(R.id.delete).performClick();
		// Delete asks for confirmation in a dialog; its ok button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitForToast("删除成功");
		// The row leaves the list as soon as the success toast shows: 10 becomes 9.
		assertEquals(9, rows(mine));
		assertNull(Db.find(server.db.shares, id));
		waitFor(() -> rowText(ml, 0, R.id.title).equals("第一次画画"));

		// Returning cancelled to the detail finishes it, since the post it showed is gone.
		shadowOf(d).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertTrue(d.isFinishing());
		fc.pause().resume();
		// On resume the feed reloads and the deleted post is no longer on top.
		waitFor(() -> rowText(fl, 0, R.id.title).equals("第一次画画"));
		// After the feed has handled the deletion, babyShareDelete is back to an empty string.
		assertEquals("", GlobalData.babyShareDelete);
	}

	// Praise toggles from the server's state; the praise row and the whole block hide when nothing is left to show.
	@Test
	public void praiseToggle_twiceReturnsToUnpraised() {
		signIn("13800000002");
		Db.Post b = server.db.shares.get(1);
		DetailActivity d = detail(b.id, "第一次画画");
		// A post with no praise and no comments hides the whole comment block.
		assertFalse(shown(d.findViewById(R.id.comment_all_layout)));
		click(d, R.id.heart);
		waitForToast("点赞成功");
		waitFor(() -> text(d, R.id.praises_text).equals("刘芳"));
		// One praise shows both the praise row and the block.
		assertTrue(shown(d.findViewById(R.id.praises_layout)) && shown(d.findViewById(R.id.comment_all_layout)));
		click(d, R.id.heart);
		waitForToast("取消点赞");
		// Cancelling the only praise leaves nothing to show, so the block hides again.
		waitFor(() -> !shown(d.findViewById(R.id.comment_all_layout)));
		assertEquals("", text(d, R.id.praises_text));
		assertTrue(b.praises.isEmpty());

		DetailActivity a = detail(server.db.shares.get(0).id, "周末去公园");
		click(a, R.id.heart);
		waitForToast("取消点赞");
		// Post 0 still has a comment, so only the praise row hides while the block stays shown.
		waitFor(() -> !shown(a.findViewById(R.id.praises_layout)));
		assertTrue(shown(a.findViewById(R.id.comment_all_layout)));
		assertTrue(server.db.shares.get(0).praises.isEmpty());
	}

	// Only the post's publisher may reply: another user's tap on a comment leaves the box a plain comment.
	@Test
	public void replyRights_nonPublisherTapDoesNothing() {
		signIn("13800000002");
		Db.Post a = server.db.shares.get(0);
		DetailActivity d = detail(a.id, "周末去公园");
		ListView comments = (ListView) d.findViewById(R.id.list);
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		// The hint stays the plain comment prompt, so the send below adds a new comment instead of
		// a reply.
		assertEquals("请填写评论内容", ((TextView) d.findViewById(R.id.comment_et)).getHint().toString());
		type(d, R.id.comment_et, "我也想去");
		click(d, R.id.send);
		waitForToast("评论成功");
		assertEquals(2, a.comments.size());
		assertEquals("2", a.comments.get(1).userId);
		// Comment 0 still has only its original detail entry.
		assertEquals(1, a.comments.get(0).details.size());
	}

	// Load more appends the next page in order; an empty page leaves the page number, so page 3 is asked again once it fills.
	@Test
	public void feedPaging_loadMoreAppendsAndEmptyPageStops() {
		signIn("13800000001");
		BabyShareActivity feed = feed();
		ListView lv = lv(feed);
		scrollToEnd(feed);
		waitFor(() -> rows(feed) == 16);
		tapRow(feed, 10);
		// Rows 10 and 15 open the shares at the same indexes, so the appended page follows server
		// order.
		assertEquals(server.db.shares.get(10).id, next(feed).getStringExtra("shareId"));
		tapRow(feed, 15);
		assertEquals(server.db.shares.get(15).id, next(feed).getStringExtra("shareId"));

		// The one-element array lets the observer count change notifications from inside its
		// callback.
		int[] changes = {0};
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		scrollToEnd(feed);
		// The empty third page still notifies the adapter once, but the row count stays 16.
		waitFor(() -> changes[0] == 1);
		assertEquals(16, rows(feed));
		for (int i = 0; i < 5; i++) {
			Db.Post late = new Db.Post();
			late.id = server.db.id();
			late.userId = "2";
			late.title = "晚到的分享" + i;
			late.content = "";
			// Adding 5 posts at the end gives 21 shares, so page 3 now holds only index 20.
			late.changeTime = Db.now();
			server.db.shares.add(late);
		}
		scrollToEnd(feed);
		// Page 3 is asked again and adds one row: 16 + 1 = 17, while indexes 16 to 19 on page 2
		// are not fetched again.
		waitFor(() -> rows(feed) == 17);
		tapRow(feed, 16);
		// Row 16 therefore opens shares.get(20).
		assertEquals(server.db.shares.get(20).id, next(feed).getStringExtra("shareId"));
	}

	// Title before content, blanks count as empty, nothing is sent; a cancelled pick adds nothing; nine photos at most.
	@Test
	public void publishValidation_toastsAndPhotoLimit() throws Exception {
		signIn("13800000001");
		int before = server.db.shares.size();
		BabySharePublishedActivity pub = open(BabySharePublishedActivity.class);
		type(pub, R.id.content, "内容");
		click(pub, R.id.publish);
		// The title is checked first, even though content is filled in.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(pub, R.id.share_title, "标题");
		type(pub, R.id.content, "  ");
		click(pub, R.id.publish);
		// Content of two spaces counts as empty.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());

		GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(pub).receiveResult(next(pub), Activity.RESULT_CANCELED, null);
		// A cancelled pick leaves only the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		Uri photo = jpeg();
		for (int i = 0; i < 9; i++) {
			// After i photos the add cell sits at position i, so each tap starts a new pick.
			grid.performItemClick(null, i, i);
			shadowOf(pub).receiveResult(next(pub), Activity.RESULT_OK, new Intent().setData(photo));
		}
		// With nine photos the add cell is gone, so the grid holds exactly 9 items.
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, 8, 8);
		// Position 8 is now a photo, and tapping it starts no picker.
		assertNull(next(pub));
		// The refused publish attempts sent nothing to the server.
		assertEquals(before, server.db.shares.size());
	}

	// Opened at the third picture or later, the lit dot is the page shown (position % size), and it follows swipes.
	@Test
	public void bigImage_focusedDotFollowsPage() {
		List<String> photos = new ArrayList<>(List.of("img/share/1a.png", "img/share/1b.png", "img/share/1c.png", "img/share/2a.png"));
		BabyShareBigImageActivity v = open(BabyShareBigImageActivity.class,
				new Intent().putExtra("photos", (Serializable) photos).putExtra("ID", 2));
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) v.findViewById(R.id.ovalLayout1);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(List.of(2), focused(dots));
		pager.setCurrentItem(0);
		assertEquals(List.of(0), focused(dots));
		pager.setCurrentItem(3);
		assertEquals(List.of(3), focused(dots));
	}

	private static List<Integer> focused(LinearLayout dots) {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.banner_dot_focused) l.add(i);
		return l;
	}
}
