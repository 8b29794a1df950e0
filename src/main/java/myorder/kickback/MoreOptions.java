/*
 * Opens MyWebView from each of three rows, passing the page URL from SharedData as the intent
 * action and the screen title as an extra; only the support row adds a helpsupport flag.
 */
package myorder.kickback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import myorder.kickback.data.SharedData;

public class MoreOptions extends BaseActivity {

	@Override
	public int getMenuId() {
		return 5;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.more_options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout llVenueList = (LinearLayout) findViewById(R.id.llVenueList);
		llVenueList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyWebView.class);
				intent.setAction(SharedData.msUrlVenueLocations);
				intent.putExtra("title", "Venues");
				startActivity(intent);
			}
		});
		LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);
		llAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyWebView.class);
				intent.setAction(SharedData.msUrlAbout);
				intent.putExtra("title", "About KICKBACK");
				startActivity(intent);
			}
		});
		LinearLayout llSupport = (LinearLayout) findViewById(R.id.llSupport);
		llSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyWebView.class);
				intent.setAction(SharedData.msUrlSupport);
				intent.putExtra("title", "Support");
				intent.putExtra("helpsupport", true);
				startActivity(intent);
			}
		});
	}
}
