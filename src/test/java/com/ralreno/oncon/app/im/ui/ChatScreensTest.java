/*
 * Drives the chat screens end to end in Robolectric. Each test logs in through ChatSteps, and a
 * separate XMPP connection, the peer, sends to or receives from the app's account. Assertions read
 * both the app's in-memory thread data (ImData) and the views its adapters build. connectPeer
 * opens the peer before each test, and disconnect afterwards tears down the peer, the notification
 * filters, ImData and the IM login, so tests share no conversation state. Helpers turn message
 * text into list positions and row views.
 */
package com.ralreno.oncon.app.im.ui;

import static com.ralreno.oncon.LoginSteps.waitFor;
import static com.ralreno.oncon.app.im.ui.ChatSteps.EXT;
import static com.ralreno.oncon.app.im.ui.ChatSteps.bubble;
import static com.ralreno.oncon.app.im.ui.ChatSteps.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.widget.GifStaticImageView;
import com.ralreno.oncon.widget.LocationView;
import com.ralreno.oncon.widget.MsgFileView;
import com.ralreno.oncon.widget.MsgNewsView;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The chat screens from the messages tab after login, against the stub and XMPP servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	/**
	 * The second XMPP account that talks with the app's account, opened as a new connection for
	 * every test.
	 */
	private XMPPConnection peer;

	@Before
	public void connectPeer() throws Exception {
		// Sends Android log output to standard output, so the app's logs appear alongside the
		// test's.
		org.robolectric.shadows.ShadowLog.stream = System.out;
		peer = ChatSteps.peer();
	}

	@After
	public void disconnect() {
		peer.disconnect();
		// Covers every thread the tests below open: the peer, the second account of the list tests
		// and the system account of the notices test.
		for (String thread : new String[] { ChatSteps.PEER, "13800000003", "901" }) {
			// the chats opened here stay in front: what their onPause would undo goes here
			IMNotification.getInstance().removeOnconidFilter(thread);
			IMNotification.getInstance().removeNewMessageNotication(thread);
		}
		// Checked first, so teardown only clears data that some step has already set up.
		if (ImData.isInstanciated()) {
			ImData.getInstance().clear();
		}
		// Logged out last, so the next test's messagesTab starts from a logged-out IM connection.
		ImCore.getInstance().logout();
	}

	/** The chat with the peer, opened from its row after the peer's first message. */
	private IMMessageListActivity chat(String firstWords) {
		IMListActivity list = ChatSteps.messagesTab();
		ChatSteps.say(peer, firstWords);
		// Both conditions matter. The thread must exist before its last message is read, and the
		// text must match so that an older message of the peer is not taken for this one. The row
		// position is then the thread's place in ImData's index list.
		waitFor(() -> last(ChatSteps.PEER) != null && firstWords.equals(last(ChatSteps.PEER).getTextContent()));
		return ChatSteps.openChat(list, ImData.getInstance().getIndexs().indexOf(ChatSteps.PEER));
	}

	/** The last message of a thread of the conversation list, null when there is none. */
	private static SIXmppMessage last(String thread) {
		com.ralreno.oncon.app.im.data.IMThreadData data = ImData.getInstance().getDatas().get(thread);
		// Returns null both for a missing thread and for an empty one, so callers can check for
		// null before reading the text.
		return data == null || data.getMsgs().isEmpty() ? null : data.getMsgs().get(data.getMsgs().size() - 1);
	}

	/** The position in the chat of the last message whose text starts with start. */
	private static int find(IMMessageListActivity chat, String start) {
		android.widget.Adapter rows = ((ListView) chat.findViewById(R.id.im_message__list)).getAdapter();
		// Scans from the end, so a text sent twice yields its newest row. A result of -1 means no
		// match, which tests read as not yet shown (>= 0) or as deleted (< 0). Rows without text
		// are skipped.
		for (int i = rows.getCount() - 1; i >= 0; i--) {
			String text = ((SIXmppMessage) rows.getItem(i)).getTextContent();
			if (text != null && text.startsWith(start)) return i;
		}
		return -1;
	}

	private static String body(PacketCollector inbox) {
		// Waits at most 15 seconds for the next message the collector accepted; null means nothing
		// came.
		Message m = (Message) inbox.nextResult(15000);
		assertNotNull("nothing reached the peer", m);
		return m.getBody();
	}

	/** A touch at (10, y) of the screen. */
	private static void touch(View v, int action, float y) {
		// Down time and event time are both now, x is fixed at 10 and the meta state is 0; callers
		// vary only the action and y.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// A 64 by 48 single-colour bitmap; the full-size viewer later checks that the width is 64.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF1E88E5);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void theConversationListShowsEachThreadWithItsLastMessage() throws Exception {
		IMListActivity list = ChatSteps.messagesTab();
		// A second account, so the list holds two threads with different last messages.
		XMPPConnection other = ChatSteps.peer("13800000003", "ww112233");
		ChatSteps.say(peer, "hello from Li");
		ChatSteps.say(other, "hello from Wang");
		ListView rows = (ListView) list.findViewById(R.id.im_thread_list__list);
		// Waiting on the later message's text is enough for the second thread; the peer's thread
		// only has to exist.
		waitFor(() -> last(ChatSteps.PEER) != null && last("13800000003") != null
				&& "hello from Wang".equals(last("13800000003").getTextContent()));
		other.disconnect();
		shadowOf(Looper.getMainLooper()).idle(); // the screen takes the list's last change
		for (String thread : new String[] { ChatSteps.PEER, "13800000003" }) {
			// Each row sits at its thread's position in ImData's index list and must show that
			// thread's last text.
			int row = ImData.getInstance().getIndexs().indexOf(thread);
			assertEquals(last(thread).getTextContent(),
					((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.im_thread_listitem_msg)).getText().toString());
		}
		// Requires at least the two threads just written to.
		assertTrue(rows.getAdapter().getCount() >= 2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: measure and lay out
		// One child view per adapter row means the laid-out list left no thread out.
		assertEquals("every thread shows", rows.getAdapter().getCount(), rows.getChildCount());
		// a new thread that an IM thread puts in the list counts only once the screen is told of it
		// (Android's list fails when its adapter's count changes without it)
		int shown = rows.getAdapter().getCount();
		// For example, with shown equal to 2, the count stays 2 after this add. It exceeds 2 only
		// after onDataChanged and an idle of the main looper.
		ImData.getInstance().getIndexs().add(0, "13800000009");
		assertEquals(shown, rows.getAdapter().getCount());
		list.onDataChanged("13800000009");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows.getAdapter().getCount() > shown);
		// a closed list no longer hears of the connection
		org.robolectric.android.controller.ActivityController<IMListActivity> closed = Robolectric.buildActivity(IMListActivity.class).setup();
		closed.destroy();
		// The listener list is private, so it is read from the core singleton through reflection.
		java.lang.reflect.Field listeners = OnconIMCore.class.getDeclaredField("mConnectionListeners");
		listeners.setAccessible(true);
		assertFalse(((java.util.List<?>) listeners.get(OnconIMCore.getInstance())).contains(closed.get()));
	}

	@Test
	public void receivedMessagesBearTheServersTimeAndTheRowShowsTheNewest() {
		// For example, 12345678 ms becomes 12345000, so a server stamp taken in that same second
		// still counts as not earlier.
		long before = System.currentTimeMillis() / 1000 * 1000; // the server's stamp is to the second
		IMMessageListActivity chat = chat("what time is it");
		// The stored time lies between that start and now, so it is a stamp from this exchange.
		assertTrue(last(ChatSteps.PEER).getTime() >= before);
		assertTrue(last(ChatSteps.PEER).getTime() <= System.currentTimeMillis());
		((EditText) chat.findViewById(R.id.im_message__edit)).setText("half past nine");
		chat.findViewById(R.id.im_message__button_send).performClick();
		waitFor(() -> "half past nine".equals(last(ChatSteps.PEER).getTextContent()));
		// The reply's stamp in whole seconds, for example 12345 for 12345678 ms.
		long replied = last(ChatSteps.PEER).getTime() / 1000;
		// the server's time counts seconds, and its clock can lag the test's by a few milliseconds
		waitFor(() -> System.currentTimeMillis() - 200 > (replied + 1) * 1000);
		// With replied at 12345, the peer speaks only after 12346200 ms, so its answer carries a
		// later second than the reply.
		ChatSteps.say(peer, "thanks");
		// the answer that came after one's own reply is the thread's last message
		waitFor(() -> "thanks".equals(last(ChatSteps.PEER).getTextContent()));
	}

	@Test
	public void aChatSendsAndReceivesTextAndFaces() throws Exception {
		IMMessageListActivity chat = chat("hi Zhang");
		// The peer's first words show as a plain text bubble.
		assertEquals("hi Zhang", ((TextView) bubble(chat, find(chat, "hi Zhang"))).getText().toString());
		// a message that comes in while the chat is shown joins its list on the UI thread
		int shown = count(chat);
		ChatSteps.say(peer, "are you there");
		// Polls for up to 750 × 20 ms, that is 15 seconds, for ImData to hold the message, then
		// waits another 300 ms.
		for (int i = 0; i < 750 && !"are you there".equals(last(ChatSteps.PEER).getTextContent()); i++) Thread.sleep(20);
		Thread.sleep(300);
		// An unchanged count here shows that the IM side did not add to the displayed list by
		// itself.
		assertEquals(shown, count(chat));
		// The message then takes position shown, the end of the list as it was.
		waitFor(() -> find(chat, "are you there") == shown);
		// The collector is made before the send, so a fast delivery is not missed.
		PacketCollector texts = ChatSteps.inbox(peer, "hello Li");
		((EditText) chat.findViewById(R.id.im_message__edit)).setText("hello Li");
		chat.findViewById(R.id.im_message__button_send).performClick();
		assertEquals("hello Li", body(texts));

		PacketCollector faces = ChatSteps.inbox(peer, EXT);
		chat.findViewById(R.id.im_message__button_face).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.im_message__face_grid);
		// The face grid may fill after the click, so the wait covers an adapter that is null or
		// empty.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Tapping the first face sends an extended message whose type=3 part names smile.png.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(body(faces).contains("|||type=3|||name=smile.png"));

		ChatSteps.say(peer, EXT + "|||type=3|||name=laugh.png|||desc=Laugh");
		waitFor(() -> find(chat, EXT + "|||type=3|||name=laugh") >= 0);
		// A received face renders as an image view, not as text.
		assertTrue(bubble(chat, find(chat, EXT + "|||type=3|||name=laugh")) instanceof GifStaticImageView);
	}

	@Test
	public void aPictureIsSentWithItsVoiceAndShownFullSize() throws Exception {
		IMMessageListActivity chat = chat("send me the truck");
		File picture = picture("truck.png");
		chat.findViewById(R.id.im_message__button_more).performClick();
		chat.findViewById(R.id.im_message__more_image).performClick();
		// Choosing a picture starts an ACTION_PICK for result. The result is then fed back as a
		// picker would return it, carrying the file's URI.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// After the pick, the chat starts another screen for result with the picture, built here
		// as SpeakImageActivity.
		Intent speakIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		SpeakImageActivity speak = Robolectric.buildActivity(SpeakImageActivity.class, speakIntent).setup().get();
		View record = speak.findViewById(R.id.speak_image_record);
		// Holding the record button for 1.2 seconds records a voice clip to go with the picture.
		touch(record, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(1200);
		touch(record, MotionEvent.ACTION_UP, 10);
		// The play icon shows once a recording exists.
		waitFor(() -> speak.findViewById(R.id.playImageView).getVisibility() == View.VISIBLE);
		PacketCollector inbox = ChatSteps.inbox(peer, EXT);
		speak.findViewById(R.id.common_title_TV_right).performClick();
		// Handing the speak screen's result back to the chat triggers the send.
		shadowOf(chat).receiveResult(speakIntent, Activity.RESULT_OK, shadowOf(speak).getResultIntent());
		String sent = body(inbox);
		// The sent text must carry both the type=4 marker and a b_url part.
		assertTrue(sent, sent.contains("|||type=4|||") && sent.contains("|||b_url=group1/M00/"));

		// The last row is the picture just sent; tapping its bubble starts the full-size viewer.
		bubble(chat, count(chat) - 1).performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		TalkPicImageShowActivity full = Robolectric.buildActivity(TalkPicImageShowActivity.class, show).setup().get();
		// Width 64 matches the picture written earlier, so the viewer shows the picture at its own
		// size.
		assertEquals(64, ((BitmapDrawable) full.imageView.getDrawable()).getBitmap().getWidth());

		// a picture handed back straight from the picker (request 2) goes as an image
		PacketCollector images = ChatSteps.inbox(peer, "m1_file_msg");
		// Called directly, as a return from the picker with request code 2 would be.
		chat.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(body(images).endsWith("|||filetype=pic"));
	}

	@Test
	public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
		IMMessageListActivity chat = chat("say something");
		// Switching the input mode reveals the hold-to-record button.
		chat.findViewById(R.id.im_message__button_switch).performClick();
		View record = chat.findViewById(R.id.im_message__button_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		PacketCollector inbox = ChatSteps.inbox(peer, "m1_file_msg");
		touch(record, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(1200);
		// Released 1.2 seconds after the press, at y 5000 rather than at the press's y of 10.
		touch(record, MotionEvent.ACTION_UP, 5000);
		String sent = body(inbox);
		assertTrue(sent, sent.contains("filetype=call"));

		MiniIlbcPlayerView voice = (MiniIlbcPlayerView) bubble(chat, count(chat) - 1);
		// The recorded clip is stored as a .caf file.
		assertTrue(voice.getMessage().getAudioPath().endsWith(".caf"));
		voice.performClick();
		// Idling runs what the click posted, so playback has started by the next check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(voice.isPlaying());
		// The adapter's static audioPath names the clip that is now playing.
		assertEquals(voice.getMessage().getAudioPath(), com.ralreno.oncon.app.im.ui.common.IMMessageCommonListViewAdapter.audioPath);
		waitFor(() -> !voice.isPlaying()); // the clip plays to its end
	}

	@Test
	public void aFileIsSentAndAReceivedOneOpened() throws Exception {
		IMMessageListActivity chat = chat("the route please");
		File route = new File(Environment.getExternalStorageDirectory(), "route.txt");
		FileOutputStream out = new FileOutputStream(route);
		// "route A" is 7 bytes in UTF-8, the size later given for the received file.
		out.write("route A".getBytes("UTF-8"));
		out.close();
		chat.findViewById(R.id.im_message__button_more).performClick();
		chat.findViewById(R.id.im_message__more_file).performClick();
		Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
		FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, choose).setup().get();
		ListView files = (ListView) select.findViewById(R.id.app_im_file_select_list);
		int row = -1;
		// Looks for the row whose map item is named route.txt; a later match overrides an earlier
		// one.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (((java.util.Map<?, ?>) files.getAdapter().getItem(i)).get("name").equals("route.txt")) row = i;
		}
		files.performItemClick(null, row, row);
		PacketCollector inbox = ChatSteps.inbox(peer, EXT);
		// The selector's result, handed back to the chat, sends the file as a type=8 message.
		shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		String sent = body(inbox);
		assertTrue(sent, sent.contains("|||type=8|||") && sent.contains("|||name=route.txt"));

		// a copy that may not rewrite does not copy over a file that is there
		File plan = new File(route.getParent(), "plan.txt");
		// With overwriting allowed, the copy creates plan.txt.
		assertTrue(new FastdfsHttp().copyfile(route, plan, true));
		// Without overwriting, copying onto the existing route.txt returns false.
		assertFalse(new FastdfsHttp().copyfile(plan, route, false));
		// The uploaded file's id becomes the url of the message the peer then sends, named
		// plan.txt with size 7.
		String fileId = new FastdfsHttp().uploadFile(route.getPath());
		ChatSteps.say(peer, EXT + "|||type=8|||url=" + fileId + "|||name=plan.txt|||size=7");
		waitFor(() -> find(chat, EXT + "|||type=8|||url=" + fileId) >= 0);
		View file = bubble(chat, find(chat, EXT + "|||type=8|||url=" + fileId));
		assertTrue(file instanceof MsgFileView);
		file.performClick();
		FileShowActivity show = Robolectric.buildActivity(FileShowActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		TextView button = (TextView) show.findViewById(R.id.fileshow_btn);
		// Waits until the button offers to open the file; tapping it must then start an
		// ACTION_VIEW intent.
		waitFor(() -> show.getString(R.string.open_file).equals(button.getText().toString()));
		button.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(show).getNextStartedActivity().getAction());
	}

	@Test
	public void aLocationMessageShowsItsAddress() {
		IMMessageListActivity chat = chat("where are you");
		// Carries longitude, latitude and a loc label; only the label is checked, in the location
		// view's address field.
		ChatSteps.say(peer, EXT + "|||type=2|||coor=bd09ll|||long=116.397|||lat=39.908|||loc=North Gate Depot");
		waitFor(() -> find(chat, EXT + "|||type=2") >= 0);
		LocationView loc = (LocationView) bubble(chat, find(chat, EXT + "|||type=2"));
		assertEquals("North Gate Depot", ((TextView) loc.findViewById(R.id.message_location_attr)).getText().toString());
	}

	@Test
	public void aFailedMessageIsSentAgainFromItsMark() {
		IMMessageListActivity chat = chat("are you online");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = cm.getActiveNetworkInfo();
		// A disconnected mobile network makes the send fail. The earlier network info is kept so
		// it can be restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		((EditText) chat.findViewById(R.id.im_message__edit)).setText("lost words");
		chat.findViewById(R.id.im_message__button_send).performClick();
		int sent = find(chat, "lost words");
		SIXmppMessage failed = ((SIXmppMessage) ((ListView) chat.findViewById(R.id.im_message__list)).getAdapter().getItem(sent));
		// The message object taken from the adapter is watched until it reaches STATUS_ERROR.
		waitFor(() -> failed.getStatus() == SIXmppMessage.SendStatus.STATUS_ERROR);
		shadowOf(cm).setActiveNetworkInfo(before);

		ListView list = (ListView) chat.findViewById(R.id.im_message__list);
		// A freshly built row view for the failed message shows its status mark.
		View mark = list.getAdapter().getView(sent, null, list).findViewById(R.id.im_message_listitem_status);
		assertEquals(View.VISIBLE, mark.getVisibility());
		PacketCollector inbox = ChatSteps.inbox(peer, "lost words");
		mark.performClick();
		// Tapping the mark opens a confirm dialog; its positive button resends, and idling runs
		// the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("lost words", body(inbox));
		// ARRIVED is accepted as well, since it can replace SENT before the check runs.
		waitFor(() -> failed.getStatus() == SIXmppMessage.SendStatus.STATUS_SENT
				|| failed.getStatus() == SIXmppMessage.SendStatus.STATUS_ARRIVED);
	}

	@Test
	public void theLongPressMenuCopiesForwardsAndDeletes() throws Exception {
		IMListActivity list = ChatSteps.messagesTab();
		XMPPConnection other = ChatSteps.peer("13800000003", "ww112233");
		ChatSteps.say(other, "hello from Wang");
		ChatSteps.say(peer, "copy this");
		waitFor(() -> last("13800000003") != null && last(ChatSteps.PEER) != null
				&& "copy this".equals(last(ChatSteps.PEER).getTextContent()));
		IMMessageListActivity chat = ChatSteps.openChat(list, ImData.getInstance().getIndexs().indexOf(ChatSteps.PEER));
		int copy = find(chat, "copy this");
		PacketCollector forwarded = ChatSteps.inbox(other, "copy this");

		bubble(chat, copy).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Three items, used below by position: 0 copies, 1 forwards and 2 deletes.
		assertEquals(3, menu.getItems().length);
		menu.clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy this", clip.getPrimaryClip().getItemAt(0).getText().toString());

		bubble(chat, copy).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog targets = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The forward dialog is taken to list threads in ImData's index order, so the second
		// account's index is its item.
		int wang = ImData.getInstance().getIndexs().indexOf("13800000003");
		targets.clickOnItem(wang);
		assertEquals("copy this", body(forwarded));
		other.disconnect();

		// The id is read before deletion, so the database can be checked afterwards.
		String id = ((SIXmppMessage) ((ListView) chat.findViewById(R.id.im_message__list)).getAdapter().getItem(copy)).getId();
		bubble(chat, copy).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> find(chat, "copy this") < 0);
		// Deleting removes the message from the stored thread, not only from the screen.
		assertNull(IMDataDB.getInstance().queryMessageOfThreadById(ChatSteps.PEER, id));
	}
	@Test
	public void newsAndSystemMessagesShowAndOpenTheirDetails() throws Exception {
		IMMessageListActivity chat = chat("any news");
		// The stub server's base URL from a system property, so the image and detail URLs point at
		// it.
		String server = System.getProperty("chewutong.server");
		ChatSteps.say(peer, EXT + "|||type=1|||id=n1|||name=Fleet news|||title=North depot opens|||brief=From Monday"
				+ "|||image=" + server + "/faces/smile.png|||url=" + server + "/news/1|||count=0");
		waitFor(() -> find(chat, EXT + "|||type=1") >= 0);
		MsgNewsView news = (MsgNewsView) bubble(chat, find(chat, EXT + "|||type=1"));
		assertEquals("North depot opens", ((TextView) news.findViewById(R.id.singleTitle)).getText().toString());
		// Tapping the news item opens the detail screen with the news URL as an extra.
		news.findViewById(R.id.singleLayout).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(server + "/news/1", detail.getStringExtra("key_news_url"));
		IMNewsDetailActivity page = Robolectric.buildActivity(IMNewsDetailActivity.class, detail).setup().get();
		assertEquals("Fleet news", ((TextView) page.findViewById(R.id.news_title)).getText().toString());

		// the system account tells of a request to join a group
		XMPPConnection system = ChatSteps.peer("901", "sys901");
		ChatSteps.say(system, EXT + "|||type=9|||subtype=1|||groupId=g1|||groupName=Night shift|||joiner=13800000003"
				+ "|||joinerName=Wang Wu|||joinReason=I drive nights");
		// A list screen built here so the system thread's row can be tapped.
		IMListActivity list = Robolectric.buildActivity(IMListActivity.class).setup().get();
		waitFor(() -> ImData.getInstance().getIndexs().contains("901"));
		system.disconnect();
		ListView rows = (ListView) list.findViewById(R.id.im_thread_list__list);
		// The system account's row opens the notice list rather than a chat.
		rows.performItemClick(null, ImData.getInstance().getIndexs().indexOf("901"), 0);
		Intent sys = shadowOf(list).getNextStartedActivity();
		assertEquals(IMSysMessageListActivity.class.getName(), sys.getComponent().getClassName());
		IMSysMessageListActivity notices = Robolectric.buildActivity(IMSysMessageListActivity.class, sys).setup().get();
		ListView items = (ListView) notices.findViewById(R.id.im_sys_message__list);
		// Exactly one notice is listed: the join request just sent.
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Night shift", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.im_sys_msg_name)).getText().toString());
		items.performItemClick(null, 0, 0);
		IMSysMessageDetailActivity request = Robolectric.buildActivity(IMSysMessageDetailActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		assertEquals("Night shift", ((TextView) request.findViewById(R.id.im_sys_detail_group_name)).getText().toString());
		assertEquals("I drive nights", ((TextView) request.findViewById(R.id.im_sys_detail_reason)).getText().toString());
		// A join request offers the accept button.
		assertEquals(View.VISIBLE, request.findViewById(R.id.im_sys_detail_accept_join).getVisibility());
	}
}
