/*
 * Shows the welcome screen of the venue held in SharedData.msVenueData: its banner image, welcome
 * header and details. Its two buttons hand the venue to OrderMenu or open Community. When the
 * venue has no cached banner but has a placard source, an ImageDownloader fetches it. onImageReady
 * caches the bitmap on the VenueData and posts it to mHandler, which sets it on the ImageView on
 * the main thread. onDestroy stops the downloader.
 */
package myorder.kickback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.tools.ImageDownloader;

/**
 * Welcome screen of the venue in SharedData.msVenueData: its placard image, welcome header and
 * details, and the ways on to ordering or chatting.
 */
public class BannerDetails extends BaseActivity implements ImageDownloader.ImageDownloaderInterface {

	private final int HANDLER_IMAGEUPDATE = 1;
	private ImageView mIvBannerImage;
	private ImageDownloader mImageDownloader;

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.banner_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The venue must be set in SharedData before this screen opens; the click handlers capture
		// this same object.
		final VenueData venue = SharedData.msVenueData;

		mIvBannerImage = (ImageView) findViewById(R.id.ivBannerImage);
		// May be null on a first visit; the download below fills it in.
		mIvBannerImage.setImageBitmap(venue.mImageBanner);
		((TextView) findViewById(R.id.txtWelcome)).setText(venue.welcome_header);
		((TextView) findViewById(R.id.txtWelcomeDetails)).setText(venue.welcome_details);

		Button btnStartOrdering = (Button) findViewById(R.id.btnStartOrdering);
		btnStartOrdering.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OrderMenu receives the venue through its static setData before it is started.
				OrderMenu.setData(venue);
				Intent intent = new Intent(mContext, OrderMenu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button btnStartChatting = (Button) findViewById(R.id.btnStartChatting);
		btnStartChatting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Community.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Downloads only when nothing is cached and a source exists. The VenueData is the task's
		// tag, so onImageReady caches the bitmap on it and the next open of this venue skips the
		// download.
		if (venue.mImageBanner == null && venue.image_placard_source.length() > 0) {
			mImageDownloader = new ImageDownloader(this);
			mImageDownloader.addTask(Utils.getImageUrl(venue.image_placard_source), venue,
					Utils.getCacheFilePath(venue.image_placard_source));
			mImageDownloader.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the download thread so no image is delivered to a destroyed screen.
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		super.onDestroy();
	}

	/**
	 * Caches the bitmap on the venue first, then posts it so the view is changed on the main
	 * thread.
	 */
	@Override
	public void onImageReady(Bitmap bmp, Object obj) {
		((VenueData) obj).mImageBanner = bmp;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_IMAGEUPDATE, bmp));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIvBannerImage.setImageBitmap((Bitmap) msg.obj);
		}
	};
}
