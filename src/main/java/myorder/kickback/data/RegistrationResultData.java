/*
 * Holds registration result fields, all as strings with empty defaults. Unlike CustomerData,
 * nothing here converts flags or numbers, and it adds the support, about and venue-location URLs
 * and a status.
 */
package myorder.kickback.data;

public class RegistrationResultData {

	public String cc_mask = "";
	public String cc_type = "";
	public String customer_id = "";
	public String customer_status = "";
	public String full_name = "";
	public String has_facebook = "";
	public String image_profile_path = "";
	public String image_source = "";
	public String image_source_revision = "";
	public String open_credit_balance = "";
	public String open_rating = "";
	public String point_balance = "";
	public String see_all_auth_venues = "";
	public String url_about = "";
	public String url_support = "";
	public String url_venue_locations = "";
	public String vault_id = "";
	public String venues_record = "";
	public String status = "";
}
