/*
 * Maps card type codes to drawable resources and exposes the fixed list of codes.
 */
package myorder.kickback.data;

import myorder.kickback.R;

public class CreditCardManager {

	private static final CharSequence msCardType[] =  { "VISA", "MC", "AMEX", "DISC" };
	private static final int msCardDrawable[] = { R.drawable.visa, R.drawable.mastercard, R.drawable.amex, R.drawable.discover };
	
	public static CharSequence[] getCardList()
	{
		return msCardType;
	}
	
	/**
	 * Any id other than VISA, MC or AMEX yields the discover image, and a null id throws
	 * NullPointerException.
	 */
	public static int getCardImage( String id )
	{
		return id.equals("VISA") ? R.drawable.visa : id.equals("MC") ? R.drawable.mastercard : id.equals("AMEX") ? R.drawable.amex : R.drawable.discover;
	}
}
