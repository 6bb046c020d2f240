/*
 * Serves the customer-facing order pages on top of the generic order servlet. The actions that
 * show or change one order first check that it belongs to the logged-in user's customer record.
 * otherCommands routes commands to the payment, cancel and mail actions, and each one reloads the
 * document by id_documento and ends by drawing a page. search and beforeSearch restrict the list
 * to the user's own orders and add recent document rows. _inviaCoupon renews a subscription from a
 * coupon and records a paid order for it.
 */
package com.ralvitra.pg.servlet;

import com.ralvitra.anag.Clifor;
import com.ralvitra.anag.TipoPagamento;
import com.ralvitra.contab.Documento;
import com.ralvitra.contab.DocumentoCR;
import com.ralvitra.contab.RigaDocumento;
import com.ralvitra.contab.RigaDocumentoCR;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.pg.Coupon;
import com.ralvitra.pg.Users;
import com.ralvitra.util.AbMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrdineSvlt extends com.ralvitra.www.servlet.OrdineSvlt
{

	protected void fillComboAfterDetail(DBAdapter l_bean, HttpServletRequest req, HttpServletResponse res)
	{
		Documento bean = (Documento) l_bean;
		ApplParmFull apFull = this.getApFull(req);
		// The payment types offered depend on the order's shop-pickup flag.
		req.setAttribute("listaTipoPagamento", new TipoPagamento(apFull).findPagamentiWww(bean.getFlgRitiroNegozio()));
		RigaDocumento rd = new RigaDocumento(apFull);
		RigaDocumentoCR rdCR = new RigaDocumentoCR(apFull);
		long l_id_users = this.getLoginUserId(req);
		Users users = new Users(apFull);
		users.findByPrimaryKey(l_id_users);
		// Document rows are listed only for a user linked to a customer; id_clifor 0 means no
		// link.
		if (users.getId_clifor() > 0L)
		{
			rdCR.setId_clifor(users.getId_clifor());
			req.setAttribute("listRD", rd.findByCR(rdCR, 0, 0));
		}
		// Clears the generic read message, so the detail page shows none.
		if (req.getAttribute("msg").equals("Lettura effettuata"))
			req.setAttribute("msg", "");
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res)
	{

	}

	protected DBAdapter getBean(HttpServletRequest req)
	{
		sendMessage(req, ".");
		return new Documento(getApFull(req));
	}

	protected CRAdapter getBeanCR(HttpServletRequest req)
	{
		return new DocumentoCR(this.getApFull(req));
	}

	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res)
	{

	}

	protected void payBonifico(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			Documento bean = new Documento(this.getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			// Throws before the payment date is written when the order belongs to another
			// customer. The catch then sets the message.
			checkOrdineDelCliente(req, bean);
			bean.setDataPagamento(DBAdapter.getToday());
			ResParm rp = bean.save();
			if (rp.getStatus())
			{

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.forceMessage(req, e.getMessage());
		}
		// Runs after both success and failure, so the order is always drawn again.
		this.showBean(req, res);
	}

	protected void payCc(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			Documento bean = new Documento(this.getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			checkOrdineDelCliente(req, bean);
			// The document is saved unchanged after the ownership check. Only a successful save
			// leads to the card payment page.
			ResParm rp = bean.save();
			req.setAttribute("bean", bean);
			if (rp.getStatus())
			{
				this.forceJspPageRelative("DocumentoCc.jsp", req);
				// When the document type's print-order flag is 1, findRigheDocumento is asked for
				// the rows in reverse order (argument 1).
				boolean ordineInverso = (bean.getTipoDocumento().getFlgOrdinamentoRigheStampa() == 1);
				req.setAttribute("righeDocumento", bean.findRigheDocumento(0, 0, ordineInverso ? 1 : 0));
				this.callJsp(req, res);
			}
			else
			{
				this.forceMessage(req, rp.getMsg());
				this.showBean(req, res);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.forceMessage(req, e.getMessage());
			this.showBean(req, res);
		}
	}

	protected void refreshPayment(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			Documento bean = new Documento(this.getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			checkOrdineDelCliente(req, bean);
			long l_id_tipoPagamento = this.getRequestLongParameter(req, "id_tipoPagamento");
			// The new payment type is taken from the request and stored only after the ownership
			// check has passed.
			bean.setId_tipoPagamento(l_id_tipoPagamento);
			bean.save();
			req.setAttribute("bean", bean);
			this.forceJspPageRelative("Documento.jsp", req);
			this.callJsp(req, res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.forceMessage(req, e.getMessage());
			this.showBean(req, res);
		}
	}

	protected void cancelOrder(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			Documento bean = new Documento(this.getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			checkOrdineDelCliente(req, bean);
			// Cancelling writes state 99 for the web order and 100 for the booking, then draws the
			// order again with a confirmation.
			bean.setFlgStatoOrdineWww(99L);
			bean.setFlgStatoPrenotazione(100L);
			bean.save();
			req.setAttribute("bean", bean);
			sendMessage(req, "Documento annullato");
			this.showBean(req, res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.forceMessage(req, e.getMessage());
			this.showBean(req, res);
		}
	}

	/**
	 * True when the order is of the logged-in user's customer.
	 */
	private boolean isOrdineDelCliente(HttpServletRequest req, Documento bean)
	{
		com.ralvitra.anag.Users user = (com.ralvitra.anag.Users) this.getLoginUser(req);
		// The id_clifor > 0 test stops a user without a customer from matching orders whose
		// customer id is also 0.
		return (user != null) && (user.getId_clifor() > 0L) && (bean.getId_clifor() == user.getId_clifor());
	}

	/**
	 * Refuses an order that is not of the logged-in user's customer.
	 */
	private void checkOrdineDelCliente(HttpServletRequest req, Documento bean) throws Exception
	{
		if (!isOrdineDelCliente(req, bean))
			throw new Exception("Attenzione! Ordine non trovato");
	}

	protected void sendMailOrder(HttpServletRequest req, HttpServletResponse res)
	{
		Documento bean = null;
		ResParm rp = new ResParm(true, "");
		long l_id = this.getRequestLongParameter(req, "id_documento");
		bean = new Documento(this.getApFull(req));
		try
		{
			bean.findByPrimaryKey(l_id);
			checkOrdineDelCliente(req, bean);
			rp = bean.sendOrderMailMessageRavinale(this.getLang(req), true, true, false);
			sendMessage(req, rp.getMsg());
		}
		catch (Exception e)
		{
			// Any failure, including a failed ownership check, shows the generic save-failure text
			// instead of the exception message.
			this.forceMessage(req, AbMessages.getMessage(this.getLocale(req), "SAVE_FAIL"));
		}
		this.showBean(req, res);
	}

	protected String getCRAttribute(HttpServletRequest req)
	{
		return "CROrd";
	}

	protected ResParm beforeSearch(HttpServletRequest req, HttpServletResponse res)
	{
		DocumentoCR CR = new DocumentoCR(this.getApFull(req));
		this.fillObject(req, CR);
		// Only a logged-in user gets the restricting attributes. An anonymous visitor gets a blank
		// message and no filter values.
		if ((getLoginUserId(req) != null) && (getLoginUserId(req) > 0L))
		{
			com.ralvitra.anag.Users user = (com.ralvitra.anag.Users) this.getLoginUser(req);
			// The customer filter is the user's own id_clifor, or -1 when the user has none.
			if (user.getId_clifor() == 0L)
			{
				req.setAttribute("id_clifor", "-1");
			}
			else
			{
				req.setAttribute("id_clifor", String.valueOf(user.getId_clifor()));
			}
			// Orders are the document type set in parameter ID_DOC_ORDINE_WWW. A negative state
			// from the form becomes 0, and id_users is forced to 0.
			req.setAttribute("id_tipoDocumento", this.getParm("ID_DOC_ORDINE_WWW").getNumeroLong());
			if (CR.getFlgStatoOrdineWww() < 0)
				req.setAttribute("flgStatoOrdineWww", "0");
			req.setAttribute("id_users", "0");
		}
		else
		{
			sendMessage(req, "&nbsp;");
		}
		return new ResParm(true);
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
	{
		String idCryptParm = "idcrypt";
		// A non-empty idcrypt value in the session sends every command to _vediOrdineCrypt instead
		// of the dispatch below.
		String l_id_ordineCript = (String) req.getSession().getAttribute(idCryptParm);
		if ((l_id_ordineCript == null) || l_id_ordineCript.isEmpty())
		{
			String cmd = this.getCmd(req);
			if (cmd.equals("payBon"))
			{
				this.payBonifico(req, res);
			}
			else
				if (cmd.equals("payCc"))
				{
					this.payCc(req, res);
				}
				else
					if (cmd.equals("refreshPayment"))
					{
						this.refreshPayment(req, res);
					}
					else
						if (cmd.equals("cancelOrder"))
						{
							this.cancelOrder(req, res);
						}
						else
							if (cmd.equals("sendMailOrder"))
							{
								this.sendMailOrder(req, res);
							}
							else
								this.search(req, res);
		}
		else
		{
			this._vediOrdineCrypt(req, res);
		}
	}

	@Override
	protected void showBean(HttpServletRequest req, HttpServletResponse res)
	{
		long l_id_documento = this.getRequestLongParameter(req, "id_documento");
		Documento bean = new Documento(this.getApFull(req));
		bean.findByPrimaryKey(l_id_documento);
		try
		{
			// Only an existing document is checked; for an id that finds nothing, the parent
			// showBean runs without the check.
			if (bean.getDBState() == 1)
				checkOrdineDelCliente(req, bean);
		}
		catch (Exception e)
		{
			// An order of another customer is not shown. The message is set and the order list is
			// drawn instead.
			this.forceMessage(req, e.getMessage());
			this.search(req, res);
			return;
		}
		// For payment type 4 with flgProcediPagamento 1 and no transaction description yet,
		// agiornaNuovoId_documentoXpay is called before the parent shows the document.
		if ((bean.getDBState() == 1) && (bean.getId_tipoPagamento() == 4)
				&& (bean.getFlgProcediPagamento() == 1) && bean.getDescTransaction().isEmpty())
		{
			bean.agiornaNuovoId_documentoXpay();
		}
		super.showBean(req, res);
	}

	public void _aggiornaRichiediFatturaMd(HttpServletRequest req, HttpServletResponse res)
	{

		com.ralvitra.anag.Users user = (com.ralvitra.anag.Users) this.getLoginUser(req);
		ApplParmFull apFull = this.getApFull(req);
		if ((user != null) && (user.getDBState() == 1))
		{
			Documento bean = new Documento(apFull);
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			long l_flgWwwRichiedeFattura = this.getRequestLongParameter(req, "flgWwwRichiedeFattura");
			bean.findByPrimaryKey(l_id_documento);
			// Needs a found document owned by the user's customer; only then is the flag written
			// with superSave.
			if ((bean.getId_documento() > 0) && isOrdineDelCliente(req, bean))
			{
				bean.setFlgWwwRichiedeFattura(l_flgWwwRichiedeFattura);
				bean.superSave();
			}
		}
		// Unlike _aggiornaRichiediFattura, this variant draws the order again afterwards.
		this.showBean(req, res);
	}

	public void _inviaCoupon(HttpServletRequest req, HttpServletResponse res)
	{

		ApplParmFull apFull = this.getApFull(req);
		Users user = new Users(apFull);
		long l_id_users = this.getLoginUserId(req);
		user.findByPrimaryKey(l_id_users);
		ResParm rp = new ResParm(true);
		// user cannot be null here because it was just constructed, so validity depends on DBState
		// 1.
		if ((user != null) && (user.getDBState() == 1))
		{
			// isDaRinnovare may itself send the expiry mail or the photo-cap mail while it checks.
			if (user.isDaRinnovare())
			{
				Coupon coupon = new Coupon(apFull);
				String l_coupon = this.getRequestParameter(req, "coupon");
				coupon.findByCodice(l_coupon);
				if (coupon.isValido())
				{
					// A user without a customer record gets one built from the account data. The
					// new id is saved on the user before the order is written.
					if (user.getId_clifor() == 0L)
					{
						// Crea nuovo clifor
						Clifor clifor = new Clifor(apFull);
						clifor.setFlgTipo("C");
						clifor.setNome(user.getNome());
						clifor.setCognome(user.getCognome());
						clifor.setIndirizzo(user.getIndirizzo());
						clifor.setNumeroCivico(user.getNumeroCivico());
						clifor.setFlgSesso(user.getFlgSesso());
						clifor.setDescrizioneComune(user.getCitta());
						clifor.setCapComune(user.getCap());
						clifor.setId_nazione(user.getId_nazione());
						clifor.setCodFisc(user.getCodFisc());
						clifor.setTelefono(user.getTelefono());
						clifor.setContatto(user.getContatto());
						rp = clifor.save();
						if (rp.getStatus())
						{
							user.setId_clifor(clifor.getId_clifor());
							rp = user.save();
						}
					}
					if (rp.getStatus())
					{
						if (coupon.getNFoto() < 100)
							coupon.hasCouponRegaloByCliente(user.getId_clifor());
						// crea un documento d'ordine gia' pagato con la riga di rinnovo
						Documento doc = new Documento(apFull);
						// Records the renewal as an order of type ID_DOC_ORDINE_WWW for the user's
						// customer, dated and paid today.
						long l_id_tipo_doc_ordine_www = this.getParm("ID_DOC_ORDINE_WWW").getNumeroLong();
						doc.setId_tipoDocumento(l_id_tipo_doc_ordine_www);
						doc.setDataDocumento(DBAdapter.getToday());
						doc.setId_clifor(user.getId_clifor());
						doc.setFlgPagata(1);
						doc.setDataPagamento(DBAdapter.getToday());
						rp = doc.save();
						if (rp.getStatus())
						{
							RigaDocumento rd = new RigaDocumento(apFull);
							rd.setId_documento(doc.getId_documento());
							rd.setDescrizioneRiga("Rinnovo abbonamento coupon " + l_coupon);
							rd.setQuantita(1.0);
							rd.setId_iva(this.getParm("CODICE_IVA_STD_ACQ").getNumeroLong());
							// Each later step runs only while rp reports success. The first
							// failure stops the chain, but what earlier steps saved stays saved.
							rp = rd.save();
							if (rp.getStatus())
								rp = user.rinnovaAnno(coupon.getNFoto(), 1);
							if (rp.getStatus())
							{
								coupon.setId_rigaDocumento(rd.getId_rigaDocumento());
								rp = coupon.save();
							}
						}
						// The mail depends on the coupon's photo count. Exactly 1000 sends the
						// one-year renewal mail, fewer than 100 sends the gift-coupon mail, and
						// other counts send no mail.
						if (rp.getStatus() && (coupon.getNFoto() == 1000))
							user.sendRinnovoMailMessage(coupon.getNFoto(), 1);
						else
							if (rp.getStatus() && (coupon.getNFoto() < 100))
								user.sendCouponOmaggioMailMessage();

					}
				}
				else
				{
					rp.setStatus(false);
					rp.setMsg("Attenzione! Coupon non trovato o non valido!!");
				}
			}
			else
			{
				rp.setStatus(false);
				rp.setMsg("Attenzione! Il tuo account non e' da rinnovare");
			}
		}
		else
		{
			rp.setStatus(false);
			rp.setMsg("Attenzione! Utente non valido");
		}
		// Whichever branch failed, the outcome is shown as a message over the order list.
		if (rp.getStatus())
		{
			this.forceMessage(req, "Rinnovo eseguito correttamente");
		}
		else
		{
			this.forceMessage(req, "Attenzione! Impossibile utilizzare il coupon: " + rp.getMsg());
		}
		this.search(req, res);
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = this.getApFull(req);
		// For a logged-in user, the page also gets the user bean. When the user is linked to a
		// customer, it also gets page 1 of that customer's document rows, 10 per page.
		if (this.getLoginUserId(req) > 0)
		{
			Users bean = new Users(apFull);
			bean.findByPrimaryKey(this.getLoginUserId(req));
			req.setAttribute("user", bean);

			RigaDocumento rd = new RigaDocumento(apFull);
			RigaDocumentoCR rdCR = new RigaDocumentoCR();
			rdCR.setId_clifor(bean.getId_clifor());
			if (bean.getId_clifor() > 0L)
			{
				req.setAttribute("listRD", rd.findByCR(rdCR, 1, 10));
			}

		}
		super.search(req, res);
	}

	/**
	 * Makes the same ownership checks and update as _aggiornaRichiediFatturaMd, but draws no page
	 * afterwards.
	 */
	public void _aggiornaRichiediFattura(HttpServletRequest req, HttpServletResponse res)
	{
		com.ralvitra.anag.Users user = (com.ralvitra.anag.Users) this.getLoginUser(req);
		ApplParmFull apFull = this.getApFull(req);
		if ((user != null) && (user.getDBState() == 1))
		{
			Documento bean = new Documento(apFull);
			long l_id_documento = this.getRequestLongParameter(req, "id_documento");
			long l_flgWwwRichiedeFattura = this.getRequestLongParameter(req, "flgWwwRichiedeFattura");
			bean.findByPrimaryKey(l_id_documento);
			if ((bean.getId_documento() > 0) && isOrdineDelCliente(req, bean))
			{
				bean.setFlgWwwRichiedeFattura(l_flgWwwRichiedeFattura);
				bean.superSave();
			}
		}
	}
}
