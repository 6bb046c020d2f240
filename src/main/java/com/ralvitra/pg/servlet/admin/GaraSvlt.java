/*
 * Admin servlet at /admin/pg/Gara.abl for races (Gara) and their photo points (PuntoFoto), built
 * on the list and detail handling of _PgAdminSvlt, which it feeds with Gara and GaraCR beans. Most
 * write commands share one pattern: require a grant of 3 or more on the Gara table, load the race
 * by id_gara, copy request fields into it with fillObject, save, and only after a successful save
 * run their own step. Photo-point commands load a PuntoFoto by id_puntoFotoIdx instead. State
 * shared across requests is the MODGARA parameter and the static Gara.threadInvioGaraWww flag.
 */
package com.ralvitra.pg.servlet.admin;

import com.ralvitra.common.Parm;
import com.ralvitra.common.TtFont;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.pg.Foto;
import com.ralvitra.pg.Gara;
import com.ralvitra.pg.GaraCR;
import com.ralvitra.pg.PuntoFoto;
import com.ralvitra.util.AbMessages;
import com.ralvitra.util.StringTokenizer;

import java.io.File;
import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class GaraSvlt
 */
@WebServlet(urlPatterns = { "/admin/pg/Gara.abl" })
public class GaraSvlt extends _PgAdminSvlt
{
	private static final long serialVersionUID = -3103317969344235586L;
	
