/*
 * Shows the venue list. A profile load or a venue load runs on a worker thread and reports back
 * through a callback, and then the UI thread replaces the shared static venue list and rebuilds
 * the ListView. Venue loads pick their thread from the last city chosen in the dialog, and
 * onResume reloads when the last load is older than SharedData.REFRESH_MILIS. Tapping a parent
 * venue swaps in its children and shows a back button, while tapping any other venue opens
 * BannerDetails. An ImageDownloader fetches missing small icons for the rows on show; it is
 * replaced on every refresh and stopped on pause.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Vector;

import myorder.kickback.data.CustomerData;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.listadapter.VenueListAdapter;
import myorder.kickback.thread.GetProfileThread;
import myorder.kickback.thread.GetVenueThread;
import myorder.kickback.tools.ImageDownloader;
import myorder.kickback.tools.ImageViewOnTouchListener;

public class Kickback extends BaseActivity implements GetVenueThread.GetVenueThreadInterface,
		ImageDownloader.ImageDownloaderInterface, GetProfileThread.GetProfileThreadInterface {

	private final String TAG = "Kickback";

	/**
	 * Static, so the city dialog appears only after the first successful profile load in this
	 * process, not once per activity instance.
	 */
	private static boolean msIsFirstTime = true;
	/**
	 * Also static, so a new instance keeps the city that was last chosen.
	 */
	private static boolean msLastChooseIsLasVegas = false;
	/**
	 * Worker threads hand new contents to the UI thread, which replaces the list and reads it in
	 * refreshLayout.
	 */
	private static Vector<VenueData> msVenueList = new Vector<VenueData>(1, 1);

	private ListView mLvListView;
	private VenueListAdapter mVenueListAdapter;
	private ImageDownloader mImageDownloader;
	private LinearLayout mLlNoVenues;
	/**
	 * Either msVenueList itself or the children of the parent venue being shown; positions in the
	 * click handler index into this list.
	 */
	private Vector<VenueData> mActiveShowVenueList = new Vector<VenueData>(1, 1);
	private ImageView mIvBack;

	private final int HANDLER_VENUE = 1;
	private final int HANDLER_IMAGEUPDATE = 2;
	private final int HANDLER_PROFILE = 3;
	/**
	 * Created on the UI thread, so messages and runnables from the worker threads run there in the
	 * order they were queued; every message also hides the wait indicator.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideWait();
			switch (msg.what) {
			case HANDLER_VENUE:
				String message = (String) msg.obj;
				// Any non-empty message shows the same position dialog whatever its text, and the
				// list is still refreshed.
				if (message != null && message.length() > 0) {
					ShowSimpleDialog(null, "Cannot detect your position");
				}
				refreshLayout();
				break;
			case HANDLER_IMAGEUPDATE:
				refreshLayout();
				break;
			case HANDLER_PROFILE:
				// A failed profile load leaves msCustomerData null unless an earlier load had set
				// it, in which case the menu and list are shown as usual.
				if (SharedData.msCustomerData != null) {
					setMenu();
					refreshLayout();
					if (msIsFirstTime) {
						msIsFirstTime = false;
						showCityDialog();
					}
				} else {
					ShowSimpleDialog(null,
							"No internet connection detected. KICKBACK requires internet connection.");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Time of the last venue request, static so the age check in onResume spans instances; zero
	 * until the first request.
	 */
	private static long msLastTimestamp = 0;

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.kickback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedData.msParentVenueData = null;

		ImageView ivCity = (ImageView) findViewById(R.id.ivCity);
		ivCity.setOnTouchListener(new ImageViewOnTouchListener(ivCity) {

			@Override
			public void onImageButtonClick(View v) {
				showCityDialog();
			}
		});

		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedData.msParentVenueData = null;
				refreshLayout();
			}
		});

		mLlNoVenues = (LinearLayout) findViewById(R.id.llNoVenues);
		mLlNoVenues.setVisibility(View.GONE);

		mLvListView = (ListView) findViewById(R.id.lvListView);
		mLvListView.setAdapter(mVenueListAdapter);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Parent venues open their children in place; other venues are stored in
				// SharedData for BannerDetails to read.
				VenueData curr = mActiveShowVenueList.elementAt(arg2);
				if (curr.is_parent_venue) {
					SharedData.msParentVenueData = curr;
					refreshLayout();
				} else {
					SharedData.msVenueData = curr;
					Intent intent = new Intent(mContext, BannerDetails.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

		// A list kept from an earlier instance is shown at once, without waiting for a reload.
		if (msVenueList != null && msVenueList.size() > 0) {
			refreshLayout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		turnOnGPS();
		if (SharedData.msCustomerData == null) {
			msLastTimestamp = Calendar.getInstance().getTimeInMillis();
			showWait("Load profile data...");
			new GetProfileThread(this, this, true, mMyLocationManager).start();
		} else {
			long currMilis = Calendar.getInstance().getTimeInMillis();
			// reload the venues when the last load is older than 30 minutes
			if (currMilis - msLastTimestamp > SharedData.REFRESH_MILIS) {
				Log.d(TAG, "onResume reload venue...");
				getVenueData();
			}
		}
		// onCreate's refreshLayout may have started one already.
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
		}
		mImageDownloader = new ImageDownloader(this);
		// Queues icons only for venues that lack one and have an image name; an empty name is
		// skipped.
		for (int i = 0; i < msVenueList.size(); i++) {
			if (msVenueList.elementAt(i).mIcon == null
					&& msVenueList.elementAt(i).image_small_source.length() > 0) {
				mImageDownloader
						.addTask(Utils.getImageUrl(msVenueList.elementAt(i).image_small_source),
								msVenueList.elementAt(i),
								Utils.getCacheFilePath(msVenueList.elementAt(i).image_small_source));
			}
		}
		mImageDownloader.start();
	}

	@Override
	protected void onPause() {
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		super.onPause();
	}

	private void refreshLayout() {
		// Detaching the adapter first means an empty list leaves no adapter over stale rows; only
		// the empty view shows.
		mLvListView.setAdapter(null);
		if (SharedData.msParentVenueData == null) {
			mIvBack.setVisibility(View.GONE);
			// This aliases the static vector, so an in-place replacement changes what this field
			// holds; the HANDLER_VENUE message that follows each replacement rebuilds the adapter.
			mActiveShowVenueList = msVenueList;
		} else {
			mIvBack.setVisibility(View.VISIBLE);
			mActiveShowVenueList = SharedData.msParentVenueData.mChildVenueData;
		}
		if (mActiveShowVenueList.size() > 0) {
			mLlNoVenues.setVisibility(View.GONE);
			mVenueListAdapter = new VenueListAdapter(this, mActiveShowVenueList);
			mLvListView.setAdapter(mVenueListAdapter);
		} else {
			mLlNoVenues.setVisibility(View.VISIBLE);
		}
		// Each image update ends up here too, so every finished icon restarts the downloader over
		// the icons still missing; rows that already have one are skipped.
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}

		mImageDownloader = new ImageDownloader(this);
		for (int i = 0; i < mActiveShowVenueList.size(); i++) {
			if (mActiveShowVenueList.elementAt(i).mIcon == null
					&& mActiveShowVenueList.elementAt(i).image_small_source
							.length() > 0) {
				mImageDownloader
						.addTask(Utils.getImageUrl(mActiveShowVenueList.elementAt(i).image_small_source),
								mActiveShowVenueList.elementAt(i),
								Utils.getCacheFilePath(mActiveShowVenueList.elementAt(i).image_small_source));
			}
		}
		mImageDownloader.start();
	}

	private void showCityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Where are you?");

		CharSequence[] items = { "Venues Near Me", "Las Vegas" };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This choice also decides which thread a later 30-minute reload uses.
				msLastChooseIsLasVegas = (which == 1);
				getVenueData();
			}
		});

		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	private void getVenueData() {
		// Stamped before the thread starts, so the age check in onResume counts from the request,
		// not from its answer.
		msLastTimestamp = Calendar.getInstance().getTimeInMillis();
		showWait();
		// The flag is true only after the second item is chosen. The first item, and a process
		// where no choice was made yet, go through GetProfileThread with the location manager.
		if (msLastChooseIsLasVegas) {
			new GetVenueThread(this, mContext).start();
		} else {
			new GetProfileThread(this, this, true, mMyLocationManager).start();
		}
	}

	@Override
	public void onGetVenueThreadReturn(final Vector<VenueData> data, String message) {
		// Runs on the worker thread; the list is replaced on the UI thread, where the list view
		// reads it. A null result empties the list and does not keep the old venues.
		mHandler.post(new Runnable() {
			public void run() {
				msVenueList.removeAllElements();
				if (data != null) {
					msVenueList.addAll(data);
				}
			}
		});
		// This message is queued after the runnable above, so refreshLayout sees the new list.
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_VENUE, message));
	}

	@Override
	public void onImageReady(Bitmap bmp, Object obj) {
		// The icon is set on the calling thread; the message below makes the UI thread redraw.
		if (obj instanceof VenueData) {
			((VenueData) obj).mIcon = bmp;
		}
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_IMAGEUPDATE, null));
	}

	@Override
	public void onGetProfileThreadReturn(CustomerData data,
			boolean hasVenueRequest, final Vector<VenueData> venueList) {
		if (data != null) {
			SharedData.msCustomerData = data;
		}
		// The list is replaced only when this profile load also asked for venues, and on the UI
		// thread, as in onGetVenueThreadReturn.
		if (hasVenueRequest) {
			mHandler.post(new Runnable() {
				public void run() {
					msVenueList.removeAllElements();
					if (venueList != null) {
						msVenueList.addAll(venueList);
					}
				}
			});
		}
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_PROFILE, null));
	}
}
