/*
 * STAND-IN for the framework class com.ralvitra.contab.RigaDocumentoCR: the criteria of RigaDocumento.findByCR.
 */
package com.ralvitra.contab;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

public class RigaDocumentoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;

	public RigaDocumentoCR() {
		super();
	}

	public RigaDocumentoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_clifor() {
		return id_clifor;
	}

	public void setId_clifor(long v) {
		id_clifor = v;
	}
}
