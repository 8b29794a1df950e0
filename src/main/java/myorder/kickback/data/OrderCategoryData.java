/*
 * Groups a menu category's name and image with the OrderItemData entries listed under it.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

import java.util.Vector;

public class OrderCategoryData {

	public String mCategoryName = "";
	public String mImageSource = "";
	public Bitmap mBitmap;
	public Vector<OrderItemData> mMenuItemList = new Vector<OrderItemData>(1,1);
}
