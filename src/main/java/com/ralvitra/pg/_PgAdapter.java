/*
 * Base bean for this package, extending DBAdapter with application-parameter keys, iText PDF
 * fields and preset fonts, and helpers that read parameters through getParm. The photo-path
 * getters and isModGara read values from the application's ApplParmFull, and getApRemoto builds a
 * connection descriptor for a second database from the WWW_* parameters. The delete hooks accept
 * every delete and cascade nothing, so subclasses override them when they own child rows.
 * Subclasses that write PDFs set and share document, writer and the body tables.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParm;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

/**
 * Subclasses inherit the persistence lifecycle from DBAdapter and add their own fields and
 * queries.
 */
public class _PgAdapter extends DBAdapter {

	public static final boolean DEBUG_LOCALE = false;

	/*
	 * Campi protetti (che le Bean componenti possono usare)
	 */
	protected Document document;
	/**
	 * PDF body as the older Table type; pdfPcorpo below is the PdfPTable form, and a subclass may
	 * use either.
	 */
	protected Table pdfcorpo;
	protected PdfPTable pdfPcorpo;
	protected PdfWriter writer;
	/**
	 * Static, so one value is shared by every instance and thread; getApRemoto guards its writes
	 * with a lock on _PgAdapter.class.
	 */
	protected static ApplParmFull apRemoto;
	
	public final static String PATH_RIDOTTA="RIDOTTA/";
	
	
	/*
	 * Chiavi dei parametri applicativi.
	 */
	public final static String P_PATHFOTO = "PATHFOTO";
	/**
	 * Keys passed to getParm; the value is read as text (getTesto) or as a number, depending on
	 * the caller.
	 */
	public final static String P_PATHFOTO_RIDOTTE = "PATHFOTO_RIDOTTE";
	
	public final static String P_MAX_CONCURRENT_THREAD = "MAX_CONCURRENT_THREAD";

	public final static String P_MAIL_MSG_RINNOVO = "MAIL_MSG_RINNOVO";
	public final static String P_MAIL_MSG_COUPON_OMAGGIO = "MAIL_MSG_COUPON_OMAGGIO";
	
	public final static String P_OCR_COMANDO_SHELL_PRODUZIONE = "OCR_COMANDO_SHELL_PRODUZIONE";
	public final static String P_OCR_COMANDO_SHELL_TEST = "OCR_COMANDO_SHELL_TEST";
	public final static String P_OCR_LINEE_FILE_PRODUZIONE = "OCR_LINEE_FILE_PRODUZIONE";
	public final static String P_OCR_LINEE_FILE_TEST = "OCR_LINEE_FILE_TEST";

	/**
	 * One empty cell created per instance, for padding PDF table rows.
	 */
	protected PdfPCell blankCell=new PdfPCell();

	/**
	 * Costruttore 1^ lv.
	 * 
	 * @param newApplParmFull		L' ApplParmFull che rappresenta l'Applicativo.
	 */
	
