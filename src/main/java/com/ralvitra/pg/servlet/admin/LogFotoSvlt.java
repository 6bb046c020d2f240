/*
 * Admin servlet at /admin/pg/LogFoto.abl that browses LogFoto records through the list and detail
 * handling of _PgAdminSvlt, to which it supplies LogFoto and LogFotoCR beans. Unknown commands go
 * to search, which queries only when the request carries some criterion and otherwise just shows
 * the page.
 */
package com.ralvitra.pg.servlet.admin;

import com.ralvitra.common.TtFont;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.pg.Gara;
import com.ralvitra.pg.LogFoto;
import com.ralvitra.pg.LogFotoCR;
import com.ralvitra.pg.PuntoFoto;
import com.ralvitra.pg._PgAdapter;
import com.ralvitra.util.ScaleImages;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class LogFotoSvlt
 */
@WebServlet(urlPatterns = { "/admin/pg/LogFoto.abl" })
public class LogFotoSvlt extends _PgAdminSvlt
{
	private static final long serialVersionUID = -3103317969344235586L;
	
	/**
	 * Comandi non riconosciuti: esegue la ricerca
	 */
    @Override
    protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
    {
    	// Falls back to search, so an unknown command with no criteria only shows the page.
    	search(req, res);
    } // otherCommands

    
	@SuppressWarnings("unchecked")
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res)
	{
	} // fillComboAfterDetail
	
	
	// Overrides
	@SuppressWarnings("unchecked")
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res)
	{
	}//fillComboAfterSearch
	
	
	//Method relativi all'oggetto DB da usare
	protected DBAdapter getBean(HttpServletRequest req)
    {
    	// Supplies the record type the base class loads; getBeanCR supplies the search-criteria
    	// type.
    	return (new LogFoto(getApFull())); 
    }// getBean
    

    protected CRAdapter getBeanCR(HttpServletRequest req)
    {
    	return (new LogFotoCR(getApFull())); 
    }// getBeanCR

	
	/**
	 * Prepara oggetto bean vuoto per inserimento nuovo record
	 */
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res)
	{
		// Lista font
		req.setAttribute("listaTtf", TtFont.getInstance(getApFull()).findAll());
		Gara bean = new Gara(getApFull());
		req.setAttribute("bean", bean);
		super.prepareNewRecord(req, res);
	} // prepareNewRecord
	
	
	/**
	 * Comando: "preview"
	 * Implementazione nella Servlet
	 *
	*/
	private void preview(HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			long l_id = 0;
			ApplParmFull apFull = getApFull(req);
			
			l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
			PuntoFoto bean = new PuntoFoto(apFull); 
			bean.findByPrimaryKey(l_id);

			String dirFoto = getParm(_PgAdapter.P_PATHFOTO).getTesto()+bean.getPathRelativoFoto();
			int scaledWidth = (int) getParm("PREVIEW").getNumero();
			String rpath = bean.getPathRelativoFoto();
			if (rpath.lastIndexOf("/") > 0) {
				rpath = rpath.substring(rpath.lastIndexOf("/")+1);
			}
			new ScaleImages(apFull, dirFoto, rpath, 0L, scaledWidth, 0, true, false, null, getDocBase()+getPathTmp(), 10);
			sendMessage(req, "Thread avviato!");

			showBean(req, res);
		} catch(Exception e)
		{
			// errore! 
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	} // preview
	

	protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req)
	{
		return super.getFileNameTypesForLoadAttachServlet(req);
	} // getFileNameTypesForLoadAttachServlet
	

	/**
	 * Senza criteri di ricerca mostra solo la jsp, altrimenti esegue la ricerca
	 */
	protected void search(HttpServletRequest req, HttpServletResponse res)
	{
		// A separate criteria object is filled from the request only to test for emptiness; with
		// an empty form the page opens without calling the base search.
		LogFotoCR CR = new LogFotoCR();
		fillObject(req, CR);
		if (CR.isEmpty())
		{
			callJsp(req, res);
		} else
		{
			super.search(req, res);
		}
	}//search

	
} // LogFotoSvlt
