/*
 * Wraps Foto.creaRiduzioniPerWeb so that it can run as a task on an executor. The Foto set through
 * setFoto is attached to the returned ResParm, letting the caller match each result to its photo,
 * so it has to be set before the task runs.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ResParm;

import java.util.concurrent.Callable;

public class CreaFotoPgCallable implements Callable<ResParm> {
	private Gara gara;
	private String fileSorgente;
	private String dirRidotte;
	private boolean creaNuovamente;
	private Foto foto;

	public CreaFotoPgCallable(Gara gara, String fileSorgente, String dirRidotte, boolean creaNuovamente) {
		this.gara = gara;
		this.fileSorgente = fileSorgente;
		this.dirRidotte = dirRidotte;
		this.creaNuovamente = creaNuovamente;
	}

	@Override
	public ResParm call() throws Exception {
		ResParm rp = Foto.creaRiduzioniPerWeb(gara, fileSorgente, dirRidotte, creaNuovamente);
		// Without a prior setFoto call, the attached object is null.
		rp.setReturnObj(getFoto());
		return rp;
	}

	public Foto getFoto() {
		return foto;
	}

	public void setFoto(Foto foto) {
		this.foto = foto;
	}
}
