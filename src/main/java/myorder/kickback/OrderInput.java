/*
 * Shows the items of the current order from SharedData.msOrderItemData with a running gross total,
 * and lets the user adjust each item. Tapping an item offers three actions: add one, remove one,
 * or enter special instructions. The first two change mTotal in the shared list, refresh the
 * adapter and recompute the total. The third hands the item statically to EnterSpecialInstruction.
 * Next moves on to OrderChooseLocation, while back and Add More both just finish.
 */
package myorder.kickback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import myorder.kickback.data.SharedData;
import myorder.kickback.listadapter.OrderInputListAdapter;

public class OrderInput extends BaseActivity
{
	private TextView txtGross;
	private OrderInputListAdapter mOrderInputListAdapter;

	@Override
	public int getMenuId()
	{
		return 1;
	}

	@Override
	public int getLayoutXML()
	{
		return R.layout.order_input;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(SharedData.msVenueData.name);

		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText(SharedData.msVenueData.street_address_line_1);

		txtGross = (TextView) findViewById(R.id.txtGross);

		ImageView mIvBack = (ImageView) findViewById(R.id.ivBack);
		mIvBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btnAddMore = (Button) findViewById(R.id.btnAddMore);
		btnAddMore.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, OrderChooseLocation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		mOrderInputListAdapter = new OrderInputListAdapter(this, SharedData.msOrderItemData);
		ListView lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setAdapter(mOrderInputListAdapter);

		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The dialog title is the name of the menu item that this order line refers to.
				builder.setTitle(SharedData.msOrderItemData.elementAt(position).mRefOrderItemData.name);
				builder.setItems(new CharSequence[]
				{
				      "Add 1 More", "Remove 1", "Enter Special Instructions"
				}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							SharedData.msOrderItemData.elementAt(position).mTotal++;
							mOrderInputListAdapter.notifyDataSetChanged();

							recalculateGrossSales();
						}
						else
							if (which == 1)
							{
								// When the count drops to zero or below the line is removed, for
								// example 1 becomes 0 and the item leaves the list. The later
								// positions then shift down by one.
								SharedData.msOrderItemData.elementAt(position).mTotal--;
								if (SharedData.msOrderItemData.elementAt(position).mTotal <= 0)
									SharedData.msOrderItemData.remove(position);
								mOrderInputListAdapter.notifyDataSetChanged();

								recalculateGrossSales();
							}
							else
							{
								EnterSpecialInstruction.setData(SharedData.msOrderItemData
								         .elementAt(position));
								Intent intent = new Intent(mContext, EnterSpecialInstruction.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
					}
				});
				builder.setPositiveButton("Cancel", null);
				builder.show();
			}
		});

		// The total is computed once at creation and again after every add or remove.
		recalculateGrossSales();
	}

	private void recalculateGrossSales()
	{
		// The shared item list is summed by Utils.calculateGrossSales and shown as "Gross Sales $"
		// followed by the formatted amount.
		float gross = Utils.calculateGrossSales(SharedData.msOrderItemData);
		txtGross.setText("Gross Sales $" + Utils.FormatFloatToString(gross));
	}
}
