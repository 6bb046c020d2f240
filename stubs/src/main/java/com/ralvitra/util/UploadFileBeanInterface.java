/*
 * STAND-IN for the framework interface com.ralvitra.util.UploadFileBeanInterface: a bean whose file is sent
 * by UploadFileCallable, marked sent when the upload succeeds.
 */
package com.ralvitra.util;

import com.ralvitra.db.ResParm;

public interface UploadFileBeanInterface {

	ResParm impostaFileInviato();
}
