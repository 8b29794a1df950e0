/*
 * Shows a stored receipt, either one that follows a newly placed order or one viewed on its own,
 * and lets the customer place the same order again. A static setData must run before the activity
 * starts. The CreateOrderResultData form keeps the New Order and Order Another Round buttons,
 * while the ReceiptData form hides them and retitles the screen. Reordering goes through a confirm
 * dialog and a PIN dialog, then a CreateOrderThread whose result returns through
 * onCreateOrderThreadReturn and mHandler, ending in OrderConfirmed or an error dialog.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import myorder.kickback.data.CreateOrderResultData;
import myorder.kickback.data.OrderInputData;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.ReceiptItemData;
import myorder.kickback.data.SharedData;
import myorder.kickback.thread.CreateOrderThread;

public class OrderReceipt extends BaseActivity implements CreateOrderThread.CreateOrderThreadInterface {
	/**
	 * The only message code mHandler handles.
	 */
	private static final int HANDLER_PAYMENT = 22231; 
	private String mMessage;
	
	private static ReceiptData msReceiptData;
	/**
	 * Null means the screen shows a receipt only; non-null means it follows a newly placed order
	 * and the reorder buttons stay visible.
	 */
	private static CreateOrderResultData msCreateOrderResultData;
	/**
	 * Set by the order thread callback just before it posts to mHandler, which passes it on when
	 * the order succeeds.
	 */
	private CreateOrderResultData mCreateOrderResultData;
	
	public static void setData(ReceiptData data){
		msReceiptData = data;
		// Clears any result left from an earlier order, so the buttons are hidden for this
		// receipt.
		msCreateOrderResultData = null;
	}
	
	public static void setData(CreateOrderResultData orderResultData){
		msCreateOrderResultData = orderResultData;
		// Takes the receipt from the result, so both statics describe the same order.
		msReceiptData = msCreateOrderResultData.mReceiptData;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.order_receipt;
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView txtName = (TextView) findViewById(R.id.txtName);
		txtName.setText(msReceiptData.name);
				
		TextView txtVenueName = (TextView) findViewById(R.id.txtVenueName);
		txtVenueName.setText(msReceiptData.venue_name);
		
		TextView txtConfirmationCode = (TextView) findViewById(R.id.txtConfirmationCode);
		txtConfirmationCode.setText(msReceiptData.confirmation_code);
		
		TextView txtOrderStatus = (TextView) findViewById(R.id.txtOrderStatus);
		txtOrderStatus.setText(msReceiptData.status);
		
		TextView txtOrderTime = (TextView) findViewById(R.id.txtOrderTime);
		Calendar cal = Utils.getCalendarFromUTC(msReceiptData.order_date);
		txtOrderTime.setText(Utils.formatOrderDateString(cal));
		
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText(msReceiptData.location);
		
		TextView txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
		txtPhoneNumber.setText(msReceiptData.phone_number);
		
		// Sum of item prices in cents; each monetary_value is parsed as an integer string, so a
		// non-numeric value throws NumberFormatException here.
		int grossSales = 0;
		
		LayoutInflater factory = LayoutInflater.from(mActivity);
		LinearLayout llItems = (LinearLayout) findViewById(R.id.llItems);
		for(int i=0;i<msReceiptData.mOrderItemData.size();i++){
			ReceiptItemData item = msReceiptData.mOrderItemData.elementAt(i);
			// E.g. items of 1250 and 375 give 1625, shown below as 16.25.
			grossSales += Integer.parseInt(item.monetary_value);
			
			// A one-pixel grey line goes before every item except the first, so lines only ever
			// sit between items.
			if(i != 0){
				LinearLayout llSeparator = new LinearLayout(this);
				llSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				llSeparator.setBackgroundColor(Color.parseColor("#888888"));
				llItems.addView(llSeparator);
			}
			
			TextView txtItem = (TextView) factory.inflate(R.layout.receipt_item_layout, null);
			txtItem.setText(item.item_name);
			llItems.addView(txtItem);
		}
		
		TextView txtGrossSales = (TextView) findViewById(R.id.txtGrossSales);
		// All amounts are whole cents divided by 100 for display; grossSales is an int, so the
		// 100.0f divisor makes the division a float one.
		txtGrossSales.setText("$" + Utils.FormatFloatToString(grossSales/100.0f));
		
		TextView txtDiscount = (TextView) findViewById(R.id.txtDiscount);
		txtDiscount.setText("$" + Utils.FormatFloatToString(msReceiptData.monetary_discount/100.0f));
		
		TextView txtCredits = (TextView) findViewById(R.id.txtCredits);
		txtCredits.setText("$" + Utils.FormatFloatToString(msReceiptData.monetary_open_credits/100.0f));
		
		TextView txtTax = (TextView) findViewById(R.id.txtTax);
		txtTax.setText("$" + Utils.FormatFloatToString(msReceiptData.tax/100.0f));
		
		TextView txtGratuity = (TextView) findViewById(R.id.txtGratuity);
		txtGratuity.setText("$" + Utils.FormatFloatToString(msReceiptData.gratuity/100.0f));
		
		TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtTotal.setText("$" + Utils.FormatFloatToString(msReceiptData.total/100.0f));
		
		Button btnNewOrder = (Button) findViewById(R.id.btnNewOrder);
		btnNewOrder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				resetOrder();
			}
		});
		
		Button btnOrderAnotherRound = (Button) findViewById(R.id.btnOrderAnotherRound);
		btnOrderAnotherRound.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Place SAME order");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						enterPinDialog();
						
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	resetOrder();
		            }
		        });
				builder.show();
			}
		});
		
		// Receipt-only view: no reorder actions, the order time becomes the title, and the scroll
		// view loses its bottom margin.
		if(msCreateOrderResultData == null){
			btnNewOrder.setVisibility(View.GONE);
			btnOrderAnotherRound.setVisibility(View.GONE);
			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(txtOrderTime.getText().toString());
			
			TextView txtInfo = (TextView) findViewById(R.id.txtInfo);
			txtInfo.setText("Current Receipt Details");
			
			ScrollView svReceipt = (ScrollView) findViewById(R.id.svReceipt);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) svReceipt.getLayoutParams();
			p.bottomMargin = 0;
		}
	}
	
	private void resetOrder(){
		// Starting over empties the order lines before the menu is brought back with CLEAR_TOP and
		// this screen is closed.
		SharedData.msOrderItemData = new Vector<OrderInputData>(1,1);
		
		Intent intent = new Intent(mContext, OrderMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		finish();
	}
	
	private void enterPinDialog(){
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View layout = factory.inflate(R.layout.enter_pin, null);
		final EditText etPIN = (EditText) layout.findViewById(R.id.etPIN);
		// Each dialog starts with an empty PIN field.
		etPIN.setText("");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Enter PIN");
		builder.setPositiveButton("Place My Order", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				// The PIN is checked against SharedData.msPIN; only a match sends the order, and
				// every order input is read from SharedData at the moment of the tap.
				if(SharedData.msPIN.equals(etPIN.getText().toString())){
					showWait("Placing order...");
					new CreateOrderThread(OrderReceipt.this,OrderReceipt.this,SharedData.msVenueData.venue_id,SharedData.msSelectedPaymentMethod, SharedData.msLocation,SharedData.msCustomerData.vault_id,SharedData.msOrderCalculationData,SharedData.msOrderItemData).start();
				}else{
					ShowSimpleDialog(null, "Invalid PIN!");
				}
			}
		});
		
		// A null listener means Cancel just closes the dialog.
		builder.setNegativeButton("Cancel", null);
		
		builder.show();
	}

	public void onCreateOrderThreadReturn(boolean res, String message, CreateOrderResultData orderResultData) {
		// Message and result are stored before the message is sent, so the handler can read them
		// when it runs.
		mMessage = message;
		mCreateOrderResultData = orderResultData;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_PAYMENT, new Boolean(res)));
	}
	
	private Handler mHandler = new Handler(){	    
	    @Override
	    public void handleMessage(Message msg){
        	hideWait();
	    	switch (msg.what) {
	    		case HANDLER_PAYMENT:
	    			Boolean isSuccess = (Boolean) msg.obj;
	    			// On success the result is handed to OrderConfirmed before it starts and this
	    			// screen closes; on failure the thread's message is shown and the user stays
	    			// here.
	    			if(isSuccess){
	    				OrderConfirmed.setData(mCreateOrderResultData);
	    				Intent intent = new Intent(mContext, OrderConfirmed.class);
	        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			startActivity(intent);
	        			finish();
	    			}
	    			else{
	    				ShowSimpleDialog(null,mMessage);
	    			}
	    			break;
	    	}
	    }
	};
}
