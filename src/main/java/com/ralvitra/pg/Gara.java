/*
 * Represents one GARA table row and the jobs built around it: searches, management of its
 * PuntoFoto records, and background export and indexing. Getters and setters hold the row's
 * columns, while the _PgAdapter base supplies findRows, save and findByPrimaryKey. findByCR and
 * findWebByCR build SQL from criteria objects and bind their parameters in the same order the
 * conditions were added. Background work runs on threads guarded by static flags that every
 * instance in the JVM shares. ThreadCreaPuntiFoto scans the gara folder, ThreadInvioEOcr chains
 * exports with per-point OCR, and exportGaraDa3PianoAWWW copies the gara to a remote database.
 */
package com.ralvitra.pg;

import com.ralvitra.common.CrontabInterface;
import com.ralvitra.common.StatusMsg;
import com.ralvitra.db.AddImgInterface;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.util.SimpleDateFormat;
import com.ralvitra.util.StringTokenizer;
import com.ralvitra.util.Timer;
import com.ralvitra.util.UploadFile;
import com.ralvitra.util.Vectumerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Gara extends _PgAdapter implements Serializable,
		AddImgInterface, CrontabInterface {
	/**
	 * Set true just before an export thread starts, and cleared by that thread once
	 * exportGaraDa3PianoAWWW returns; startInvioEOcr and ThreadInvioEOcr read it to avoid running
	 * two exports at once.
	 */
	public static volatile boolean threadInvioGaraWww = false;
	/**
	 * True while a ThreadCreaPuntiFoto is running; it is static, so one such thread at a time is
	 * allowed across all Gara instances.
	 */
	public static boolean threadCreaPuntiFoto = false;
	/**
	 * True from the moment a ThreadInvioEOcr is constructed until its run method reaches its final
	 * return.
	 */
	public static boolean threadInvioEOcr = false;
	/**
	 * Progress text of ThreadCreaPuntiFoto; on success it is emptied 8 seconds after the run
	 * finishes, and on failure it keeps the error text.
	 */
	public static String threadCreaPuntiFotoMsg = "";

	private static final long serialVersionUID = 1511425418987L;

	private long id_gara;
	private long id_tipoGara;
	private String descrizione;
	private String localita;
	private Date dataGaraInizio;
	private Date dataGaraFine;
	/**
	 * Relative folder of the gara; ThreadCreaPuntiFoto appends it to getPathBaseFoto, and save
	 * guarantees it ends with a slash.
	 */
	private String pathBase;
	/**
	 * Compared with the remote copy during export, and copied over when the two differ.
	 */
	private String imgTmst;

	/**
	 * Lazily loaded cache of the type row; setId_tipoGara clears it so the next getTipoGara
	 * reloads it.
	 */
	private TipoGara tipoGara;

	/**
	 * Holds one of the FLG_EVENTO_* values; findWebByCR only returns rows where this is greater
	 * than 0.
	 */
	private long flgEventoInLinea;
	private long nDownload;
	private Date dataDownload;
	private String testoColore;
	private long testoSize;
	private String testoO;
	private String testoV;
	private String testoFont;

	/**
	 * Id of the matching gara in the remote database, written by exportGaraDa3PianoAWWW after it
	 * creates the remote row.
	 */
	private long codGara;

	public static final long TIPO_INDEX_MANOLA = 1;
	public static final long TIPO_INDEX_NO = 0;
	/**
	 * Holds TIPO_INDEX_NO or TIPO_INDEX_MANOLA; getTipoIndex turns it into a label.
	 */
	private long flgTipoIndex;

	// -----------------------------------------------
	//
	// METODI SET
	//
	// -----------------------------------------------

	public void setId_gara(long l) {
		id_gara = l;
	}

	public void setId_tipoGara(long l) {
		id_tipoGara = l;
		// Drops the cached TipoGara; without this, getTipoGara would keep returning the object of
		// the previous type.
		setTipoGara(null);
	}

	public void setDescrizione(String s) {
		descrizione = s;
	}

	public void setLocalita(String s) {
		localita = s;
	}

	public void setDataGaraInizio(Date d) {
		dataGaraInizio = d;
	}

	public void setDataGaraFine(Date d) {
		dataGaraFine = d;
	}

	public void setPathBase(String s) {
		pathBase = s;
	}

	public void setImgTmst(String s) {
		imgTmst = s;
	}

	// -----------------------------------------------
	//
	// METODI GET
	//
	// -----------------------------------------------
	public long getId_gara() {
		return id_gara;
	}

	public long getId_tipoGara() {
		return id_tipoGara;
	}

	@Override
	public String getDescrizione() {
		return (descrizione == null) ? "" : descrizione.trim();
	}

	public String getLocalita() {
		return (localita == null) ? "" : localita.trim();
	}

	public Date getDataGaraInizio() {
		return dataGaraInizio;
	}

	public Date getDataGaraFine() {
		return dataGaraFine;
	}

	public String getPathBase() {
		return (pathBase == null) ? "" : pathBase.trim();
	}

	public String getImgTmst() {
		return (imgTmst == null) ? "" : imgTmst.trim();
	}

	public void setTipoGara(TipoGara bean) {
		tipoGara = bean;
	}

	public TipoGara getTipoGara() {
		// Hands the cached object, class and id to the base class lookup, then caches whatever it
		// returns for the next call.
		tipoGara = (TipoGara) getSecondaryObject(tipoGara, TipoGara.class,
				getId_tipoGara());
		return tipoGara;
	}

	// -----------------------------------------------
	//
	// METODI GESTIONE DI BASE
	//
	// -----------------------------------------------
	@Override
	protected ResParm checkDeleteCascade() {
		// Deletion is never blocked, because a success result is always returned.
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {
	}

	/**
	 * Text filters become LIKE placeholders collected in likeParms, while date filters are bound
	 * afterwards. For example, search text "mare 2020" yields "((A.descrizione like ? or
	 * A.localita like ?) and (A.descrizione like ? or A.localita like ?))" with the parameters
	 * %mare%, %mare%, %2020% and %2020%.
	 */
	public Vectumerator<Gara> findByCR(GaraCR CR, int pageNumber, int pageRows) {
		StringBuilder s_Sql_Find = new StringBuilder("select DISTINCT A.* "
				+ "from GARA AS A");

		String s_Sql_Order = " order by A.dataGaraInizio desc";

		WcString wc = new WcString();

		// valori dei parametri delle ricerche testuali, nell'ordine delle condizioni
		List<String> likeParms = new ArrayList<String>();

		// The join is added only when filtering by type, because only that condition refers to
		// C.indici.
		if (CR.getId_tipoGara() != 0) {
			s_Sql_Find
					.append(" inner join TIPO_GARA AS C ON C.id_tipoGara=A.id_tipoGara");
		}

		// Every whitespace-separated token must match, in either descrizione or localita: the
		// tokens are ANDed and the columns are ORed.
		if (!CR.getSearchTxt().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(),
					" ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				txt.append("(A.descrizione like ?"
						+ " or A.localita like ?" + ")");
				likeParms.add("%" + token + "%");
				likeParms.add("%" + token + "%");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}
		// Built exactly like the search-text filter and appended to the same likeParms list, so
		// the bind order still matches the clause order.
		if (!CR.getDescrizioneGara().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getDescrizioneGara()
					.trim(), " ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				txt.append("(A.descrizione like ?"
						+ " or A.localita like ?" + ")");
				likeParms.add("%" + token + "%");
				likeParms.add("%" + token + "%");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}
		// The numeric id is concatenated directly into the SQL. A row matches by its own type, or
		// when its TIPO_GARA indici contains ":id:"; for id 7 the pattern is '%:7:%'.
		if (CR.getId_tipoGara() != 0) {
			wc.addWc("(A.id_tipogara=" + CR.getId_tipoGara()
					+ " or C.indici like'%:" + CR.getId_tipoGara() + ":%')");
		}

		// These date placeholders follow all the LIKE placeholders, and the binding below keeps
		// that same order.
		if (CR.getDataGaraInizioDa() != null) {
			wc.addWc("(A.dataGaraInizio>=? )");
		}
		if (CR.getDataGaraInizioA() != null) {
			wc.addWc("(A.dataGaraInizio<=? )");
		}

		try {
			PreparedStatement stmt = this.getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);

			// JDBC indexes start at 1. The LIKE values are bound first, then the "from" date, then
			// the "to" date, each only if present.
			int numData = 1;
			for (String likeParm : likeParms) {
				stmt.setString(numData, likeParm);
				numData++;
			}
			if (CR.getDataGaraInizioDa() != null) {
				stmt.setDate(numData, CR.getDataGaraInizioDa());
				numData++;
			}
			if (CR.getDataGaraInizioA() != null) {
				stmt.setDate(numData, CR.getDataGaraInizioA());
				numData++;
			}
			return this.findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// On an SQL error the pooled connection is discarded and an empty result is returned,
			// so callers see the same result as for no matches.
			this.removeCPConnection();
			this.handleDebug(e);
			return _PgAdapter.AB_EMPTY_VECTUMERATOR;
		}
	}

	// ================================================================
	//
	// METODI VARI
	//
	// ================================================================

	// ----------------------------------------------------------------
	//
	// PuntiFoto
	//
	// ----------------------------------------------------------------
	/**
	 * Aggiunge un Punto foto.
	 * 
	 * @param ab
	 *            PuntoFoto da aggiungere
	 * 
	 */
	public ResParm addPuntoFoto(PuntoFoto ab) {
		// An id of 0 marks a new record (DBState 0), so save inserts it. Otherwise the DB state of
		// the stored row is copied, so save updates it.
		PuntoFoto bean = new PuntoFoto(this.getApFull());

		if (ab.getId_puntoFoto() == 0) { // New document
			ab.setDBState(0);
		} else {
			bean.findByPrimaryKey(ab.getId_puntoFoto());
			if (bean != null) {
				ab.setDBState(bean.getDBState());
			} else {
				ab.setDBState(0);
			}
		}

		// Ties the point to this gara before saving, whatever gara id the caller set.
		ab.setId_gara(getId_gara());
		return ab.save();
	}

	/**
	 * Cancella un Punto Foto.
	 * 
	 * @param l_id
	 *            id del Punto foto da cancellare.
	 * 
	 */
	public ResParm delPuntoFoto(long l_id) {
		// Loads the point by id and returns the outcome of its delete.
		PuntoFoto bean = new PuntoFoto(this.getApFull());
		bean.findByPrimaryKey(l_id);
		return bean.delete();
	}

	// ----------------------------------------------------------------
	//
	// Altri metodi
	//
	// ----------------------------------------------------------------

	public String getDescrizioneGaraCompleta() {
		// Returns an empty string for an unloaded bean; otherwise the result reads "start - end -
		// description".
		if (getId_gara() == 0)
			return "";
		return getDataFormat().format(getDataGaraInizio()) + " - "
				+ getDataFormat().format(getDataGaraFine()) + " - "
				+ getDescrizione();
	}

	public String getDescrizioneGaraHtml() {
		return convertStringToHtml(this.getDescrizione());
	}

	/**
	 * Passes the paging values straight through; ThreadInvioEOcr and exportGaraDa3PianoAWWW call
	 * it with 0, 0 and walk the whole result.
	 */
	public Vectumerator getPuntiFoto(int pageNumber, int pageRows) {
		return new PuntoFoto(getApFull()).findPuntiFotoByGara(getId_gara(),
				pageNumber, pageRows);
	}

	/**
	 * Fetches a single row of PuntoFoto for this gara with the manual index flag; finding one is
	 * enough to return true.
	 */
	public boolean isIndexManuale() {
		if (getId_gara() == 0)
			return false;
		PuntoFoto pf = new PuntoFoto(getApFull());
		PuntoFotoCR CR = new PuntoFotoCR(getApFull());
		CR.setId_gara(getId_gara());
		CR.setFlgIndexOk(PuntoFoto.INDEX_TYPE_MANUALE);
		Vectumerator<PuntoFoto> vec = pf.findByCR(CR, 1, 1);
		if (vec.hasMoreElements()) {
			return true;
		}
		return false;
	}

	/**
	 * Trova le gare visibili sul web.
	 * 
	 * @param CR
	 *            i criteri di ricerca delle gare.
	 * @param pageNumber
	 *            il numero di pagina.
	 * @param pageRows
	 *            il numero di righe da inserire in una pagina.
	 * @return i vector con le gare trovate.
	 */
	public Vectumerator findWebByCR(FotoCR CR, int pageNumber, int pageRows) {
		// Only rows with flgEventoInLinea greater than 0 are returned, so stand-by and online
		// events qualify. They are sorted by that flag ascending, then by newest start date.
		String s_Sql_Find = "select DISTINCT A.* from GARA AS A";

		String s_Sql_Order = " order by   A.flgEventoInLinea, A.dataGaraInizio desc";

		WcString wc = new WcString();

		if (CR.getId_tipoGara() > 0) {
			s_Sql_Find = s_Sql_Find
					+ " inner join TIPO_GARA AS C ON A.id_tipoGara=C.id_tipoGara";
		}

		if (CR.getId_tipoGara() > 0L) {
			wc.addWc("(A.id_tipoGara=" + CR.getId_tipoGara()
					+ " or C.indici like'%:" + CR.getId_tipoGara() + ":%')");
		}

		// Localita is matched as one LIKE pattern and is not split into tokens.
		if (!CR.getLocalita().isEmpty()) {
			wc.addWc("A.localita like ?");
		}

		wc.addWc("A.flgEventoInLinea>0");

		// A year adds two placeholders, bound below to the first and last day of that year through
		// DBAdapter.
		if (CR.getAnno() > 0) {
			wc.addWc("A.dataGaraInizio>=?");
			wc.addWc("A.dataGaraInizio<=?");
		}
		// The month number is concatenated into the SQL and needs no binding.
		if (CR.getFlgMese() > 0) {
			wc.addWc("MONTH(A.dataGaraInizio)=" + CR.getFlgMese());
		}

		// Keeps events running on the given date. For example, a date of 10 May matches an event
		// from 9 to 11 May, or one that started 9 May and has no end date.
		if (CR.getDataGaraInizio() != null) {
			wc.addWc("(A.dataGaraInizio<=? and (A.dataGaraFine>=? || A.dataGaraFine is null))");
		}
		// Each of these date conditions uses its date twice, which is why the binding below sets
		// every date twice.
		if (CR.getDataGaraInizioDa() != null) {
			wc.addWc("(A.dataGaraInizio>=? or A.dataGaraFine>=?)");
		}
		if (CR.getDataGaraInizioA() != null) {
			wc.addWc("(A.dataGaraInizio<=? or A.dataGaraFine<=?)");
		}

		PreparedStatement stmt;
		try {
			stmt = this.getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);

			// Bind order mirrors the clause order: localita, then the year pair, then the pairs
			// for the single date, the "from" date and the "to" date; the type and month
			// conditions have no placeholders.
			int numData = 1;
			if (!CR.getLocalita().isEmpty()) {
				stmt.setString(numData, "%" + CR.getLocalita() + "%");
				numData++;
			}
			if (CR.getAnno() > 0L) {
				stmt.setDate(numData, DBAdapter.getFirstOfYear((int) CR.getAnno()));
				numData++;
				stmt.setDate(numData, DBAdapter.getLastOfYear((int) CR.getAnno()));
				numData++;
			}

			if (CR.getDataGaraInizio() != null) {
				stmt.setDate(numData, CR.getDataGaraInizio());
				numData++;
				stmt.setDate(numData, CR.getDataGaraInizio());
				numData++;
			}
			if (CR.getDataGaraInizioDa() != null) {
				stmt.setDate(numData, CR.getDataGaraInizioDa());
				numData++;
				stmt.setDate(numData, CR.getDataGaraInizioDa());
				numData++;
			}
			if (CR.getDataGaraInizioA() != null) {
				stmt.setDate(numData, CR.getDataGaraInizioA());
				numData++;
				stmt.setDate(numData, CR.getDataGaraInizioA());
				numData++;
			}
			return this.findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return _PgAdapter.AB_EMPTY_VECTUMERATOR;
		}
	}

	public static final int FLG_EVENTO_NON_IN_LINEA = 0;
	public static final int FLG_EVENTO_STAND_BY = 1;
	public static final int FLG_EVENTO_IN_LINEA = 2;

	public long getFlgEventoInLinea() {
		return flgEventoInLinea;
	}

	public void setFlgEventoInLinea(long flgEventoInLinea) {
		this.flgEventoInLinea = flgEventoInLinea;
	}

	/**
	 * Restituisce la descrizione a partire dal flag evento in linea.
	 * 
	 * @param l_flgEventoInLinea
	 *            flg evento in linea.
	 * @return la descrizione dell'evento in linea.
	 */
	public static final String getEventoInLinea(long l_flgEventoInLinea) {
		// Any value outside 0 to 2 yields "--".
		switch ((int) l_flgEventoInLinea) {
		case FLG_EVENTO_NON_IN_LINEA:
			return "Non In Linea";
		case FLG_EVENTO_STAND_BY:
			return "Stand By";
		case FLG_EVENTO_IN_LINEA:
			return "In Linea";
		default:
			return "--";
		}
	}

	public String getEventoInLinea() {
		return getEventoInLinea(getFlgEventoInLinea());
	}

	/**
	 * Normalises pathBase before saving. After a successful save with an empty pathBase and a
	 * known start date, it derives "year/id/" and saves again, because the id is only read after
	 * the first save. For example, a start in 2019 with id 42 gives "2019/42/". The second result
	 * is appended to the first.
	 */
	@Override
	public ResParm save() {

		if (!getPathBase().isEmpty() && !getPathBase().endsWith("/")) {
			setPathBase(getPathBase() + "/");
		}

		ResParm rp = super.save();

		if (rp.getStatus() && getPathBase().isEmpty()
				&& getDataGaraInizio() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(getDataGaraInizio());
			int year = cal.get(Calendar.YEAR);

			setPathBase(year + "/" + getId_gara() + "/");
			rp.append(super.save());
		}

		return rp;

	}

	// ----------------------------------------------------------------
	//
	// Creazione punti foto da upload
	//
	// ----------------------------------------------------------------
	public final ResParm startCreaPuntiFoto(Gara l_gara, boolean l_indicizza,
			long l_id_users) {

		if (!isThreadAttivo()) {
			new ThreadCreaPuntiFoto(l_gara, l_indicizza, l_id_users);
			return new ResParm(true, "Thread Creazione Punti foto avviato");
		}
		return new ResParm(false, "ATTENZIONE!! Thread in esecuzione!!!");
	}

	/**
	 * Refuses to start while its own thread, the gara export, the Foto send or a PuntoFoto OCR is
	 * running, so this chain never overlaps those jobs.
	 */
	public final ResParm startInvioEOcr(Gara l_gara, boolean l_conOcr) {

		if (!isThreadInvioEOCrAttivo()) {
			if ((threadInvioGaraWww == false)
					&& (Foto.threadInvioFotoWww == false)
					&& (PuntoFoto.isThreadOcrAttivo() == false)) {
				new ThreadInvioEOcr(l_gara, l_conOcr);
				return new ResParm(true, "Thread Invio e OCR  avviato");
			}
			return new ResParm(false,
					"ATTENZIONE!! Thread Invio gara/foto o OCR in esecuzione separatamente!!!");
		}
		return new ResParm(false, "ATTENZIONE!! Thread Invio e OCR in esecuzione!!!");
	}

	/**
	 * Inner thread that starts itself from its constructor, only if no other instance is active,
	 * and sets the shared flag first.
	 */
	class ThreadCreaPuntiFoto extends Thread {
		private Gara gara;
		private boolean indicizza = false;
		private long id_users;

		public ThreadCreaPuntiFoto(Gara gara, boolean indicizza, long id_users) {
			if (!isThreadAttivo()) {
				threadCreaPuntiFoto = true;
				this.gara = gara;
				this.indicizza = indicizza;
				this.id_users = id_users;
				start();
			}
		}

		@Override
		public void run() {
			Timestamp start = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			System.out.println("##############\nCREA PUNTI FOTO\nSTART: "
					+ start.toString());
			ResParm rp = new ResParm(true);

			PuntoFoto pf;

			ApplParmFull ap = gara.getApFull();

			threadCreaPuntiFotoMsg = "Attenzione! Thread CREA PUNTI FOTO in esecuzione!!! Aggiornamento articoli attuali  ";

			// Thanks to save, pathBase ends with a slash, so the relative paths cut from it carry
			// no leading slash.
			String dirBase = gara.getPathBaseFoto() + gara.getPathBase();
			if ((new File(dirBase)).exists()) {
				File dir = new File(dirBase);
				File[] puntiFotos = dir.listFiles();
				File thePuntoFotoDir = null;
				try {
					for (int j = 0; j < puntiFotos.length; j++) {

						thePuntoFotoDir = puntiFotos[j];
						String theDir = thePuntoFotoDir.getAbsolutePath();
						// Only subdirectories become photo points; plain files in the base folder
						// are skipped.
						if ((new File(theDir)).isDirectory()) {
							// Relative path of the subfolder: with dirBase "/foto/2019/42/" and
							// folder "/foto/2019/42/arrivo", path is "arrivo".
							String path = theDir.substring(dirBase.length());
							pf = new PuntoFoto(ap);
							pf.findByGaraPath(gara.getId_gara(), path);
							// A point is created only when no record exists for this gara and
							// path, so rerunning the scan does not duplicate points.
							if (pf.getDBState() == 0) {
								threadCreaPuntiFotoMsg = "Creazione punto foto "
										+ path;
								pf.setId_gara(gara.getId_gara());
								pf.setPathRelativoFoto(path);
								// The description is the path with every slash removed.
								pf.setDescrizionePuntoFoto(path.replace("/",
										""));
								rp = pf.save();

								// Indexing runs only when requested and only after a successful
								// save.
								if (rp.getStatus() && indicizza) {
									threadCreaPuntiFotoMsg = "Indicizzazione punto foto "
											+ path;
									pf.indexFoto(id_users);
								}

							}
						}
					}
					threadCreaPuntiFotoMsg = "Creazione punto foto gara "
							+ gara.getDescrizione() + " ok!";
					// Keeps the success message visible for 8 seconds before clearing it.
					sleep(8000);
					threadCreaPuntiFotoMsg = "";
				} catch (Exception e) {
					handleDebug(e);
					threadCreaPuntiFotoMsg = "Errore! CREA PUNTO FOTO"
							+ thePuntoFotoDir.getName() + "<br>" + e.getMessage();
				}
			} else {
				threadCreaPuntiFotoMsg = "Errore! Percorso base errato: "
						+ dirBase;
			}

			Timestamp stop = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());

			System.out.println("STOP: " + stop.toString());
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");
			System.out.println("DURATA: "
					+ dfMS.format(new Time(stop.getTime() - start.getTime()
							- (1000 * 60 * 60)) // sottrae un'ora
					)
					+ "Risultato import:\n" + rp.getMsg()
					+ "\n\nIMPORT CREA PUNTI FOTO concluso\n****************");
			// Reached after both the success branch and the error branch, so a new scan can be
			// started afterwards.
			threadCreaPuntiFoto = false;

		}
	}

	public static boolean isThreadAttivo() {
		return threadCreaPuntiFoto;
	}

	public static boolean isThreadInvioEOCrAttivo() {
		return threadInvioEOcr;
	}

	/**
	 * Inner thread that first exports the gara, then runs OCR on each photo point one after
	 * another, then starts a second export once the earlier sends have ended. Progress is
	 * published through StatusMsg under TAG_THREAD_MSG.
	 */
	class ThreadInvioEOcr extends Thread {
		private Gara gara;
		private boolean conOcr = false;

		public ThreadInvioEOcr(Gara gara, boolean conOcr) {
			if (!isThreadInvioEOCrAttivo()) {
				threadInvioEOcr = true;
				this.gara = gara;
				this.conOcr = conOcr;
				start();
			}
		}

		@Override
		public void run() {
			// Debug printing is always switched on in this thread.
			boolean debug = true;
			String TAG_THREAD_MSG = "INVIO FOTO GARA";
			if (conOcr) {
				TAG_THREAD_MSG = "INVIO FOTO GARA + OCR";
			}
			ResParm rp = new ResParm(true);

			Timer timer = new Timer();
			timer.start();

			// 1)Nasce il thread per l'invio gara
			//// 1.1)aspetta che non ne ha uno già attivo
			//// 2)Nasce il primo thread con l'ocr
			//// 3)(quando il thread ha finito l'ocr) nasce un secondo thread.
			//// se è in alternativa con il primo thread si sincronizza
			//// anche il primo thread qualsiasi

			StatusMsg.updateMsgByTag(
					getApFull(),
					TAG_THREAD_MSG,
					"Avvio thread creazione gara e invio foto.");
			// Starts the first export only if none is running. Otherwise it reports the clash,
			// waits 10 seconds and continues to OCR without starting one.
			if (!threadInvioGaraWww) {
				if (debug)
					System.out.println(TAG_THREAD_MSG
							+ " ####### AVVIO THREAD exportGaraDa3PianoAWWW ######"
							+ DBAdapter.getNow());

				threadInvioGaraWww = true;
				// The anonymous thread clears the shared flag itself once the export returns, and
				// the waiting loop below relies on that.
				new Thread() {
					@Override
					public void run() {
						exportGaraDa3PianoAWWW(false);
						threadInvioGaraWww = false;
					}
				}.start();

				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
						"Thread export gara su WWW avviato!");
			} else {
				try {
					StatusMsg
							.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
									"ATTENZIONE! Thread export gara su WWW gia' in esecuzione!");

					sleep(10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Points are handled strictly in sequence: after starting OCR on a point, the loop
			// polls every 10 seconds until PuntoFoto reports that point's OCR as finished.
			Vectumerator<PuntoFoto> vec = gara.getPuntiFoto(0, 0);
			PuntoFoto pf;
			while (vec.hasMoreElements()) {
				pf = vec.nextElement();

				if (debug)
					System.out.println(TAG_THREAD_MSG
							+ " ####### AVVIO THREAD startOcrThread PUNTO FOTO "
							+ pf.getDescrizionePuntoFoto() + "  ######"
							+ DBAdapter.getNow());

				rp = pf.startOcrThread(); // Nasce il thread con l'ocr
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
						"Avvio thread ocr puntofoto "
								+ pf.getDescrizionePuntoFoto() + " "
								+ rp.getStatus());

				// 2.1) quando il thread ha finito l'ocr sincronizza

				while (PuntoFoto.isThreadOcrAttivo(pf.getId_puntoFoto())) {
					try {
						sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (debug)
				System.out
						.println(TAG_THREAD_MSG
								+ " ####### FINE CICLO  THREAD startOcrThread PUNTO FOTO   ######"
								+ DBAdapter.getNow());

			// Seconds waited so far; the count grows by 10 on each polling round and is shown in
			// the status message.
			int attesa = 0;
			while (true) {
				// The second export waits until both the gara export and the Foto send flags are
				// false, so it starts after the sends that were already running.
				if (threadInvioGaraWww == false
						&& Foto.threadInvioFotoWww == false) {

					if (debug)
						System.out
								.println(TAG_THREAD_MSG
										+ " ####### FINE THREAD threadInvioGaraWww INIZIALE ######"
										+ DBAdapter.getNow());

					StatusMsg
							.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
									"Avvio nuovo thread invio foto con le indicizzazioni");

					// aspetta che non ne ha uno già attivo
					if (!threadInvioGaraWww) {
						if (debug)
							System.out
									.println(TAG_THREAD_MSG
											+ " ####### NUOVO AVVIO THREAD exportGaraDa3PianoAWWW ######"
											+ DBAdapter.getNow());

						threadInvioGaraWww = true;
						new Thread() {
							@Override
							public void run() {
								exportGaraDa3PianoAWWW(false);
								threadInvioGaraWww = false;
							}
						}.start();

						StatusMsg.updateMsgByTag(getApFull(),
								TAG_THREAD_MSG,
								"Secondo Thread export gara su WWW avviato!");
					} else {
						try {
							StatusMsg
									.updateMsgByTag(getApFull(),
											TAG_THREAD_MSG,
											"ATTENZIONE! Thread export gara su WWW gia' in esecuzione!");

							sleep(10000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (debug)
						System.out
								.println(TAG_THREAD_MSG
										+ " ####### FINE DI TUTTO PROBABILE THREAD exportGaraDa3PianoAWWW IN ESECUZIONE !!!! ######"
										+ DBAdapter.getNow());

					timer.stop();

					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
							"FINE: DURATA: " + timer.getDurata());

					// Keeps the final duration message visible for 15 seconds before the status
					// entry is deleted.
					try {
						sleep(15000);
					} catch (Exception e) {
					}

					// Cancella il pending html
					StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);

					// Resetta il flag per abilitare un nuovo thread
					threadInvioEOcr = false;

					return; // Esce dal thread
				} else {

					try {
						StatusMsg
								.updateMsgByTag(getApFull(),
										TAG_THREAD_MSG,
										"Attesa conclusione primo invio gara "
												+ attesa + " sec");

						if (debug)
							System.out
									.println(TAG_THREAD_MSG
											+ " ####### Attesa conclusione THREAD threadInvioGaraWww e threadInvioFotoWww INIZIALE ######"
											+ DBAdapter.getNow());
						sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					attesa += 10;
				}
			} // while true

		} // Run
	}

	/**
	 * Costruttore con i parametri applicativi.
	 * 
	 */
	public Gara(ApplParmFull newApplParmFull) {
		// Binds the bean to the given application parameters, which supply the connection and
		// settings used by the queries and saves.
		super(newApplParmFull);
	}

	public Gara() {
		super();
	}


	/**
	 * Any unknown value yields an empty string.
	 */
	public static final String getTipoIndex(long l_flgTipoIndex) {
		switch ((int) l_flgTipoIndex) {
		case (int) TIPO_INDEX_NO:
			return "NO";
		case (int) TIPO_INDEX_MANOLA:
			return "Pettorali (manola)";
		default:
			return "";
		}
	}
	public long getFlgTipoIndex() {
		return flgTipoIndex;
	}

	public void setFlgTipoIndex(long flgTipoIndex) {
		this.flgTipoIndex = flgTipoIndex;
	}
	public String getTipoIndex() {
		return getTipoIndex(getFlgTipoIndex());
	}

	public long getNDownload() {
		return nDownload;
	}

	public void setNDownload(long nDownload) {
		this.nDownload = nDownload;
	}

	public Date getDataDownload() {
		return dataDownload;
	}

	public void setDataDownload(Date dataDownload) {
		this.dataDownload = dataDownload;
	}

	/**
	 * Refreshes the download counters, then appends the total photo count formatted with the
	 * application's number format. The duration is counted in whole minutes by integer division,
	 * so 150000 ms gives 2.
	 */
	public ResParm crontabJob(ApplParmFull ap) {
		ResParm rp = new ResParm(true);
		StringBuffer msg = new StringBuffer(
				"\n################# Inizio crontab Giornaliera PG ("
						+ DBAdapter.getNow().toString() + ")"
						+ "\n#################");
		long t0 = System.currentTimeMillis();

		// Uses a new bean bound to the ap passed in, not the parameters of this instance.
		Gara bean = new Gara(ap);
		rp = bean.aggiornaStatistiche();
		msg.append(rp.getMsg());

		long totFoto = new Foto(ap).getTotFoto();
		msg.append(" TOTALI FOTO PRESENTI: " + ap.getNf().format(totFoto));


		msg.append("\n################# Fine crontab Giornaliera PG ("
				+ DBAdapter.getNow().toString() + ")" + "\n#################");
		long tn = System.currentTimeMillis();
		long duration = (tn - t0) / (60 * 1000);
		msg.append("Durata aggiornamento: " + duration + " minuti.\n");
		rp.setMsg(msg.toString());
		return rp;
	}

	/**
	 * Counts LOG_FOTO rows per gara through FOTO, then loads each gara and stores its count and
	 * today's date. A gara with no log rows is not touched and keeps its earlier values. With no
	 * application parameters it returns false with an error message.
	 */
	public ResParm aggiornaStatistiche() {
		ResParm rp = new ResParm(false);
		if (getApFull() != null) {
			Gara bean = new Gara(getApFull());
			String s_Sql_Find = "select count(*) as nDownload , B.id_gara from LOG_FOTO AS A"
					+ " INNER JOIN FOTO AS B ON A.id_foto=B.id_foto" + " GROUP BY B.id_gara;";
			try {
				PreparedStatement stmt = this.getConn().prepareStatement(s_Sql_Find);
				long totDownload = 0;
				// Each result row is mapped into a Gara whose id_gara and nDownload come from the
				// query columns.
				Vectumerator<Gara> vec = this.findRows(stmt);
				while (vec.hasMoreElements()) {
					Gara row = vec.nextElement();
					bean.findByPrimaryKey(row.getId_gara());
					bean.setNDownload(row.getNDownload());
					bean.setDataDownload(getToday());
					bean.save();
					totDownload += row.getNDownload();
				}
				rp.setMsg("Aggiornati " + vec.getTotNumberOfRecords() + " records. Tot. download: " + totDownload);
				rp.setStatus(true);
			} catch (SQLException e) {
				this.removeCPConnection();
				handleDebug(e);
				rp.setStatus(false);
				rp.setMsg(e);
			}
		} else {
			rp.setMsg("ERRORE!! AP null");
		}
		return rp;
	}

	/**
	 * Checks for the CSV whose path is built by getImpCsvFileName.
	 */
	public boolean isImportFileExist() {
		String theFile = getImpCsvFileName();
		return isFileExist(theFile);
	}

	public String getImpCsvFileName() {
		// For id 42 this gives docBase + "admin/csv/42.csv".
		return getDocBase() + "admin/csv/" + getId_gara() + ".csv";
	}

	/**
	 * Reads a CSV, skipping the header line. On each later line, the text before the first comma
	 * is the photo file name and the rest is the pettorali value with double quotes removed. For
	 * example, IMG_1.jpg,"12,45" gives IMG_1.jpg and 12,45. Only photos found in this gara are
	 * updated.
	 */
	public ResParm indexFotoPisa(String l_fileName, String TAG_THREAD_MSG) {
		boolean debug = false;
		ResParm rp = new ResParm();
		int nrighe = 0;
		int fotoTrovate = 0, fotoNonTrovate = 0;

		if (debug)
			System.out.println("indexFotoPisa: start: filename; "+ l_fileName);

		// Needs a loaded bean, because photos are looked up by this gara's id.
		if (getId_gara() == 0) {
			rp.setMsg("Indicizzazione foto: Bean gara non caricato");
			rp.setStatus(false);
			handleDebug("Indicizzazione foto: Bean gara non caricato", 2);
			return rp;
		}

		BufferedReader reader = null;

		Foto foto = new Foto(this.getApFull());

		try {
			reader = new BufferedReader(new FileReader(l_fileName));
			if (reader != null) {

				// The first line is read and discarded as the header.
				String currentLine = reader.readLine(); // Prima riga: intesta
				while ((currentLine = reader.readLine()) != null) {
					nrighe++;
					if (debug)
						System.out.println("indexFotoPisa: currentline: "+ currentLine);

					// A line without a comma gives -1 here, so the substring call throws. The
					// catch below then ends the import with status false and the counts reached so
					// far.
					int firstComma = currentLine.indexOf(",");
					String nomeFoto = currentLine.substring(0, firstComma);
					String pettorali = currentLine.substring(firstComma + 1);
					if (debug)
						System.out.println("indexFotoPisa: pettorali "+ nomeFoto + "  - " + pettorali);

					foto.findByFilenameGara(nomeFoto, getId_gara());

					// DBState 1 means the photo was found; only then is its pettorali value
					// written.
					if (foto.getDBState() == 1) {
						fotoTrovate++;

						// Sostituisce i caratteri doppi apici
						pettorali = pettorali.replace("\"", "");
						if (debug)System.out.println("indexFotoPisa: pettorali con replace" + nomeFoto + " - "+ pettorali);

						// aggiorna
						Foto.syncAggiornaPettoraleInviato(foto, 0L, 0L, pettorali, 2L);
					} else {
						fotoNonTrovate++;
					}

					// Publishes a progress message after every line, found or not.
					StatusMsg.updateMsgByTag(
							this.getApFull(),
							TAG_THREAD_MSG,
							"Index csv: n. riga:" + nrighe + " foto trovate:"
									+ fotoTrovate + " NON trovate:"
									+ fotoNonTrovate);

				}
			}
		} catch (Exception e) {
			rp.setStatus(false);
			rp.appendMsg("-------------------\nECCEZIONE !!!\n");
			rp.appendMsg(e.getMessage());
			rp.appendMsg(" \n Numero righe importate: " + nrighe);
			rp.appendMsg(" \nFoto Trovate: " + fotoTrovate + " foto Non trovate: " + fotoNonTrovate);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		// On success the message is replaced by the counts; on failure the exception text built in
		// the catch is kept.
		if (rp.getStatus()) {
			rp.setMsg(" Numero righe importate: " + nrighe + " \nFoto Trovate: " + fotoTrovate + " foto Non trovate: " + fotoNonTrovate);
		}

		StatusMsg.updateMsgByTag(
				this.getApFull(),
				TAG_THREAD_MSG,
				"Index csv: " + "Numero righe importate: " + nrighe
						+ " Foto Trovate: " + fotoTrovate
						+ " foto Non trovate: " + fotoNonTrovate);

		return rp;
	}

	/**
	 * Folder for gara attachment images, relative to the doc base, used for the logo both here and
	 * on the remote side.
	 */
	public String getPathAttach() {
		return "_img/_gara/";
	}

	/**
	 * Finds or creates the remote copy of this gara through codGara, then syncs imgTmst and sends
	 * the logo through the servlet named in RECEIVE_FILE_SERVLET. Next it copies the photo points
	 * not yet exported, then starts the multithreaded Foto send. Each step runs only if the
	 * previous one left rp true.
	 */
	public ResParm exportGaraDa3PianoAWWW(boolean soloFoto) {
		ResParm rp = new ResParm(true);
		String TAG_THREAD_MSG = "Export gara su www";

		if (getId_gara() != 0) {
			try {
				System.out.println("Export gara su www  2");
				ApplParmFull apRemoto = getApRemoto();

				Gara garaWww = new Gara(apRemoto);
				garaWww.findByPrimaryKey(getCodGara());

				System.out.println("Export gara su www  3");
				String urlServletRicevente = getApFull().getParm(
						"RECEIVE_FILE_SERVLET").getTesto();

				// A lookup that finds no remote row leaves id 0, so the gara is created remotely
				// as a clone with a reset id and state, bound to the remote parameters.
				if (garaWww.getId_gara() == 0) {
					System.out.println("Export gara su www  4");
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
							"...creo la gara su www piano");

					garaWww = (Gara) clone();
					garaWww.setDBState(0);
					garaWww.setId_gara(0);
					garaWww.setApFull(apRemoto);
					rp = garaWww.save();
					System.out.println("Export gara su www  5");

					if (rp.getStatus()) {
						System.out.println("Export gara su www  6");
						// Stores the remote id locally, so later runs find the existing remote row
						// instead of creating another.
						this.setCodGara(garaWww.getId_gara());
						rp = this.save();
						System.out
								.println("Export gara su www  7 " + rp.getMsg());
						System.out.println("Export gara su www  8");
					}
				} else {
					System.out.println("Export gara su www  pre9 gara esistente");
				}

				System.out.println("Export gara su www  9");
				if (rp.getStatus()) {
					System.out.println("Export gara su www  10");
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
							"....trasferisco immagine gara");

					// The remote row is saved only when its timestamp differs.
					if (!garaWww.getImgTmst().equals(this.getImgTmst())) {

						garaWww.setImgTmst(this.getImgTmst());
						garaWww.save();
					}
					System.out.println("Export gara su www  11");
					UploadFile uf = new UploadFile();

					File logoGara = new File(this.getImgLogoGaraFileName());
					String percorsoRemoto = garaWww.getDocBase()
							+ this.getPathAttach();
					String fileRemoto = garaWww.getImgFileName(1);

					System.out.println("Export gara su www  12");
					if (logoGara.exists()) { // Se l'immagine esiste la
												// trasferisce
						System.out.println("Export gara su www  13");
						System.out.println("trasferisco tramite "
								+ urlServletRicevente
								+ " il logo gara "
								+ this.getImgLogoGaraFileName() + " su "
								+ percorsoRemoto + " " + fileRemoto);
						rp = uf.transferFile(urlServletRicevente, logoGara,
								percorsoRemoto, fileRemoto, false);

						// A failed logo transfer is reported, but the status is forced back to
						// true so the export continues.
						if (!rp.getStatus()) {
							StatusMsg
									.updateMsgByTag(getApFull(),
											TAG_THREAD_MSG,
											"Attenzione!! trasferimento logo fallito! ");
							System.out
									.println("Export gara su wwwAttenzione!! trasferimento logo fallito! "
											+ rp.getMsg());
							rp.setStatus(true);
						}
					}
				}

				if (rp.getStatus()) {
					System.out.println("Export gara su www  14 trasf punti foto");
					Vectumerator<PuntoFoto> vecPf = getPuntiFoto(0, 0);
					while (vecPf.hasMoreElements()) {
						PuntoFoto row = vecPf.nextElement();
						// Points with an export id already set are skipped. After a successful
						// remote save, the local row records the remote id, so a rerun does not
						// copy it twice.
						if (row.getId_puntoFotoExport() <= 0) {
							StatusMsg.updateMsgByTag(getApFull(),
									TAG_THREAD_MSG,
									"...  trasferisco punto foto "
											+ row.getGara().getDescrizione()
											+ " " + row.getDescrizione()
											+ " ....");

							PuntoFoto puntoFotoR = (PuntoFoto) row.clone();
							puntoFotoR.setDBState(0);
							puntoFotoR.setId_gara(garaWww.getId_gara());
							puntoFotoR.setId_puntoFoto(0);
							puntoFotoR.setApFull(apRemoto);
							rp = puntoFotoR.save();

							if (rp.getStatus()) {
								row.setId_puntoFotoExport(puntoFotoR
										.getId_puntoFoto());
								row.save();
							}
						}
					}
				}

				if (rp.getStatus()) {
					System.out.println("Export gara su www  15 startInvioFotoDa3PianoAWwwMT");
					Foto foto = new Foto(this.getApFull());
					// The soloFoto flag is passed through unchanged to the Foto send.
					foto.startInvioFotoDa3PianoAWwwMT(getId_gara(), soloFoto);
				}

			} catch (Exception e) {
				System.out.println("Export gara su www  ex");
				e.printStackTrace();
				rp.setException(e);
			}
		} else {
			// An unloaded bean (id 0) is rejected without contacting the remote side.
			rp.setStatus(false);
			rp.setMsg("ERRORE! id gara o codice gara 3 piano non impostato. Contatta paolo!!!");
		}
		// This message is published and then the status entry is deleted on every path, including
		// errors.
		StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
				"Export DB gara su 3piano concluso!");

		System.out
				.println("OCR #######**** FINE THREAD Export gara su www ######"
						+ DBAdapter.getNow());

		// Cancella il pending html
		StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);

		return rp;
	}

	/**
	 * Prefers the older file docBase + "img/gare/<id>_logoGara.jpg" when it exists; otherwise it
	 * builds the attachment path from getImgFileName(1).
	 */
	public String getImgLogoGaraFileName() {
		// Per ripristinare il nome della foto
		String oldLogogara = getDocBase() + "img/gare/" + this.getId_gara()
				+ "_logoGara.jpg";
		if (new File(oldLogogara).exists()) {
			return oldLogogara;
		}
		return getDocBase() + getPathAttach() + getImgFileName(1);
	}

	/**
	 * Same choice as getImgLogoGaraFileName, but returns only the file name without the folder.
	 */
	public String getImgLogoGaraName() {
		// Per ripristinare il nome della foto
		String oldLogogara = getDocBase() + "img/gare/" + this.getId_gara()
				+ "_logoGara.jpg";
		if (new File(oldLogogara).exists()) {
			return this.getId_gara() + "_logoGara.jpg";
		}
		return getImgFileName(1);
	}

	public String getTestoColore() {
		return (testoColore == null) ? "" : testoColore.trim();
	}

	public void setTestoColore(String testoColore) {
		this.testoColore = testoColore;
	}

	public long getTestoSize() {
		return testoSize;
	}

	public void setTestoSize(long testoSize) {
		this.testoSize = testoSize;
	}

	public String getTestoO() {
		return (testoO == null) ? "" : testoO.trim();
	}

	public void setTestoO(String testoO) {
		this.testoO = testoO;
	}

	public String getTestoV() {
		return (testoV == null) ? "" : testoV.trim();
	}

	public void setTestoV(String testoV) {
		this.testoV = testoV;
	}

	public String getTestoFont() {
		return (testoFont == null) ? "" : testoFont.trim();
	}

	public void setTestoFont(String testoFont) {
		this.testoFont = testoFont;
	}

	public long getCodGara() {
		return codGara;
	}

	public void setCodGara(long codGara) {
		this.codGara = codGara;
	}

	/**
	 * Sets defaults for the testo fields on top of the base initialisation: the colour "#fbfe07",
	 * size 56 and a fixed font file path.
	 */
	@Override
	protected void initFields() {
		super.initFields();
		this.setTestoColore("#fbfe07");
		this.setTestoSize(56);
		this.setTestoFont("/home/demo/Documenti/sites/rus/admin/_V4/_font/timesbd.ttf");
	}

}
