/*
 * Lets the user pick where an order goes, either by choosing one table from a list or by choosing
 * section, row and seat values. The options come from SharedData.msOrderLocationData. When that is
 * null, GetOrderLocationThread fetches them, and its callback stores the result and posts to
 * mHandler, which either calls refreshLayout or reports the failure. refreshLayout shows the seat
 * pickers when sections exist and the table list otherwise. Next writes the chosen location into
 * SharedData.msLocation and opens OrderSaleDetails.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Vector;

import myorder.kickback.data.OrderLocationData;
import myorder.kickback.data.SharedData;
import myorder.kickback.listadapter.OrderTableListAdapter;
import myorder.kickback.thread.GetOrderLocationThread;

public class OrderChooseLocation extends BaseActivity implements GetOrderLocationThread.GetOrderLocationThreadInterface
{
	private ListView lvTableListView;
	private OrderTableListAdapter mOrderTableListAdapter;
	private Button btnNext;

	private LinearLayout llSectionRowSeat;
	private Button btnSection;
	private Button btnRow;
	private Button btnSeat;

	private final int HANDLER_SEARCH = 1;

	public OrderChooseLocation()
	{

	}

	@Override
	public int getMenuId()
	{
		return 1;
	}

	@Override
	public int getLayoutXML()
	{
		return R.layout.order_choose_location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ImageView mIvBack = (ImageView) findViewById(R.id.ivBack);
		mIvBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		lvTableListView = (ListView) findViewById(R.id.lvTableListView);
		lvTableListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (mOrderTableListAdapter != null)
				{
					mOrderTableListAdapter.setChecked(arg2);
					mOrderTableListAdapter.notifyDataSetChanged();
				}

				// The adapter's checked index is negative when no table is selected, and Next
				// stays disabled in that case.
				if (mOrderTableListAdapter.getCheckedTable() >= 0)
				{
					btnNext.setEnabled(true);
					btnNext.setBackgroundResource(R.drawable.button_green_wide_bg_selector);
				}
				else
				{
					btnNext.setEnabled(false);
					btnNext.setBackgroundResource(R.drawable.button_on_green_wide_bg_selector);
				}
			}
		});

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String location = null;

				// In seat mode the location is the three button texts joined by "|", for example
				// "A|3|12". Otherwise it is the table name at the checked index.
				if (SharedData.msOrderLocationData.sections != null)
				{
					location = btnSection.getText().toString() + "|"
					         + btnRow.getText().toString() + "|"
					         + btnSeat.getText().toString();
				}
				else
					location = SharedData.msOrderLocationData.tables
					         .elementAt(mOrderTableListAdapter.getCheckedTable());

				SharedData.msLocation = location;

				Intent intent = new Intent(mContext, OrderSaleDetails.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		llSectionRowSeat = (LinearLayout) findViewById(R.id.llSectionRowSeat);
		btnSection = (Button) findViewById(R.id.btnSection);
		btnSection.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// All three pickers share chooseLocationDialog, each with its own option list and
				// its own button to update.
				chooseLocationDialog(SharedData.msOrderLocationData.sections, btnSection);
			}
		});
		btnRow = (Button) findViewById(R.id.btnRow);
		btnRow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				chooseLocationDialog(SharedData.msOrderLocationData.rows, btnRow);
			}
		});
		btnSeat = (Button) findViewById(R.id.btnSeat);
		btnSeat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				chooseLocationDialog(SharedData.msOrderLocationData.seats, btnSeat);
			}
		});

		// Location data is fetched only when none is cached in SharedData. Otherwise the cached
		// data is laid out at once.
		if (SharedData.msOrderLocationData == null)
		{
			showWait();
			new GetOrderLocationThread(this, this, SharedData.msVenueData).start();
		}
		else
			refreshLayout();
	}

	private void refreshLayout()
	{
		// Sections take precedence over tables. Each picker button starts on the first entry of
		// its list, so sections, rows and seats must all be non-null and non-empty here, or
		// elementAt(0) throws. When both sections and tables are null, neither view is changed.
		if (SharedData.msOrderLocationData.sections != null)
		{
			lvTableListView.setVisibility(View.GONE);
			llSectionRowSeat.setVisibility(View.VISIBLE);

			btnSection.setText(SharedData.msOrderLocationData.sections.elementAt(0));
			btnRow.setText(SharedData.msOrderLocationData.rows.elementAt(0));
			btnSeat.setText(SharedData.msOrderLocationData.seats.elementAt(0));
		}
		else
			if (SharedData.msOrderLocationData.tables != null)
			{
				lvTableListView.setVisibility(View.VISIBLE);
				llSectionRowSeat.setVisibility(View.GONE);

				// Next starts disabled until a table is tapped in the list.
				btnNext.setEnabled(false);

				mOrderTableListAdapter = new OrderTableListAdapter(this, SharedData.msOrderLocationData.tables,
				         SharedData.msVenueData.mIcon);
				lvTableListView.setAdapter(mOrderTableListAdapter);
			}
	}

	/**
	 * The options are copied into an array for the dialog. Choosing entry number which sets the
	 * button's text to that same entry of listData.
	 */
	private void chooseLocationDialog(final Vector<String> listData, final Button btn)
	{
		CharSequence[] list = new CharSequence[listData.size()];
		listData.toArray(list);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(list, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				btn.setText(listData.elementAt(which));
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	//Call back interface
	@Override
	public void onGetOrderLocationThreadReturn(OrderLocationData data)
	{
		// The data is stored before posting, even when it is null after a failed fetch, because
		// the handler decides between showing the data and an error by checking this field.
		SharedData.msOrderLocationData = data;
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SEARCH, null));
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			hideWait();

			switch (msg.what)
			{
				case HANDLER_SEARCH:
					if (SharedData.msOrderLocationData != null)
						refreshLayout();
					else
						ShowSimpleDialog(null, "Failed to fetch location data. Please try again.");
					break;
			}
		}
	};
}
