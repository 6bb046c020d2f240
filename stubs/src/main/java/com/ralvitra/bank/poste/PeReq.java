/*
 * STAND-IN for the framework class com.ralvitra.bank.poste.PeReq: a payment service that can't be had here.
 * It creates no parameters and never marks anything paid.
 */
package com.ralvitra.bank.poste;

import com.ralvitra.db.ApplParmFull;

public class PeReq {

	public static void initApplicationParms(ApplParmFull ap) {
	}
}