	public _PgAdapter(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public _PgAdapter() {
		super();
	}

	public String getPathBaseFoto() {
		// Without an ApplParmFull there is nothing to read parameters from, so the root "/" is
		// returned instead.
		if (getApFull()==null) {
			return "/";
		}
		else {
			return (getParm(P_PATHFOTO).getTesto());
		}
	}
	
	public String getPathBaseFotoRidotte() {
		if (getApFull()==null) {
			return "/";
		}
		else {
			return (getParm(P_PATHFOTO_RIDOTTE).getTesto());
		}
	}

	/**
	 * Nessun controllo di integrita' referenziale.
	 * 
	 * @return Un ResParm di stato sempre TRUE.
	 */
	protected ResParm checkDeleteCascade() {
		// Always passes, so a delete is never blocked by referencing rows.
		return new ResParm(true);
	}
	
	
	/**
	 * Nessuna sottostruttura da cancellare.
	 */
	protected void deleteCascade() {
		// No child rows are removed; subclasses such as TipoGara override this to delete their
		// children.
		return;
	}
	
	public boolean isModGara() {
		// MODGARA holds a gara id; any positive value means a gara is set, and zero or less gives
		// false.
		long l=getParm("MODGARA").getNumeroLong();
		if (l>0) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean isModGara(long l_id_gara) {
		// True only when MODGARA equals the given id exactly, for example MODGARA=42 with
		// l_id_gara=42.
		long l=getParm("MODGARA").getNumeroLong();
		if (l==l_id_gara) {
			return true;
		}
		else {
			return false;
		}
	}


	/*
	 * procedura di accesso al DBRemoto
	 */
	public ApplParmFull getApRemoto() {
		// Under a lock on the class, sets the static apRemoto to a new ApplParmFull built from the
		// WWW_DBDRIVE (read as an int), WWW_DBNAME, WWW_USER and WWW_PASSWORD parameters, then
		// returns it; the lock keeps two threads from writing the shared field at the same time.
		synchronized (_PgAdapter.class) {
			apRemoto=null;
			if (apRemoto==null) {
				apRemoto=new ApplParmFull(new ApplParm(getApFull().getParm(P_WWW_DBDRIVE).getNumeroInt(), getApFull().getParm(P_WWW_DBNAME).getTesto(), getApFull().getParm(P_WWW_USER).getTesto(),
						getApFull().getParm(P_WWW_PASSWORD).getTesto()));
			}
			return apRemoto;
		}
	}

	public static final String P_WWW_ADDRESS="P_WWW_ADDRESS";
	/**
	 * Parameter keys for the remote database that getApRemoto reads.
	 */
	public final static String P_WWW_DBDRIVE="WWW_DBDRIVE";
	public final static String P_WWW_DBNAME="WWW_DBNAME";
	public final static String P_WWW_PASSWORD="WWW_PASSWORD";
	public final static String P_WWW_USER="WWW_USER";
	
	/*
	 * Elementi predisposti PDF.
	 */
	public static final Font PDF_fGrande=new Font(Font.TIMES_ROMAN,12,Font.NORMAL);
	/**
	 * Shared Times Roman fonts named by size (Piccolissimo4 at 4 pt up to Grandissimo at 14 pt); a
	 * B suffix means bold and a colour word sets the colour.
	 */
	public static final Font PDF_fGrandeB=new Font(Font.TIMES_ROMAN,12,Font.BOLD);
	public static final Font PDF_fGrandeBianco=new Font(Font.TIMES_ROMAN,14,Font.BOLD,Color.WHITE);
	public static final Font PDF_fGrandeBlu=new Font(Font.TIMES_ROMAN,12,Font.BOLD,Color.blue);
	public static final Font PDF_fGrandissimo=new Font(Font.TIMES_ROMAN,14,Font.NORMAL);
	public static final Font PDF_fGrandissimoB=new Font(Font.TIMES_ROMAN,14,Font.BOLD);
	public static final Font PDF_fGrandissimoBianco=new Font(Font.TIMES_ROMAN,14,Font.BOLD,Color.WHITE);
	public static final Font PDF_fGrandissimoBlu=new Font(Font.TIMES_ROMAN,14,Font.BOLD,Color.blue);
	public static final Font PDF_fGrandissimoRouge=new Font(Font.TIMES_ROMAN,14,Font.BOLD,Color.magenta);
	public static final Font PDF_fIntestazione = new Font(Font.TIMES_ROMAN, 14, Font.BOLD);
	public static final Font PDF_fGrandeRouge=new Font(Font.TIMES_ROMAN,12,Font.BOLD,Color.magenta);
	public static final Font PDF_fMedio = new Font(Font.TIMES_ROMAN, 10, Font.NORMAL);
	public static final Font PDF_fMedioB = new Font(Font.TIMES_ROMAN, 10, Font.BOLD);
	public static final Font PDF_fMedioBianco=new Font(Font.TIMES_ROMAN,10,Font.BOLD,Color.WHITE);
	public static final Font PDF_fMedioBlu=new Font(Font.TIMES_ROMAN,10,Font.NORMAL,Color.blue);
	public static final Font PDF_fMedioGrigio = new Font(Font.TIMES_ROMAN, 10, Font.BOLD, Color.GRAY);
	public static final Font PDF_fMedioRosso=new Font(Font.TIMES_ROMAN,10,Font.NORMAL,Color.red);
	public static final Font PDF_fMedioRouge=new Font(Font.TIMES_ROMAN,10,Font.NORMAL,Color.magenta);
	public static final Font PDF_fPiccolissimo = new Font(Font.TIMES_ROMAN, 7, Font.NORMAL);
	public static final Font PDF_fPiccolissimo5 = new Font(Font.TIMES_ROMAN, 5, Font.NORMAL);
	public static final Font PDF_fPiccolissimo5B = new Font(Font.TIMES_ROMAN, 5, Font.BOLD);
	public static final Font PDF_fPiccolissimo6 = new Font(Font.TIMES_ROMAN, 6, Font.NORMAL);
	public static final Font PDF_fPiccolissimo6B = new Font(Font.TIMES_ROMAN, 6, Font.BOLD);
	public static final Font PDF_fPiccolissimoB = new Font(Font.TIMES_ROMAN, 7, Font.BOLD);
	public static final Font PDF_fPiccolissimo4 = new Font(Font.TIMES_ROMAN, 4, Font.NORMAL);
	public static final Font PDF_fPiccolissimo4B = new Font(Font.TIMES_ROMAN, 4, Font.BOLD);
	public static final Font PDF_fPiccolo = new Font(Font.TIMES_ROMAN, 8, Font.NORMAL);
	public static final Font PDF_fPiccoloB = new Font(Font.TIMES_ROMAN, 8, Font.BOLD);
	public static final Font PDF_fPiccoloBianco = new Font(Font.TIMES_ROMAN, 8, Font.BOLD, Color.WHITE);
	public static final Font PDF_fPiccoloBlu = new Font(Font.TIMES_ROMAN, 8, Font.NORMAL, Color.blue);
	public static final Font PDF_fPiccoloRosso = new Font(Font.TIMES_ROMAN, 8, Font.NORMAL, Color.red);

	public String getImgLogoFileName() {
		// Path under the document base returned by getDocBase().
		return getDocBase()+"_img/_logo/watermark.png";
	}

}
