/*
 * STAND-IN for the framework class com.ralvitra.util.ScaleImages: the framework's folder preview job. Only the
 * never-called private LogFotoSvlt.preview uses it; the project's own preview is Foto.startCreaPreviewMT.
 */
package com.ralvitra.util;

import com.ralvitra.db.ApplParmFull;

public class ScaleImages {

	public ScaleImages(ApplParmFull ap, String dir, String relPath, long l, int scaledWidth, int i, boolean b1,
			boolean b2, String s, String tmpDir, int n) {
		throw new UnsupportedOperationException("ScaleImages non disponibile: usare l'anteprima del punto foto");
	}
}
