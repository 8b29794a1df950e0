/*
 * Feeds a list view one row per OrderInputData in a vector owned by the caller, using the
 * order_input_list_adapter layout. The image, name and description come from the item each entry
 * refers to through mRefOrderItemData. The total comes from the entry itself. The vector is kept
 * by reference, and rows are reused through a ViewHolder in each row's tag.
 */
package myorder.kickback.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import myorder.kickback.R;
import myorder.kickback.data.OrderInputData;

public class OrderInputListAdapter extends BaseAdapter 
{
	private final String TAG = "OrderInputListAdapter";
	private Vector<OrderInputData> mOrderInputDataVector;
	private LayoutInflater mInflater;
	private Context mContext;
		
	public OrderInputListAdapter(Context context, Vector<OrderInputData> vectorData) 
	{
		mContext = context;
		mOrderInputDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mOrderInputDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mOrderInputDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Ids equal positions, so they change when entries are inserted or removed.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A row is inflated and its views are looked up only once. A recycled row brings its
		// holder back through getTag.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.order_input_list_adapter, null);

            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.mTxtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.mTxtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
            
            
            convertView.setTag(holder);
        } 
		else 
		{
            holder = (ViewHolder) convertView.getTag();
        }
		
		// Every entry must have a non-null mRefOrderItemData, since three of the four views read
		// through it.
		final OrderInputData curr = mOrderInputDataVector.elementAt(position);
		holder.mIvImage.setImageBitmap(curr.mRefOrderItemData.mBrandBitmap);
		holder.mTxtName.setText(curr.mRefOrderItemData.name);
		holder.mTxtDescription.setText(curr.mRefOrderItemData.product_description);
		// The total is shown as plain number text with no currency formatting, for example 3
		// becomes "3".
		holder.mTxtTotal.setText(String.valueOf(curr.mTotal));
		
		return convertView;
	}
	
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
        TextView mTxtDescription;
        TextView mTxtTotal;
	}
	
}
