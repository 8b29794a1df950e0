/*
 * Confirmation screen shown after an order is created, with the venue's banner image. The order
 * result is handed in statically through setData before the activity starts. The receipt button
 * passes that result on to OrderReceipt the same way and then finishes, so this screen does not
 * stay on the back stack.
 */
package myorder.kickback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import myorder.kickback.data.CreateOrderResultData;
import myorder.kickback.data.SharedData;

public class OrderConfirmed extends BaseActivity
{
	private static CreateOrderResultData msCreateOrderResultData;
	public static void setData (CreateOrderResultData data)
	{
		msCreateOrderResultData = data;
	}

	@Override
	public int getMenuId()
	{
		return 1;
	}

	@Override
	public int getLayoutXML()
	{
		return R.layout.order_confirmed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Button btnViewReceipt = (Button) findViewById(R.id.btnViewReceipt);
		btnViewReceipt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OrderReceipt.setData(msCreateOrderResultData);

				Intent intent = new Intent(mContext, OrderReceipt.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
		ivImage.setImageBitmap(SharedData.msVenueData.mImageBanner);
	}
}
