/*
 * Builds an add-card form from a layout and runs its input through dialogs. The card type is
 * picked from CreditCardManager's list, and the expiry from a nested month/year dialog that
 * produces an MMYY string. The mCurr fields hold these picks between dialogs and the save click.
 * Save reads the typed number and zip, then checks type, number, expiry and zip in that order. It
 * shows the first error, or hands all four values to the AddCardViewInterface callback. Callers
 * place getView() in their own screen.
 */
package myorder.kickback.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import myorder.kickback.R;
import myorder.kickback.Utils;
import myorder.kickback.data.CreditCardManager;

public class AddCardView 
{
	private final String TAG = "AddCardView";
	private ImageView ivCardImage;
	private Button btnChooseType;
	private EditText etCardNumber;
	private EditText etExpires;
	private EditText etZipcode;
	private Button btnSaveCard;
	private TextView txtError; 
	
	private View mView;
	private Context mContext;
	private AddCardViewInterface mAddCardViewInterface;
	private CharSequence[] mCardList;
	private CharSequence[] mYearList;
	
	/**
	 * A picked label's index plus one is the month number written into the month field.
	 */
	private final CharSequence[] mMonthList = {"01 - Jan", "02 - Feb", "03 - Mar",
											   "04 - Apr", "05 - May", "06 - Jun",
											   "07 - Jul", "08 - Aug", "09 - Sep",
											   "10 - Oct", "11 - Nov", "12 - Dec"};
	
	private String mCurrCardSelected = "";
	private String mCurrCreditCardNumber = "";
	private String mCurrExpires = "";
	private String mCurrZipCode = "";
	
	/**
	 * Consumes every key, so the expiry, month and year fields it is attached to can't be typed
	 * into. Together with TYPE_NULL, their values come only from the picker dialogs.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return true;
		}
	};
	
	public interface AddCardViewInterface
	{
		public void doCreditCardRegistration(String cardType, String ccNumber, String expires, String zipcode);
	}
	
	public AddCardView(Context context, AddCardViewInterface addCardViewInterface)
	{
		mContext = context;
		mAddCardViewInterface = addCardViewInterface;
		
		mCardList = CreditCardManager.getCardList();
		Calendar cal = Calendar.getInstance();
		int currYear = cal.get(Calendar.YEAR);
		// Holds ten years starting at the current one: if the current year is Y, the list runs Y
		// to Y+9, so no later expiry can be picked.
		mYearList = new CharSequence[10];
		int listIndex = 0;
		do
		{
			mYearList[listIndex++] = String.valueOf(currYear++);
		}
		while(listIndex < mYearList.length);
		
		LayoutInflater li = LayoutInflater.from(mContext);
		mView = li.inflate(R.layout.add_card_layout, null);
		
		ivCardImage = (ImageView) mView.findViewById(R.id.ivCardImage);
		ivCardImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				selectCardDialog();
			}
		});
		
		btnChooseType = (Button) mView.findViewById(R.id.btnChooseType);
		btnChooseType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				selectCardDialog();
			}
		});
		
		/** Card Number Textbox **/
		etCardNumber = (EditText) mView.findViewById(R.id.etCardNumber);
		etCardNumber.setText("");
		
