/*
 * Shows the signed-in customer's profile in four tabs (details, credits, receipts, more), and lets
 * the user edit their status, add or remove a credit card and change their photo. Every server
 * request runs on its own worker thread started after showWait(). Each thread's callback updates
 * the shared SharedData.msCustomerData and posts a message to mHandler, which refreshes the views
 * on the UI thread. onCreate loads the profile first if none is cached, and receipts otherwise;
 * refreshLayout then copies the cached customer into the views. onResume starts an image
 * downloader for missing venue images and onPause stops it.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

import myorder.kickback.data.CreditCardManager;
import myorder.kickback.data.CustomerData;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.listadapter.ReceiptListAdapter;
import myorder.kickback.thread.CreditCardRegistrationThread;
import myorder.kickback.thread.GetProfileThread;
import myorder.kickback.thread.GetReceiptsThread;
import myorder.kickback.thread.RemoveCreditCardRegistrationThread;
import myorder.kickback.thread.UpdateStatusThread;
import myorder.kickback.thread.UploadPhotoThread;
import myorder.kickback.tools.ImageDownloader;
import myorder.kickback.view.AddCardView;

/**
 * The activity implements each worker thread's callback interface so that it can pass itself as
 * the listener when it starts that thread.
 */
public class Profile extends BaseActivity implements GetProfileThread.GetProfileThreadInterface, ImageDownloader.ImageDownloaderInterface, UpdateStatusThread.UpdateStatusThreadInterface, GetReceiptsThread.GetReceiptsThreadInterface, AddCardView.AddCardViewInterface, CreditCardRegistrationThread.CreditCardRegistrationThreadInterface, RemoveCreditCardRegistrationThread.RemoveCreditCardRegistrationThreadInterface, UploadPhotoThread.UploadPhotoThreadInterface{
	
	private final String TAG = "Profile";
	
	// Handler messages
	private static final int SEARCH_PROFILE = 23213;
	/**
	 * handleMessage dispatches on msg.what alone, so each of these codes must differ from the
	 * others.
	 */
	private static final int HANDLER_UPDATE_STATUS = 234;
	private static final int IMAGE_LOADED = 232213;
	private static final int HANDLER_RECEIPTS = 23444;
	private static final int HANDLER_CC = 22313;
	private static final int HANDLER_REMOVE_CC = 2223;
	private static final int HANDLER_UPLOAD_PHOTO = 521334;
	
	/**
	 * Request code for the gallery pick; it must differ from REQUEST_IMAGE_CAPTURE because
	 * onActivityResult tells the two results apart only by request code.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 32123;
	    
	
    @Override
    public int getMenuId(){
    	return 2;
    }
  
    /**
     * Every id looked up with findViewById in onCreate must exist in this layout, or the lookup
     * returns null and the following call throws.
     */
    @Override
    public int getLayoutXML(){
    	return R.layout.profile;
    }
    
    private ImageView ivImage;
    private TextView txtName;
    private Button btnDetail;
    private Button btnCredits;
    private Button btnReceipts;
    private Button btnMore;
    private Button mCurrButton;
    private ScrollView svDetails;
    private ScrollView svCredits;
    private ListView lvReceipts;
    private ScrollView svMore;
    /**
     * Card entry form; its view is placed inside svAddCreditCard and its submitted fields arrive
     * in doCreditCardRegistration.
     */
    private AddCardView mAddCardView;
    private ScrollView svAddCreditCard;
    
    private TextView mDetailsFullName;
    private TextView txtPoints;
    private TextView txtStatus;
    private TextView txtCreditsOpen;
    private TextView txtCreditsVenue;
    private EditText etCardNumber;
    private Button btnChooseType;
    private EditText etExpires;
    private EditText etZipcode;
    
    
    /**
     * refreshLayout turns the first open_rating of these stars red.
     */
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    
    private LinearLayout llCreditCard;
    private ImageView ivCardImage;
    private TextView txtCCMask;
    private Button btnAddCC;
    private Button btnRemoveCC;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
		// The findViewById calls below depend on the content view that is in place once
		// super.onCreate has run.
		super.onCreate(savedInstanceState);
		// Created before its view is added to svAddCreditCard further down.
		mAddCardView = new AddCardView(this, this);
		
