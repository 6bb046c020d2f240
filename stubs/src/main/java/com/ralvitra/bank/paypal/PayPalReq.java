/*
 * STAND-IN for the framework class com.ralvitra.bank.paypal.PayPalReq: a payment service that can't be had here.
 * It creates no parameters and never marks anything paid.
 */
package com.ralvitra.bank.paypal;

import com.ralvitra.db.ApplParmFull;

public class PayPalReq {

	public static void initApplicationParms(ApplParmFull ap) {
	}
}
