/*
 * Lists table names from a vector of strings supplied by the caller, showing the same bitmap
 * beside each name in the order_category_list_adapter layout. At most one row is marked as
 * checked. mCheckedPosition holds that row, or -1 for none, and getView highlights the row with a
 * background drawable. The caller picks rows with setChecked, reads the choice with
 * getCheckedTable and must refresh the list so the highlight is redrawn.
 */
package myorder.kickback.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import myorder.kickback.R;

public class OrderTableListAdapter extends BaseAdapter 
{
	private final String TAG = "OrderTableListAdapter";
	private Vector<String> mTableDataVector;
	private LayoutInflater mInflater;
	private Context mContext;
	private Bitmap mBitmap;
	/**
	 * -1 means no table is selected, and getCheckedTable returns it as it is.
	 */
	private int mCheckedPosition = -1;
		
	public OrderTableListAdapter(Context context, Vector<String> vectorData, Bitmap bmp) 
	{
		mContext = context;
		mTableDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
        mBitmap = bmp;
	}
    
    
    public int getCount()
    {
        return mTableDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mTableDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        return position;
    }
    
    /**
     * Tapping the same position twice clears the choice, and any other position replaces it. For
     * example, 2 then 2 gives -1, and 2 then 4 gives 4. The adapter does not refresh itself, so
     * the caller must trigger a redraw.
     */
    public void setChecked(int position)
    {
    	if (mCheckedPosition == position)
    	{
    		mCheckedPosition = -1;
    	}
    	else
    	{
    		mCheckedPosition = position;
    	}
    }
    
    public int getCheckedTable()
    {
    	return mCheckedPosition;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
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
		
		// Every row shares the bitmap given to the constructor, so it is set again only because
		// the row view may be new.
		holder.mIvImage.setImageBitmap(mBitmap);
		holder.mTxtName.setText(mTableDataVector.elementAt(position));
		
		// Both branches set the background, since a recycled row may still carry the highlight of
		// the checked row it showed before. Resource 0 removes the background.
		if (mCheckedPosition == position)
		{
			convertView.setBackgroundResource(R.drawable.listitem_small_onclick_bg);
		}
		else
		{
			convertView.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
	}
	
}
