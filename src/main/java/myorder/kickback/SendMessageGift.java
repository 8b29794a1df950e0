/*
 * Lets the user send a message, a credit gift, or both to the community member stored by setData,
 * and shows the current open-credit balance. The Send handler decides the path. A message alone is
 * sent at once. Any gift amount first needs a confirm dialog. The user then enters a PIN if a
 * vault id exists, or adds a card first and then enters the PIN. sendMessageGift starts
 * SendGiftCreditsThread, whose callback posts the result through mHandler so the outcome dialogs
 * and screen changes run there.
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
import android.widget.TextView;

import myorder.kickback.data.CommunityData;
import myorder.kickback.data.SharedData;
import myorder.kickback.thread.SendGiftCreditsThread;

public class SendMessageGift extends BaseActivity implements SendGiftCreditsThread.SendGiftCreditsThreadInterface {
	// ===========================================================
	// Constants
	// ===========================================================
	private final int HANDLER_SEND_GIFT = 1;
	private final int REQUEST_CREDIT_CARD = 23;
	
	// ===========================================================
	// Fields
	// ===========================================================	
	private static CommunityData msCommunityData = null;
	private String message;
	/**
	 * Gift amount in dollars, as typed; it is converted to cents only when sending.
	 */
	private float mGift;
	// ===========================================================
	// Methods
	// ===========================================================

	public static void setData(CommunityData data) {
		msCommunityData = data;
	}	

	@Override
	public int getMenuId() {
		return 4;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.send_message_gift;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("To : " + msCommunityData.name);
		
		TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
		txtBalance.setText("Balance : " + Utils.getCreditInDollar(SharedData.msCustomerData.open_credit_balance));
		
		final EditText etMessage = (EditText) findViewById(R.id.etMessage);
		final EditText etGift = (EditText) findViewById(R.id.etGift);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message = etMessage.getText().toString();
				mGift = Utils.GetValueFloat(etGift);
				
				// Rejects only the case where both are blank; a message with a zero gift, or a
				// gift with no message, passes.
				if (message.length() <= 0 && mGift == 0) {
					ShowSimpleDialog(null, "Please insert a message or a gift amount");
					return;
				}
				
				// Empty message with a gift asks the user to confirm gifting without text, then
				// takes the same PIN-or-card route as a gift with a message.
				if (message.length() <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("No message was inserted : do you want to keep gifting the credit?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An existing vault id means a stored card, so only the PIN is needed;
							// otherwise the user must add a card first.
							if (SharedData.msCustomerData.vault_id.length() > 0)
							   enterPinDialog();
							else
							   askForCreditCard();	
						}
					});
					builder.setNegativeButton("No", null);
					builder.show();
				} else {
					// A pure message costs nothing, so it skips both the confirmation and the PIN
					// check.
					if (mGift == 0) {
						sendMessageGift();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("You are purchasing $" + Utils.FormatFloatToString(mGift) + " open credits to gift. Press OK to continue.");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int which) {
								if (SharedData.msCustomerData.vault_id.length() > 0)
									  enterPinDialog();
								else
									  askForCreditCard();	
							}
						});
						builder.setNegativeButton("Cancel", null);
						builder.show();
					}
				}
			}
		});
	}
	
	private void askForCreditCard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Gift : $" + Utils.FormatFloatToString(mGift));
		builder.setItems(new CharSequence[] {"Add Credit Card", "Cancel"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is "Add Credit Card"; choosing "Cancel" (index 1) just closes the list.
				if (which == 0) {
					Intent intent = new Intent(mContext, AddCardActivity.class);
	            	intent.putExtra("title", "To : " + msCommunityData.name);
	            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivityForResult(intent, REQUEST_CREDIT_CARD);
				}
			}
		});
		builder.show();
	}
	
	private void sendMessageGift() {
		// The wait indicator stays up until mHandler receives the thread's result and calls
		// hideWait.
		showWait();
		
		// The gift is passed in cents, rounded: for example 2.5 becomes Math.round(250.0) = 250.
		SendGiftCreditsThread thread = new SendGiftCreditsThread(this, message, 
				SharedData.msCustomerData.open_credit_balance, msCommunityData.c_id, 
				Math.round(mGift * 100));
		thread.start();
	}
	
	private void enterPinDialog() {
		final LayoutInflater factory = LayoutInflater.from(mActivity);
		final View enterPinView = factory.inflate(R.layout.enter_pin, null);
		
		final EditText etPIN = (EditText) enterPinView.findViewById(R.id.etPIN);
		etPIN.setText("");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(enterPinView);
		builder.setTitle("Enter PIN");
		builder.setPositiveButton("Send Gift", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				// On a mismatch nothing is sent, and the user must press Send again to retry.
				if (SharedData.msPIN.equals(etPIN.getText().toString())) {
					sendMessageGift();
				} else {
					ShowSimpleDialog(null, "Invalid PIN!");
				}				
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	@Override
	public void onSendGiftCreditsThreadReturn(boolean isSuccess, int newBalance, String errorMessage) {
		if (isSuccess) {
			// A null errorMessage is what the handler reads as success, so it is cleared here even
			// if the thread supplied one.
			errorMessage = null;
			SharedData.msCustomerData.open_credit_balance = newBalance;
		} else {
			// A failure always gets non-null text, so null can only mean success.
			if (errorMessage == null)
			    errorMessage = "Failed to send message/gift";
		}
		
		// The callback may arrive on the worker thread. Handing the result to mHandler moves the
		// balance-dependent dialogs and activity starts onto the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SEND_GIFT, errorMessage));		
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideWait();
			
			switch (msg.what) {
			case HANDLER_SEND_GIFT:
				String errMessage = (String) msg.obj;
				if (errMessage == null) {
					// A zero gift means only a message was sent. The screen closes whether the
					// dialog is confirmed or dismissed.
					if (mGift == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("Your message has been sent");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
						builder.show();
					} else {
						// Gifts go to the ThankYou screen with menu id 3 and a custom back label;
						// this screen finishes so Back does not return to the form.
						Intent intent = new Intent(mContext, ThankYou.class);
						intent.putExtra("title", "Thank You!\nYour Gift has been sent!");
						intent.putExtra("menuId", 3);
						intent.putExtra("back", "Back to Community");
						startActivity(intent);
						finish();
					}
				} else {
					ShowSimpleDialog("Failure", errMessage );
				}
				
				break;				
			}			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CREDIT_CARD:
			// Only a successful card entry continues to the PIN step; a cancelled one leaves the
			// form as it was.
			if (resultCode == RESULT_OK) {				
				enterPinDialog();
			}
			break;
		}
	}
}
