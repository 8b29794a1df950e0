/*
 * Lists messages fetched by GetMessagesThread once per activity creation. The callback stores the
 * result and posts MESSAGE_FOUND, and the UI thread then builds the adapter and starts an
 * ImageDownloader for missing message images. Each finished image sets its bitmap and posts
 * IMAGE_LOADED, which only redraws the existing adapter. The downloader is stopped on pause and
 * rebuilt on resume from the messages already loaded.
 */
package myorder.kickback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Vector;

import myorder.kickback.data.MessageData;
import myorder.kickback.listadapter.MessageListAdapter;
import myorder.kickback.thread.GetMessagesThread;
import myorder.kickback.tools.ImageDownloader;

public class Messages extends BaseActivity implements
		GetMessagesThread.GetMessagesThreadInterface, ImageDownloader.ImageDownloaderInterface {
	/**
	 * Distinct what codes for mHandler; their values only need to differ.
	 */
	private static final int MESSAGE_FOUND = 23234;
	private static final int IMAGE_LOADED = 23434;

	private Vector<MessageData> mMessages;

	private MessageListAdapter mMessageListAdapter;
	private ListView mLvListView;

	private ImageDownloader mImageDownloader;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideWait();
			switch (msg.what) {
			case MESSAGE_FOUND:
				refreshLayout();
				break;
			case IMAGE_LOADED:
				mMessageListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int getMenuId() {
		return 4;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.messages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLvListView = (ListView) findViewById(R.id.lvListView);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen message reaches MessageDetail through its static setData before the
				// activity starts.
				MessageDetail.setData(mMessages.elementAt(arg2));
				Intent intent = new Intent(mContext, MessageDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		showWait();
		new GetMessagesThread(this, this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume mMessages is still null, so this only clears any old downloader.
		downloadImages();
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
		// A null result from the thread leaves the list without an adapter, though the handler
		// still hides the wait indicator.
		if (mMessages != null) {
			mMessageListAdapter = new MessageListAdapter(this, mMessages);
			mLvListView.setAdapter(mMessageListAdapter);
			downloadImages();
		}
	}

	private void downloadImages() {
		if (mImageDownloader != null) {
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		if (mMessages == null || mMessages.size() <= 0) {
			return;
		}
		mImageDownloader = new ImageDownloader(this);
		for (int i = 0; i < mMessages.size(); i++) {
			if (mMessages.elementAt(i).mBitmap == null
					&& mMessages.elementAt(i).image_source.length() > 0) {
				mImageDownloader.addTask(Utils.getImageUrl(mMessages
						.elementAt(i).image_source), mMessages.elementAt(i),
						Utils.getCacheFilePath(mMessages.elementAt(i).image_source));
			}
		}
		mImageDownloader.start();
	}

	@Override
	public void onGetMessagesThreadReturn(Vector<MessageData> data) {
		// Set on the worker thread; the UI thread reads it only after MESSAGE_FOUND arrives.
		mMessages = data;
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FOUND, null));
	}

	@Override
	public void onImageReady(Bitmap bmp, Object obj) {
		((MessageData) obj).mBitmap = bmp;
		mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOADED, null));
	}
}
