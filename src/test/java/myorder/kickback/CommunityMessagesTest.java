/*
 * End-to-end Robolectric tests of the community feed, messages, gifts and replies against a stub
 * Backend started fresh for each test. setUp resets shared state and registers Dana Cole; tearDown
 * stops the backend. Helpers wait for a list to reach a row count, press the latest dialog's
 * positive button and fetch a customer's newest received message. The tests post a status and
 * filter the feed; send a message and then a gift, adding a card and trying a wrong and then a
 * right PIN; and read a message and reply to its sender.
 */
package myorder.kickback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import myorder.kickback.data.CommunityData;
import myorder.kickback.data.MessageData;
import myorder.kickback.data.SharedData;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityMessagesTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		backend = Backend.start();
		// The registered name is what the receiver later sees as the sender.
		TestSupport.register("Dana Cole", "7025550123");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static ListView listOf(Activity screen, int rows) {
		ListView list = screen.findViewById(R.id.lvListView);
		// The adapter is reread on each check because the screen sets a new one when data arrives.
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the button's handler runs before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Backend.Message lastMessageOf(String udid) {
		List<Backend.Message> inbox = Backend.customer(udid).messages;
		// Throws if the inbox is empty.
		return inbox.get(inbox.size() - 1);
	}

	@Test
	public void feedIsFilteredAndAStatusIsPosted() {
		Community community = Robolectric.buildActivity(Community.class).setup().get();
		// Captured at once, because the status prompt is the latest dialog only until another one
		// opens.
		AlertDialog statusDialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView feed = listOf(community, 3);
		// Kept so the refreshed feed can be told apart by object identity.
		CommunityData carla = (CommunityData) feed.getAdapter().getItem(0);
		assertEquals("Carla Nguyen", carla.name);
		TestSupport.until(() -> carla.mBitmap != null); // her picture, red.png
		assertEquals("Everyone @ KICKBACK", TestSupport.text(community, R.id.txtSubTitle));

		assertTrue(statusDialog.isShowing()); // the screen asks for a status as it opens
		// An empty status is refused with a toast and nothing is posted.
		TestSupport.enterInDialog(R.id.etStatus, "");
		assertEquals("Please input status first", ShadowToast.getTextOfLatestToast());
		TestSupport.enterInDialog(R.id.etStatus, "Café, front row tonight");
		TestSupport.until(() -> "Café, front row tonight".equals(Backend.customer(TestSupport.UDID).status));
		TestSupport.until(() -> "Café, front row tonight".equals(SharedData.msCustomerData.customer_status));
		// the feed that comes back with the post shows the others' text as written
		TestSupport.until(() -> feed.getAdapter() != null && feed.getAdapter().getItem(0) != carla);
		assertEquals("Sunset time at the harbor, olé", ((CommunityData) feed.getAdapter().getItem(0)).status);

		TestSupport.tap(community.findViewById(R.id.ivFilter));
		// Choosing a filter reloads the feed with one row and changes the subtitle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // KICK'n it
		TestSupport.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);
		assertEquals("Ordered at Fremont Street Tavern", ((CommunityData) feed.getAdapter().getItem(0)).status);
		assertEquals("KICK'n it out @ KICKBACK", TestSupport.text(community, R.id.txtSubTitle));
	}

	@Test
	public void messageAndGiftAreSentToAPersonOfTheFeed() {
		Community community = Robolectric.buildActivity(Community.class).setup().get();
		ListView feed = listOf(community, 3);
		// Dismisses the status prompt so the row's option dialog becomes the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		feed.performItemClick(null, 0, 0);
		// Option 0 opens SendMessageGift addressed to that row's person.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SendMessageGift send = TestSupport.next(community, SendMessageGift.class);
		assertEquals("To : Carla Nguyen", TestSupport.text(send, R.id.txtTitle));
		EditText message = send.findViewById(R.id.etMessage), gift = send.findViewById(R.id.etGift);

		// With both fields empty, nothing is sent and a dialog asks for one of them.
		send.findViewById(R.id.btnSend).performClick();
		assertEquals("Please insert a message or a gift amount", TestSupport.dialogMessage());
		message.setText("See you at the harbor");
		send.findViewById(R.id.btnSend).performClick();
		assertEquals("Your message has been sent", TestSupport.dialogMessage());
		assertEquals("See you at the harbor", lastMessageOf("seed-carla").text);

		// a gift with no card on file: the card is added first, then the PIN is asked
		Backend.gatewayApproves(true);
		message.setText("");
		gift.setText("2.35"); // 235 cents, not 234
		send.findViewById(R.id.btnSend).performClick();
		// A gift without a message must be confirmed first.
		assertEquals("No message was inserted : do you want to keep gifting the credit?", TestSupport.dialogMessage());
		positive();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Add Credit Card
		// Kept so the card screen's answer can be delivered to the sender screen by hand below.
		Intent addCard = shadowOf(send).getNextStartedActivityForResult().intent;
		AddCardActivity add = TestSupport.next(send, AddCardActivity.class);
		TestSupport.saveCard(add.getWindow().getDecorView(), "4111111111111111", "89109");
		TestSupport.until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Delivering RESULT_OK makes the sender screen go on to the PIN prompt.
		shadowOf(send).receiveResult(addCard, Activity.RESULT_OK, null);
		TestSupport.enterInDialog(R.id.etPIN, "9999");
		assertEquals("Invalid PIN!", TestSupport.dialogMessage());
		// With the wrong PIN no credit moves, so the balance stays at 2500 cents.
		assertEquals(2500, Backend.customer("seed-carla").openCredits);

		// now with the card on file
		send.findViewById(R.id.btnSend).performClick();
		// Confirms gifting again without a message; the card is now on file, so the PIN is asked
		// at once.
		positive();
		TestSupport.enterInDialog(R.id.etPIN, "1234");
		ThankYou thanks = TestSupport.next(send, ThankYou.class);
		assertEquals("Thank You!\nYour Gift has been sent!", TestSupport.text(thanks, R.id.txtTitle));
		// Example: 2500 cents before plus the 235-cent gift gives 2735.
		assertEquals(2735, Backend.customer("seed-carla").openCredits);
	}

	@Test
	public void messageIsReadAndTheReplyReachesTheSender() {
		Messages inbox = Robolectric.buildActivity(Messages.class).setup().get();
		ListView list = listOf(inbox, 1);
		TestSupport.until(() -> ((MessageData) list.getAdapter().getItem(0)).mBitmap != null); // the host's picture
		list.performItemClick(null, 0, 0);
		MessageDetail detail = TestSupport.next(inbox, MessageDetail.class);
		assertTrue(TestSupport.text(detail, R.id.txtMessageDetails).startsWith("Kickback Host\n"));
		assertTrue(TestSupport.text(detail, R.id.txtMessageDetails).endsWith("\n\nWelcome to Kickback! Pick a venue to order, and say hi in the community."));
		detail.findViewById(R.id.btnReply).performClick();
		ReplyToMessage reply = TestSupport.next(detail, ReplyToMessage.class);
		// Sending an empty reply only shows a toast.
		reply.findViewById(R.id.btnSend).performClick();
		assertEquals("Please input message", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.etMessage)).setText("Thanks, glad to be here");
		reply.findViewById(R.id.btnSend).performClick();
		TestSupport.until(reply::isFinishing);

		// Changing the device id makes the next Messages screen load the host's inbox from the
		// backend.
		SharedData.msDeviceId = "seed-host"; // the host opens its own inbox
		ListView hostInbox = listOf(Robolectric.buildActivity(Messages.class).setup().get(), 1);
		MessageData got = (MessageData) hostInbox.getAdapter().getItem(0);
		assertEquals("Dana Cole", got.from);
		assertEquals("Thanks, glad to be here", got.message_text);
	}
}
