/*
 * Feeds a list view one row per VenueData in a vector owned by the caller. Each row shows the
 * venue's icon, name and first address line in the venue_list_adapter layout. The vector is kept
 * by reference, so later changes to it appear once the list refreshes. getView reuses rows by
 * caching their child views in a ViewHolder tag.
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

public class BannerAdListAdapter extends BaseAdapter 
{
	private final String TAG = "VenueListAdapter";
	private Vector<VenueData> mVenueDataVector;
	private LayoutInflater mInflater;	
		
	public BannerAdListAdapter(Context context, Vector<VenueData> vectorData) 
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
        // Ids are plain positions, so they do not stay with a venue if the vector is reordered or
        // changed.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A null convertView means there is no recycled row. One is inflated, and its views are
		// stored in a holder tag so later reuse skips the findViewById lookups.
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
		// Every view is set on each call, because a recycled row still shows the previous venue. A
		// null icon leaves the image empty.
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
