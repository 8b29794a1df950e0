/*
 * Shows the current venue's community feed as a list, narrowed by activity type. It also lets the
 * user post a status and pick a person to message or send a gift. onCreate wires the filter
 * button, update button and row taps, then calls fetchCommunityData, which starts
 * GetCommunityThread. That thread's callback stores its result in mQueryResult and posts
 * SEARCH_COMMUNITY to mHandler, so refreshLayout swaps the list and starts image downloads on the
 * UI thread. ImageDownloader callbacks attach each bitmap to its row and post IMAGE_LOADED to
 * redraw. Downloads are stopped in onPause and restarted in onResume.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import myorder.kickback.data.CommunityData;
import myorder.kickback.data.SharedData;
import myorder.kickback.listadapter.CommunityListAdapter;
import myorder.kickback.thread.GetCommunityThread;
import myorder.kickback.tools.ImageDownloader;
import myorder.kickback.tools.ImageViewOnTouchListener;

public class Community extends BaseActivity implements GetCommunityThread.GetCommunityThreadInterface, ImageDownloader.ImageDownloaderInterface {

	private TextView mTxtSubTitle;
	private ListView mLvListView;
	private CommunityListAdapter mCommunityListAdapter;
	/**
	 * mCommunityList is what the list shows. mQueryResult holds the latest thread result until
	 * refreshLayout copies it across. Either may be null before the first result arrives.
	 */
	private Vector<CommunityData> mCommunityList, mQueryResult;
	
	private final static int SEARCH_COMMUNITY	= 1;
	/**
	 * Message codes for mHandler. They must differ so handleMessage can tell a list result from an
	 * image arrival.
	 */
	private final static int IMAGE_LOADED		= 23434;
	
	/**
	 * Filter codes, stored in mFilterby. getStatus maps them to the subtitle text and
	 * getValueString maps them to the value sent to GetCommunityThread.
	 */
	private final static int FILTER_SHOUT		= 1;
	private final static int FILTER_CHECK		= 2;
	private final static int FILTER_KICK		= 3;
	private final static int FILTER_EVERYONE	= 4;
	
	//by default. show all data
	private int mFilterby = FILTER_EVERYONE;
	private ImageDownloader mImageDownloader;
	
	@Override
	public int getMenuId() {
		return 3;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.community;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView ivFilter = (ImageView) findViewById(R.id.ivFilter);
		ivFilter.setOnTouchListener(new ImageViewOnTouchListener(ivFilter) {
			public void onImageButtonClick(View src) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle("Who do you want to see?");
				CharSequence[] choiceStr = new CharSequence[] { 
						"People SHOUT'n it out", 
						"People CHECK'n it out", 
						"People KICK'n it here",
						"Show Everyone" };
				
				dlg.setItems(choiceStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Dialog item index 0, 1 and 2 pick a single activity type; any other
						// index, including "Show Everyone", falls back to FILTER_EVERYONE.
						if (which == 0) {
							mFilterby = FILTER_SHOUT;
						}
						else if (which == 1) {
							mFilterby = FILTER_CHECK;
						}
						else if (which == 2) {
							mFilterby = FILTER_KICK;
						}
						else {
							mFilterby = FILTER_EVERYONE;
						}
						// The subtitle only changes once the result arrives, because refreshLayout
						// reads mFilterby at that time.
						fetchCommunityData(null, true);
					}
				});
				dlg.setPositiveButton("Cancel", null);
				dlg.show();
			}
		});
		
		ImageView ivUpdate = (ImageView) findViewById(R.id.ivUpdate);
		ivUpdate.setOnTouchListener(new ImageViewOnTouchListener(ivUpdate) {
			@Override
			public void onImageButtonClick(View src) {
				// Refreshes without a wait screen and then opens the status dialog. If that
				// dialog's Ok is pressed, a second fetch carrying the status is sent.
				fetchCommunityData(null, false);
				showUpdateStatusDialog();
			}
		});
		
		mTxtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        mLvListView = (ListView) findViewById(R.id.lvListView);
        mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// position indexes mCommunityList, the same Vector the adapter was built from, so
				// the tapped row and this record match.
				final CommunityData curr = mCommunityList.elementAt(position);
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle(curr.status);
				CharSequence[] choiceStr = new CharSequence[] { "Send Message", "Send Gift" };
				dlg.setItems(choiceStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both dialog choices run this same code because which is not read. The
						// record reaches SendMessageGift through its static setData before the
						// activity starts.
						SendMessageGift.setData(curr);
						Intent i = new Intent(mContext, SendMessageGift.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				
				dlg.setPositiveButton("Cancel", null);
				dlg.show();
			}
		});
        
		refreshLayout();
		
		// Initial load with the current filter, followed by the status prompt.
		fetchCommunityData(null, true);
		showUpdateStatusDialog();
	}
	
	protected void onResume() {
		super.onResume();
		downloadImages();
	}
	
	protected void onPause() {
		// Stops the download thread and drops it so no more image messages arrive while paused.
		// onResume then starts a fresh one.
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		super.onPause();
	}
	
	private void refreshLayout() {
		// Falls back to "KICKBACK" when no venue is selected.
		mTxtSubTitle.setText(getStatus(mFilterby) + " @ " + (SharedData.msVenueData != null ? SharedData.msVenueData.name : "KICKBACK"));
		
		// The adapter is cleared first so that an empty or null result leaves the list blank. A
		// new adapter and downloads are only created when there is at least one row.
		mLvListView.setAdapter(null);
		mCommunityList = mQueryResult;
		if (mCommunityList != null && mCommunityList.size() > 0) {
			mCommunityListAdapter = new CommunityListAdapter(this, mCommunityList);
			mLvListView.setAdapter(mCommunityListAdapter);
			downloadImages();
		}
	}
	
	private void showUpdateStatusDialog() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View scrollViewLayout = inflater.inflate(R.layout.update_status, null);
		final EditText etStatus = (EditText) scrollViewLayout.findViewById(R.id.etStatus);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("What's on your mind?");
        builder.setView(scrollViewLayout);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
                String status = etStatus.getText().toString();
                
                // An empty status shows a toast and reopens the dialog, since the dialog closes
                // when its button is pressed.
                if ( status.length() <= 0) {
                	Toast.makeText(mContext, "Please input status first", Toast.LENGTH_LONG).show();
                	showUpdateStatusDialog();
                }
                else {
                	fetchCommunityData(status, true);
                }
            }
        });
        builder.setNegativeButton("No, Thanks", null);
        builder.show();
	}
	
	private void fetchCommunityData(String status, boolean showWaitScreen) {
		
		if (showWaitScreen)
        	showWait();

		// Sends venue id 0 when no venue is selected. status is passed as given and is null on the
		// filter, update and initial-load paths.
		new GetCommunityThread(
				this,
				this, 
				SharedData.msVenueData != null ? SharedData.msVenueData.venue_id : 0, 
				getValueString(mFilterby),
				status)
		.start();
	}
	
	private void downloadImages() {
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		
		// Nothing is downloaded for a null or empty list, so mImageDownloader stays null.
		if (mCommunityList == null || mCommunityList.size() <= 0)
			return;

		mImageDownloader = new ImageDownloader(this);
		for (int i = 0; i < mCommunityList.size(); i++) {
			// Only rows with no bitmap yet and a non-empty image_other_source are queued, so
			// images already loaded are not fetched again after a resume. The row object travels
			// with the task and comes back in onImageReady.
			if (mCommunityList.elementAt(i).mBitmap == null && 
				mCommunityList.elementAt(i).image_other_source.length() > 0) {
				
				mImageDownloader.addTask(
						Utils.getImageUrl(mCommunityList.elementAt(i).image_other_source), 
						mCommunityList.elementAt(i), 
						Utils.getCacheFilePath(mCommunityList.elementAt(i).image_other_source));
			}
		}
		mImageDownloader.start();
	}
	
	//------------------------------------------
	//		ThreadInterface
	//------------------------------------------
	public void onGetCommunityThreadReturn(Vector<CommunityData> data) {
		// Runs on the worker thread. It only stores the result and posts a message, so the list is
		// touched only inside mHandler.
		mQueryResult = data;
		mHandler.sendMessage(mHandler.obtainMessage(SEARCH_COMMUNITY, null));
	}
	
	public void onImageReady(Bitmap bmp, Object obj) {
		CommunityData data = (CommunityData)obj;
		// The bitmap is set from the downloader's thread. The redraw is posted to mHandler.
		data.mBitmap = bmp;
		mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOADED, null));
	}
	
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// hideWait runs for every message, including image arrivals, where no wait screen may
        	// be showing.
        	hideWait();
			switch (msg.what) {
				case SEARCH_COMMUNITY:
					refreshLayout();
					break;
				case IMAGE_LOADED:
					// An adapter exists here because downloads only start when mCommunityList is
					// non-empty, and refreshLayout builds the adapter in that case.
					mCommunityListAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	
	//---------------------------------------------
	//		Private calculation
	//---------------------------------------------
	private String getStatus(int filter) {
		// An unknown filter code yields an empty string.
		String filterName = "";
		switch(filter) {
			case FILTER_SHOUT:		filterName = "Shout'n it out";		break;
			case FILTER_CHECK:		filterName = "Check'n it out";		break;
			case FILTER_KICK:		filterName = "KICK'n it out";		break;
			case FILTER_EVERYONE:	filterName = "Everyone";			break;
		}
		return filterName;
	}
	
	private String getValueString(int filter) {
		// These values go to GetCommunityThread. An unknown code yields an empty string.
		String filterName = "";
		switch(filter) {
			case FILTER_SHOUT:		filterName = "status";		break;
			case FILTER_CHECK:		filterName = "visit";		break;
			case FILTER_KICK:		filterName = "purchase";	break;
			case FILTER_EVERYONE:	filterName = "all";			break;
		}
		return filterName;
	}

}