		txtName = (TextView)findViewById(R.id.txtUsername);
		txtName.setText(SharedData.msFullName);
		
		ivImage = (ImageView)findViewById(R.id.ivImage);
		// Reuses a bitmap that is already cached on the shared customer, so the photo appears
		// without being decoded again.
		if (SharedData.msCustomerData != null && SharedData.msCustomerData.mBitmap != null) ivImage.setImageBitmap(SharedData.msCustomerData.mBitmap);
		// On Click Listener
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPhotoDialog();
			}
		});
		btnDetail = (Button)findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(mTabOnClickListener);
		btnCredits = (Button)findViewById(R.id.btnCredits);
		btnCredits.setOnClickListener(mTabOnClickListener);
		btnReceipts = (Button)findViewById(R.id.btnReceipts);
		btnReceipts.setOnClickListener(mTabOnClickListener);
		btnMore = (Button)findViewById(R.id.btnMore);
		btnMore.setOnClickListener(mTabOnClickListener);
		
		
		svDetails = (ScrollView)findViewById(R.id.svDetails);
		svCredits = (ScrollView)findViewById(R.id.svCredits);
		lvReceipts = (ListView)findViewById(R.id.lvReceipts);
		lvReceipts.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps directly onto mReceipts because refreshLayout builds the list
				// adapter from that same vector; the receipt is handed to OrderReceipt before the
				// activity starts.
				OrderReceipt.setData(SharedData.msCustomerData.mReceipts.elementAt(position));
				Intent intent = new Intent(mContext, OrderReceipt.class);
				// If OrderReceipt is already in the task, the activities above it are closed
				// rather than a second instance being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		svMore = (ScrollView)findViewById(R.id.svMore);
		svAddCreditCard = (ScrollView)findViewById(R.id.svAddCreditCard);
		// The form stays hidden until btnAddCC shows it, and HANDLER_CC hides it again.
		svAddCreditCard.addView(mAddCardView.getView());
		
		mDetailsFullName = (TextView)findViewById(R.id.txtDetailsFullName);
		mDetailsFullName.setText(SharedData.msFullName);
		
		TextView txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);
		txtPhoneNumber.setText(SharedData.msPhoneNumber);
		
		txtPoints = (TextView)findViewById(R.id.txtPoints);
		txtStatus = (TextView)findViewById(R.id.txtStatus);
		txtCreditsOpen = (TextView)findViewById(R.id.txtCreditsOpen);
		// Shows the cached open credit at once; refreshLayout sets it again whenever data changes.
		if (SharedData.msCustomerData != null) txtCreditsOpen.setText(Utils.getCreditInDollar(SharedData.msCustomerData.open_credit_balance));
		
		txtCreditsVenue = (TextView)findViewById(R.id.txtCreditsVenue);
		
		
		ivStar1 = (ImageView)findViewById(R.id.ivStar1);
		ivStar2 = (ImageView)findViewById(R.id.ivStar2);
		ivStar3 = (ImageView)findViewById(R.id.ivStar3);
		ivStar4 = (ImageView)findViewById(R.id.ivStar4);
		ivStar5 = (ImageView)findViewById(R.id.ivStar5);
		
		// Opens on the Details tab. The listener touches all four tab buttons and the five panels
		// found above, so this call cannot move earlier.
		mTabOnClickListener.onClick(btnDetail);
		
		
		llCreditCard = (LinearLayout)findViewById(R.id.llCreditCard);
		ivCardImage = (ImageView)findViewById(R.id.ivCardImage);
		txtCCMask = (TextView)findViewById(R.id.txtCCMask);
		btnRemoveCC = (Button)findViewById(R.id.btnRemoveCC);
		btnRemoveCC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation first; only "Yes" starts the removal, and its outcome
				// comes back through onRemoveCreditCardRegistrationThreadReturn.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Are you sure you want to remove your credit card?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWait();
						new RemoveCreditCardRegistrationThread(Profile.this, SharedData.msCustomerData.customer_id).start();
					}
				});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
		
		btnAddCC = (Button)findViewById(R.id.btnAddCC);
		btnAddCC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the details panel for the card form; the HANDLER_CC case swaps them back
				// whatever the outcome.
				svDetails.setVisibility(View.GONE);
				svAddCreditCard.setVisibility(View.VISIBLE);
			}
		});
		
		
		LinearLayout llStatus = (LinearLayout)findViewById(R.id.llStatus);
		llStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showUpdateStatusDialog();
			}
		});
		
		LinearLayout llAbout = (LinearLayout)findViewById(R.id.llAbout);
		llAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyWebView.class);
				// The page URL travels as the intent action string and the screen title as the
				// "title" extra.
				intent.setAction(SharedData.msUrlAbout); intent.putExtra("title", "About KICKBACK");
				startActivity(intent);
			}
		});
		LinearLayout llFacebookConnect = (LinearLayout)findViewById(R.id.llFacebookConnect);
		llFacebookConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		
		// refreshLayout reads msCustomerData, so it runs only when a profile is cached. Otherwise
		// the profile is fetched and the SEARCH_PROFILE message does the refresh. Receipts are
		// fetched only when none are cached yet.
		if (SharedData.msCustomerData == null) {
			showWait();
			new GetProfileThread(this, this, false, null).start();
		} else {
			refreshLayout();
			if (SharedData.msCustomerData.mReceipts == null) {
				showWait();
				new GetReceiptsThread(this, this).start();
			}
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so receipts loaded while paused still get their venue images
    	// queued.
    	downloadImages();
    }
    
    @Override
    protected void onPause() {
    	// Stops the download thread while the activity is not in front; onResume starts a fresh
    	// one.
    	if (mImageDownloader != null) {
    		mImageDownloader.stopThread();
    		mImageDownloader = null;
    	}
    	super.onPause();
    }
    
    private ImageDownloader mImageDownloader;
    /**
     * Replaces any earlier downloader, so at most one runs at a time. A profile photo marked
     * "local" is decoded straight from its file on this thread. Each receipt that has a venue
     * image source but no bitmap is queued with its cache path. onImageReady later stores each
     * result on the object that was passed to addTask.
     */
    private void downloadImages() {
    	if (mImageDownloader != null) {
    		mImageDownloader.stopThread();
    		mImageDownloader = null;
    	}
    	
    	mImageDownloader = new ImageDownloader(this);
    	// Profile
    	if (SharedData.msCustomerData != null) {
	    	// Only a non-empty image_source whose image_profile_path equals "local" is read here;
	    	// no profile image task is queued on the downloader.
	    	if (SharedData.msCustomerData.mBitmap == null && SharedData.msCustomerData.image_source.length() > 0 && SharedData.msCustomerData.image_profile_path.equals("local")) {
	    		SharedData.msCustomerData.mBitmap = BitmapFactory.decodeFile(SharedData.msCustomerData.image_source);    		
	    		if (SharedData.msCustomerData.mBitmap != null) ivImage.setImageBitmap(SharedData.msCustomerData.mBitmap);
	    	}
    	}
    	if (SharedData.msCustomerData != null && SharedData.msCustomerData.mReceipts != null) {
	    	for (int i = 0; i < SharedData.msCustomerData.mReceipts.size(); i++) {
	    		ReceiptData currReceipt = SharedData.msCustomerData.mReceipts.elementAt(i);
	    		if (currReceipt.mVenueBitmap == null && currReceipt.venue_image_source.length() > 0) {    		
	    			mImageDownloader.addTask(Utils.getImageUrl(currReceipt.venue_image_source), currReceipt, Utils.getCacheFilePath(currReceipt.venue_image_source));
	    		}
	    	}
    	}
    	
    	// Started even when no task was queued.
    	mImageDownloader.start(); 
    }
    
    
    /**
     * Background threads report through the callbacks below, and those callbacks only post a
     * message here, so that every view update runs on the UI thread. hideWait() runs first for
     * every message but IMAGE_LOADED, which clears the spinner that each showWait() call started
     * before its thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Not for IMAGE_LOADED, which had no matching showWait(), so an image arriving leaves
            // the wait indicator of a pending request.
            if (msg.what != IMAGE_LOADED) hideWait();
        	switch (msg.what) {
        	case SEARCH_PROFILE:
        		// A failed fetch with nothing cached leaves msCustomerData null, so nothing is
        		// refreshed and no images are queued.
        		if (SharedData.msCustomerData != null) {   
        			refreshLayout();
        			downloadImages();
        			mTabOnClickListener.onClick(btnDetail);
        		}
        		break;
        	case HANDLER_UPDATE_STATUS:
        		// The callback boxed its result in msg.obj, and it is unboxed here.
        		Boolean isSuccess = (Boolean) msg.obj;
        		if (isSuccess) {     
        			// mLastStatus holds the text that was sent, and it is stored only on success,
        			// so a failed update keeps the old status on screen.
        			SharedData.msCustomerData.customer_status = mLastStatus;
        			refreshLayout();
        			Toast.makeText(mContext, "Success update status", Toast.LENGTH_LONG).show();
        		} else {
        			Toast.makeText(mContext, "Failed update status", Toast.LENGTH_LONG).show();
        		}
        		break;
        	case IMAGE_LOADED:
        		// onImageReady has already stored each receipt bitmap on its ReceiptData; this
        		// case sets only the profile photo view.
        		if (SharedData.msCustomerData.mBitmap != null) ivImage.setImageBitmap(SharedData.msCustomerData.mBitmap);
        		break;
        	case HANDLER_RECEIPTS:
        		refreshLayout();
        		downloadImages();
        		break;
        	case HANDLER_CC:
        		svDetails.setVisibility(View.VISIBLE);
        		svAddCreditCard.setVisibility(View.GONE);
        		// The text for the dialog comes from mMessage, which the callback writes before
        		// posting because obj already carries the Boolean.
        		isSuccess = (Boolean) msg.obj;
        		if (isSuccess) refreshLayout();
        		ShowSimpleDialog(null, mMessage);
        		break;
        	case HANDLER_REMOVE_CC:
        		isSuccess = (Boolean) msg.obj;
        		if (isSuccess) {
        			// The callback has cleared cc_mask to an empty string, so this refresh hides
        			// the card row and shows the add button again.
        			refreshLayout();
            		ShowSimpleDialog(null, "Your credit card has been securely removed.");
        		} else {
            		ShowSimpleDialog(null, "Failed to remove your credit card.");
        		}
        		break;
        	case HANDLER_UPLOAD_PHOTO:
        		// A successful upload has already decoded the returned bytes into mBitmap; the
        		// server message, if any, is shown whatever the result.
        		if (SharedData.msCustomerData.mBitmap != null) ivImage.setImageBitmap(SharedData.msCustomerData.mBitmap);
        		String message = (String) msg.obj;
        		if (message != null) ShowSimpleDialog("Edit Photo", message);
        		break;
        	}
        }
    };
    

    private void refreshLayout() {
		// Requires a non-null msCustomerData; every caller runs only after a profile is cached.
		txtPoints.setText(String.valueOf(SharedData.msCustomerData.point_balance));
		if (SharedData.msCustomerData.customer_status.length() > 0)
			txtStatus.setText(SharedData.msCustomerData.customer_status);
		else
			txtStatus.setText("How are you doing? Click to edit");
		// The checks are cumulative: open_rating 3 turns stars 3, 2 and 1 red, while stars 4 and 5
		// keep whatever image they already show.
		if (SharedData.msCustomerData.open_rating >= 5)
			ivStar5.setImageResource(R.drawable.red_star);
		
		if (SharedData.msCustomerData.open_rating >= 4)
			ivStar4.setImageResource(R.drawable.red_star);
		if (SharedData.msCustomerData.open_rating >= 3)
			ivStar3.setImageResource(R.drawable.red_star);
		if (SharedData.msCustomerData.open_rating >= 2)
			ivStar2.setImageResource(R.drawable.red_star);
		if (SharedData.msCustomerData.open_rating >= 1)
			ivStar1.setImageResource(R.drawable.red_star);
		txtCreditsOpen.setText(Utils.getCreditInDollar(SharedData.msCustomerData.open_credit_balance));
				
		// Rebuilt with a fresh adapter each time, so the receipt list always mirrors the current
		// mReceipts vector.
		if (SharedData.msCustomerData.mReceipts != null)
			lvReceipts.setAdapter(new ReceiptListAdapter(this, SharedData.msCustomerData.mReceipts));
		
		// A mask of at least four characters counts as a card on file. For example, "1234" shows
		// the card row, while the empty string left by a removal shows the add button.
		if (SharedData.msCustomerData.cc_mask.length() >= 4) {
			llCreditCard.setVisibility(View.VISIBLE);
			btnAddCC.setVisibility(View.GONE);
			
			ivCardImage.setImageResource(CreditCardManager.getCardImage(SharedData.msCustomerData.cc_type));
			txtCCMask.setText(SharedData.msCustomerData.cc_mask);
		} else {
			llCreditCard.setVisibility(View.GONE);
			btnAddCC.setVisibility(View.VISIBLE);
		}
    }
    
    
    
    /**
     * Resets all four tabs to the unselected look and hides all five panels, including the card
     * form, then highlights the clicked tab and shows only its panel.
     */
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrButton = (Button)v;
			btnDetail.setBackgroundResource(R.drawable.tab_bg_selector);
			btnCredits.setBackgroundResource(R.drawable.tab_bg_selector);
			btnReceipts.setBackgroundResource(R.drawable.tab_bg_selector);
			btnMore.setBackgroundResource(R.drawable.tab_bg_selector);
			btnDetail.setTextColor(Color.WHITE);
			btnCredits.setTextColor(Color.WHITE);
			btnReceipts.setTextColor(Color.WHITE);
			btnMore.setTextColor(Color.WHITE);
			
			v.setBackgroundResource(R.drawable.tab_over);
			((Button)v).setTextColor(Color.BLACK);
			
			svDetails.setVisibility(View.GONE);
			svCredits.setVisibility(View.GONE);
			lvReceipts.setVisibility(View.GONE);
			svMore.setVisibility(View.GONE);
			svAddCreditCard.setVisibility(View.GONE);
			
			if (v == btnDetail) {
				svDetails.setVisibility(View.VISIBLE);
			} else if (v == btnCredits) {
				svCredits.setVisibility(View.VISIBLE);
			} else if (v == btnReceipts) {
				lvReceipts.setVisibility(View.VISIBLE);
				// Every selection of the Receipts tab fetches the receipts again; HANDLER_RECEIPTS
				// then rebuilds the list and queues any missing venue images.
				showWait();
				new GetReceiptsThread(Profile.this, Profile.this).start();
			} else if (v == btnMore) {
				svMore.setVisibility(View.VISIBLE);
			}
			
			
		}   	
    };  
    
    /**
     * Kept as a field so that the handler can apply the sent status once the server confirms it.
     */
    private String mLastStatus = "";
    private void showUpdateStatusDialog() {
    	LayoutInflater inflater = LayoutInflater.from(mActivity);
    	View layout = inflater.inflate(R.layout.update_status, null);
    	final EditText etStatus = (EditText)layout.findViewById(R.id.etStatus);
    	 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("What's on your mind?");
    	builder.setView(layout);
    	builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLastStatus = etStatus.getText().toString();
				// Empty input shows a toast and reopens the dialog instead of sending anything.
				if (mLastStatus.length() > 0) {
					showWait();
					// Sends venue id 0 when no venue is cached.
					new UpdateStatusThread(Profile.this, mLastStatus, (SharedData.msVenueData != null ? SharedData.msVenueData.venue_id : 0)).start();
				} else {
					Toast.makeText(mContext, "Please input status first", Toast.LENGTH_LONG).show();
					showUpdateStatusDialog();
				}
			}    		
		});
    	builder.setNegativeButton("No, Thanks", null);
		
    	builder.show();
    }


	@Override
	public void onGetProfileThreadReturn(CustomerData data, boolean hasVenueRequest,  Vector<VenueData> venueList) {
		// A null result keeps any previously cached profile; the message is posted either way so
		// hideWait() still runs.
		if (data != null) SharedData.msCustomerData = data;
		mHandler.sendMessage(mHandler.obtainMessage(SEARCH_PROFILE, null));
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 and uploads the bytes together with the source
	 * path on a worker thread; the result arrives in onUploadPhotoThreadReturn.
	 */
	private void updatePicture(Bitmap photo, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		showWait();
		new UploadPhotoThread(this, b, path).start();
	}
	
	@Override
	public void onImageReady(Bitmap bmp, Object obj) {
		if (obj instanceof ReceiptData) {
			ReceiptData currReceipt = (ReceiptData)obj;
			currReceipt.mVenueBitmap = bmp;
		} else if (obj instanceof CustomerData) {
			CustomerData currCustomer = (CustomerData)obj;
			currCustomer.mBitmap = bmp;
		}
		mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOADED, null));
	}
	@Override
	public void onUpdateStatusThreadReturn(boolean isSuccess) {
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_UPDATE_STATUS, new Boolean(isSuccess)));
	}

	@Override
	public void onGetReceiptsThreadReturns(Vector<ReceiptData> data) {
		// A null result keeps the previous receipts. This line needs msCustomerData to be
		// non-null, which holds because receipts are requested only after a profile is cached.
		if (data != null) SharedData.msCustomerData.mReceipts = data;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_RECEIPTS, null));
	}
	
	//--------------------------------------
	// Credit Card
	//--------------------------------------
	@Override
	public void doCreditCardRegistration(String cardType, String cardNumber, String expire, String zipCode) {
		Log.d(TAG, "doCreditCardRegistration");
		showWait();
		// Uses the cached customer's id; the result arrives in
		// onCreditCardRegistrationThreadReturn.
		new CreditCardRegistrationThread(this, SharedData.msCustomerData.customer_id, cardType, cardNumber, expire, zipCode).start();
	}
	
	private String mMessage;
	@Override
	public void onCreditCardRegistrationThreadReturn(boolean res, String message, String ccmask, String cctype, String vaultId) {
		// Only a successful registration copies the new card mask, type and vault id into the
		// shared customer; the message is kept in either case.
		if (res) {
			SharedData.msCustomerData.cc_mask = ccmask;
			SharedData.msCustomerData.cc_type = cctype;
			SharedData.msCustomerData.vault_id = vaultId;
		}
		mMessage = message;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_CC, new Boolean(res)));
	}

	@Override
	public void onRemoveCreditCardRegistrationThreadReturn(boolean res) {
		if (res) {
			// Empty strings fall below the four-character check in refreshLayout, which then shows
			// the add button.
			SharedData.msCustomerData.cc_mask = "";
			SharedData.msCustomerData.cc_type = "";
			SharedData.msCustomerData.vault_id = "";
		}
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_REMOVE_CC, new Boolean(res)));
	}
	
	//--------------------------------------
	// Update Picture
	//--------------------------------------
	private final String TEMPORARY_PHOTO = SharedData.ROOT_PATH + "profile_image.jpg";  
	/**
	 * Request code for the camera. The camera writes the full image to TEMPORARY_PHOTO through
	 * EXTRA_OUTPUT, and onActivityResult reads that file back.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 32334233;
	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Choose Source");
		CharSequence[] items = {"Choosing Existing Photo", "Take Photo"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, so 0 is the gallery entry and any other index
				// opens the camera; the order of items must match.
				if (which == 0){
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					i.setType("image/jpg");
					startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
				} else {
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMPORARY_PHOTO)));
					startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_CAPTURE);
				}
			}
		});		
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is read from TEMPORARY_PHOTO, so the returned intent is not used on
		// this path.
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			Log.d(TAG, "onActivityResult REQUEST_IMAGE_CAPTURE");	
			if (resultCode == RESULT_OK) {
				Bitmap bmp = Utils.ResizeIcon(TEMPORARY_PHOTO);
				updatePicture(bmp, TEMPORARY_PHOTO);
			}
		} else if (requestCode == ACTIVITY_SELECT_IMAGE) {
			Log.d(TAG, "onActivityResult ACTIVITY_SELECT_IMAGE");	
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "onActivityResult ACTIVITY_SELECT_IMAGE RESULT_OK");			
				// Resolves the picked content URI to a file path by reading the DATA column of the
				// first row of the query result.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Not a managed cursor: it is closed below, and a managed one would be requeried at
				// restart.
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String file = cursor.getString(column_index);
	            Log.d(TAG, "onActivityResult ACTIVITY_SELECT_IMAGE file=" + file);			

				// The resized bitmap is uploaded together with the original file path.
				Bitmap bmp = Utils.ResizeIcon(file);
	            cursor.close();
	            updatePicture(bmp, file);
			}
		}
	}

	@Override
	public void onUploadPhotoThreadReturn(boolean result, byte[] image, String facebookImageURL, String message) {
		// Only a successful upload that returns bytes replaces the cached photo; otherwise the old
		// bitmap stays.
		if (result && image != null) {
			SharedData.msCustomerData.mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		}	
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_UPLOAD_PHOTO, message));
	}
}
