/*
 * Represents one row of the COUPON table, along with the queries, bulk creation and A4 label
 * printing for coupons. The finder methods build SQL with WcString and bind their parameters in
 * the order the conditions were added. They then pass the statement to findRows or
 * findFirstRecord. On SQLException they call removeCPConnection and return an empty result.
 * stampaCouponA4Pdf sets up the inherited document, writer and pdfPcorpo table, and only then do
 * the add methods have a table and writer to append label cells to.
 */
package com.ralvitra.pg;

import com.ralvitra.contab.RigaDocumento;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.util.Vectumerator;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class Coupon extends _PgAdapter implements Serializable{

	private static final long serialVersionUID = 1453818572610L;

	/**
	 * Identificativo di Coupon
	 */
	private long id_coupon;
	/**
	 * Codice del Coupon
	 */
	private String codice;
	/**
	 * ID Riga documento associato
	 */
	private long id_rigaDocumento;
	/**
	 * Cached document line. It is loaded lazily by getRigaDocumento from id_rigaDocumento.
	 */
	private RigaDocumento rigaDocumento;
	/**
	 * Photo count printed on the label as #n#. hasCouponRegaloByCliente also compares it against
	 * 100.
	 */
	private long nFoto;
	/**
	 * Serie del Coupon
	 */
	private String serie;

	/**
	 * Numero dei Coupon in Serie
	 */
	private long totCoupon;
	/**
	 * La data in cui è stata stampata etichetta
	 */
	private Timestamp printTmst;
	
	public Coupon(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public Coupon() {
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

	public long getId_coupon() {
		return id_coupon;
	}

	public String getCodice() {
		return codice == null ? "" : codice.trim();
	}

	public long getNFoto() {
		return this.nFoto;
	}
	
	/**
	 * True only for a coupon that has been given an id but is not yet tied to a document line
	 * (id_rigaDocumento is 0).
	 */
	public boolean isValido() {
		if (getId_coupon() > 0) {
			if (getId_rigaDocumento() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletion is never blocked by dependent rows, and deleteCascade below removes nothing else.
	 */
	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {
	}

	/**
	 * Builds an optional filter from the criteria bean. Only serie (a LIKE match) and codice are
	 * bound parameters. The two flag filters are written into the SQL text: flgAttivi -1 adds
	 * nothing, 0 keeps unlinked coupons and 1 keeps linked ones. flgUtilizzato 0 keeps null or 0,
	 * a positive value keeps that exact value, and a negative value adds nothing.
	 */
	public Vectumerator<Coupon> findByCR(CouponCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select DISTINCT A.* from COUPON AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		if (!CR.getSerie().isEmpty()) {
			wc.addWc("A.serie like ?");
		}
		if (!CR.getCodice().isEmpty()) {
			if (CR.getCodice().indexOf("'") > 0) {
				CR.setCodice(CR.getCodice().replace("'", "-"));
			}
			wc.addWc("A.codice=?");
		}
		// The criteria default is -1, which falls through both branches and applies no filter.
		if (CR.getFlgAttivi() == 0) {
			wc.addWc("(A.id_rigaDocumento is null or A.id_rigaDocumento=0)");
		} else if (CR.getFlgAttivi() == 1) {
			wc.addWc("A.id_rigaDocumento >0");
		}
		if (CR.getFlgUtilizzato() == 0) {
			wc.addWc("(A.flgUtilizzato is null or A.flgUtilizzato=0)");
		} else if (CR.getFlgUtilizzato() > 0) {
			wc.addWc("A.flgUtilizzato =" + CR.getFlgUtilizzato());
		}
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// i parametri seguono l'ordine delle condizioni aggiunte sopra
			int parIdx = 1;
			if (!CR.getSerie().isEmpty()) {
				// Wraps the series in % so that, for example, "A" matches "XA1" as well as "A".
				stmt.setString(parIdx++, "%" + CR.getSerie() + "%");
			}
			if (!CR.getCodice().isEmpty()) {
				stmt.setString(parIdx++, CR.getCodice());
			}
			// Returns only the requested page of matching rows. With no conditions, every coupon
			// is matched.
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
		
	}
	
	public String getSerie() {
		return serie == null ? "" : serie.trim();
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	/**
	 * Loads the first coupon with this exact code into this same instance instead of returning a
	 * new one.
	 */
	public void findByCodice(String l_coupon) {
		String s_Sql_Find = "select DISTINCT A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();

		wc.addWc("A.codice=?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_coupon);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
	}

	@Override
	public String getDescrizione() {
		return getSerie() + " " + getCodice();
	}
	
	/**
	 * Restituisce le serie di Coupon di una Gara, raggruppate per serie, nFoto e nFotoWeb
	 * 
	 * @param l_id_gara         : id della gara
	 * @param pageNumber        : numero di pagina
	 * @param pageRows          : numero di righe da restituire nella pagina
	 * @return Vectumerator delle serie con il totale dei Coupon in totCoupon
	 */
	public Vectumerator<Coupon> findSerieByGaraCompact(long l_id_gara, int pageNumber, int pageRows) {
		// Groups coupons by series, photo counts and competition. count gives how many coupons
		// each group holds.
		String s_Sql_Find = "select A.serie, A.nFoto, A.nFotoWeb, A.id_gara , count(A.id_gara) as totCoupon from COUPON AS A group by A.serie, A.nFoto, A.nFotoWeb, A.id_gara ";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		// The competition filter goes into HAVING because the grouped query already ends with
		// GROUP BY, and a WHERE cannot follow it.
		wc.addHavingWc("A.id_gara="+l_id_gara);
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
	}
	
	/**
	 * @return the totCoupon
	 */
	public long getTotCoupon() {
		return totCoupon;
	}

	/**
	 * @param totCoupon the totCoupon to set
	 */
	public void setTotCoupon(long totCoupon) {
		this.totCoupon = totCoupon;
	}

	/**
	 * Exact match on the series, ordered by series. pageNumber and pageRows pass straight to
	 * findRows, and stampaCouponA4Pdf passes 0, 0 for them.
	 */
	public Vectumerator<Coupon> findBySerie(String l_serie, int pageNumber, int pageRows) {
		String s_Sql_Find = "select DISTINCT A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addWc("A.serie =?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_serie);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
	}
	
	/**
	 * Unlike the other finders, this one calls findRows without paging arguments.
	 */
	public Vectumerator<Coupon> findByGara(long l_id_gara) {
		String s_Sql_Find = "select DISTINCT A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addWc("A.id_gara="+l_id_gara);
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
	}
	
	public long getId_rigaDocumento() {
		return id_rigaDocumento;
	}

	/**
	 * Fetches the document line through getSecondaryObject using the current id, keeping the
	 * cached object between calls.
	 */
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
	 * Creare un certo numero di coupon di serie
	 * @param serie la serie
	 * @param nFoto valore di nFoto dei coupon
	 * @param nCoupon quanti ne vengono richiesti
	 * @return ResParm
	 */
	public ResParm creaCoupon(String serie, long nFoto, long nCoupon) {
		// Each coupon is saved on its own. If one save fails, the ones saved before it stay in the
		// table and the result reports the exception. If nCoupon is 0 or less, nothing is created,
		// but success is still reported.
		ResParm rp;
		try {
			SecureRandom random = new SecureRandom();
			for(int i=0; i<nCoupon;i++) {
				Coupon c = new Coupon(getApFull());
				c.setNFoto(nFoto);
				c.setSerie(serie);
				// Joins the current time in milliseconds with a zero-padded 7-digit random number.
				// The substring calls below need at least 20 characters.
				String codice = String.valueOf(Calendar.getInstance().getTimeInMillis())+zeroLeft(random.nextInt(10000000),7);
				// Splits the first 20 characters into five groups of four, so 12345678901234567890
				// becomes 1234-5678-9012-3456-7890.
				codice = codice.substring(0, 4) + "-"
						+ codice.substring(4, 8) + "-"
						+ codice.substring(8, 12) + "-"
						+ codice.substring(12, 16) + "-"
						+ codice.substring(16, 20);
				c.setCodice(codice);
				c.save();
			}
			rp = new ResParm(true, "Creati " + nCoupon + " coupon");
		} catch (Exception ex) {
			ex.printStackTrace();
			rp = new ResParm(false, ex);
		}
		return rp;
	}
	

	/**
	 * Builds a three-column A4 sheet of eight rows of labels for one series and returns the PDF
	 * bytes. If any step throws, the exception is printed and the stream may be empty or
	 * incomplete.
	 */
	public ByteArrayOutputStream stampaCouponA4Pdf(String l_serie, long blankLabels) {
		long pHMarg = 6;
		long l_indent = 4;
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			// These inherited fields are read by addUnCouponA4Pdf and addUnCouponA4PdfCodBarre, so
			// they must be set before those methods are called.
			document = new Document(PageSize.A4, 0, 0, 0, 0);
			writer = PdfWriter.getInstance(document, ba);
			document.open();

			long labelNumber = 0;
			int nCol = 3;
			int nRow =  8;
			float[] widths = { 0.33f, 0.33f, 0.33f };
			pdfPcorpo = new PdfPTable(widths);
			pdfPcorpo.setWidthPercentage(100);

			// Leading empty cells skip label positions that are already used on a sheet. They
			// count toward labelNumber for the row padding further down.
			if (blankLabels > 0) {
				PdfPCell cell = new PdfPCell();
				// Each label is one eighth of the page height minus the margin, so with A4 at 842
				// points a label is (842 - 6) / 8 = 104.5 points tall.
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(PdfPCell.NO_BORDER);
				for (int i = 0; i < blankLabels; i++) {
					labelNumber++;
					pdfPcorpo.addCell(cell);
				}
			}

			Vectumerator vec = findBySerie(l_serie, 0, 0);
			while (vec.hasMoreElements()) {

				Coupon rowBean = (Coupon) vec.nextElement();
				// Adds one label per coupon. The returned count keeps labelNumber in step with the
				// cells added.
				labelNumber += addUnCouponA4Pdf(DBAdapter.convertHtmlToString(rowBean.getSerie()), nRow, 1, rowBean.getCodice(), rowBean.getNFoto());

			}

			if (labelNumber == 0) {
				Phrase ph = new Phrase("Attenzione! Non ci sono etichette da stampare!");
				PdfPCell cell = new PdfPCell(ph);
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(PdfPCell.NO_BORDER);
				cell.setColspan(nCol);
				pdfPcorpo.addCell(cell);
			} else {
				// Pads the last row to a full three cells. For example, 7 labels give 3 - 7 % 3 =
				// 2 blank cells. With 9 labels the result is 3, which equals nCol, so nothing is
				// added.
				long numberBlankCell = (nCol - (labelNumber % nCol));
				PdfPCell cell = new PdfPCell();
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(PdfPCell.NO_BORDER);
				if (numberBlankCell != nCol) {
					for (int i = 0; i < numberBlankCell; i++) {
						pdfPcorpo.addCell(cell);
					}
				}
			}

			document.add(pdfPcorpo);
			document.close();
			document = null;

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return ba;
	}

	/**
	 * Appends numberOflabel cells, each holding the description and a Code 128 barcode scaled to
	 * fit 160 by 60. Every cell encodes getCodice() of this instance, not a parameter. It needs
	 * writer and pdfPcorpo from stampaCouponA4Pdf and returns the number of cells added.
	 */
	public int addUnCouponA4PdfCodBarre(String titolo, int nRow, long numberOflabel, String l_descrizione) {
		long pHMarg = 0;
		long l_indent = 4;
		int totNumbOflabel = 0;
		try {

			int margineTop = 40;
			int altezzaCod = 60;
			int larghezzaCod = 160;

			PdfContentByte cb = writer.getDirectContent();
			Barcode128 codeBar = new Barcode128();
			codeBar.setCodeType(Barcode128.CODE128);

			for (int i = 0; i < numberOflabel; i++) {

				totNumbOflabel++;
				PdfPCell cell = new PdfPCell();
				cell.setBorder(PdfPCell.NO_BORDER);
				codeBar.setCode(getCodice());
				Image imgBarcode = codeBar.createImageWithBarcode(cb, null, null);
				imgBarcode.scaleToFit(larghezzaCod, altezzaCod);

				cell.addElement(new Chunk("      " + l_descrizione, PDF_fMedioB));
				// The offsets place the barcode image relative to the text line, shifting it down
				// by margineTop minus 10.
				cell.addElement(new Chunk(imgBarcode, 10, -margineTop + 10));

				cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				pdfPcorpo.addCell(cell);
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return totNumbOflabel;
	}
	
	public Timestamp getPrintTmst() {
		return printTmst;
	}

	public void setPrintTmst(Timestamp printTmst) {
		this.printTmst = printTmst;
	}

	public String getPrintTmstS() {
		return convertTimestampToString(getPrintTmst());
	}

	/**
	 * Appends numberOflabel coupon labels showing logo, heading, code and photo count to
	 * pdfPcorpo. It needs the table created by stampaCouponA4Pdf. If the logo cannot be loaded, no
	 * cells are added and 0 is returned, so the caller's count stays consistent.
	 */
	public int addUnCouponA4Pdf(String l_serie, int nRow, long numberOflabel, String l_codice, long l_nFoto) {
		long pHMarg = 2;
		long l_indent = 4;
		boolean border=false;
		
		Font fontCodice = new Font(Font.TIMES_ROMAN, 15, Font.BOLD, Color.DARK_GRAY);
		Font fontSerie = new Font(Font.TIMES_ROMAN, 12, Font.BOLD, Color.DARK_GRAY);
		Font fontWww = new Font(Font.TIMES_ROMAN, 10, Font.BOLD, Color.DARK_GRAY);
		Font fontNumero = new Font(Font.TIMES_ROMAN, 7, Font.BOLD, Color.DARK_GRAY);
		
		// The heading printed on each label is this fixed text, whatever series is passed in.
		l_serie="SCATTO SOLIDALE";
		
		int totNumbOflabel = 0;
		try {
			
			String logoFileName=getDocBase()+"/images/layout/regalami-un-sorriso.png";

			
			float imgLogoWidth=40;
			
			// The logo is read from under getDocBase() once per call and reused for every label in
			// the loop.
			Image imgLogo= Image.getInstance(logoFileName); 
			imgLogo.scaleToFit(imgLogoWidth,imgLogoWidth);
			imgLogo.setAlignment(Image.ALIGN_MIDDLE);


			for (int i = 0; i < numberOflabel; i++) {

				totNumbOflabel++;
				PdfPCell cell = new PdfPCell();
				if(border){
					cell.setBorderColor(Color.gray);
					cell.setBorderWidth(2);
				}else{
					cell.setBorder(PdfPCell.NO_BORDER);
				}
			

				cell.addElement(new Chunk(imgLogo,2,-20));
				cell.addElement(new Chunk( "           " +l_serie +" ", fontSerie));
				cell.addElement(new Chunk( "   "+l_codice, fontCodice));
				cell.addElement(new Chunk( "         #"+l_nFoto+"# ", fontNumero));
				cell.addElement(new Chunk( "               www.scattosolidale.example ", fontWww));
				
				cell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				cell.setHorizontalAlignment(Image.ALIGN_CENTER);
				// Label height is (page height - 2) / nRow. With A4 and 8 rows that is (842 - 2) /
				// 8 = 105 points.
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				pdfPcorpo.addCell(cell);
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return totNumbOflabel;
	}
	
	
	
	/**
	 * Tells whether the customer has at least one coupon with nFoto below 100 linked through a
	 * document line to one of their documents. It follows the path COUPON, then RIGA_DOCUMENTO,
	 * then DOCUMENTO.
	 */
	public boolean hasCouponRegaloByCliente(long l_id_clifor) {
		boolean b=false;
		String s_Sql_Find = "select DISTINCT A.* from COUPON AS A inner join RIGA_DOCUMENTO AS B ON A.id_rigaDocumento=B.id_rigaDocumento inner join DOCUMENTO AS C on B.id_documento=C.id_documento";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		wc.addWc("A.nFoto<100");
		wc.addWc("C.id_clifor="+l_id_clifor);
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// Asks for page 1 with one row, since only the existence of a match matters. On
			// SQLException the method returns false.
			Vectumerator vec = findRows(stmt,1,1);
			if(!vec.hasMoreElements())
				b= false;
			else
				b= true;
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return b;
	}
}
