/*
 * Shows a venue's ordering menu in one list under four tabs, and turns a tapped item into a
 * one-unit order line before opening OrderInput. The venue comes from the static setData, which
 * must run before the activity is created; onCreate copies it into SharedData and starts a fresh
 * order. Each onResume starts an ImageDownloader and, when none is running, a GetOrderMenusThread.
 * The thread's callbacks append to the four source lists and queue their images, and mHandler then
 * rebuilds the current tab. Downloaded bitmaps are stored on the data objects and the adapters are
 * told to redraw, while onPause stops and drops both workers.
 */
package myorder.kickback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import myorder.kickback.data.AdData;
import myorder.kickback.data.OrderCategoryData;
import myorder.kickback.data.OrderInputData;
import myorder.kickback.data.OrderItemData;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.listadapter.OrderCategoryListAdapter;
import myorder.kickback.listadapter.OrderItemListAdapter;
import myorder.kickback.thread.GetOrderMenusThread;
import myorder.kickback.tools.ImageDownloader;

public class OrderMenu extends BaseActivity implements ImageDownloader.ImageDownloaderInterface, GetOrderMenusThread.GetOrderMenusThreadInterface, OrderItemListAdapter.OrderItemListAdapterInterface{
	private final String TAG = "OrderMenu";
	/**
	 * Static so setData can hand over the venue before the activity exists; onCreate reads its
	 * bannerList with no null check, so it must be set first.
	 */
	private static VenueData msVenueData; 
	private Vector<OrderItemData> mPopularList = new Vector<OrderItemData>(1,1);
	private Vector<OrderItemData> mSpecialList = new Vector<OrderItemData>(1,1);
	private Vector<OrderCategoryData> mMenuList = new Vector<OrderCategoryData>(1,1);
	private Vector<OrderCategoryData> mMoreList = new Vector<OrderCategoryData>(1,1);
	
	/**
	 * The two adapters are built once over these two vectors, so tab changes refill the vectors in
	 * place rather than creating new adapters.
	 */
	private Vector<OrderItemData> mCurrViewedOrderItemList = new Vector<OrderItemData>(1,1); 
	private Vector<OrderCategoryData> mCurrViewedOrderCategoryList = new Vector<OrderCategoryData>(1,1);
	
	// Whether the list currently shows categories or the items of a category
	private static final int MENU_LIST = 1;
	private static final int ITEM_LIST = 2;
	/**
	 * In the Menu and More tabs, MENU_LIST means a tap opens a category and ITEM_LIST means a tap
	 * orders an item; Specials and Popular always set ITEM_LIST.
	 */
	private int mCurrList = ITEM_LIST;
	
	private GetOrderMenusThread mGetOrderMenusThread;
	private ImageDownloader mImageDownloader;
	
	private ListView mLvListView;
	private OrderItemListAdapter mOrderItemListAdapter;
	private OrderCategoryListAdapter mOrderCategoryListAdapter;

	private Button btnSpecials;
	private Button btnMenu;
	private Button btnPopular;
	private Button btnMore;
	private Button mCurrButton;
	
	private AdData mAdData;
	private ImageView ivAd;
	
	public OrderMenu(){
		
	}
	
