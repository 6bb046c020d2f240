/*
 * Holds the search criteria that Coupon.findByCR reads: serie, codice, flgAttivi and
 * flgUtilizzato. Both flags start at -1, which findByCR treats as no filter. The static getAttivi
 * turns an flgAttivi value into its label for display. The document line is loaded lazily the same
 * way as in Coupon.
 */
package com.ralvitra.pg;

import com.ralvitra.contab.RigaDocumento;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;

public class CouponCR extends CRAdapter {

	private long id_coupon;
	private String codice;
	private long nFoto;
	private long nFotoWeb;
	/**
	 * Starting at -1 means findByCR leaves the used-state filter off until a value of 0 or more is
	 * set.
	 */
	private long flgUtilizzato = -1;
	private String serie;
	private long id_rigaDocumento;
	private RigaDocumento rigaDocumento;
	/**
	 * A value of -1 means any, 0 means coupons with no document line, and 1 means coupons linked
	 * to a document line.
	 */
	private long flgAttivi = -1;

	public CouponCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public CouponCR() {
		super();
	}
	public void setId_coupon(long newId_coupon) {
		this.id_coupon = newId_coupon;
	}
	public void setCodice(String newCodice) {
		this.codice = newCodice;
	}
	public void setNFoto(long newNFoto) {
		this.nFoto = newNFoto;
	}
	public void setNFotoWeb(long newNFotoWeb) {
		this.nFotoWeb = newNFotoWeb;
	}
	public void setFlgUtilizzato(long newFlgUtilizzato) {
		this.flgUtilizzato = newFlgUtilizzato;
	}
	
	public long getId_coupon() {
		return id_coupon;
	}
	public String getCodice() {
		return codice == null ? "" : codice.trim();
	}
	public long getNFoto() {
		return nFoto;
	}
	public long getNFotoWeb() {
		return nFotoWeb;
	}
	public long getFlgUtilizzato() {
		return flgUtilizzato;
	}
	public String getSerie() {
		return serie == null ? AB_EMPTY_STRING : serie.trim();
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public long getId_rigaDocumento() {
		return id_rigaDocumento;
	}

	public RigaDocumento getRigaDocumento() {
		rigaDocumento = (RigaDocumento) getSecondaryObject(rigaDocumento, RigaDocumento.class, getId_rigaDocumento());
		return rigaDocumento;
	}

	public void setId_rigaDocumento(long newId_rigaDocumento) {
		id_rigaDocumento = newId_rigaDocumento;
		// azzera la riga documento in memoria così che getRigaDocumento la rilegga
		setRigaDocumento(null);
	}

	public void setRigaDocumento(RigaDocumento newRigaDocumento) {
		rigaDocumento = newRigaDocumento;
	}

	
	/**
	 * @return the flgAttivi
	 */
	public long getFlgAttivi() {
		return flgAttivi;
	}
	/**
	 * Descrizione del filtro sui coupon attivi
	 * @param l_flgAttivi valore del filtro (-1, 0, 1)
	 * @return descrizione del valore
	 */
	public static final String getAttivi(long l_flgAttivi) {
		// The long is narrowed to int before the switch, so only -1, 0 and 1 get a label and any
		// other value gives "??".
		switch((int)l_flgAttivi)
		{
		case -1:    return "Tutti";
		case 0:   return "No";
		case 1:    return "Si";
		default:			return "??";
		}
	}
	public String getAttivi() {
		return getAttivi(getFlgAttivi());
	}
	/**
	 * @param flgAttivi the flgAttivi to set
	 */
	public void setFlgAttivi(long flgAttivi) {
		this.flgAttivi = flgAttivi;
	}
}
