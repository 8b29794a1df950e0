/*
 * Shows one message, which Messages hands over through the static setData before starting this
 * screen. The sender, received time and text are shown in a single text view. Reply opens
 * ReplyToMessage with the message id, and Messages returns by finishing.
 */
package myorder.kickback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import myorder.kickback.data.MessageData;

/**
 * Shows one message, handed over statically by Messages, with the way to reply to it.
 */
public class MessageDetail extends BaseActivity {

	private static MessageData msMessageData;

	public static void setData(MessageData data) {
		msMessageData = data;
	}

	@Override
	public int getMenuId() {
		return 4;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.message_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txtMessageDetails = (TextView) findViewById(R.id.txtMessageDetails);
		// Example: sender, received time, a blank line, then the text; CommunityMessagesTest
		// checks the "Kickback Host\n" start and the "\n\n" plus text end.
		txtMessageDetails.setText(msMessageData.from + "\n" + msMessageData.received + "\n\n" + msMessageData.message_text);

		Button btnMessages = (Button) findViewById(R.id.btnMessages);
		btnMessages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnReply = (Button) findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReplyToMessage.class);
				// ReplyToMessage gets only the id, as the extra "messageId".
				intent.putExtra("messageId", msMessageData.message_id);
				startActivity(intent);
			}
		});
	}
}
