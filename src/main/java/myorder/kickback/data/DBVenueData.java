/*
 * Pairs a venue id with raw byte arrays for its location, menu and item lists, and with revision
 * counters for the location and the menu.
 */
package myorder.kickback.data;

public class DBVenueData {
	
	public int mVenueId;
	
	public byte mLocation[];
	public int mLocationRevision;
	
	public byte mMenuItem[];
	public int mMenuRevision;

	public byte mSpecialItem[];
	public byte mPopularItem[];
	public byte mMoreItem[];
}
