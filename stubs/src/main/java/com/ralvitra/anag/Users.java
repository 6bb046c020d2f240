/*
 * STAND-IN for the framework class com.ralvitra.anag.Users: the personal data of a user account (table USERS).
 */
package com.ralvitra.anag;

import com.ralvitra.common.Parm;
import com.ralvitra.db.ApplParmFull;

public class Users extends com.ralvitra.common.Users {

	private static final long serialVersionUID = 1L;

	private String cap;
	private String citta;
	private String codFisc;
	private String cognome;
	private String contatto;
	private String controlCode;
	private String eMail;
	private String flgSesso;
	private long id_clifor;
	private long id_nazione;
	private String indirizzo;
	private String nome;
	private String nota;
	private String numeroCivico;
	private String provincia;
	private String telefono;

	public Users() {
		super();
	}

	public Users(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public String getCap() {
		return cap == null ? "" : cap;
	}

	public void setCap(String v) {
		cap = v;
	}

	public String getCitta() {
		return citta == null ? "" : citta;
	}

	public void setCitta(String v) {
		citta = v;
	}

	public String getCodFisc() {
		return codFisc == null ? "" : codFisc;
	}

	public void setCodFisc(String v) {
		codFisc = v;
	}

	public String getCognome() {
		return cognome == null ? "" : cognome;
	}

	public void setCognome(String v) {
		cognome = v;
	}

	public String getContatto() {
		return contatto == null ? "" : contatto;
	}

	public void setContatto(String v) {
		contatto = v;
	}

	public String getControlCode() {
		return controlCode == null ? "" : controlCode;
	}

	public void setControlCode(String v) {
		controlCode = v;
	}

	public String getEMail() {
		return eMail == null ? "" : eMail;
	}

	public void setEMail(String v) {
		eMail = v;
	}

	public String getFlgSesso() {
		return flgSesso == null ? "" : flgSesso;
	}

	public void setFlgSesso(String v) {
		flgSesso = v;
	}

	public long getId_clifor() {
		return id_clifor;
	}

	public void setId_clifor(long v) {
		id_clifor = v;
	}

	public long getId_nazione() {
		return id_nazione;
	}

	public void setId_nazione(long v) {
		id_nazione = v;
	}

	public String getIndirizzo() {
		return indirizzo == null ? "" : indirizzo;
	}

	public void setIndirizzo(String v) {
		indirizzo = v;
	}

	public String getNome() {
		return nome == null ? "" : nome;
	}

	public void setNome(String v) {
		nome = v;
	}

	public String getNota() {
		return nota == null ? "" : nota;
	}

	public void setNota(String v) {
		nota = v;
	}

	public String getNumeroCivico() {
		return numeroCivico == null ? "" : numeroCivico;
	}

	public void setNumeroCivico(String v) {
		numeroCivico = v;
	}

	public String getProvincia() {
		return provincia == null ? "" : provincia;
	}

	public void setProvincia(String v) {
		provincia = v;
	}

	public String getTelefono() {
		return telefono == null ? "" : telefono;
	}

	public void setTelefono(String v) {
		telefono = v;
	}

	public String getCognomeNome() {
		return (getCognome() + " " + getNome()).trim();
	}

	/** Template of the registration mail (relative to the webapp folder). */
	protected String getUserMailMessage() {
		return "";
	}

	/** Full path of the registration mail template, in the one language there is. */
	protected String getUserMailMessage(String lang) {
		return getDocBase() + getUserMailMessage();
	}

	/** Creates the user mail parameters (templates relative to the webapp folder) that are not there yet. */
	@Override
	public void initApplicationParms(ApplParmFull ap) {
		initParm(ap, "MAIL_REG", "mailMessage/regMsg.html");
		initParm(ap, "MAIL_NO_MORE", "mailMessage/noMoreMsg.html");
		initParm(ap, "MAIL_NO_MORE_SCAD", "mailMessage/noMoreScadMsg.html");
	}

	private static void initParm(ApplParmFull ap, String codice, String testo) {
		Parm bean = new Parm(ap);
		bean.findByCodice(codice);
		if (bean.getTesto().isEmpty()) {
			bean.setTipoParm("USERS");
			bean.setDescrizione(codice);
			bean.setTesto(testo);
			bean.setNota("Percorso RELATIVO del messaggio");
			bean.save();
		}
	}

	/** Whether the account is reached through its control code; false here. */
	public boolean isUseControCodeAccess() {
		return false;
	}
}
