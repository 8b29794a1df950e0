/*
 * Feeds a list view one row per MessageData in a vector owned by the caller, using the
 * message_list_adapter layout. Each row shows the message's bitmap, its sender in the name view,
 * its text, and its received value in the date view. The vector is kept by reference, so getCount
 * and getView follow changes to it once the list refreshes. Rows are recycled through a ViewHolder
 * stored as the row's tag.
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
import myorder.kickback.data.MessageData;

public class MessageListAdapter extends BaseAdapter 
{
	private final String TAG = "MessageListAdapter";
	private Vector<MessageData> mMessageDataVector;
	private LayoutInflater mInflater;	
		
	public MessageListAdapter(Context context, Vector<MessageData> vectorData) 
	{
		mMessageDataVector = vectorData;
        mInflater = LayoutInflater.from(context);
	}
    
    
    public int getCount()
    {
        return mMessageDataVector.size();
    }

    public Object getItem(int position) 
    {
        return mMessageDataVector.elementAt(position);
    }

    public long getItemId(int position) 
    {
        // The id is just the position, so it does not follow a message if the vector is reordered.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		
		// A new row is inflated and its child views are cached only when there is nothing to
		// recycle. Otherwise the cached holder is read back from the tag.
		if (convertView == null) 
		{
            convertView = mInflater.inflate(R.layout.message_list_adapter, null);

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
		
		MessageData curr = mMessageDataVector.elementAt(position);
		// Each view is reset for every position, or a recycled row would keep the sender or text
		// of an earlier message.
		holder.mIvImage.setImageBitmap(curr.mBitmap);
		holder.mTxtName.setText(curr.from);
		holder.mTxtMessage.setText(curr.message_text);
		holder.mTxtDate.setText(curr.received);
		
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
