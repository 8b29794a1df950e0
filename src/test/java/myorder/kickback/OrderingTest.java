/*
 * Drives the ordering flow end to end through Robolectric: venue welcome, menu tabs, cart,
 * location choice, sale totals, payment, confirmation and receipt. Each test starts a fresh
 * Backend and registers a customer in setUp, then walks screens by clicking views and following
 * each started activity with TestSupport.next. Screens pass their state through SharedData (venue,
 * cart lines, location, customer credit), so each helper sets or reads those fields between steps.
 * Background threads (menu fetch, location lists, receipts) are awaited with TestSupport.until,
 * and dialog clicks are followed by idling the main looper so posted work has run before the next
 * assertion.
 */
package myorder.kickback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import myorder.kickback.data.OrderCategoryData;
import myorder.kickback.data.OrderInputData;
import myorder.kickback.data.OrderItemData;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.thread.GetOrderMenusThread;
import myorder.kickback.thread.GetReceiptsThread;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
	/**
	 * Started in setUp and stopped in tearDown; the menu-revision test stops it and starts a new
	 * one mid-test, reassigning this field so tearDown stops the one that is running.
	 */
	private Backend backend;
	/**
	 * The venue tree returned by registration; venue() searches it, and tests mutate its entries
	 * (revision, id) to steer the menu thread.
	 */
	private Vector<VenueData> venues;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		backend = Backend.start();
		venues = TestSupport.register("Test Customer", "7025550123");
		// ten dollars of open credit, on the stand-in and as the profile would have it
		Backend.customer(TestSupport.UDID).openCredits = 1000;
		SharedData.msCustomerData.open_credit_balance = 1000;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Searches each top-level venue and then its direct children only, so a grandchild venue is
	 * never found; an unknown id fails the test with an AssertionError instead of returning null.
	 */
	private VenueData venue(int id) {
		for (VenueData v : venues) {
			if (v.venue_id == id) return v;
			for (VenueData c : v.mChildVenueData)
				if (c.venue_id == id) return c;
		}
		throw new AssertionError("no venue " + id);
	}

	/** The names shown by the list, items or categories. */
	private static List<String> names(ListView lv) {
		// Each row is mapped by its runtime type; anything else falls back to String.valueOf, so
		// an unexpected item shows up in the assertion message rather than as a
		// ClassCastException.
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			out.add(o instanceof OrderItemData ? ((OrderItemData) o).name
					: o instanceof OrderCategoryData ? ((OrderCategoryData) o).mCategoryName
					: o instanceof OrderInputData ? ((OrderInputData) o).mRefOrderItemData.name : String.valueOf(o));
		}
		return out;
	}

	private static Button button(Activity a, int id) {
		return (Button) a.findViewById(id);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Opens the venue's welcome, starts ordering and waits until the menu thread has stored the four lists. */
	private OrderMenu openMenu(int venueId) {
		// The welcome screen shows the text of SharedData.msVenueData (see the venue 11 assertions
		// below), so the venue is set before the activity is built.
		SharedData.msVenueData = venue(venueId);
		BannerDetails welcome = Robolectric.buildActivity(BannerDetails.class).setup().get();
		button(welcome, R.id.btnStartOrdering).performClick();
		OrderMenu menu = TestSupport.next(welcome, OrderMenu.class);
		// The venue's current menu_revision is what the menu thread writes once it has stored the
		// lists, so waiting on it means the tabs have data before any tab is clicked.
		waitForMenuStored(venueId, venue(venueId).menu_revision);
		return menu;
	}

	private static void waitForMenuStored(int venueId, int revision) {
		// Polls the database until the venue row exists and carries the revision; the null check
		// short-circuits before mMenuRevision is read.
		Database db = Database.GetDatabase(RuntimeEnvironment.getApplication());
		TestSupport.until(() -> db.fetchVenueData(venueId) != null && db.fetchVenueData(venueId).mMenuRevision == revision);
	}

	/** Taps the tab's item at position, which adds it to the order and opens OrderInput. */
	private static OrderInput add(OrderMenu menu, int tab, int position) {
		// The tab is clicked first so the shared ListView holds that tab's rows; the position is
		// passed as the row id too.
		button(menu, tab).performClick();
		ListView lv = list(menu, R.id.lvListView);
		lv.performItemClick(null, position, position);
		return TestSupport.next(menu, OrderInput.class);
	}

	/** Picks the entry of the latest list dialog. */
	private static void pick(int which) {
		// Asserting isShowing makes a dialog that was already dismissed fail here, rather than a
		// stale one being clicked; idling afterwards runs the handlers the click posted.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		shadowOf(d).clickOnItem(which);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void instruct(OrderInput input, int position, String text) {
		// Tapping a cart line opens its action list: entry 0 adds one and entry 1 removes one (as
		// the cart test shows), entry 2 opens the instruction editor; isFinishing confirms Done
		// closed it.
		list(input, R.id.lvListView).performItemClick(null, position, position);
		pick(2);
		EnterSpecialInstruction edit = TestSupport.next(input, EnterSpecialInstruction.class);
		((EditText) edit.findViewById(R.id.etInstruction)).setText(text);
		button(edit, R.id.btnDone).performClick();
		assertTrue(edit.isFinishing());
	}

	/**
	 * Venue 11's welcome texts, its menu stored at revision 3, the four tabs' contents, then how
	 * the stored lists are reused or dropped as the revision changes and the server goes away.
	 */
	@Test
	public void venueWelcomeOpensMenuWhoseTabsAreKeptByRevision() throws Exception {
		SharedData.msVenueData = venue(11);
		BannerDetails welcome = Robolectric.buildActivity(BannerDetails.class).setup().get();
		assertEquals("Welcome to the Pool Bar", TestSupport.text(welcome, R.id.txtWelcome));
		assertEquals("We bring drinks to your cabana or table.", TestSupport.text(welcome, R.id.txtWelcomeDetails));
		button(welcome, R.id.btnStartOrdering).performClick();
		OrderMenu menu = TestSupport.next(welcome, OrderMenu.class);
		waitForMenuStored(11, 3);
		ListView lv = list(menu, R.id.lvListView);
		// The list first shown, before any tab button is pressed.
		assertEquals(List.of("Mojito", "Sunscreen"), names(lv));
		button(menu, R.id.btnPopular).performClick();
		assertEquals(List.of("Margarita", "Draft Lager"), names(lv));
		button(menu, R.id.btnMore).performClick();
		assertEquals(List.of("Cabana Service"), names(lv));
		button(menu, R.id.btnMenu).performClick();
		assertEquals(List.of("Cocktails", "Beer", "Food"), names(lv));
		// Row 2 of the categories (Food) replaces the list with that category's items; tapping its
		// only item puts it at cart element 0, since the cart was empty.
		lv.performItemClick(null, 2, 2);
		assertEquals(List.of("Fish Tacos"), names(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("Fish Tacos", SharedData.msOrderItemData.elementAt(0).mRefOrderItemData.name);
		TestSupport.next(menu, OrderInput.class);

		// the same revision comes from the database, with no server
		backend.stop();
		// With the server stopped, a new OrderMenu still fills with the two rows, because the
		// venue's revision matches the one stored in the database.
		OrderMenu again = Robolectric.buildActivity(OrderMenu.class).setup().get();
		TestSupport.until(() -> list(again, R.id.lvListView).getAdapter().getCount() == 2);
		// a new revision is fetched again, and fails here
		venue(11).menu_revision = 4;
		OrderMenu fresh = Robolectric.buildActivity(OrderMenu.class).setup().get();
		// The revision is recorded even though the fetch fails, so this wait passes while the
		// fresh screen's list stays empty.
		waitForMenuStored(11, 4);
		// Lets the screen's posted adapter update run before the count is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list(fresh, R.id.lvListView).getAdapter().getCount());
		// the old revision's lists are not kept under the new one, so a later visit asks again
		Database db = Database.GetDatabase(RuntimeEnvironment.getApplication());
		assertNull(db.fetchVenueData(11).mSpecialItem);
		// nor are the lists that a run skips
		backend = Backend.start();
		VenueData bar = venue(11);
		// run() executes the thread body on the test thread, so the database is written before the
		// next line with no waiting; the four flags are all true here.
		new GetOrderMenusThread(fresh, fresh, bar, true, true, true, true).run();
		bar.menu_revision = 5;
		// Bumped to revision 5, and this run passes only the second flag as true; the mMenuItem
		// check below then reads what was stored for revision 5.
		new GetOrderMenusThread(fresh, fresh, bar, false, true, false, false).run();
		assertNull(db.fetchVenueData(11).mMenuItem);
		// nor a reply that holds no menu
		bar.venue_id = 99; // a venue the stand-in does not know
		// setUp registers again before each test, so changing this venue's id affects only this
		// test.
		new GetOrderMenusThread(fresh, fresh, bar, false, true, false, false).run();
		assertNull(db.fetchVenueData(99).mSpecialItem);
	}

	@Test
	public void cartAddsRemovesAndKeepsInstructions() {
		OrderMenu menu = openMenu(11);
		OrderInput input = add(menu, R.id.btnSpecials, 0);
		// Specials row 0 is the Mojito at $12.00, one of it.
		assertEquals("Gross Sales $12.00", TestSupport.text(input, R.id.txtGross));
		ListView lv = list(input, R.id.lvListView);
		lv.performItemClick(null, 0, 0);
		pick(0); // Add 1 More
		// Add 1 More makes the Mojito line quantity 2: 2 × 12.00 = 24.00.
		assertEquals("Gross Sales $24.00", TestSupport.text(input, R.id.txtGross));

		// Popular row 1 is Draft Lager; the gross goes from 24.00 to 32.00, so one Draft Lager
		// adds $8.00.
		input = add(menu, R.id.btnPopular, 1);
		lv = list(input, R.id.lvListView);
		assertEquals(List.of("Mojito", "Draft Lager"), names(lv));
		assertEquals("Gross Sales $32.00", TestSupport.text(input, R.id.txtGross));
		// Row 1 is the Draft Lager line at quantity 1, so a single removal takes the line out and
		// gross drops back to 24.00.
		lv.performItemClick(null, 1, 1);
		pick(1); // Remove 1: at zero the line leaves
		assertEquals(List.of("Mojito"), names(lv));
		assertEquals("Gross Sales $24.00", TestSupport.text(input, R.id.txtGross));

		instruct(input, 0, "no ice");
		assertEquals("no ice", SharedData.msOrderItemData.elementAt(0).mSpecialInstruction);
		// mTotal is the Mojito line's quantity, still 2 from the earlier Add 1 More; setting the
		// instruction leaves it unchanged.
		assertEquals(2, SharedData.msOrderItemData.elementAt(0).mTotal);
	}

	@Test
	public void locationIsATableOrASectionRowAndSeat() {
		OrderInput input = add(openMenu(11), R.id.btnSpecials, 0);
		button(input, R.id.btnNext).performClick();
		OrderChooseLocation where = TestSupport.next(input, OrderChooseLocation.class);
		// The table list is filled in the background, so its adapter is null until the fetch
		// completes.
		TestSupport.until(() -> list(where, R.id.lvTableListView).getAdapter() != null);
		ListView tables = list(where, R.id.lvTableListView);
		assertEquals(List.of("Cabana 1", "Cabana 2", "Table 10", "Table 11", "Table 12"), names(tables));
		Button next = button(where, R.id.btnNext);
		// With no table chosen, Next starts no activity.
		TestSupport.tap(next); // nothing picked: the screen stays
		assertNull(shadowOf(where).getNextStartedActivity());
		tables.performItemClick(null, 2, 2);
		// A second tap on the same row unselects it and disables Next again.
		tables.performItemClick(null, 2, 2); // picked again: unpicked
		assertFalse(next.isEnabled());
		// Row 3 in list order is Table 11, which becomes SharedData.msLocation.
		tables.performItemClick(null, 3, 3);
		TestSupport.tap(next);
		TestSupport.next(where, OrderSaleDetails.class);
		assertEquals("Table 11", SharedData.msLocation);

		input = add(openMenu(12), R.id.btnSpecials, 0);
		button(input, R.id.btnNext).performClick();
		OrderChooseLocation seat = TestSupport.next(input, OrderChooseLocation.class);
		// The section button reads 101 once the seating data has loaded; before that the pickers
		// may be empty.
		TestSupport.until(() -> button(seat, R.id.btnSection).getText().toString().equals("101"));
		button(seat, R.id.btnSection).performClick();
		// Entries count up from the defaults (101, 1 and 1, as the card test's 101|1|1 shows):
		// section entry 2 is 103, row entry 4 is 5, seat entry 11 is 12, giving 103|5|12.
		pick(2);
		button(seat, R.id.btnRow).performClick();
		pick(4);
		button(seat, R.id.btnSeat).performClick();
		pick(11);
		TestSupport.tap(button(seat, R.id.btnNext));
		TestSupport.next(seat, OrderSaleDetails.class);
		assertEquals("103|5|12", SharedData.msLocation);
	}

	@Test
	public void checkoutPlacesTheOrderAndShowsItsReceipt() {
		OrderMenu menu = openMenu(11);
		OrderInput input = add(menu, R.id.btnSpecials, 0); // Mojito 12.00
		input = add(menu, R.id.btnPopular, 0); // Margarita 13.00
		list(input, R.id.lvListView).performItemClick(null, 0, 0);
		// 2 × 12.00 for the Mojitos plus 13.00 for the Margarita gives 37.00.
		pick(0); // two Mojitos: gross 37.00
		instruct(input, 1, "salt & ice");
		button(input, R.id.btnNext).performClick();
		OrderChooseLocation where = TestSupport.next(input, OrderChooseLocation.class);
		TestSupport.until(() -> list(where, R.id.lvTableListView).getAdapter() != null);
		list(where, R.id.lvTableListView).performItemClick(null, 0, 0);
		button(where, R.id.btnNext).performClick();
		OrderSaleDetails sale = TestSupport.next(where, OrderSaleDetails.class);

		assertEquals("$37.00", TestSupport.text(sale, R.id.txtGrossSales));
		assertEquals("10.00%", TestSupport.text(sale, R.id.txtDiscountPercentage));
		// The 10% discount is taken on the gross: 37.00 × 0.10 = 3.70. The service charge row is
		// hidden for this venue.
		assertEquals("- $3.70", TestSupport.text(sale, R.id.txtDiscount));
		assertFalse(sale.findViewById(R.id.llServiceCharge).isShown());
		assertEquals("$3.10", TestSupport.text(sale, R.id.txtTax));
		// Gratuity is taken on the gross before discount: 37.00 × 0.18 = 6.66.
		assertEquals("$6.66", TestSupport.text(sale, R.id.txtGratuity)); // the venue's 18%
		assertEquals("18.00%", TestSupport.text(sale, R.id.txtGratuityPercentage));
		assertEquals("- $5.00", TestSupport.text(sale, R.id.txtRestrictedCreditUsed));
		assertEquals("- $10.00", TestSupport.text(sale, R.id.txtOpenCreditUsed));
		// 37.00 − 3.70 + 3.10 + 6.66 − 5.00 − 10.00 = 28.06.
		assertEquals("$28.06", TestSupport.text(sale, R.id.txtTotal));

		// The presets are 15%, 18% and 20% of 37.00: 5.55, 6.66 and 7.40. Each press fills
		// etGratuity in the dialog, and OK writes the amount to the sale screen.
		int[] presets = { R.id.btnFifteen, R.id.btnEightteen, R.id.btnTwenty };
		String[] amounts = { "5.55", "6.66", "7.40" };
		for (int i = 0; i < presets.length; i++) {
			button(sale, R.id.btnModifyGratuity).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((Button) d.findViewById(presets[i])).performClick();
			assertEquals(amounts[i], ((EditText) d.findViewById(R.id.etGratuity)).getText().toString());
			press(d, DialogInterface.BUTTON_POSITIVE);
			assertEquals("$" + amounts[i], TestSupport.text(sale, R.id.txtGratuity));
		}
		button(sale, R.id.btnModifyGratuity).performClick();
		TestSupport.enterInDialog(R.id.etGratuity, "2.09");
		assertEquals("$2.09", TestSupport.text(sale, R.id.txtGratuity));
		// With gratuity 2.09: 37.00 − 3.70 + 3.10 + 2.09 − 5.00 − 10.00 = 23.49.
		assertEquals("$23.49", TestSupport.text(sale, R.id.txtTotal));

		button(sale, R.id.btnNext).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add Credit Card", pay.getListView().getAdapter().getItem(0).toString());
		pick(1); // Charge to Room
		TestSupport.enterInDialog(R.id.etPIN, "9999");
		// A wrong PIN shows an error and the sale screen stays, so Next is pressed and Charge to
		// Room chosen again.
		assertEquals("Invalid PIN!", TestSupport.dialogMessage());
		button(sale, R.id.btnNext).performClick();
		pick(1);
		TestSupport.enterInDialog(R.id.etPIN, "1234");
		OrderConfirmed confirmed = TestSupport.next(sale, OrderConfirmed.class);

		// The Backend keeps amounts in cents: 37.00 is 3700, 23.49 is 2349 and 2.09 is 209; the
		// $10.00 of open credit used leaves the customer's balance at 0.
		Backend.Order order = Backend.customer(TestSupport.UDID).orders.get(0);
		assertEquals(5, order.paymentType);
		assertEquals("Cabana 1", order.location);
		assertEquals(3700, order.subtotal);
		assertEquals(2349, order.total);
		assertEquals(209, order.gratuity);
		assertEquals("salt & ice", order.lines.get(1).instructions);
		assertEquals(0, SharedData.msCustomerData.open_credit_balance);

		button(confirmed, R.id.btnViewReceipt).performClick();
		OrderReceipt receipt = TestSupport.next(confirmed, OrderReceipt.class);
		assertEquals("Palms Pool Bar", TestSupport.text(receipt, R.id.txtVenueName));
		assertEquals("KB00001", TestSupport.text(receipt, R.id.txtConfirmationCode));
		assertEquals("Cabana 1", TestSupport.text(receipt, R.id.txtLocation));
		android.widget.LinearLayout lines = (android.widget.LinearLayout) receipt.findViewById(R.id.llItems);
		assertEquals(3, lines.getChildCount()); // two lines and a separator
		assertEquals("Mojito", ((android.widget.TextView) lines.getChildAt(0)).getText().toString());
		// Child 2, since child 1 is the separator.
		assertEquals("Margarita", ((android.widget.TextView) lines.getChildAt(2)).getText().toString());
		assertEquals("$37.00", TestSupport.text(receipt, R.id.txtGrossSales));
		assertEquals("$3.70", TestSupport.text(receipt, R.id.txtDiscount));
		assertEquals("$10.00", TestSupport.text(receipt, R.id.txtCredits));
		assertEquals("$3.10", TestSupport.text(receipt, R.id.txtTax));
		assertEquals("$2.09", TestSupport.text(receipt, R.id.txtGratuity));
		assertEquals("$23.49", TestSupport.text(receipt, R.id.txtTotal));

		// the receipt as the order list gives it opens read-only
		Object[] rows = new Object[1];
		new GetReceiptsThread(list -> rows[0] = list, receipt).start();
		TestSupport.until(() -> rows[0] != null);
		// The first receipt row is handed to OrderReceipt before the activity is built, which
		// opens it in the read-only mode checked below.
		OrderReceipt.setData(((Vector<ReceiptData>) rows[0]).elementAt(0));
		OrderReceipt old = Robolectric.buildActivity(OrderReceipt.class).setup().get();
		assertEquals("Current Receipt Details", TestSupport.text(old, R.id.txtInfo));
		assertEquals("$23.49", TestSupport.text(old, R.id.txtTotal));
		assertFalse(old.findViewById(R.id.btnNewOrder).isShown());

		button(receipt, R.id.btnOrderAnotherRound).performClick();
		// The negative button goes back to OrderMenu, and the cart is emptied on the way.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		TestSupport.next(receipt, OrderMenu.class);
		assertEquals(0, SharedData.msOrderItemData.size());
	}

	@Test
	public void cardPaymentAddsACardThroughTheGateway() {
		OrderInput input = add(openMenu(12), R.id.btnSpecials, 0); // Nachos 11.00
		button(input, R.id.btnNext).performClick();
		OrderChooseLocation seat = TestSupport.next(input, OrderChooseLocation.class);
		TestSupport.until(() -> button(seat, R.id.btnSection).getText().toString().equals("101"));
		// The default seat is accepted without opening any picker.
		button(seat, R.id.btnNext).performClick();
		OrderSaleDetails sale = TestSupport.next(seat, OrderSaleDetails.class);
		// The service charge shows for this venue, unlike venue 11.
		assertEquals("$2.50", TestSupport.text(sale, R.id.txtServiceCharge));
		assertEquals("$2.00", TestSupport.text(sale, R.id.txtGratuity)); // the venue's flat gratuity

		button(sale, R.id.btnNext).performClick();
		pick(0); // Add Credit Card
		// Peeked, not taken, so TestSupport.next can still open the card screen and the same
		// intent can later carry the result back to the sale screen.
		Intent cardIntent = shadowOf(sale).peekNextStartedActivityForResult().intent;
		AddCardActivity card = TestSupport.next(sale, AddCardActivity.class);
		assertEquals("My Tab @Palms Arena", TestSupport.text(card, R.id.txtTitle));
		button(card, R.id.btnChooseType).performClick();
		pick(0); // VISA
		((EditText) card.findViewById(R.id.etCardNumber)).setText("4111111111111111");
		card.findViewById(R.id.etExpires).performClick();
		AlertDialog expires = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) expires.findViewById(R.id.etMonth)).setText("07");
		((EditText) expires.findViewById(R.id.etYear)).setText("31");
		press(expires, DialogInterface.BUTTON_POSITIVE);
		((EditText) card.findViewById(R.id.etZipcode)).setText("89109");
		button(card, R.id.btnSaveCard).performClick();
		// The gateway declines until gatewayApproves(true) is called; after a decline the card
		// screen stays open.
		assertEquals("DECLINE", TestSupport.dialogMessage());
		assertFalse(card.isFinishing());

		Backend.gatewayApproves(true);
		button(card, R.id.btnSaveCard).performClick();
		TestSupport.until(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// The saved mask is the number's last four digits.
		assertEquals("1111", Backend.customer(TestSupport.UDID).ccMask);
		// Delivering RESULT_OK resumes payment, which asks for the PIN.
		shadowOf(sale).receiveResult(cardIntent, Activity.RESULT_OK, null);
		TestSupport.enterInDialog(R.id.etPIN, "1234");
		TestSupport.next(sale, OrderConfirmed.class);
		Backend.Order order = Backend.customer(TestSupport.UDID).orders.get(0);
		// 3 for this card payment, 5 for the room charge in the checkout test.
		assertEquals(3, order.paymentType);
		assertEquals("101|1|1", order.location);
	}
}
