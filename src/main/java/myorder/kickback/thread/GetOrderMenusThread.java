/*
 * Fetches up to four item lists for one venue (special, menu, more and popular) on a worker thread
 * and reports each one to a listener as soon as it is ready. run() loads the venue's stored row
 * once and clears all cached lists if the stored menu revision differs from the current one. It
 * then runs each requested fetch in that fixed order and finally saves the row with the current
 * revision. Each fetch reuses cached non-empty bytes or downloads new ones, parses them through a
 * temp file, and leaves the bytes on the shared mDBVenueData so the final save keeps them.
 * stopThread() skips fetches not yet begun and suppresses their callbacks, but the row is still
 * saved.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.Database;
import myorder.kickback.HttpFunctions;
import myorder.kickback.Utils;
import myorder.kickback.data.DBVenueData;
import myorder.kickback.data.OrderCategoryData;
import myorder.kickback.data.OrderItemData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetOrderMenusThread extends Thread
{
	final private String TAG = "GetVenueThread";
	final private String TEMP_FILE = SharedData.ROOT_PATH + "temp.plist";
	private GetOrderMenusThreadInterface mGetOrderMenusThreadInterface;
	private Database mDatabase;
	private Context mContext;
	private VenueData mVenue;
	/**
	 * These four flags, set once in the constructor, choose which lists run() fetches. Lists that
	 * are not requested get no callback.
	 */
	private boolean isGetPopularItems;
	private boolean isGetSpecialItems;
	private boolean isGetMenuItems;
	private boolean isGetMoreItems;
	private DBVenueData mDBVenueData;
	/**
	 * Volatile so that a stopThread() call made from another thread is seen by the checks on this
	 * worker thread.
	 */
	private volatile boolean mIsStopped = false;
	
	public GetOrderMenusThread(GetOrderMenusThreadInterface listener, Context context, VenueData venue
			, boolean popular
			, boolean special
			, boolean menu
			, boolean more)
	{
		mGetOrderMenusThreadInterface = listener;
		mVenue = venue;
		mContext = context;
		isGetPopularItems = popular;
		isGetSpecialItems = special;
		isGetMenuItems = menu;
		isGetMoreItems = more;
		mDatabase = Database.GetDatabase(context);
	}
	
	/**
	 * Only sets the flag: a download or parse already in progress runs to the end. Its bytes are
	 * still saved by run(); only its callback is skipped.
	 */
	public void stopThread()
	{
		mIsStopped = true;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		// With no stored row, a fresh DBVenueData at menu revision 0 is used. The save at the end
		// of run() inserts it when mVenueId is 0.
		mDBVenueData = mDatabase.fetchVenueData(mVenue.venue_id);
		if (mDBVenueData == null)
		{
			mDBVenueData = new DBVenueData();
			mDBVenueData.mMenuRevision = 0;
		}
		Log.d(TAG, "db revision = " + mDBVenueData.mMenuRevision + ", curr revision = " + mVenue.menu_revision);
		// A new revision outdates every kind, also those this run skips, as the row is saved with it.
		if (mDBVenueData.mMenuRevision != mVenue.menu_revision)
			mDBVenueData.mSpecialItem = mDBVenueData.mMenuItem = mDBVenueData.mMoreItem = mDBVenueData.mPopularItem = null;
		
		// This order of calls fixes the order of the callbacks. Each fetch checks the stop flag
		// just before it starts.
		if (isGetSpecialItems && ! mIsStopped)
			getSpecialItems();
		
		if (isGetMenuItems && ! mIsStopped)
			getMenuItems();
		
		if (isGetMoreItems && ! mIsStopped)
			getMoreItems();
		
		if (isGetPopularItems && ! mIsStopped)
			getPopularItems();
		
		// The revision is stamped whatever the fetches' outcome. Fetches that failed have already
		// nulled their bytes in their catch blocks, so the non-empty test in each cache check
		// sends them back to the server next time.
		mDBVenueData.mMenuRevision = mVenue.menu_revision;
		// An mVenueId of 0 marks a new row: it gets the venue id and is inserted. Otherwise the
		// existing row is updated.
		if (mDBVenueData.mVenueId == 0)
		{
			mDBVenueData.mVenueId = mVenue.venue_id;
			mDatabase.insertVenueData(mDBVenueData);
		}
		else
			mDatabase.updateVenueData(mDBVenueData);
	}
	
	/**
	 * Loads the menu bytes from cache or server, turns each entry of "rows" into an OrderItemData,
	 * groups the items by category and delivers the groups. On any exception there is no callback
	 * for the menu in this run.
	 */
	private void getMenuItems()
	{
		try {
			InputSource is = null;
			// mMenuRevision is still the stored value here, because run() stamps it only after all
			// fetches. After a revision change, the cached fields were nulled and this test also
			// fails on the revision, so the list is downloaded.
			if (mDBVenueData.mMenuRevision == mVenue.menu_revision
					&& mDBVenueData.mMenuItem != null && mDBVenueData.mMenuItem.length > 0)
			{
				Log.d(TAG, "getMenuItems load from database");
			}
			else
			{
				String url = "https://orders.example/menu_item/plist2?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&venue_id=" + mVenue.venue_id;
				mDBVenueData.mMenuItem = HttpFunctions.getPOSTBodyResponseByte(url, null);
				Log.d(TAG, "getMenuItems load from server");
			}
			
			if (mDBVenueData.mMenuItem != null)
			{
				// The four fetches write to the same temp path one after another, and each reads
				// the file back right after its own write.
				if (Utils.writeBytesToFile(mDBVenueData.mMenuItem, TEMP_FILE))
					is = Utils.getInputSourceFile(TEMP_FILE);
			}
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();

			Vector<OrderItemData> menuItemResult = new Vector<OrderItemData>(1, 1);
			
			// "rows" holds one dictionary per item. They become OrderItemData objects in the order
			// the server listed them.
			PlistElement root = dic.getObjectFromArray("rows");
			for(int i = 0; i < root.mArray.size(); i++)
			{
				OrderItemData item = new OrderItemData();
				item.parseDataFromPlist(root.mArray.elementAt(i));
				menuItemResult.add(item);
			}
			
			// Grouping happens before the stop check, so a stopped thread still does the parse and
			// grouping work but delivers nothing.
			Vector<OrderCategoryData> categoryResult = getCategory(menuItemResult);
			
			// The callback runs on this worker thread.
			if (! mIsStopped)
				mGetOrderMenusThreadInterface.onGetOrderMenusThreadReturnsMenu(categoryResult);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be read is not kept, so the next run asks again.
			mDBVenueData.mMenuItem = null;
		}
	}
	
	/**
	 * Same flow as getMenuItems, but for the popular list, delivered flat without category
	 * grouping.
	 */
	private void getPopularItems()
	{
		try {
			InputSource is = null;
			if (mDBVenueData.mMenuRevision == mVenue.menu_revision
					&& mDBVenueData.mPopularItem != null && mDBVenueData.mPopularItem.length > 0)
			{
				Log.d(TAG, "getPopularItems load from database");
			}
			else
			{
				String url = "https://orders.example/popular_item/plist2?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&venue_id=" + mVenue.venue_id;
				mDBVenueData.mPopularItem = HttpFunctions.getPOSTBodyResponseByte(url, null);
				Log.d(TAG, "getPopularItems load from server");
			}
			
			if (mDBVenueData.mPopularItem != null)
			{
				if (Utils.writeBytesToFile(mDBVenueData.mPopularItem, TEMP_FILE))
					is = Utils.getInputSourceFile(TEMP_FILE);
			}
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();

			Vector<OrderItemData> menuItemResult = new Vector<OrderItemData>(1, 1);
			
			PlistElement root = dic.getObjectFromArray("rows");
			for(int i = 0; i < root.mArray.size(); i++)
			{
				OrderItemData item = new OrderItemData();
				item.parseDataFromPlist(root.mArray.elementAt(i));
				menuItemResult.add(item);
			}
			
			if (! mIsStopped)
				mGetOrderMenusThreadInterface.onGetOrderMenusThreadReturnsPopularItem(menuItemResult);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be read is not kept, so the next run asks again.
			mDBVenueData.mPopularItem = null;
		}		
	}
	
	/**
	 * Same flow as getMenuItems for the "more" list, including grouping by category before
	 * delivery.
	 */
	private void getMoreItems()
	{
		try {
			InputSource is = null;
			if (mDBVenueData.mMenuRevision == mVenue.menu_revision
					&& mDBVenueData.mMoreItem != null && mDBVenueData.mMoreItem.length > 0)
			{
				Log.d(TAG, "getMoreItems load from database");
			}
			else
			{
				String url = "https://orders.example/more_item/plist2?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&venue_id=" + mVenue.venue_id;
				mDBVenueData.mMoreItem = HttpFunctions.getPOSTBodyResponseByte(url, null);
				Log.d(TAG, "getMoreItems load from server");
			}
			
			if (mDBVenueData.mMoreItem != null)
			{
				if (Utils.writeBytesToFile(mDBVenueData.mMoreItem, TEMP_FILE))
					is = Utils.getInputSourceFile(TEMP_FILE);
			}
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();

			Vector<OrderItemData> menuItemResult = new Vector<OrderItemData>(1, 1);
			
			PlistElement root = dic.getObjectFromArray("rows");
			for(int i = 0; i < root.mArray.size(); i++)
			{
				OrderItemData item = new OrderItemData();
				item.parseDataFromPlist(root.mArray.elementAt(i));
				menuItemResult.add(item);
			}
			
			Vector<OrderCategoryData> categoryResult = getCategory(menuItemResult);
			
			if (! mIsStopped)
				mGetOrderMenusThreadInterface.onGetOrderMenusThreadReturnsMoreItem(categoryResult);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be read is not kept, so the next run asks again.
			mDBVenueData.mMoreItem = null;
		}
	}
	
	/**
	 * Same flow as getPopularItems for the special list: the items are delivered flat, in server
	 * order.
	 */
	private void getSpecialItems()
	{
		try {
			InputSource is = null;
			if (mDBVenueData.mMenuRevision == mVenue.menu_revision
					&& mDBVenueData.mSpecialItem != null && mDBVenueData.mSpecialItem.length > 0)
			{
				Log.d(TAG, "getSpecialItems load from database");
			}
			else
			{
				String url = "https://orders.example/special_item/plist2?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&venue_id=" + mVenue.venue_id;
				mDBVenueData.mSpecialItem = HttpFunctions.getPOSTBodyResponseByte(url, null);
				Log.d(TAG, "getSpecialItems load from server");
			}
			
			if (mDBVenueData.mSpecialItem != null)
			{
				if (Utils.writeBytesToFile(mDBVenueData.mSpecialItem, TEMP_FILE))
					is = Utils.getInputSourceFile(TEMP_FILE);
			}
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();

			Vector<OrderItemData> menuItemResult = new Vector<OrderItemData>(1, 1);
			
			PlistElement root = dic.getObjectFromArray("rows");
			for(int i = 0; i < root.mArray.size(); i++)
			{
				OrderItemData item = new OrderItemData();
				item.parseDataFromPlist(root.mArray.elementAt(i));
				menuItemResult.add(item);
			}
			
			if (! mIsStopped)
				mGetOrderMenusThreadInterface.onGetOrderMenusThreadReturnsSpecialItem(menuItemResult);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be read is not kept, so the next run asks again.
			mDBVenueData.mSpecialItem = null;
		}		
	}
	
	/**
	 * Groups items by exact category_name match, keeping categories in order of first appearance
	 * and items in input order within each category. Each category's image source comes from its
	 * first item. For example, A(Drinks), B(Food), C(Drinks) gives [Drinks: A, C] then [Food: B].
	 * Each item scans the categories built so far. An empty input gives an empty vector.
	 */
	private Vector<OrderCategoryData> getCategory(Vector<OrderItemData> menuItemResult)
	{
		Vector<OrderCategoryData> categoryResult = new Vector<OrderCategoryData>(1, 1);
		
		for (int i = 0 ; i < menuItemResult.size() ; ++ i)
		{
			OrderCategoryData currCategory = null;
			for (int j = 0 ; j < categoryResult.size() ; ++ j)
			{
				if (categoryResult.elementAt(j).mCategoryName.equals(menuItemResult.elementAt(i).category_name))
				{
					currCategory = categoryResult.elementAt(j);
					break;
				}
			}
			
			if (currCategory == null)
			{
				currCategory = new OrderCategoryData();
				currCategory.mCategoryName = menuItemResult.elementAt(i).category_name;
				currCategory.mImageSource = menuItemResult.elementAt(i).category_image_source;
				categoryResult.add(currCategory);
			}
			
			currCategory.mMenuItemList.add(menuItemResult.elementAt(i));
		}
		
		return categoryResult;
	}
	
	/**
	 * Each method is called on the worker thread, at most once per run. It fires only for a
	 * requested list whose reply parsed successfully and only while the thread has not been
	 * stopped.
	 */
	public interface GetOrderMenusThreadInterface
	{
		public void onGetOrderMenusThreadReturnsSpecialItem(Vector<OrderItemData> specialItemList);
		public void onGetOrderMenusThreadReturnsPopularItem(Vector<OrderItemData> popularItemList);
		public void onGetOrderMenusThreadReturnsMenu(Vector<OrderCategoryData> menuList);
		public void onGetOrderMenusThreadReturnsMoreItem(Vector<OrderCategoryData> moreItemList);
	}
}
