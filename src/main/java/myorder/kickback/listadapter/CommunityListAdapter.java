/*
 * Feeds a list view one row per CommunityData in a vector owned by the caller, using the
 * community_list_adapter layout. Each row shows the entry's bitmap and name, with its status text
 * in the message view and updated_at in the date view. The vector is kept by reference, so later
 * changes to it appear after the list refreshes. Rows are reused through a ViewHolder kept in each
 * row's tag.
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
import myorder.kickback.data.CommunityData;

public class CommunityListAdapter extends BaseAdapter 
{
	private final String TAG = "CommunityListAdapter";
	private Vector<CommunityData> mCommunityDataVector;
	private LayoutInflater mInflater;	
		
	public CommunityListAdapter(Context context, Vector<CommunityData> vectorData) 
	{
		mCommunityDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mCommunityDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mCommunityDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // Ids are plain positions and are not stable when the vector changes.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// With no recycled row, one is inflated and its four child views are cached in a tag. A
		// reused row skips the lookups and takes the holder back from getTag.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.community_list_adapter, null);

            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.mTxtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.mTxtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            
            convertView.setTag(holder);
        } 
		else 
		{
            holder = (ViewHolder) convertView.getTag();
        }
		
		CommunityData curr = mCommunityDataVector.elementAt(position);
		// All four views are set on every call so a recycled row loses the values of the entry it
		// showed before.
		holder.mIvImage.setImageBitmap(curr.mBitmap);
		holder.mTxtName.setText(curr.name);
		holder.mTxtMessage.setText(curr.status);
		holder.mTxtDate.setText(curr.updated_at);
		
		return convertView;
	}
	
	
	private class ViewHolder 
	{
        ImageView mIvImage;
        TextView mTxtName;
        TextView mTxtDate;
        TextView mTxtMessage;
	}
	
}
