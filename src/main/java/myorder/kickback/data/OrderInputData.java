/*
 * Pairs a chosen menu item with its special instruction text and an int total.
 */
package myorder.kickback.data;

public class OrderInputData {
	
	public OrderItemData mRefOrderItemData;
	public String mSpecialInstruction = "";
	public int mTotal;
}
