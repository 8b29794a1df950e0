/*
 * Places an order on a background thread: getXML turns the venue, payment choice, order totals and
 * each product line into an XML body, and run posts it and walks the plist-style reply. The
 * listener then gets a pass/fail flag, a message and a CreateOrderResultData holding any order id
 * and first receipt row. Totals go out as whole hundredths through toMonetaryValue. When the reply
 * carries customer_info, run also overwrites the credit and point balances in the shared
 * SharedData.msCustomerData.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.CreateOrderResultData;
import myorder.kickback.data.OrderCalculationData;
import myorder.kickback.data.OrderInputData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

/**
 * Each instance carries one order, and the constructor only stores references, so the caller must
 * leave calculationData and orderInputList unchanged until run has built the body.
 */
public class CreateOrderThread extends Thread {
	private final String TAG = "CreateOrderThread";

	private Context				mContext;
	private CreateOrderThreadInterface mCreateOrderThreadInterface;
	private int 		mVenueId;
	private int 		mPaymentType;
	private String 		mLocation;
	private String 		mVaultId;
	private OrderCalculationData mOrderCalculationData;
	private Vector<OrderInputData>	mOrderInputList;

	/**
	 * res is true only when the reply status is success and no error_message came back;
	 * orderResultData is never null but may have no fields set.
	 */
	public interface CreateOrderThreadInterface{
		public void onCreateOrderThreadReturn(boolean res, String message, CreateOrderResultData orderResultData);
	}

	public CreateOrderThread(Context ctx, CreateOrderThreadInterface n, int venueId, int paymentType, String location,
			String vaultId, OrderCalculationData calculationData, Vector<OrderInputData> orderInputList){
		mContext = ctx;
		mCreateOrderThreadInterface = n;
		mVenueId = venueId;
		mPaymentType = paymentType;
		mLocation = location;
		mVaultId = vaultId;
		mOrderCalculationData = calculationData;
		mOrderInputList = orderInputList;
	}

