/*
 * Prices the current order at a venue and takes the customer from the totals screen to placing the
 * order. onCreate builds a fresh OrderCalculationData in SharedData from the venue's rates and the
 * shared order items, fills the views, then calls refreshLayout, which recomputes the total after
 * any gratuity change. Pressing Next opens a payment list; a card-less customer first goes through
 * AddCardActivity. Every path ends in the PIN dialog, which starts CreateOrderThread. The thread's
 * callback stores its result in fields and posts a message to mHandler, which opens the
 * confirmation screen or shows the error.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import myorder.kickback.data.CreateOrderResultData;
import myorder.kickback.data.OrderCalculationData;
import myorder.kickback.data.SharedData;
import myorder.kickback.thread.CreateOrderThread;

public class OrderSaleDetails  extends BaseActivity implements CreateOrderThread.CreateOrderThreadInterface {
	
	/**
	 * Set by the order thread callback just before the handler message is posted, and read by the
	 * handler on success.
	 */
	private CreateOrderResultData mCreateOrderResultData;
	
	/**
	 * Request code for AddCardActivity; onActivityResult checks it to go on to the PIN dialog.
	 */
	private static final int REQUEST_CREDIT_CARD = 235311;
	private static final int HANDLER_PAYMENT = 22231;
	/**
	 * Error text from the last order attempt, shown by the handler when the order fails.
	 */
	private String mMessage;
	
	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.order_sale_details;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new calculation object replaces the shared one each time this screen is created, so
		// totals from an earlier order are not carried over.
		SharedData.msOrderCalculationData = new OrderCalculationData();
		
		ImageView mIvBack = (ImageView) findViewById(R.id.ivBack);
        mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My Tab @" + SharedData.msVenueData.name);
        
        TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtLocation.setText(SharedData.msVenueData.street_address_line_1);
        
        // Gross sales come from the shared order items, and every rate-based amount below is a
        // fraction of this value.
        SharedData.msOrderCalculationData.mGrossSales = Utils.calculateGrossSales(SharedData.msOrderItemData);
        TextView txtGrossSales = (TextView) findViewById(R.id.txtGrossSales);
        txtGrossSales.setText("$" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mGrossSales));

        float gratuity_percentage;
        
        // Venue rates are divided by 100 to get a percentage, and again to get a fraction
        if (SharedData.msVenueData.default_gratuity_rate != 0) {
        	// For example, a rate of 1500 gives 15.0 here, then 0.15 on the next line, so gross
        	// sales of 40.00 give a gratuity of 6.00.
        	gratuity_percentage = (float) SharedData.msVenueData.default_gratuity_rate / 100;
        	SharedData.msOrderCalculationData.mGratuityTotal = SharedData.msOrderCalculationData.mGrossSales * (gratuity_percentage / 100);
        } else {
        	// Like the flat discount and flat service charge below, the flat gratuity is stored in
        	// cents and divided by 100. For example, 200 becomes 2.00.
        	SharedData.msOrderCalculationData.mGratuityTotal = (float) SharedData.msVenueData.default_gratuity_flat / 100;
        }
        
        TextView txtDiscountPercentage = (TextView) findViewById(R.id.txtDiscountPercentage);
        
        // A non-zero rate wins over the flat amount. The label shows the once-divided rate as a
        // percent, so a rate of 1000 shows "10%".
        if (SharedData.msVenueData.discount_rate != 0) {
        	float discount_rate = (float) SharedData.msVenueData.discount_rate / 100;
        	SharedData.msOrderCalculationData.mDiscountTotal = SharedData.msOrderCalculationData.mGrossSales * (discount_rate / 100);
        	txtDiscountPercentage.setText(Utils.FormatFloatToString(discount_rate) + "%");
        } else {
        	float discount_flat = (float) SharedData.msVenueData.discount_flat / 100;
        	// For a flat discount the shown percent is worked back from gross sales: a flat 500 is
        	// 5.00, which on 50.00 of sales shows "10%".
        	float discount_percentage = 100 * discount_flat / SharedData.msOrderCalculationData.mGrossSales;
        	txtDiscountPercentage.setText(Utils.FormatFloatToString(discount_percentage) + "%");
        	
        	SharedData.msOrderCalculationData.mDiscountTotal = discount_flat;
        }

        TextView txtDiscount = (TextView) findViewById(R.id.txtDiscount);
        txtDiscount.setText("- $" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mDiscountTotal));
        
        // Zero rows are hidden once here and nothing in this class makes them visible again.
        if (SharedData.msOrderCalculationData.mDiscountTotal == 0f) {
        	LinearLayout llDiscount = (LinearLayout) findViewById(R.id.llDiscount);
            llDiscount.setVisibility(View.GONE);
        }
        
        // Same two-step division as gratuity: a rate of 1000 on 40.00 gives a 4.00 service charge;
        // with no rate the flat value in cents is used.
        if (SharedData.msVenueData.service_charge_rate != 0) {
        	float service_charge_rate = (float) SharedData.msVenueData.service_charge_rate / 100;
        	SharedData.msOrderCalculationData.mServiceChargeTotal = SharedData.msOrderCalculationData.mGrossSales * (service_charge_rate / 100);
        } else {
        	SharedData.msOrderCalculationData.mServiceChargeTotal = (float) SharedData.msVenueData.service_charge_flat / 100;
        }

        TextView txtServiceCharge = (TextView) findViewById(R.id.txtServiceCharge);
        txtServiceCharge.setText("$" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mServiceChargeTotal));
        
        if (SharedData.msOrderCalculationData.mServiceChargeTotal == 0f) {
        	LinearLayout llServiceCharge = (LinearLayout) findViewById(R.id.llServiceCharge);
        	llServiceCharge.setVisibility(View.GONE);
        }

        // Tax has no flat form. A rate of 875 becomes 8.75, so 20.00 of sales gives 1.75 of tax.
        float tax_rate = (float) SharedData.msVenueData.tax_rate / 100;
        SharedData.msOrderCalculationData.mTaxTotal = SharedData.msOrderCalculationData.mGrossSales * (tax_rate / 100);
        
        TextView txtTax = (TextView) findViewById(R.id.txtTax);
        txtTax.setText("$" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mTaxTotal));
        
        Button btnModifyGratuity = (Button) findViewById(R.id.btnModifyGratuity);
        btnModifyGratuity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditGratuityDialog();
			}
		});
        
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaymentOptions();
			}
		});
        
        // Restricted credits are divided by 100 like the other venue amounts, so 250 becomes 2.50;
        // a zero value hides its row in refreshLayout.
        SharedData.msOrderCalculationData.mRestrictedCreditUsed = SharedData.msVenueData.restricted_credits / 100.0F;

		// These views must be found before refreshLayout runs, because it writes to them.
		txtGratuity = (TextView) findViewById(R.id.txtGratuity);
		txtGratuityPercentage = (TextView) findViewById(R.id.txtGratuityPercentage);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtOpenCreditUsed = (TextView) findViewById(R.id.txtOpenCreditUsed);
		txtRestrictedCreditUsed = (TextView) findViewById(R.id.txtRestrictedCreditUsed);
        
        // The first refresh shows the default gratuity and the first total.
        refreshLayout();
	}

	TextView txtGratuity;
	TextView txtGratuityPercentage;
	TextView txtServiceCharge;
	TextView txtTotal;
	TextView txtOpenCreditUsed;
	TextView txtRestrictedCreditUsed;
	
	float restricted_credit;
	
	/**
	 * Shows the gratuity and works out its percent from the amount, e.g. 6.00 on 40.00 gives
	 * "15%". It then runs calculate() on the shared data before reading the total and the credit
	 * amounts. It runs once at startup and again after each gratuity edit.
	 */
	private void refreshLayout() {
		txtGratuity.setText("$" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mGratuityTotal));
		float gratuity_percentage = SharedData.msOrderCalculationData.mGratuityTotal / 
				SharedData.msOrderCalculationData.mGrossSales * 100;
		txtGratuityPercentage.setText(Utils.FormatFloatToString(gratuity_percentage) + "%");
		
		SharedData.msOrderCalculationData.calculate();
		txtTotal.setText("$" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mTotal));
		
		txtOpenCreditUsed.setText("- $" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mOpenCreditUsed));
		if (SharedData.msOrderCalculationData.mOpenCreditUsed == 0f) {
        	LinearLayout llOpenCredit = (LinearLayout) findViewById(R.id.llOpenCredit);
        	llOpenCredit.setVisibility(View.GONE);
        }
		
		txtRestrictedCreditUsed.setText("- $" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mRestrictedCreditUsed));
		if (SharedData.msOrderCalculationData.mRestrictedCreditUsed == 0f) {
        	LinearLayout llRestrictedCredits = (LinearLayout) findViewById(R.id.llRestrictedCredits);
        	llRestrictedCredits.setVisibility(View.GONE);
        }
	}
	
	private void showPaymentOptions() {
		// The list is built in the same order as the venue's payment methods, so the index picked
		// in the dialog maps straight back to a method at the click handler.
		CharSequence[] mPaymentList = new CharSequence[SharedData.msVenueData.paymentMethods.size()];
		for (int i = 0; i < mPaymentList.length; i++) {
			// A non-empty vault_id means a card is already on file, and an empty one offers to add
			// a card.
			if (SharedData.msVenueData.paymentMethods.elementAt(i).payment_method_id == SharedData.CREDIT_CARD_PAYMENT_ID) {
				if (SharedData.msCustomerData.vault_id.length() > 0) {
					mPaymentList[i] = "Pay w/ " + SharedData.msCustomerData.cc_type + " " + SharedData.msCustomerData.cc_mask;
				} else {
					mPaymentList[i] = "Add Credit Card";
				}
			} else {
				mPaymentList[i] = SharedData.msVenueData.paymentMethods.elementAt(i).payment_method_name;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Total : $" + Utils.FormatFloatToString(SharedData.msOrderCalculationData.mTotal));
		builder.setItems(mPaymentList, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   
	        	   // The chosen method id is kept in SharedData because the PIN dialog later
	        	   // passes it to the order thread.
	        	   SharedData.msSelectedPaymentMethod = SharedData.msVenueData.paymentMethods.elementAt(which).payment_method_id;
	        	   
	        	   if (SharedData.msSelectedPaymentMethod == SharedData.CREDIT_CARD_PAYMENT_ID) {
	        		   if (SharedData.msCustomerData.vault_id.length() > 0) {
	        			   enterPinDialog();
		        	   } else {
		        		   Intent intent = new Intent(mContext, AddCardActivity.class);
		        		   intent.putExtra("title", "My Tab @" + SharedData.msVenueData.name);
		        		   
			        	   // After the card screen returns RESULT_OK, onActivityResult opens the
			        	   // PIN dialog. Any other result leaves the customer on this screen with
			        	   // no order started.
			        	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		   startActivityForResult(intent, REQUEST_CREDIT_CARD);
		        	   }
	        	   } else {
	        		   enterPinDialog();
	        	   }
	           }
	    });
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
	/**
	 * The dialog starts with the current gratuity amount. The 15, 18 and 20 percent buttons only
	 * rewrite the text field from gross sales, e.g. 18 percent of 50.00 gives 9.00. Nothing is
	 * stored until Done is pressed, and Cancel discards the edit.
	 */
	private void showEditGratuityDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
        View layout = factory.inflate(R.layout.modify_gratuity, null);
        final EditText etGratuity = (EditText) layout.findViewById(R.id.etGratuity);
        etGratuity.setText(Utils.FormatFloatToString(SharedData.msOrderCalculationData.mGratuityTotal));
        
        Button btnFifteen = (Button) layout.findViewById(R.id.btnFifteen);
        btnFifteen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float mGratuity =  15 * SharedData.msOrderCalculationData.mGrossSales / 100;
				etGratuity.setText(Utils.FormatFloatToString(mGratuity));
			}
		});
        
        Button btnEightteen = (Button) layout.findViewById(R.id.btnEightteen);
        btnEightteen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float mGratuity =  18 * SharedData.msOrderCalculationData.mGrossSales / 100;
				etGratuity.setText(Utils.FormatFloatToString(mGratuity));
			}
		});

        Button btnTwenty = (Button) layout.findViewById(R.id.btnTwenty);
        btnTwenty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float mGratuity =  20 * SharedData.msOrderCalculationData.mGrossSales / 100;
				etGratuity.setText(Utils.FormatFloatToString(mGratuity));
			}
		});
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Gratuity");
		
		
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The entered value is taken as a dollar amount, not a percent. It replaces the
            	// gratuity, and refreshLayout then recomputes the shown percent and total.
            	SharedData.msOrderCalculationData.mGratuityTotal = Utils.GetValueFloat(etGratuity);
            	refreshLayout();
            }
        });

		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
	/**
	 * Last step before the order is sent. It is reached from a card already on file, from a newly
	 * added card, or from any non-card method.
	 */
	private void enterPinDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
        View layout = factory.inflate(R.layout.enter_pin, null);
        final EditText etPIN = (EditText) layout.findViewById(R.id.etPIN);
        etPIN.setText("");
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Enter PIN");
		
		builder.setPositiveButton("Place My Order", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The typed text must equal the stored PIN exactly. A mismatch shows an error and
            	// starts no order, and the customer can press Next again to retry.
            	if (SharedData.msPIN.equals(etPIN.getText().toString())) {
            		// The wait indicator shown here is dismissed by mHandler when the thread
            		// reports back.
            		showWait("Placing order...");
    				// The thread receives the venue, the selected method, location, card vault id,
    				// the computed totals and the order items. It reports through
    				// onCreateOrderThreadReturn because this activity is passed as its callback
    				// interface.
    				new CreateOrderThread(OrderSaleDetails.this, OrderSaleDetails.this,
    						SharedData.msVenueData.venue_id, SharedData.msSelectedPaymentMethod, SharedData.msLocation, 
    						SharedData.msCustomerData.vault_id, SharedData.msOrderCalculationData,
    						SharedData.msOrderItemData).start();
            	} else {
            		ShowSimpleDialog(null, "Invalid PIN!");
            	}
            }
        });

		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CREDIT_CARD && resultCode == RESULT_OK) {
			enterPinDialog();
		}
	}

	@Override
	public void onCreateOrderThreadReturn(boolean res, String message, CreateOrderResultData resultData) {
		// Message and result data are stored in fields before posting, because only the success
		// flag travels in the Message.
		mMessage = message;
		mCreateOrderResultData = resultData;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_PAYMENT, new Boolean(res)));
	}

	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage updates the
	 * UI there whatever thread delivers the callback. hideWait runs for every message before the
	 * switch.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			hideWait();
			switch (msg.what) {
			case HANDLER_PAYMENT:
				Boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					// The result is handed to OrderConfirmed through its static setter before the
					// screen starts. finish then removes this screen, so Back does not return to
					// an order already placed.
					OrderConfirmed.setData(mCreateOrderResultData);
					Intent intent = new Intent(mContext, OrderConfirmed.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				} else {
					ShowSimpleDialog(null, mMessage);
				}
				break;
			}
		}
	};

}
