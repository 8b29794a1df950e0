/*
 * Feeds a list view one row per VenueData in a vector owned by the caller, using the
 * venue_list_adapter layout. Each row shows the venue's icon, name and first street address line.
 * The vector is kept by reference, so getCount and getView follow later changes to it after the
 * list refreshes. Rows are reused through a ViewHolder kept in each row's tag.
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
import myorder.kickback.data.VenueData;

public class VenueListAdapter extends BaseAdapter 
{
	private final String TAG = "VenueListAdapter";
	private Vector<VenueData> mVenueDataVector;
	private LayoutInflater mInflater;	
		
	public VenueListAdapter(Context context, Vector<VenueData> vectorData) 
	{
		mVenueDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mVenueDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mVenueDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Ids are just positions, so they do not track a venue through reordering.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A row is inflated and its views are cached only when none is passed in for reuse. A
		// reused row gets its holder back from getTag.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.venue_list_adapter, null);

            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.mTxtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
            
            
            convertView.setTag(holder);
        } 
		else 
		{
            holder = (ViewHolder) convertView.getTag();
        }
		
		VenueData curr = mVenueDataVector.elementAt(position);
		// All three views are set each time so a recycled row drops the earlier venue's data. A
		// null mIcon leaves the image empty.
		holder.mIvImage.setImageBitmap(curr.mIcon);
		holder.mTxtName.setText(curr.name);
		holder.mTxtLocation.setText(curr.street_address_line_1);

 
		
		return convertView;
	}
	
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
        TextView mTxtLocation;
	}
	
}