		/** Expires Textbox **/
		etExpires = (EditText) mView.findViewById(R.id.etExpires);
		// With TYPE_NULL no soft keyboard opens; a click or gaining focus opens the expiry dialog
		// instead.
		etExpires.setInputType(InputType.TYPE_NULL);
		etExpires.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showExpirationDialog();
			}
		});
		// Focus arriving without a click, such as moving from the previous field, still opens the
		// dialog.
		etExpires.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus)
				{
					showExpirationDialog();
				}
			}
		});
		etExpires.setOnKeyListener(mOnKeyListener);
		
		/** Error message textbox **/
		txtError = (TextView) mView.findViewById(R.id.txtError);
		
		/** Zipcode Textbox **/
		etZipcode = (EditText) mView.findViewById(R.id.etZipcode);
		
		/** Save button **/
		btnSaveCard = (Button) mView.findViewById(R.id.btnSaveCard);
		btnSaveCard.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String errorMsg = null;
				mCurrCreditCardNumber = etCardNumber.getText().toString();
				mCurrZipCode = etZipcode.getText().toString();;
				// The first failing check sets the only message shown, so a bad number is reported
				// before a missing date or zip.
				if(mCurrCardSelected != null && mCurrCardSelected.length() > 0)
				{
					if(!Utils.validateCC(mCurrCardSelected, mCurrCreditCardNumber))
					{
						Log.d(TAG, "# not valid");
						errorMsg = "Invalid Card #";
					}
					else if(mCurrExpires.length() <= 0)
					{
						errorMsg = "Enter Date";
					}
					// MMYY read as YYMM; a card is good through its month.
					else if(Integer.parseInt(mCurrExpires.substring(2) + mCurrExpires.substring(0, 2))
							< (Calendar.getInstance().get(Calendar.YEAR) % 100) * 100 + Calendar.getInstance().get(Calendar.MONTH) + 1)
					{
						// Example: expiry "0527" becomes 2705. In June of a year ending 27, today
						// is 2706, so 2705 < 2706 and the card is rejected; in May both are 2705
						// and it passes.
						errorMsg = "Invalid Date";
					}
					else if(mCurrZipCode.length() <= 0)
					{
						errorMsg = "Invalid Zipcode";
					}
					else
					{
						Log.d(TAG, "doCreditCardRegistration");
						// Only reached when every check passed; errorMsg stays null, so the error
						// text is hidden below.
						mAddCardViewInterface.doCreditCardRegistration(mCurrCardSelected, mCurrCreditCardNumber, mCurrExpires, mCurrZipCode);
					}
				}
				else
				{
					errorMsg = "Select card";
				}
				
				if(errorMsg != null)
				{
					txtError.setText(errorMsg);
					txtError.setVisibility(View.VISIBLE);
				}
				else
				{
					txtError.setVisibility(View.GONE);
				}
			}
		});
		
		// The mCurr fields are still empty strings at this point, so the form starts with empty
		// fields.
		etCardNumber.setText(mCurrCreditCardNumber);
		etZipcode.setText(mCurrZipCode);
		etExpires.setText(mCurrExpires);
		
		// With no card chosen yet, this shows the choose-type button and hides the image.
		refreshLayout();
	}
	
	public View getView()
	{
		return mView;
	}
	
	private void refreshLayout()
	{
		// Once a type is picked, the card image replaces the button, and tapping the image reopens
		// the same picker.
		if(this.mCurrCardSelected != null && this.mCurrCardSelected.length() > 0)
		{
			ivCardImage.setVisibility(View.VISIBLE);
			btnChooseType.setVisibility(View.GONE);
		}
		else
		{
			ivCardImage.setVisibility(View.GONE);
			btnChooseType.setVisibility(View.VISIBLE);
		}
		
		ivCardImage.setImageResource(CreditCardManager.getCardImage(this.mCurrCardSelected));
	}
	
	/**
	 * Show dialog to prompt user to select a credit card
	 */
	private void selectCardDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setItems(mCardList, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Stores the picked label itself as the card type passed to validation and
				// registration.
				mCurrCardSelected = mCardList[which].toString();
				refreshLayout();
			}
		});
		
    	// Cancel has no listener, so the previous selection stays.
    	builder.setNegativeButton("Cancel", null);
    	builder.show();
	}
	
	/**
	 * Show dialog to prompt user to select the month & year of a credit card expiration date
	 */
	private void showExpirationDialog()
	{
		final Calendar cal = Calendar.getInstance();
		int currMonthIndex = cal.get(Calendar.MONTH);
		int currYear = cal.get(Calendar.YEAR);
		
		// If month and year were previously selected, use them as initial values
		if(mCurrExpires.length() > 0)
		{
			// mCurrExpires is MMYY as built by the OK handler, so characters 0-1 are the month and
			// 2-3 the two-digit year. The year then gets 2000 added, so "31" becomes 2031.
			String strCurrMonthIndex = mCurrExpires.substring(0, 2);
			String strCurrYear = mCurrExpires.substring(2);
			
			currMonthIndex = Utils.removePadding(strCurrMonthIndex);
			currYear = Utils.removePadding(strCurrYear)+2000;
		}
		
		int initialMonthIndex = currMonthIndex-1;
		int initialYearIndex = 0;
		
		// Get the selected year index
		for(int yearIndex = 0; yearIndex < mYearList.length; yearIndex++)
		{
			if(Integer.parseInt(mYearList[yearIndex].toString()) == currYear)
			{
				initialYearIndex = yearIndex;
				break;
			}
		}
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View v = inflater.inflate(R.layout.cc_expiration, null);
		
		// Make EMPTY EditText 'active' to prevent MONTH textbox or YEAR textbox from automatically receiving focus
		EditText etEmpty = (EditText) v.findViewById(R.id.etEmpty);
		etEmpty.requestFocus();
		
		final EditText etMonth = (EditText) v.findViewById(R.id.etMonth);
		etMonth.setInputType(InputType.TYPE_NULL);
		etMonth.setOnKeyListener(mOnKeyListener);
		etMonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(mMonthList, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// which is 0-based, so picking "03 - Mar" (which 2) passes "3" to
						// Utils.addPadding.
						etMonth.setText(Utils.addPadding(String.valueOf(which+1)));
					}
				});
				builder.show();
			}
		});
		
		// Repeats the click dialog so that the month list also opens when focus arrives without a
		// tap.
		etMonth.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(mMonthList, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							etMonth.setText(Utils.addPadding(String.valueOf(which+1)));
						}
					});
					
					builder.show();
				}
			}
		});
		
		final EditText etYear = (EditText) v.findViewById(R.id.etYear);
		etYear.setInputType(InputType.TYPE_NULL);
		etYear.setOnKeyListener(mOnKeyListener);
		etYear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(mYearList, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Keeps only the last two digits of the four-digit year string, matching
						// the YY half of MMYY.
						etYear.setText(mYearList[which].toString().substring(2));
					}
				});
				builder.show();
			}
		});
		
		etYear.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(mYearList, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Same as the click handler: the focus path writes the same two-digit
							// year.
							etYear.setText(mYearList[which].toString().substring(2));
						}
					});
					
					builder.show();
				}
			}
		});
		
		// A date chosen before stands in the fields, so OK without a new pick keeps it.
		if(mCurrExpires.length() > 0)
		{
			etMonth.setText(mCurrExpires.substring(0, 2));
			etYear.setText(mCurrExpires.substring(2));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(v);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Both halves are needed; until both are picked the date stays as it was.
				if(etMonth.length() > 0 && etYear.length() > 0)
					mCurrExpires = etMonth.getText().toString() + etYear.getText().toString(); // MMYY
				// Shows the stored MMYY value, which is unchanged when one half was left empty.
				etExpires.setText(mCurrExpires);
				return;
			}
		});
		
		// Cancel leaves both mCurrExpires and the expiry field untouched.
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
