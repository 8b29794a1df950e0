/*
 * Exercises the Profile screen and the More pages against a fresh Backend and a customer
 * registered in setUp. Each test loads the Profile from the server by clearing
 * SharedData.msCustomerData. The tests then drive the detail, credit, receipt and more tabs,
 * status editing, the credit card form with its checks in order, photo upload from camera and
 * gallery, and the More pages with cache clearing. Values set on the Backend customer record
 * before opening the screen decide what it shows, and changes made through the screen are checked
 * back on that same record.
 */
package myorder.kickback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import myorder.kickback.data.PlistElement;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.SharedData;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private Backend backend;
	/**
	 * The Backend record for this device; tests set fields on it before opening the Profile and
	 * read them afterwards to see what the screen sent.
	 */
	private Backend.Customer me;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		backend = Backend.start();
		TestSupport.register("Dana Cole", "7025550123");
		me = Backend.customer(TestSupport.UDID);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Profile openProfile() {
		SharedData.msCustomerData = null; // Profile loads the customer itself
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		// Loading is done once the customer is stored and the latest dialog (the one shown while
		// loading) is no longer showing.
		TestSupport.until(() -> SharedData.msCustomerData != null && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return profile;
	}

	private static int starOf(Profile p, int id) {
		// Compares stars by the resource id their drawable was created from, so a red or gray star
		// is told apart without inspecting pixels.
		return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsShowTheCustomerAndTheStatusIsUpdated() {
		me.points = 40;
		me.rating = 3;
		me.openCredits = 1500;
		Backend.Order order = new Backend.Order();
		order.venueId = 11;
		order.location = "A|3|12";
		order.date = "2026-12-12 20:15:00 UTC";
		order.id = 7;
		// Order id 7 shows as confirmation code KB00007; the total is 1250 cents.
		order.total = 1250;
		me.orders.add(order);
		Profile p = openProfile();

		assertEquals("Dana Cole", TestSupport.text(p, R.id.txtDetailsFullName));
		assertEquals("7025550123", TestSupport.text(p, R.id.txtPhoneNumber));
		assertEquals("40", TestSupport.text(p, R.id.txtPoints));
		// Rating 3 colours stars 1 to 3 red, so star 3 is red and star 4 is gray.
		assertEquals(R.drawable.red_star, starOf(p, R.id.ivStar3));
		assertEquals(R.drawable.gray_star, starOf(p, R.id.ivStar4));
		assertEquals("How are you doing? Click to edit", TestSupport.text(p, R.id.txtStatus));

		p.findViewById(R.id.llStatus).performClick();
		// Empty text gives a toast and no update; the second entry is sent in the background, so
		// the label is awaited before the server's value is checked.
		TestSupport.enterInDialog(R.id.etStatus, "");
		assertEquals("Please input status first", ShadowToast.getTextOfLatestToast());
		TestSupport.enterInDialog(R.id.etStatus, "At the game tonight");
		TestSupport.until(() -> TestSupport.text(p, R.id.txtStatus).equals("At the game tonight"));
		assertEquals("At the game tonight", me.status);

		p.findViewById(R.id.btnCredits).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.svCredits).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.svDetails).getVisibility());
		// openCredits is held in cents: 1500 shows as $15.00.
		assertEquals("$15.00", TestSupport.text(p, R.id.txtCreditsOpen));

		p.findViewById(R.id.btnReceipts).performClick();
		ListView receipts = p.findViewById(R.id.lvReceipts);
		// The receipt list fills in the background, one row for the single order.
		TestSupport.until(() -> receipts.getAdapter() != null && receipts.getAdapter().getCount() == 1);
		receipts.performItemClick(null, 0, 0);
		OrderReceipt receipt = TestSupport.next(p, OrderReceipt.class);
		assertEquals("KB00007", TestSupport.text(receipt, R.id.txtConfirmationCode));
		// a receipt row without an items element is read as one with no items
		ReceiptData bare = new ReceiptData();
		bare.parseDataFromPlist(PlistElement.createDict(""));
		assertEquals(0, bare.mOrderItemData.size());

		p.findViewById(R.id.btnMore).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.svMore).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.lvReceipts).getVisibility());
	}

	@Test
	public void cardIsCheckedDeclinedSavedAndRemoved() {
		Profile p = openProfile();
		p.findViewById(R.id.btnAddCC).performClick();
		View form = p.findViewById(R.id.svAddCreditCard);
		assertEquals(View.VISIBLE, form.getVisibility());
		form.findViewById(R.id.btnSaveCard).performClick();
		assertEquals("Select card", TestSupport.text(p, R.id.txtError));
		form.findViewById(R.id.btnChooseType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // VISA
		EditText number = form.findViewById(R.id.etCardNumber);
		number.setText("5500000000000004");
		form.findViewById(R.id.btnSaveCard).performClick();
		// With VISA chosen, this number is rejected.
		assertEquals("Invalid Card #", TestSupport.text(p, R.id.txtError));
		number.setText("4111111111111111");
		form.findViewById(R.id.btnSaveCard).performClick();
		assertEquals("Enter Date", TestSupport.text(p, R.id.txtError));
		// a month alone is no date, and January of this year has gone by unless it is January
		EditText expires = form.findViewById(R.id.etExpires);
		expires.performClick();
		AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the month field opens its own list dialog, whose entry 0 is taken; the year
		// stays unset.
		shadowOf(expiry).getView().findViewById(R.id.etMonth).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.btnSaveCard).performClick();
		assertEquals("Enter Date", TestSupport.text(p, R.id.txtError));
		expires.performClick();
		expiry = ShadowAlertDialog.getLatestAlertDialog();
		// Both fields get their entry 0; each tap replaces the latest dialog, so it is looked up
		// again for every field.
		for (int id : new int[] { R.id.etMonth, R.id.etYear }) {
			shadowOf(expiry).getView().findViewById(id).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.btnSaveCard).performClick();
		// Calendar.MONTH is zero-based, so only in January does the picked date pass and the zip
		// check fail next.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) > 0 ? "Invalid Date" : "Invalid Zipcode", TestSupport.text(p, R.id.txtError));
		// Re-enters the number with an empty zip; the date kept from the picker now passes.
		TestSupport.saveCard(form, "4111111111111111", "");
		assertEquals("Invalid Zipcode", TestSupport.text(p, R.id.txtError));
		// the chosen date stays when the picker is reopened and left with OK
		String chosen = expires.getText().toString();
		expires.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field holds the date as four characters.
		assertEquals(4, chosen.length());
		assertEquals(chosen, expires.getText().toString());

		TestSupport.saveCard(form, "4111111111111111", "89109");
		// The gateway declines by default: the saved-card row stays hidden and no vault id is
		// stored.
		assertEquals("DECLINE", TestSupport.dialogMessage());
		assertEquals(View.GONE, p.findViewById(R.id.llCreditCard).getVisibility());
		assertEquals("", me.vaultId);

		Backend.gatewayApproves(true);
		// The form is reopened with Add before saving again.
		p.findViewById(R.id.btnAddCC).performClick();
		TestSupport.saveCard(form, "4111111111111111", "89109");
		assertEquals("Your credit card has been securely saved", TestSupport.dialogMessage());
		// The mask is the number's last four digits.
		assertEquals("1111", TestSupport.text(p, R.id.txtCCMask));
		assertEquals(View.VISIBLE, p.findViewById(R.id.llCreditCard).getVisibility());
		assertEquals("1111", me.ccMask);

		p.findViewById(R.id.btnRemoveCC).performClick();
		assertEquals("Are you sure you want to remove your credit card?", TestSupport.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Your credit card has been securely removed.", TestSupport.dialogMessage());
		assertEquals(View.VISIBLE, p.findViewById(R.id.btnAddCC).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.llCreditCard).getVisibility());
		assertEquals("", me.vaultId);
	}

	@Test
	public void photoFromTheCameraOrTheGalleryIsUploaded() throws Exception {
		Profile p = openProfile();
		p.findViewById(R.id.ivImage).performClick();
		// Entry 1 of the photo menu starts the camera; entry 0, used below, opens the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the capture itself, a 40 × 30 JPEG, since no camera runs under
		// Robolectric.
		File photo = new File(SharedData.ROOT_PATH, "profile_image.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(camera, Profile.RESULT_OK, null);
		// The dialog's message is read and ignored; the assertions below check what reached the
		// Backend.
		TestSupport.dialogMessage();
		assertNotNull(me.picture);
		assertEquals("camera", me.pictureType);
		assertNotNull(SharedData.msCustomerData.mBitmap);

		// the gallery's pick comes as a content URI, read through a cursor the screen closes
		SQLiteDatabase media = SQLiteDatabase.create(null);
		media.execSQL("CREATE TABLE images (_data TEXT)");
		media.execSQL("INSERT INTO images VALUES (?)", new Object[] { photo.getPath() });
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return media.rawQuery("SELECT _data FROM images", null);
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Cleared so the next check shows that the gallery path uploaded a picture of its own.
		me.picture = null;
		p.findViewById(R.id.ivImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(gallery, Profile.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
		TestSupport.dialogMessage();
		assertNotNull(me.picture);
		// the activity would query a managed cursor again at restart, which fails once closed
		for (Cursor managed : shadowOf(p).getManagedCursors())
			assertFalse(managed.isClosed());
	}

	@Test
	public void moreOpensThePagesAndReloadClearsTheCache() throws Exception {
		MoreOptions more = Robolectric.buildActivity(MoreOptions.class).setup().get();
		// rows and urls are parallel arrays matched by index.
		int[] rows = { R.id.llVenueList, R.id.llAbout, R.id.llSupport };
		String[] urls = { SharedData.msUrlVenueLocations, SharedData.msUrlAbout, SharedData.msUrlSupport };
		MyWebView web = null;
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			web = TestSupport.next(more, MyWebView.class);
			// Non-empty, so the equality below cannot pass on two empty strings.
			assertFalse(urls[i].isEmpty());
			assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.wbWeb)).getLastLoadedUrl());
		}
		// A file in the cache directory, created so its deletion can be observed.
		File cached = new File(SharedData.ROOT_PATH, "grey.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		assertTrue(cached.exists());
		web.findViewById(R.id.btnReloadApplication).performClick();
		assertTrue(TestSupport.dialogMessage().startsWith("Cached files have been deleted."));
		assertFalse(cached.exists());
	}
}