	/**
	 * Comandi non riconosciuti: esegue la ricerca
	 */
    @Override
    protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
    {
    	// Unknown commands fall back to search, which may open a single race rather than a list
    	// (see search below).
    	search(req, res);
    } // otherCommands

    
    /**
	 * Comando: "creaRiduzioniTest"
	 * Implementazione nella Servlet
	 *
	*/
	public void _creaRiduzioniTest(HttpServletRequest req, HttpServletResponse res)
	{
		// Below grant level 3 on the Gara table nothing is loaded or saved; the user gets the
		// GRANT_NO_RW message and the detail page again, as in the other write commands.
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3)
		{ // lock
			ResParm rp = new ResParm(true, "");
			long l_id = 0;
			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req)); 
			try
			{
				// Form fields are saved into the race first, so the reductions use the values just
				// entered; everything after runs only if this save succeeds.
				bean.findByPrimaryKey(l_id);
				fillObject(req, bean);
				rp = bean.save();
				if (rp.getStatus()) 
				{
					String fileTest = "";
					// Both reductions go under the temporary folder of the document base, which
					// the download links below reach as ../../ followed by getPathTmp().
					String dirRidotte = getDocBase()+getPathTmp(); 
					
					// 1: Preview
					String fileSorgente = getDocBase()+bean.getPathAttach()+bean.getImgFileName(2);
					// On success the result's info message is treated as a comma-separated list of
					// created file names and collected into fileTest.
					rp = Foto.creaRiduzioniPerWeb(bean, fileSorgente, dirRidotte, true);
					if (rp.getStatus())
						fileTest = rp.getInfoMsg();
					
					// 2: Thumbnail
					fileSorgente = getDocBase()+bean.getPathAttach()+bean.getImgFileName(3);
					rp = Foto.creaRiduzioniPerWeb(bean, fileSorgente, dirRidotte, true);
					if (rp.getStatus())
					{
						// The comma is added only between parts: if only the thumbnail succeeds
						// fileTest holds just its names, and if the two give a.jpg and b.jpg it
						// becomes a.jpg,b.jpg.
						if (!fileTest.isEmpty())
							fileTest += ",";
						fileTest += rp.getInfoMsg();
					}
					
					if (fileTest.length()>0)
					// Link di download per ogni file creato
					{
						// Each name becomes one download link on its own line, so a.jpg,b.jpg
						// yields two links in the reply.
						StringTokenizer st = new StringTokenizer(fileTest, ",");
						
						StringBuilder sb = new StringBuilder();
						
						while (st.hasMoreTokens())
						{
							
							String token = st.nextToken().trim();
					        sb.append("<a href='../../");
					        sb.append(getPathTmp());
					        sb.append(token);				        
					        sb.append("' download>File "); // Download, altrimenti il browser lo apre
					        sb.append(token);			        
					        sb.append("</a><br>");
						}

						sendHtmlMsgResponse(req, res, sb.toString());
				        return;
					} else
					{
						// Reached only when neither reduction produced a name; rp then holds the
						// thumbnail attempt, so its message is the one shown.
						sendHtmlMsgResponse(req, res, "ERRORE! "+rp.getMsg());
					}
					
				}
			} catch(Exception e)
			{
				// errore! 
				handleDebug(e);
				// Any exception from loading, saving or resizing is shown as its text on the
				// redisplayed detail page.
				sendMessage(req, e.toString());
				showBean(req, res);
			}

		} else
		{ //lock
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
	} // _creaRiduzioniTest


	/**
	 * Comando: "noIndexFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _noIndexFoto(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			
			// Photo-point commands take the point from id_puntoFotoIdx, not id_puntoFoto, and run
			// without the grant check used by the race commands.
			l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
			PuntoFoto bean = new PuntoFoto(getApFull()); 
			bean.findByPrimaryKey(l_id);

			// A DB state of 1 is taken as record found; otherwise nothing is changed and only a
			// message is shown.
			if (bean.getDBState() == 1)
			{
				ResParm rp = bean.noIndexFoto();
				sendMessage(req, rp.getMsg());
			} else
			{
				sendMessage(req, "Impossibile importare: codice gara =0");
			}

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	} // _noIndexFoto


	// Fills the lists of the detail page: the race's photo points, used for the CSV image import,
	// all TrueType fonts, and the photo-point types found for this race.
	@SuppressWarnings("unchecked")
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res)
	{
		/* Imposta eventuali combo da leggere */
		Gara bean = (Gara) beanA;
		// Lista punti foto della gara, per l'import delle immagini csv
		req.setAttribute("listaPuntoFoto", bean.getPuntiFoto(0, 0));
		req.setAttribute("listaTtf", TtFont.getInstance(getApFull()).findAll());
		req.setAttribute("listaTipiPuntoFoto", new PuntoFoto(getApFull()).findTipiPuntoFoto(bean.getId_gara()));
	} // fillComboAfterDetail
	
	
	// Overrides
	@SuppressWarnings("unchecked")
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res)
	{
	}//fillComboAfterSearch
	
	
	//Method relativi all'oggetto DB da usare
	protected DBAdapter getBean(HttpServletRequest req)
    {
    	// Supplies the record type the base class loads and saves; getBeanCR supplies the matching
    	// search-criteria type.
    	return (new Gara(getApFull())); 
    }// getBean
    

    protected CRAdapter getBeanCR(HttpServletRequest req)
    {
    	return (new GaraCR(getApFull())); 
    }// getBeanCR

    
    /**
	 * Comando: "addRows"
	 * Implementazione nella Servlet
	 *
	*/
	protected void addRows(HttpServletRequest req, HttpServletResponse res)
	{
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3)
		{ // lock
			ResParm rp = new ResParm(true, "");
			long l_id = 0;

			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req)); 
			
			try
			{
				bean.findByPrimaryKey(l_id);
				fillObject(req, bean);
				rp = bean.save();
				// Only a failed save answers here: the bean goes back as the bean attribute so the
				// form keeps the entered values, with the save message.
				if (!rp.getStatus()) 
				{
					req.setAttribute("bean", bean);
					sendMessage(req, rp.getMsg());
					showBean(req, res);
				}
			} catch(Exception e1)
				{
					// On exception the msg attribute is set directly rather than through
					// sendMessage, and the method returns.
					req.setAttribute("msg", "Impossibile aggiornare i record");
					showBean(req, res);
					return;
				}

		} else
		{ //lock
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}

		
	} //addRows

	/**
	 * Prepara oggetto bean vuoto per inserimento nuovo record
	 */
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res)
	{
		// Lista font
		req.setAttribute("listaTtf", TtFont.getInstance(getApFull()).findAll());
		// An empty race is exposed as bean, with the font list loaded beforehand, before the base
		// class prepares the insert form.
		Gara bean = new Gara(getApFull());
		req.setAttribute("bean", bean);
		super.prepareNewRecord(req, res);
	} // prepareNewRecord
	
	
	/**
	 * Comando: "preview"
	 * Implementazione nella Servlet
	 *
	*/
	public void _preview(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			ApplParmFull apFull = getApFull(req);
			
			l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
			PuntoFoto bean = new PuntoFoto(apFull); 
			bean.findByPrimaryKey(l_id);

			// An id of 0 means no point was loaded; only a loaded point starts the preview job,
			// whose result message is shown.
			if (bean.getId_puntoFoto() > 0)
			{
				Foto foto = new Foto(apFull);
				ResParm rp = foto.startCreaPreviewMT(bean);
				sendMessage(req, rp.getMsg());
			} else
			{
				sendMessage(req, "Errore! Punto foto non valido!");
			}

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	} // _preview
	

	protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req)
	{
		return super.getFileNameTypesForLoadAttachServlet(req);
	} // getFileNameTypesForLoadAttachServlet
	

	/**
	 * Comando: "delPuntoFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _delPuntoFoto(HttpServletRequest req, HttpServletResponse res)
	{
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3)
		{ // lock
			ResParm rp = new ResParm(true, "");
			long l_id = 0;
			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req));
			try
			{
				bean.findByPrimaryKey(l_id);
				fillObject(req, bean); 
				rp = bean.save();
				if (rp.getStatus()) {
					// An id_puntoFoto of 0 means no point was chosen: the race is still saved but
					// nothing is deleted.
					long l_id_puntoFoto = getRequestLongParameter(req, "id_puntoFoto");
					if(l_id_puntoFoto != 0) {
						bean.delPuntoFoto(l_id_puntoFoto);
						sendMessage(req, "Cancellazione punto foto Effettuata");
					}
					showBean(req, res);
				}
				
			} catch(Exception e)
			{
				// errore! 
				handleDebug(e);
				sendMessage(req, e.toString());
				showBean(req, res);
			}
		} else
		{ //lock
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
	} // _delPuntoFoto

	
	/**
	 * Comando: "indexFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _indexFoto(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			
			l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
			PuntoFoto bean = new PuntoFoto(getApFull());
			bean.findByPrimaryKey(l_id);

			if (bean.getDBState() == 1)
			{
				ResParm rp = bean.indexFoto(getLoginUserId(req));
				sendMessage(req, rp.getMsg());
			} else
			{
				sendMessage(req, "Impossibile importare: codice gara =0");
			}

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	} // _indexFoto

	/**
	 * Comando: "modPuntoFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _modPuntoFoto(HttpServletRequest req, HttpServletResponse res)
	{
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3)
		{ // lock
			ResParm rp = new ResParm(true, "");
			long l_id = 0;
			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req));
			try
			{
				bean.findByPrimaryKey(l_id);
				fillObject(req, bean); 
				rp = bean.save();
				if (rp.getStatus()) {
					// The chosen point is loaded and exposed as puntoFoto, so the detail page can
					// show it alongside the race.
					PuntoFoto beangr = new PuntoFoto(getApFull());
					long l_id_gr = getRequestLongParameter(req, "id_puntoFoto");
					beangr.findByPrimaryKey(l_id_gr);
					req.setAttribute("puntoFoto", beangr);
					sendMessage(req, AbMessages.getMessage(getLocale(req), "READ_OK"));
					showBean(req, res);
					
				}
			} catch(Exception e)
			{
				// errore! 
				handleDebug(e);
				sendMessage(req, e.toString());
				showBean(req, res);
			}
		} else
		{ //lock
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
	} // _modPuntoFoto

	public void _creaPuntiFoto(HttpServletRequest req, HttpServletResponse res) {
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
			ResParm rp = new ResParm(true, "");
			long l_id = 0;
			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req));
			
			// This command has no try block and does not save form fields; getId_gara() greater
			// than 0 is taken as race found.
			bean.findByPrimaryKey(l_id);
			if(bean.getId_gara() > 0) {
				// The returned message reports the outcome of starting the photo-point creation
				// for this race and user.
				rp = bean.startCreaPuntiFoto(bean, true, getLoginUserId(req));
				sendMessage(req, rp.getMsg());				
			}
			else sendMessage(req, "Errore! Gara non valida.");
		}
		else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
		}
		// The detail page is shown in every branch, including the grant refusal.
		showBean(req, res);
	}
	
	/**
	 * Comando: "indexCsvPisa"
	 * Implementazione nella Servlet
	 *
	*/
	public void _indexCsvPisa(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			
			l_id = getRequestLongParameter(req, "id_gara");
			Gara bean = new Gara(getApFull());
			bean.findByPrimaryKey(l_id);
			// The CSV file name is read before the state check but used only when the race was
			// found.
			String filename = bean.getImpCsvFileName();
			
			if (bean.getDBState() == 1)
			{
				ResParm rp = bean.indexFotoPisa(filename, "IMPORT CSV PISA: ");
				sendMessage(req, rp.getMsg());
			} else
			{
				sendMessage(req, "Impossibile importare: codice gara =0");
			}

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, "Errore! Importazione CSV fallita: " + e.getMessage());
			showBean(req, res);
		}
	} // _indexCsvPisa

	/**
	 * Comando: "salvaFileCsv"
	 * Implementazione nella Servlet
	 *
	*/
	public void _salvaFileCsv(HttpServletRequest req, HttpServletResponse res)
	{

		getApFull(req);
		Gara bean = new Gara(getApFull());
		long l_id = getRequestLongParameter(req, "id_gara");
		bean.findByPrimaryKey(l_id);
		
		String l_tmpDir = getDocBase()+"_tmp/";
		// The uploaded file is named by the fileNameOnServer_1 parameter and looked up inside the
		// _tmp folder of the document base.
		String l_fileName = l_tmpDir+getRequestParameter(req, "fileNameOnServer_1");		
		// The name comes from the request, so the path must both resolve inside _tmp and exist; a
		// name like ../x.csv resolves outside and gets the not-found message.
		if (isInsideDir(new File(l_tmpDir), new File(l_fileName)) && new File(l_fileName).exists())
		{			
			// The CSV is stored under the race id, so race 42 gives admin/csv/42.csv.
			String targetFile = getDocBase()+"admin/csv/"+bean.getId_gara()+".csv";
			try
			{
				DBAdapter.copyFile(l_fileName, targetFile);
				sendMessage(req, "File csv caricato");
			} catch(Exception e)
			{
				sendMessage(req, "ERRORE! File csv NON caricato");
			}
			// The temporary upload is deleted whether or not the copy succeeded.
			new File(l_fileName).delete(); // cancella il file temporaneo

		} else
		{
			sendMessage(req, "Errore! File csv non trovato!");
		}
		
		req.setAttribute("act", "refresh");
		showBean(req, res);
	} // _salvaFileCsv

	/**
	 * Verifica che il file si trovi all'interno della cartella indicata
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			// Canonical paths resolve .. and links, and the added separator stops a sibling like
			// /d/_tmpx/a.csv from matching /d/_tmp; for example /d/_tmp/../a.csv becomes /d/a.csv,
			// which lacks the prefix /d/_tmp/, so the result is false.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	} // isInsideDir



	/**
	 * Comando: "annullaModGara"
	 * Implementazione nella Servlet
	 *
	*/
	public void _annullaModGara(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		Parm parm = new Parm(apFull);
		// MODGARA is set to 0 and saved, then the cached application parameters are reset so later
		// reads through this ApplParmFull see the change.
		parm.findByCodice("MODGARA");
		parm.setNumero(0);
		ResParm rp = parm.save();
		apFull.resetCurrentApParms(); /* Reset parametro */
		sendMessage(req, rp.getMsg());
		showBean(req, res);	
	} // _annullaModGara

	
	// Same steps as annullaModGara, but ends with search instead of the detail page.
	public void _annullaModGaraCR(HttpServletRequest req, HttpServletResponse res) 
	{
		ApplParmFull apFull = getApFull(req); 
		Parm parm = new Parm(apFull);
		parm.findByCodice("MODGARA");
		parm.setNumero(0);
		ResParm rp = parm.save();
		apFull.resetCurrentApParms(); /* Reset parametro */
		sendMessage(req, rp.getMsg());
		search(req, res);
	} // _annullaModGaraCR
	
	
	/**
	 * Comando: "exportGaraSuWww"
	 * Implementazione nella Servlet
	 *
	*/
	public void _exportGaraSuWww(HttpServletRequest req, HttpServletResponse res) {
		long l_id_gara = getRequestLongParameter(req, "id_gara");
		Gara bean;
		bean = new Gara(getApFull());
		bean.findByPrimaryKey(l_id_gara);
		if(bean.getId_gara() > 0) {
			// The check and set of the shared flag happen under the Gara.class lock, so two
			// requests cannot both see false and start two exports; the solo-foto command uses the
			// same flag, so the two kinds also exclude each other.
			synchronized (Gara.class) {
				if(!Gara.threadInvioGaraWww) {
					Gara.threadInvioGaraWww = true;
					new Thread() {
						public void run() {
							// Runs in the new thread with the race loaded by this request; false
							// here selects the full export, while the solo-foto command passes
							// true.
							bean.exportGaraDa3PianoAWWW(false);
							// Cleared when the export returns, letting a later request start
							// another.
							Gara.threadInvioGaraWww = false;
						}
					}.start();
					sendMessage(req, "Threand export gara su WWW avviato!");
						
				}
				else
					sendMessage(req, "ATTENZIONE! Threand export gara su WWW gia' in esecuzione!");
			}
		}
		else
			sendMessage(req, "ERRORE! Codice gara errato");
		showBean(req, res);
	} // _exportGaraSuWww

	/**
	 * Comando: "exportGaraSuWwwEOcr"
	 * Implementazione nella Servlet
	 *
	*/
	public void _exportGaraSuWwwEOcr(HttpServletRequest req, HttpServletResponse res) {
		long l_id_gara = getRequestLongParameter(req, "id_gara");
		Gara bean;
		bean = new Gara(getApFull());
		ResParm rp = new ResParm(true);
		bean.findByPrimaryKey(l_id_gara);
		if(bean.getId_gara() > 0) {
			// Unlike the other two exports, starting the work is left to startInvioEOcr, and its
			// status picks the message.
			rp = bean.startInvioEOcr(bean, getDebug());
			if (rp.getStatus())
				sendMessage(req, "Threand export gara + OCR su WWW avviato!");
			else
				sendMessage(req, "ERRORE! "+rp.getMsg());
		}
		else
			sendMessage(req, "ERRORE! Codice gara errato");
		showBean(req, res);
	} // _exportGaraSuWwwEOcr
	
	
	/**
	 * Comando: "exportGaraSuWwwSoloFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _exportGaraSuWwwSoloFoto(HttpServletRequest req, HttpServletResponse res) {
		long l_id_gara = getRequestLongParameter(req, "id_gara");
		Gara bean;
		bean = new Gara(getApFull());
		bean.findByPrimaryKey(l_id_gara);
		if(bean.getId_gara() > 0) {
			synchronized (Gara.class) {
				if(!Gara.threadInvioGaraWww) {
					Gara.threadInvioGaraWww = true;
					new Thread() {
						public void run() {
							bean.exportGaraDa3PianoAWWW(true);
							Gara.threadInvioGaraWww = false;
						}
					}.start();
					sendMessage(req, "Threand export gara su WWW SOLO FOTO avviato!");
						
				}
				else
					sendMessage(req, "ATTENZIONE! Threand export gara su WWW gia' in esecuzione!");
			}
		}
		else
			sendMessage(req, "ERRORE! Codice gara errato");
		showBean(req, res);
	} // _exportGaraSuWwwSoloFoto
	
	/**
	 * Comando: "impostaModGara"
	 * Implementazione nella Servlet
	 *
	*/
	public void _impostaModGara(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		long l_id_gara = getRequestLongParameter(req, "id_gara");
		Gara bean = new Gara(apFull);
		bean.findByPrimaryKey(l_id_gara);
		// Only an existing race can be stored: its id goes into the MODGARA number and the cached
		// parameters are reset so the change is read back.
		if(bean.getId_gara() > 0) {
			Parm parm = new Parm(apFull);
			parm.findByCodice("MODGARA");
			parm.setNumero(l_id_gara);
			ResParm rp = parm.save();
			apFull.resetCurrentApParms(); // Reset parametro 
			sendMessage(req, rp.getMsg());
		}
		else
			sendMessage(req, "ERRORE! Codice gara errato");
		showBean(req, res);	
	} // _impostaModGara
	
	/**
	 * Se e' impostata una gara (getId_garaLte) ne mostra il dettaglio,
	 * altrimenti esegue la ricerca standard
	 */
	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res)
	{
		// A positive value from getId_garaLte opens that race's detail, passed as the id_gara
		// request attribute; 0 or less runs the normal search.
		long l_id_gara = getId_garaLte(req);
		if (l_id_gara > 0) {
			req.setAttribute("id_gara", l_id_gara);
			showBean(req, res);
		} else {
			super.search(req, res);	
		}
	
	}//search



	/**
	 * Comando: "addPuntoFoto"
	 * Implementazione nella Servlet
	 *
	*/
	public void _addPuntoFoto(HttpServletRequest req, HttpServletResponse res)
	{
		if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3)
		{ // lock
			ResParm rp = new ResParm(true, "");
			long l_id = 0;
			Gara bean = null;
			
			l_id = getRequestLongParameter(req, "id_gara");
			bean = new Gara(getApFull(req));
			try
			{
				bean.findByPrimaryKey(l_id);
				fillObject(req, bean); 
				rp = bean.save();
				if (rp.getStatus()) 
				{
					PuntoFoto beangr = new PuntoFoto(getApFull());
					// The new point is filled from the same request parameters as the race, then
					// attached through the race, whose result message is shown.
					fillObject(req, beangr);
					rp = bean.addPuntoFoto(beangr);

					sendMessage(req, rp.getMsg());
					showBean(req, res);			
				} 

			} catch(Exception e)
			{
				// errore! 
				handleDebug(e);
				sendMessage(req, e.toString());
				showBean(req, res);
			}
		} else
		{ //lock
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
	} // _addPuntoFoto
	
	
	/**
	 * Comando: "callOcr"
	 * Implementazione nella Servlet
	 *
	*/
	public void _callOcr(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
			PuntoFoto bean = new PuntoFoto(getApFull());
			bean.findByPrimaryKey(l_id);
			
			// A DB state of 1 is taken as point found; the message shown is the result returned by
			// startOcrThread.
			if (bean.getDBState() == 1) {
				ResParm rp = bean.startOcrThread();
				sendMessage(req, rp.getMsg());
			} else
			{
				sendMessage(req, "Impossibile eseguire OCR: codice punto foto =0");
			}

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	} // _callOcr
	
} // GaraSvlt
