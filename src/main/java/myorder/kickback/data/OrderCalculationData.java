/*
 * Works out an order total, capping each credit at the amount it offsets.
 */
package myorder.kickback.data;

public class OrderCalculationData {

	public float mGrossSales;
	public float mServiceChargeTotal;
	public float mDiscountTotal;
	public float mRestrictedCreditUsed;
	public float mTaxTotal;
	public float mGratuityTotal;
	public float mOpenCreditUsed;
	
	public float mTotal;
	
	/**
	 * Needs SharedData.msCustomerData to be set, and overwrites mRestrictedCreditUsed and
	 * mOpenCreditUsed. Example: gross 20 and discount 5 give 15, so a restricted credit of 18 is
	 * capped to 15. With tax 1.2 and gratuity 3 the total is 4.2. An open_credit_balance of 500
	 * gives 5.0, which is capped to 4.2, leaving mTotal at 0.
	 */
	public void calculate()
	{
		float grossDiscount = mGrossSales - mDiscountTotal;
		if( mRestrictedCreditUsed > grossDiscount )
			mRestrictedCreditUsed = grossDiscount;
		mTotal = grossDiscount + mTaxTotal + mGratuityTotal + mServiceChargeTotal - mRestrictedCreditUsed;		
		
		mOpenCreditUsed = SharedData.msCustomerData.open_credit_balance/100.0f;
		if( mOpenCreditUsed > mTotal )
			mOpenCreditUsed = mTotal;
		mTotal = mTotal -  mOpenCreditUsed;		
	}
}
