/*
 * Shows a registration form for phone number, full name, a PIN and its confirmation, and checks
 * the entries when Next is pressed. Each row layout, when tapped, focuses its text field and opens
 * the soft keyboard. doChecking tests the fields in a fixed order and shows the first failure in a
 * dialog. On success it writes the values into SharedData, saves them through the Database
 * instance and opens AgeVerification. A phone entry longer than ten characters goes to a
 * confirmation dialog instead; accepting it sets a flag and runs the same checks again.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import myorder.kickback.data.SharedData;

public class Registration extends BaseActivity{

	private EditText etPhone;
	private EditText etFullname;
	private EditText etPIN;
	private EditText etRePIN;
	/**
	 * Starts false and is set to true only by the international dialog's positive button; after
	 * that, phone entries longer than ten characters pass for the rest of this activity's life.
	 */
	private boolean mIsUsingInternationalNumber = false;
	private Database mDatabase;
	
	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.registration;
	}

	private boolean mIsSelfChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDatabase = Database.GetDatabase(this);
		
		etPhone = (EditText)findViewById(R.id.etPhone);
		// Prefills the fields from SharedData so previously saved values reappear.
		etPhone.setText(SharedData.msPhoneNumber);
		
		etFullname = (EditText)findViewById(R.id.etFullName);
		etFullname.setText(SharedData.msFullName);
		etFullname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		etPIN = (EditText)findViewById(R.id.etPIN);
		etRePIN = (EditText)findViewById(R.id.etRePIN);
		
		RelativeLayout rlPhone = (RelativeLayout)findViewById(R.id.rlPhone);
		// The whole row acts as the tap target; focus is requested first so the keyboard opens for
		// this field.
		rlPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etPhone.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				
				imm.showSoftInput(etPhone, 0);
			}
		});
		
		RelativeLayout rlFullname = (RelativeLayout)findViewById(R.id.rlFullname);
		rlFullname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etFullname.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				
				imm.showSoftInput(etFullname, 0);
			}
		});
		
		
		RelativeLayout rlPIN = (RelativeLayout)findViewById(R.id.rlPIN);
		rlPIN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etPIN.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				
				imm.showSoftInput(etPIN, 0);
			}
		});

		RelativeLayout rlRePIN = (RelativeLayout)findViewById(R.id.rlRePIN);
		rlRePIN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etRePIN.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				
				imm.showSoftInput(etRePIN, 0);
			}
		});
		
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String phone = etPhone.getText().toString();
				final String fullname = etFullname.getText().toString();
				final String pin = etPIN.getText().toString();
				final String repin = etRePIN.getText().toString();
				
				doChecking(phone, fullname, pin, repin);
			}
		});
	}
	
	/**
	 * Checks run in order: phone, name, PIN length, PIN match; each failure sets the single errMsg
	 * and skips the later checks. Example: phone "12345" fails at once with the ten-digit message
	 * and the name and PINs are never looked at.
	 */
	private void doChecking(String phone, String fullname, String pin, String repin)
	{
		String errMsg = "";
		
		// Only the character count is tested, not whether the characters are digits.
		if(phone.length()>=10){
			// Example: a 12-character entry with the flag still false goes to the else branch and
			// the dialog, leaving errMsg empty.
			if( (phone.length()==10) || ( (phone.length()>10) && (mIsUsingInternationalNumber) ) )
			{
				if(fullname.length() > 0)
				{
					if(pin.length() == 4)
					{
						if(pin.equals(repin)){
							SharedData.msPhoneNumber = phone;
							// Only the name is trimmed; the length test above used the untrimmed
							// text.
							SharedData.msFullName = fullname.trim();
							SharedData.msPIN = pin;
							// Runs only after all three SharedData fields have been set.
							mDatabase.UpdateConfigData();
							
							etFullname.setText(SharedData.msFullName);
							
							Intent intent = new Intent(mContext, AgeVerification.class);
							// If AgeVerification is already in the task, the activities above it
							// are cleared rather than a second copy being stacked.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}else{
							errMsg = "PIN not match";
						}
						
					} else {
						errMsg = "Please input your PIN 4 digit";
					}
				}
				else
				{
					errMsg = "Please input your full name";
				}
			}
			else
			{
				showInternationalPhoneDialog(phone, fullname, pin, repin);
			}
		}
		else 
		{
			errMsg = "Please enter your ten digit phone number";
		}
		
		// errMsg stays empty both on success and when the international dialog was shown, so
		// neither case opens this dialog.
		if(errMsg.length()>0)
		{
			ShowSimpleDialog(null, errMsg);
		}
	}
	
	/**
	 * The positive button sets the flag and reruns doChecking with the same captured values, so
	 * the name and PIN checks still apply. Cancel only dismisses the dialog and leaves the flag
	 * false.
	 */
	private void showInternationalPhoneDialog(final String phone, final String fullname, final String pin, final String repin)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Please enter your ten digit phone number");
		
		builder.setPositiveButton("Use International #", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				mIsUsingInternationalNumber = true;
				doChecking(phone, fullname, pin, repin);
			}
		});
		builder.setNegativeButton("Cancel", null);
		
		builder.show();
	}
}
