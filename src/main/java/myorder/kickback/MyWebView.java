/*
 * Shows a web page whose address arrives as the launching intent's action, with in-page back
 * navigation, plus two maintenance buttons. The reload button deletes cached files under
 * SharedData.ROOT_PATH on a background thread. The reset button, after a confirmation dialog, runs
 * ResetUDIDThread, which answers through onResetUDIDThreadReturn. Both paths report back through
 * mHandler, which hides the wait indicator and shows a dialog. mIsReset is set by a successful
 * reset before its message is posted, and it decides whether that dialog leads on to Registration.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import myorder.kickback.data.SharedData;
import myorder.kickback.thread.ResetUDIDThread;
import myorder.kickback.tools.ImageViewOnTouchListener;

public class MyWebView extends BaseActivity implements ResetUDIDThread.ResetUDIDThreadInterface
{
	private WebView mWebView;

	private final int HANDLER_RELOAD = 1;
	private final int HANDLER_RESET = 2;

	private boolean mIsReset = false;

	@Override
	public int getMenuId()
	{
		return 5;
	}

	@Override
	public int getLayoutXML()
	{
		return R.layout.webviewer;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		mHasTitle = true;
		mRequestProgress = true;

		super.onCreate(savedInstanceState);

		mWebView = (WebView) findViewById(R.id.wbWeb);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// WebChromeClient reports progress as 0 to 100, while Activity.setProgress expects
				// 0 to 10000, so the value is scaled; for example 45 becomes 4500.
				setProgress(progress * 100);
			}
		});

		mWebView.getSettings().setBuiltInZoomControls(true);

		// The page address is carried in the intent's action string, not in its data field.
		mWebView.loadUrl(this.getIntent().getAction());

		String title = getIntent().getStringExtra("title");
		if (title != null)
		{
			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(title);
		}

		ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnTouchListener(new ImageViewOnTouchListener(ivBack)
		{
			@Override
			public void onImageButtonClick(View v)
			{
				finish();
			}
		});

		// When the intent asks for help support, the web view's bottom margin is set to 50 pixels.
		boolean isHelpSupport = getIntent().getBooleanExtra("helpsupport", false);
		if (isHelpSupport)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
			layoutParams.bottomMargin = 50;
		}

		Button btnReloadApplication = (Button)findViewById(R.id.btnReloadApplication);
		btnReloadApplication.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showWait();

				// Deleting the files runs off the UI thread. The result is posted to mHandler so
				// the dialog is shown from the handler's thread.
				new Thread()
				{
					@Override
					public void run()
					{
						super.run();

						Utils.deleteFiles(new File(SharedData.ROOT_PATH));
						mHandler.sendMessage(mHandler.obtainMessage(HANDLER_RELOAD, null));
					}
				}.start();
			}
		});

		Button btnReset = (Button)findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("This unit will be recycled and the user data reset. OK?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						showWait();
						// The thread is given this activity as its callback, so its result arrives
						// in onResetUDIDThreadReturn.
						new ResetUDIDThread(MyWebView.this, mContext).start();
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the web view's own history. Only when there is nothing left to
		// go back to does the key fall through to the default activity behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every message first hides the wait indicator shown before the background work started. The
	 * field is created with the activity, so its messages are handled on the thread that created
	 * the activity.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			hideWait();

			switch (msg.what)
			{
				case HANDLER_RELOAD:
					ShowSimpleDialog(null, "Cached files have been deleted.\nPlease close then restart KICKBACK");
					break;

				case HANDLER_RESET:
					// After a successful reset, both OK and cancelling the dialog open
					// Registration with CLEAR_TOP. After a failure, the thread's message is shown
					// in a plain dialog.
					if (mIsReset)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage((String)msg.obj);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(mContext, Registration.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								Intent intent = new Intent(mContext, Registration.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
						builder.show();
					}
					else
						ShowSimpleDialog(null, (String)msg.obj);
					break;
			}
		}
	};

	/**
	 * Every link is loaded inside this same web view, and returning true tells the WebView the app
	 * has handled the navigation.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}

	//Call back interface
	public void onResetUDIDThreadReturn(boolean isSuccess, String message)
	{
		// On success, the cached customer data and the registration flag are cleared and persisted
		// through UpdateConfigData. The thread's message is then replaced with the fixed reset
		// notice.
		if (isSuccess)
		{
			SharedData.msCustomerData = null;
			SharedData.msHasRegister = 0;
			Database.GetDatabase(this).UpdateConfigData();

			mIsReset = true;
			message = "User data reset. Please close and then re-launch the app";
		}

		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_RESET, message));
	}
}
