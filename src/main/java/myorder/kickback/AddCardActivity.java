/*
 * Hosts the card form for a caller that started this screen for a result. AddCardView collects the
 * card and calls doCreditCardRegistration, which shows the wait dialog and starts a
 * CreditCardRegistrationThread for the current customer id. The thread's answer comes back through
 * onCreditCardRegistrationThreadReturn and is posted to mHandler, so the dialog and finish() run
 * on the main thread. On success, the card's mask, type and vault id are stored on
 * SharedData.msCustomerData before the screen answers RESULT_OK and closes. On failure, the
 * server's message is shown and the form stays open.
 */
package myorder.kickback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import myorder.kickback.data.SharedData;
import myorder.kickback.thread.CreditCardRegistrationThread;
import myorder.kickback.view.AddCardView;

/**
 * Card form opened for a result: registers the card as Profile does and answers RESULT_OK once it
 * is saved on the customer.
 */
public class AddCardActivity extends BaseActivity implements AddCardView.AddCardViewInterface,
		CreditCardRegistrationThread.CreditCardRegistrationThreadInterface {

	private final int HANDLER_CC = 1;
	private String mMessage;

	@Override
	public int getMenuId() {
		// Returning 0 hides the tab bar on this form.
		return 0;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.add_card_activity_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getIntent().getStringExtra("title"));

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The screen's own layout holds a second llContainer, inside the one of layout main.
		LinearLayout llScreen = (LinearLayout) findViewById(R.id.llContainer);
		// getChildAt(0) is this screen's own inflated layout, so the search from it finds the
		// inner llContainer, not the outer one that llScreen already is.
		LinearLayout llContainer = (LinearLayout) llScreen.getChildAt(0).findViewById(R.id.llContainer);
		llContainer.addView(new AddCardView(this, this).getView());
	}

	@Override
	public void doCreditCardRegistration(String cardType, String ccNumber, String expires, String zipcode) {
		showWait();
		new CreditCardRegistrationThread(this, SharedData.msCustomerData.customer_id, cardType, ccNumber, expires, zipcode).start();
	}

	@Override
	public void onCreditCardRegistrationThreadReturn(boolean res, String message, String ccmask, String cctype, String vaultId) {
		// The customer data is updated before the handler sees the result, so the caller reading
		// SharedData after RESULT_OK finds the new card.
		if (res) {
			SharedData.msCustomerData.cc_mask = ccmask;
			SharedData.msCustomerData.cc_type = cctype;
			SharedData.msCustomerData.vault_id = vaultId;
		}
		// Written before the message is posted so the handler reads this call's text; it is stored
		// on success too but only shown on failure.
		mMessage = message;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_CC, new Boolean(res)));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideWait();
			if ((Boolean) msg.obj) {
				setResult(RESULT_OK);
				finish();
			} else {
				ShowSimpleDialog(null, mMessage);
			}
		}
	};
}
