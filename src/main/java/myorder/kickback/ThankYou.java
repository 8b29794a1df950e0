/*
 * Shared confirmation screen. The caller sets the heading, the back button label and the
 * highlighted menu through intent extras, and the back button simply closes it.
 */
package myorder.kickback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ThankYou extends BaseActivity{
	// ===========================================================
	// Fields
	// ===========================================================
	private int mMenuId = 0;
	
	// ===========================================================
	// Methods
	// ===========================================================
	public int getLayoutXML() {
	     return R.layout.thank_you;   
	}

	public int getMenuId() {
		return mMenuId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must be read before setMenu, because getMenuId returns this field; when the extra
		// is absent the menu id is 0.
		mMenuId = getIntent().getIntExtra("menuId", 0);
		
		String title = getIntent().getStringExtra("title");
		// With no title or back extra, the text from the layout is kept.
		if (title != null) {
		    TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		    txtTitle.setText(title);
		}
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		String back = getIntent().getStringExtra("back");
		if (back != null)
		   btnBack.setText(back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setMenu();
	}
}
