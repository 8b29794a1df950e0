/*
 * Feeds a list view one row per OrderItemData in a vector owned by the caller, using the
 * order_item_list_adapter layout. Each row shows the item's brand image, name, description and a
 * dollar price. Taps on the image are passed to the listener given to the constructor, together
 * with the item of that row. Rows are reused through a ViewHolder kept in the row's tag.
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
import myorder.kickback.Utils;
import myorder.kickback.data.OrderItemData;

public class OrderItemListAdapter extends BaseAdapter 
{
	private final String TAG = "OrderItemListAdapter";
	private Vector<OrderItemData> mOrderItemDataVector;
	private LayoutInflater mInflater;
	private Context mContext;
	private OrderItemListAdapterInterface mOrderItemListAdapterInterface;
	
	/**
	 * The callback receives the item whose image was tapped. The listener given to the constructor
	 * must be non-null by the time any image is tapped.
	 */
	public interface OrderItemListAdapterInterface
	{
		public void onImageClicked(OrderItemData orderItemData);
	}

	public OrderItemListAdapter(Context context, OrderItemListAdapterInterface listener, 
		Vector<OrderItemData> vectorData) 
	{
		mContext = context;
		mOrderItemListAdapterInterface = listener;
		mOrderItemDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mOrderItemDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mOrderItemDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Ids are plain positions, not item identifiers.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A row is inflated and its views are cached only when nothing can be recycled.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.order_item_list_adapter, null);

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
		
		final OrderItemData curr = mOrderItemDataVector.elementAt(position);
		holder.mIvImage.setImageBitmap(curr.mBrandBitmap);
		// The click listener is set again on every call. A recycled row therefore reports the item
		// it shows now, not the one it was first built for.
		holder.mIvImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				mOrderItemListAdapterInterface.onImageClicked(curr);
			}
		});
		
		holder.mTxtName.setText(curr.name);
		holder.mTxtDescription.setText(curr.product_description);
		// monetary_value counts hundredths. It is cast to float before dividing, because integer
		// division would drop the cents. For example, 1250 gives 12.5, which
		// Utils.FormatFloatToString turns into text after the "$".
		holder.mTxtPrice.setText("$" + Utils.FormatFloatToString((float)curr.monetary_value / 100));
		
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
