/*
 * Adapts a Vector of OrderCategoryData to a list, one row per category showing its bitmap and
 * name. Rows are inflated from order_category_list_adapter once and reused through a ViewHolder
 * kept in the view's tag, so only the image and text are rebound per position.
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
import myorder.kickback.data.OrderCategoryData;

/**
 * Lists menu categories with image and name in the category row layout.
 */
public class OrderCategoryListAdapter extends BaseAdapter 
{
	private Vector<OrderCategoryData> mCategoryDataVector;
	private LayoutInflater mInflater;	
		
	public OrderCategoryListAdapter(Context context, Vector<OrderCategoryData> vectorData) 
	{
		// The caller's vector is kept by reference, so its later changes show here once the list
		// is refreshed.
		mCategoryDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    public int getCount()
    {
        return mCategoryDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mCategoryDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Positions double as ids, so ids are not stable if the vector is reordered.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A recycled row already has its holder in its tag; only a new row pays for inflation and
		// the findViewById calls.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.order_category_list_adapter, null);

            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
            
            convertView.setTag(holder);
        } 
		else 
		{
            holder = (ViewHolder) convertView.getTag();
        }
		
		OrderCategoryData curr = mCategoryDataVector.elementAt(position);
		// mBitmap may still be null before its image loads, which leaves the image empty.
		holder.mIvImage.setImageBitmap(curr.mBitmap);
		holder.mTxtName.setText(curr.mCategoryName);
		
		return convertView;
	}
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
	}
}