	public void run(){
		super.run();
		CreateOrderResultData orderResultData = new CreateOrderResultData();
		boolean res = false;
		// These defaults reach the listener whenever the request or parsing throws, since the
		// catch below leaves them untouched.
		String mMessage = "Failed to place an order";

		try {
			String url = "https://api.orders.example/order/create3?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid=" + SharedData.msDeviceId;

			// getXML runs here on the worker thread, so the body reflects the order data as it is
			// at this moment, not at construction.
			InputSource is = HttpFunctions.DoHttpPostResponse(url, getXML());

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);

			xmlParser.Parse(is);


			if (!xmlDataParser.IsSuccessResponse())
				throw new Exception("Failed to load data");

			PlistElement result = xmlDataParser.getResult();
			Log.d(TAG, result.toString());

			PlistValue val = result.getObjectFromDict("status");
			// The match ignores case, so SUCCESS also counts; any other or missing status leaves
			// res false.
			if (val != null && val.mValue.equalsIgnoreCase("success")){
				mMessage = "Success create order";
				res = true;
			}

			PlistElement pckArray = result.getObjectFromArray("package");

			if (pckArray != null){
				Log.d(TAG, "pck not null");
				// Only the first package entry is read; an empty package array leaves the outcome
				// resting on the status alone.
				if (pckArray.mArray.size() > 0){
					PlistElement packageDict = pckArray.mArray.elementAt(0);
					PlistValue orderId = packageDict.getObjectFromDict("order_id");
					if ( orderId != null ){
						orderResultData.order_id = orderId.mValue;
						Log.d(TAG, "got order id " + orderId );
					}

					PlistElement customerInfoDict = packageDict.getObjectFromArray("customer_info");
					if (customerInfoDict != null){
						Log.d(TAG, "got customer info");

						PlistValue openCreditBalance = customerInfoDict.getObjectFromDict("open_credit_balance");
						// Both balances must be present and hold integer text: a missing key or
						// non-numeric value throws, which skips the receipt and error_message
						// steps while keeping res and the message already set.
						SharedData.msCustomerData.open_credit_balance = Integer.parseInt(openCreditBalance.mValue);
						Log.d(TAG, "got open credit balance " + openCreditBalance.mValue );

						PlistValue pointBalance = customerInfoDict.getObjectFromDict("point_balance");
						SharedData.msCustomerData.point_balance = Integer.parseInt(pointBalance.mValue);
						Log.d(TAG, "got point balance " + pointBalance.mValue );

					}

					PlistElement receiptDict = packageDict.getObjectFromArray("order_receipt");
					if (receiptDict != null){
						Log.d(TAG, "got order_receipt");

						PlistElement rowArray = receiptDict.getObjectFromArray("rows");

						// Only the first receipt row becomes mReceiptData; a missing or empty rows
						// array throws and drops to the catch.
						PlistElement rowDict = rowArray.mArray.elementAt(0);

						ReceiptData item = new ReceiptData();
						item.parseDataFromPlist(rowDict);

						orderResultData.mReceiptData = item;
					}

					// An error_message in the package overrides a success status, so res goes back
					// to false and the server text becomes the message.
					val = packageDict.getObjectFromDict("error_message");
					if (val != null){
						mMessage = val.mValue;
						res = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The call sits outside the try, so the listener hears back even after a network or parse
		// failure, on the thread running run.
		mCreateOrderThreadInterface.onCreateOrderThreadReturn(res, mMessage, orderResultData);
	}

	/**
	 * Scales to hundredths and rounds to the nearest whole number, so 19.99f gives about 1998.9999
	 * and is sent as 1999; a value of 12.5 becomes 1250.
	 */
	private String toMonetaryValue(float val){
		return String.valueOf(Math.round(val * 100));
	}

	// escapes user text for the XML body; null is kept as is
	private static String escapeXml(String s){
		// A null result then concatenates into the body as the text null.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Concatenates the order fields in a fixed order, then one product element per entry of
	 * mOrderInputList in list order; an empty list yields an empty products element.
	 */
	public String getXML(){
		String xml = "<xml>";

		xml += "<paymentType>" + mPaymentType + "</paymentType>";
		xml += "<location>" + escapeXml(mLocation) + "</location>";
		xml += "<total>" + toMonetaryValue(mOrderCalculationData.mTotal) + "</total>";
		xml += "<gratuity>" + toMonetaryValue(mOrderCalculationData.mGratuityTotal) + "</gratuity>";
		xml += "<vault_id>" + mVaultId + "</vault_id>";
		xml += "<discount>" + toMonetaryValue(mOrderCalculationData.mDiscountTotal) + "</discount>";
		xml += "<service_charge>" + toMonetaryValue(mOrderCalculationData.mServiceChargeTotal) + "</service_charge>";
		xml += "<restricted_credits>" + toMonetaryValue(mOrderCalculationData.mRestrictedCreditUsed) + "</restricted_credits>";
		xml += "<open_credits>" + toMonetaryValue(mOrderCalculationData.mOpenCreditUsed) + "</open_credits>";

		xml += "<subtotal>" + toMonetaryValue(mOrderCalculationData.mGrossSales) + "</subtotal>";

		xml += "<tax>" + toMonetaryValue(mOrderCalculationData.mTaxTotal) + "</tax>";
		xml += "<venue_id>" + mVenueId + "</venue_id>";

		xml += "<products type=\"array\">";

		for (int i = 0; i < mOrderInputList.size(); i++ ){
			OrderInputData currOrder = mOrderInputList.elementAt(i);

			xml += "<product>";
			xml += "<id>" + currOrder.mRefOrderItemData.product_id + "</id>";
			xml += "<quantity>" + currOrder.mTotal + "</quantity>";
			// cost is the item's monetary_value written as it is, without the hundredths
			// conversion applied to the order totals.
			xml += "<cost>" + currOrder.mRefOrderItemData.monetary_value + "</cost>";
			// mSpecialInstruction must not be null; an empty string omits the element entirely.
			if (currOrder.mSpecialInstruction.length() > 0)
				xml += "<special_instructions>" + escapeXml(currOrder.mSpecialInstruction) + "</special_instructions>";
			xml += "</product>";

		}

		xml += "</products>";

		xml += "</xml>";

		Log.d(TAG, xml);
		return xml;
	}
}
