/*
 * Groups the results of creating an order: its id string, its venue and its receipt.
 */
package myorder.kickback.data;

public class CreateOrderResultData {
	public String order_id;
	public VenueData mVenueData;
	public ReceiptData mReceiptData;
}
