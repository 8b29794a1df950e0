/*
 * Lets the user write a reply to a message whose id arrives in the launching intent, and sends it
 * on a ReplyMessageThread. The thread reports back through onReplyMessageThreadReturn, which is
 * forwarded to mHandler. The handler hides the wait indicator, shows a toast and closes the screen
 * only on success.
 */
package myorder.kickback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import myorder.kickback.thread.ReplyMessageThread;

public class ReplyToMessage extends BaseActivity implements ReplyMessageThread.ReplyMessageThreadInterface{

	private int mMessageId;
	private final int HANDLER_UPDATE_STATUS = 1;
	
	@Override
	public int getMenuId() {
		return 4;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.reply_to_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Falls back to -1 when the extra is absent, and that value is passed to the thread as is.
		mMessageId = getIntent().getIntExtra("messageId", -1);
		
		final EditText etMessage = (EditText)findViewById(R.id.etMessage);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String message = etMessage.getText().toString();
				if(message.length()>0){
					// The wait indicator shown here is hidden in handleMessage once the thread
					// reports back.
					showWait();
					new ReplyMessageThread(ReplyToMessage.this, message, mMessageId).start();
				} else {
					Toast.makeText(mContext, "Please input message", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onReplyMessageThreadReturn(boolean isSuccess) {
		// The callback may arrive off the UI thread, so the result is boxed and posted to mHandler
		// for the UI work.
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_UPDATE_STATUS, new Boolean(isSuccess)));
	}
	
	/**
	 * Created in a field initializer, so it is bound to the thread constructing the activity and
	 * handles messages there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so every message clears the wait indicator.
			hideWait();
			
			switch(msg.what)
			{
			case HANDLER_UPDATE_STATUS:
			{
				Boolean isSuccess = (Boolean)msg.obj;
				if(isSuccess){
					finish();
					Toast.makeText(mContext, "Success reply to message", Toast.LENGTH_LONG).show();
				}
				else {
					// On failure the screen stays open with the typed text, so the user can press
					// Send again.
					Toast.makeText(mContext, "Failed reply to message", Toast.LENGTH_LONG).show();
				}
				break;
			}
			
			}
		}
	};
}
