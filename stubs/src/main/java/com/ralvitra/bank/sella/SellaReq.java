/*
 * STAND-IN for the framework class com.ralvitra.bank.sella.SellaReq: a payment service that can't be had here.
 * It creates no parameters and never marks anything paid.
 */
package com.ralvitra.bank.sella;

import com.ralvitra.db.ApplParmFull;

public class SellaReq {

	public static void initApplicationParms(ApplParmFull ap) {
	}
}
