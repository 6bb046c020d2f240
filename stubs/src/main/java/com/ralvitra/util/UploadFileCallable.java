/*
 * STAND-IN for the framework class com.ralvitra.util.UploadFileCallable: one UploadFile transfer run on an
 * executor. Its result carries the bean given to setObj, which is marked sent when the upload succeeds.
 */
package com.ralvitra.util;

import com.ralvitra.db.ResParm;

import java.util.concurrent.Callable;

public class UploadFileCallable implements Callable<ResParm> {

	private final String servletUrl;
	private final String localFilePath;
	private final String remoteDir;
	private UploadFileBeanInterface obj;

	public UploadFileCallable(String servletUrl, String localFilePath, String remoteDir) {
		this(servletUrl, localFilePath, remoteDir, false);
	}

	public UploadFileCallable(String servletUrl, String localFilePath, String remoteDir, boolean unused) {
		this.servletUrl = servletUrl;
		this.localFilePath = localFilePath;
		this.remoteDir = remoteDir;
	}

	public void setObj(UploadFileBeanInterface newObj) {
		obj = newObj;
	}

	@Override
	public ResParm call() {
		ResParm rp = new UploadFile().transferFile(servletUrl, localFilePath, remoteDir);
		if (rp.getStatus() && obj != null) {
			rp.append(obj.impostaFileInviato());
		}
		rp.setReturnObj(obj);
		return rp;
	}
}
