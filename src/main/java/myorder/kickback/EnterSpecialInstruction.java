/*
 * Lets the user edit the special instruction of one order entry. The caller must call setData
 * before starting the screen, because onCreate reads the static field to show the item's name and
 * description and to prefill the text. Done writes the text back into that same OrderInputData
 * object and closes; Cancel closes without changing it.
 */
package myorder.kickback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import myorder.kickback.data.OrderInputData;

/**
 * Edits the special instruction of one order entry, handed over statically by OrderInput.
 */
public class EnterSpecialInstruction extends BaseActivity {

	/**
	 * Holds the caller's own object, so the edit made on Done is seen by the caller without any
	 * result being returned.
	 */
	private static OrderInputData msOrderInputData;

	public static void setData(OrderInputData data) {
		msOrderInputData = data;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.enter_special_instructions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txtOrderName = (TextView) findViewById(R.id.txtOrderName);
		txtOrderName.setText(msOrderInputData.mRefOrderItemData.name);
		TextView txtProductDescription = (TextView) findViewById(R.id.txtProductDescription);
		txtProductDescription.setText(msOrderInputData.mRefOrderItemData.product_description);

		final EditText etInstruction = (EditText) findViewById(R.id.etInstruction);
		etInstruction.setText(msOrderInputData.mSpecialInstruction);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				msOrderInputData.mSpecialInstruction = etInstruction.getText().toString();
				finish();
			}
		});
	}
}