	public static void setData(VenueData venueData){
		msVenueData = venueData; 
	
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.order_menu;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a fresh order: the location is dropped and the order lines begin as an empty
		// vector that list taps append to.
		SharedData.msOrderLocationData = null;
		SharedData.msOrderItemData = new Vector<OrderInputData>(1,1);
		SharedData.msVenueData = msVenueData;
		
		// Only the first banner is shown; its bitmap is set again by onImageReady once the
		// download queued in onResume finishes.
		if(msVenueData.bannerList.size() > 0){
			mAdData = msVenueData.bannerList.elementAt(0);
			ivAd = (ImageView) findViewById(R.id.ivAd);
			ivAd.setImageBitmap(mAdData.mBitmap);
			
			TextView txtAdTitle = (TextView) findViewById(R.id.txtAdTitle);
			txtAdTitle.setText(mAdData.header_text);
		}else{
			mAdData = null;
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.setVisibility(View.GONE);
		}
		
		ImageView mIvBack = (ImageView) findViewById(R.id.ivBack);
		mIvBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish(); 
			}
		});
		
		mLvListView = (ListView) findViewById(R.id.lvListView);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				boolean isAddToOrder = false;
				// Specials and Popular hold items only, so a tap orders at once. Menu and More
				// first show categories, and a tap there swaps in that category's items; position
				// indexes the source list directly because the viewed category list is a copy of
				// it.
				if(mCurrButton == btnSpecials){
					isAddToOrder = true;
				}else if(mCurrButton == btnPopular){
					isAddToOrder = true;
				}else if(mCurrButton == btnMenu){
					if(mCurrList == MENU_LIST){
						mCurrList = ITEM_LIST;
						mCurrViewedOrderItemList.removeAllElements();
						mCurrViewedOrderItemList.addAll(mMenuList.elementAt(position).mMenuItemList);
						mLvListView.setAdapter(mOrderItemListAdapter);
					}else{
						isAddToOrder = true;
					}
				}else if(mCurrButton == btnMore){
					if(mCurrList == MENU_LIST){
						mCurrList = ITEM_LIST;
						mCurrViewedOrderItemList.removeAllElements();
						mCurrViewedOrderItemList.addAll(mMoreList.elementAt(position).mMenuItemList);
						mLvListView.setAdapter(mOrderItemListAdapter);
					}else{
						isAddToOrder = true;
					}
				}
				
				if(isAddToOrder){
					// Read from the item adapter, which is the one attached at this point in every
					// ordering branch, so position matches the tapped row.
					OrderItemData orderItem = (OrderItemData) mOrderItemListAdapter.getItem(position);
					
					OrderInputData newData = new OrderInputData();
					newData.mRefOrderItemData = orderItem;
					// Each tap appends a separate line with quantity 1; nothing merges it with an
					// earlier line for the same item.
					newData.mTotal = 1;
					
					SharedData.msOrderItemData.add(newData);
					Intent intent = new Intent(mContext, OrderInput.class);
					// CLEAR_TOP brings an OrderInput already in the task to the top, closing what
					// is above it, rather than stacking another.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}		
			}
		});
		
		btnSpecials = (Button) findViewById(R.id.btnSpecials);
		btnSpecials.setOnClickListener(mTabOnClickListener);
		
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(mTabOnClickListener);
		
		btnPopular = (Button) findViewById(R.id.btnPopular);
		btnPopular.setOnClickListener(mTabOnClickListener);
		
		btnMore = (Button) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(mTabOnClickListener);
		
		// Both adapters must exist before the tab click below, which attaches one of them to the
		// list.
		mOrderItemListAdapter = new OrderItemListAdapter(this, this, mCurrViewedOrderItemList);
		mOrderCategoryListAdapter = new OrderCategoryListAdapter(this, mCurrViewedOrderCategoryList);
		
		// Opens on the Specials tab, which is empty until the fetch thread started in onResume
		// reports back.
		mTabOnClickListener.onClick(btnSpecials);	
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		
		// onPause stops and drops the previous downloader, so each resume builds a new one.
		mImageDownloader = new ImageDownloader(this);
		
		if(mAdData != null){
			
			mImageDownloader.addTask(Utils.getImageUrl(mAdData.image_source), mAdData, Utils.getCacheFilePath(mAdData.image_source));

		}
		
		// The images of lists loaded before a pause went with the old queue.
		downloadOrderItemImages(mSpecialList);
		downloadOrderItemImages(mPopularList);
		downloadCategoryImages(mMenuList);
		downloadCategoryImages(mMoreList);
		// Later tasks come from the fetch callbacks, which add to this same downloader after it
		// has started.
		mImageDownloader.start();
		
		if(mGetOrderMenusThread == null){
			
			// Flags are in the order popular, special, menu, more, each true while that list is
			// still empty; e.g. if a pause came after only Specials arrived, the new thread gets
			// false for Specials and true for the other three.
			mGetOrderMenusThread = new GetOrderMenusThread(this, mContext, msVenueData, (mPopularList.size() <= 0), (mSpecialList.size() <= 0), (mMenuList.size() <= 0), (mMoreList.size() <= 0));
			mGetOrderMenusThread.start();
		}
		
		
	}
	
	@Override
	protected void onPause(){
		// Nulling the thread lets the next onResume see it as absent and start a new fetch.
		if( mGetOrderMenusThread != null){
			mGetOrderMenusThread.stopThread();
			mGetOrderMenusThread = null;
		}
		if( mImageDownloader != null){
			mImageDownloader.stopThread();
			mImageDownloader = null;
		}
		
		super.onPause();
	}
	private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        public void onClick(View v){
        	// Remembered so list taps and refreshLayout know which tab is active.
        	mCurrButton = (Button) v;
        	// All four tabs are reset to the normal look first, so only the pressed one ends up
        	// highlighted.
        	btnSpecials.setBackgroundResource(R.drawable.tab_bg_selector);
    		btnMenu.setBackgroundResource(R.drawable.tab_bg_selector);
    		btnPopular.setBackgroundResource(R.drawable.tab_bg_selector);
    		btnMore.setBackgroundResource(R.drawable.tab_bg_selector);
    		
    		btnSpecials.setTextColor(Color.WHITE);
    		btnMenu.setTextColor(Color.WHITE);
    		btnPopular.setTextColor(Color.WHITE);
    		btnMore.setTextColor(Color.WHITE);
    		
    		v.setBackgroundResource(R.drawable.tab_over);
    		((Button) v).setTextColor(Color.BLACK);
    		
    		// The selected source list is copied into the viewed vector and setAdapter is called
    		// again even when the adapter is unchanged, so the list redraws with the fresh
    		// contents.
    		if(v == btnSpecials){
    			mCurrList = ITEM_LIST;
    			mCurrViewedOrderItemList.removeAllElements();
				mCurrViewedOrderItemList.addAll(mSpecialList);
    			mLvListView.setAdapter(mOrderItemListAdapter);			
    		}else if(v == btnPopular){
    			mCurrList = ITEM_LIST;
    			mCurrViewedOrderItemList.removeAllElements();
				mCurrViewedOrderItemList.addAll(mPopularList);
    			mLvListView.setAdapter(mOrderItemListAdapter);
    		}else if(v == btnMenu){
    			mCurrList = MENU_LIST;
    			mCurrViewedOrderCategoryList.removeAllElements();
				mCurrViewedOrderCategoryList.addAll(mMenuList);
    			mLvListView.setAdapter(mOrderCategoryListAdapter);
    		}else if(v == btnMore){
    			mCurrList = MENU_LIST;
    			mCurrViewedOrderCategoryList.removeAllElements();
				mCurrViewedOrderCategoryList.addAll(mMoreList);
    			mLvListView.setAdapter(mOrderCategoryListAdapter);
    		}
        }
};
	private void refreshLayout( ){
		
		// Replays a click on the current tab to copy in newly loaded data; if a category's items
		// were open under Menu or More, this returns the list to the categories.
		mTabOnClickListener.onClick(mCurrButton);
	}
	private Runnable mRefreshNotifyDataRunnable = new Runnable() {
		public void run() {
			// Both adapters are notified because a bitmap may belong to a category or to an item,
			// and only one adapter is attached at a time.
			mOrderItemListAdapter.notifyDataSetChanged();
			mOrderCategoryListAdapter.notifyDataSetChanged();
		}
	};
	
	public void onImageReady(final Bitmap bmp, Object object) {
		if(object instanceof AdData){
			final AdData data = (AdData) object;
			data.mBitmap = bmp; 
			
			runOnUiThread(new Runnable() {
				public void run() {
					// Reads mAdData rather than data; the only AdData queued is mAdData, so both
					// are the same object.
					ivAd.setImageBitmap(mAdData.mBitmap);
				}
			});
			
		}else if(object instanceof OrderCategoryData){
			final OrderCategoryData data = (OrderCategoryData) object;
			data.mBitmap = bmp;
			// Posted through mHandler, which the activity creates on the main thread, so the
			// adapter update runs there; a posted runnable does not reach handleMessage.
			mHandler.post(mRefreshNotifyDataRunnable);	
		}else if(object instanceof OrderItemData){
			final OrderItemData data = (OrderItemData) object;
			data.mBrandBitmap = bmp;
			mHandler.post(mRefreshNotifyDataRunnable);	
		}
	}
	
	public void onImageClicked(OrderItemData data){
		ShowSimpleDialog(data.name, data.product_description);
	}
	
	private static final int HANDLER_SPECIAL = 1;
	private static final int HANDLER_MENU = 2;
	private static final int HANDLER_POPULAR = 3;
	private static final int HANDLER_MORE = 4;
	
	private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	    	// Every message first dismisses the wait indicator, and all four kinds then rebuild
	    	// the current tab the same way.
	    	hideWait();
	    	switch (msg.what) {
	    		case HANDLER_SPECIAL:
	    			refreshLayout();
	    		    break;
	    		case HANDLER_MENU:
	    			refreshLayout();
	    			break;
	    		case HANDLER_POPULAR:
	    			refreshLayout();
	    			break;
	    		case HANDLER_MORE:
	    			refreshLayout();
	    			break;
	    		}
	    }
	};

	public void onGetOrderMenusThreadReturnsSpecialItem(Vector<OrderItemData> data) {
		// Called from the fetch thread: the list is filled and images queued here, and only the
		// message hands the redraw to mHandler.
		mSpecialList.addAll(data);
		
		downloadOrderItemImages(data);
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SPECIAL, null));
	}
	
	public void onGetOrderMenusThreadReturnsMenu(Vector<OrderCategoryData> menuList) {
		mMenuList.addAll(menuList);
		downloadCategoryImages(menuList);
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MENU, null));
	}
	
	public void onGetOrderMenusThreadReturnsPopularItem(Vector<OrderItemData> data) {
		mPopularList.addAll(data);
		downloadOrderItemImages(data);
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_POPULAR, null));
	}
	
	public void onGetOrderMenusThreadReturnsMoreItem(Vector<OrderCategoryData> menuList) {
		mMoreList.addAll(menuList);
		downloadCategoryImages(menuList);
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MORE, null));
	}
	
	private void downloadCategoryImages(Vector<OrderCategoryData> menuList){
		// Queues each category's image and then the images of every item inside it, so one call
		// covers a whole tab.
		for(int i=0;i<menuList.size();i++){
    		OrderCategoryData currCategory = menuList.elementAt(i);
			mImageDownloader.addTask(Utils.getImageUrl(currCategory.mImageSource),currCategory, Utils.getCacheFilePath(currCategory.mImageSource));
			downloadOrderItemImages(currCategory.mMenuItemList);
    	}
	}
	
	private void downloadOrderItemImages(Vector<OrderItemData> orderList){
		for(int i=0;i<orderList.size();i++){
    		OrderItemData currItem = orderList.elementAt(i);
    		// An empty image_source means there is nothing to fetch; such items get no task and no
    		// onImageReady call.
    		if(currItem.image_source.length()> 0){
    			mImageDownloader.addTask(Utils.getImageUrl(currItem.image_source),currItem, Utils.getCacheFilePath(currItem.image_source));
    		}	
    	}
	}
}
