/*
 * Feeds a list view one row per ReceiptData in a vector owned by the caller, using the
 * receipt_list_adapter layout. Each row shows the venue bitmap, the order date in the name view,
 * the venue name in the description view and the total as dollars. The date and amount text come
 * from Utils helpers. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package myorder.kickback.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import myorder.kickback.R;
import myorder.kickback.Utils;
import myorder.kickback.data.ReceiptData;

public class ReceiptListAdapter extends BaseAdapter 
{
	private final String TAG = "ReceiptListAdapter";
	private Vector<ReceiptData> mReceiptDataVector;
	private LayoutInflater mInflater;
	private Context mContext;
		
	public ReceiptListAdapter(Context context, Vector<ReceiptData> vectorData) 
	{
		mContext = context;
		mReceiptDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mReceiptDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mReceiptDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Ids are positions in the vector and do not stay with a receipt when the vector changes.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// When no row can be reused, a new one is inflated and its four views are stored in the
		// tag for later calls.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.receipt_list_adapter, null);

            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.mTxtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.mTxtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            
            
            convertView.setTag(holder);
        } 
		else 
		{
            holder = (ViewHolder) convertView.getTag();
        }
		
		final ReceiptData curr = mReceiptDataVector.elementAt(position);
		holder.mIvImage.setImageBitmap(curr.mVenueBitmap);
		
		// order_date is first turned into a Calendar by Utils.getCalendarFromUTC, then into
		// display text by Utils.formatOrderDateString. The row shows that formatted date instead
		// of a name.
		Calendar cal = Utils.getCalendarFromUTC(curr.order_date); 
		holder.mTxtName.setText(Utils.formatOrderDateString(cal));

		
		
		holder.mTxtDescription.setText(curr.venue_name);
		// Utils.getCreditInDollar turns the receipt total into the price text.
		holder.mTxtPrice.setText(Utils.getCreditInDollar(curr.total));
		
		return convertView;
	}
	
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
        TextView mTxtDescription;
        TextView mTxtPrice;
	}
	
}
