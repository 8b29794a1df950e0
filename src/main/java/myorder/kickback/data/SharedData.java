/*
 * Keeps app-wide state in static fields: the current customer, venue, order lines and calculation,
 * plus constants for the server and storage. Nothing here initialises the object fields, so they
 * stay null until other code assigns them.
 */
package myorder.kickback.data;

import android.os.Environment;

import java.util.Vector;

public class SharedData {
	
	public final static boolean msLocalLoadTesting = false;
	
	public static final String SERVER = "https://api.example/";
	
	/**
	 * Evaluated once when the class loads, from the external storage directory, so every use sees
	 * the same path.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/KickMobile/.data/";
	
	public static final String SECURE_KEY = "security_key=YOUR_SECURITY_KEY&v=2.4.1";
	
	/**
	 * Must be set before OrderCalculationData.calculate runs, because that method reads its
	 * open_credit_balance.
	 */
	public static CustomerData msCustomerData;
	public static VenueData msVenueData;
	public static VenueData msParentVenueData;
	public static OrderLocationData msOrderLocationData;
	public static OrderCalculationData msOrderCalculationData;
	public static Vector<OrderInputData> msOrderItemData;
	public static int msSelectedPaymentMethod;
	public static final int CREDIT_CARD_PAYMENT_ID = 3;
	
	public static final long REFRESH_MILIS = 1800000L; // 30 mnt
	
	public static String msDeviceId = "";
	public static int msHasRegister = -1;
	public static String msPhoneNumber = "";
	public static String msFullName = "";
	public static String msPIN = "";
	public static int msBirthday = 0;
	public static String msUrlSupport = "";
	public static String msUrlAbout = "";
	public static String msUrlVenueLocations = "";
	public static String msLocation = "";
	public static String udid = "";
}
