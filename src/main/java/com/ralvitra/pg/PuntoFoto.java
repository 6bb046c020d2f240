/*
 * Maps a photo point of a Gara to PUNTO_FOTO rows, works out the directories that hold its image
 * files, and keeps the Foto records in step with them. indexFoto registers every .jpg file in the
 * point's directory as a Foto row, and noIndexFoto removes those rows; deleteCascade also calls
 * noIndexFoto. Two kinds of background thread run on a point. The preview thread makes reduced
 * copies of each Foto and is limited to one at a time by the static threadPuntoFoto flag. The OCR
 * thread is limited to one per point id by the static hsOcrThread set. It runs an external
 * command, polls that command's output and the CSV it writes, then passes the CSV to
 * Gara.indexFotoPisa. Both threads report progress as StatusMsg entries keyed by a tag, and delete
 * those entries when they finish.
 */
package com.ralvitra.pg;

import com.ralvitra.common.StatusMsg;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.util.SimpleDateFormat;
import com.ralvitra.util.Timer;
import com.ralvitra.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.stream.Stream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Every String getter trims its field and returns an empty string for null, so callers test for ""
 * and never need to test for null.
 */
@SuppressWarnings("serial")
public class PuntoFoto extends _PgAdapter implements Serializable {
	
	/**
	 * Ids of the photo points whose OCR thread is running. HashSet is not synchronized, so every
	 * access goes through a static synchronized method below; all of them hold the PuntoFoto.class
	 * lock.
	 */
	private static HashSet<Long> hsOcrThread = new HashSet<Long>();
	private static final long serialVersionUID = 1511425419487L;
	
	/**
	 * Values held in flgIndexOk, turned into labels by getIndexOk. In findByCR the value 0 also
	 * matches rows where the column is null.
	 */
	public static final long INDEX_TYPE_NONE = 0;	
	public static final long INDEX_TYPE_TEMPI = 1;
	public static final long INDEX_TYPE_MANUALE = 2;
	

	private long id_puntoFoto;
	private long id_gara;
	private String descrizionePuntoFoto;
	private String pathRelativoFoto;
	private String tipoPuntoFoto;

	private Gara gara;

	/**
	 * A pending replacement for tipoPuntoFoto. When it is non-empty, prepareSave copies it over
	 * tipoPuntoFoto just before the row is written.
	 */
	private String tipoPuntoFotoNew;
	/**
	 * Holds one of the INDEX_TYPE_* values. Any other value is shown as "??" by getIndexOk.
	 */
	private long flgIndexOk;
	private long id_puntoFotoExport;
	

	public PuntoFoto(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public PuntoFoto() {
		super();
	}
	
	public void setId_puntoFoto(long newId_puntoFoto) {
		id_puntoFoto = newId_puntoFoto;
	}

	/**
	 * Clears the cached Gara so that the next getGara call resolves the bean for the new id rather
	 * than returning the old one.
	 */
	public void setId_gara(long newId_gara) {
		id_gara = newId_gara;
		setGara(null);
	}

	public void setPathRelativoFoto(String newPathRelativoFoto) {
		pathRelativoFoto = newPathRelativoFoto;
	}

	public void setTipoPuntoFoto(String newTipoPuntoFoto) {
		tipoPuntoFoto = newTipoPuntoFoto;
	}

	public long getId_puntoFoto() {
		return id_puntoFoto;
	}

	public long getId_gara() {
		return id_gara;
	}

	public String getPathRelativoFoto() {
		return pathRelativoFoto == null ? "" : pathRelativoFoto.trim();
	}

	public String getTipoPuntoFoto() {
		return tipoPuntoFoto == null ? "" : tipoPuntoFoto.trim();
	}

	public void setGara(Gara newGara) {
		gara = newGara;
	}

	/** Restituisce il bean (lazy load) **/
	public Gara getGara() {
		// Hands the cached bean and id_gara to getSecondaryObject and stores the result back in
		// the field. setGara and setId_gara are the places that reset that cache.
		gara = (Gara) getSecondaryObject(gara, Gara.class, getId_gara());
		return gara;
	}

	/**
	 * Controllo prima della cancellazione a cascata.
	 * @return
	 */
	@Override
	protected ResParm checkDeleteCascade() {
		// No preconditions are checked, so a cascade delete is always allowed.
		return new ResParm(true);
	}
	
	/**
	 * Cancellazione a cascata: rimuove l'indicizzazione delle foto del punto foto.
	 */
	@Override
	protected void deleteCascade() {
		// A failure to remove the Foto rows is only printed to standard output; nothing is thrown
		// and the result is not returned to the caller.
		ResParm rp = noIndexFoto();
		if (!rp.getStatus()) System.out.println("Attenzione. Cancellazione punto foto: " + rp.getMsg());
	}
	
	/**
	 * Builds its filter from CR. id_gara adds a condition only when it is positive. For
	 * flgIndexOk, 0 matches rows that are null or 0, a positive value matches that exact value,
	 * and a negative value (for example -1) adds no flag condition at all. Results are sorted by
	 * description and paged by findRows. On SQLException the pooled connection is discarded and an
	 * empty Vectumerator is returned.
	 */
	public Vectumerator<PuntoFoto> findByCR (PuntoFotoCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find	= "select DISTINCT A.* from PUNTO_FOTO AS A";
		String s_Sql_Order = " order by A.descrizionePuntoFoto";

		WcString wc = new WcString();

		if (CR.getId_gara() > 0) {
			wc.addWc("A.id_gara=" + CR.getId_gara());
		}
		// The null test is needed because rows saved without a flag must count as "not indexed",
		// the same as 0.
		if (CR.getFlgIndexOk() == 0) {
			wc.addWc("(A.flgIndexOk is null or A.flgIndexOk =0)");
		} else if (CR.getFlgIndexOk() > 0) {
			wc.addWc("A.flgIndexOk =" + CR.getFlgIndexOk());
		}
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) { removeCPConnection(); handleDebug(e);	}

		return AB_EMPTY_VECTUMERATOR;
	}

	/**
	 * Same query as findByCR with only the gara filter. Unlike findByCR, an SQLException here does
	 * not discard the pooled connection.
	 */
	public Vectumerator findPuntiFotoByGara(long l_id_gara, int pageNumber, int pageRows) {
		String s_Sql_Find	= "select DISTINCT A.* from PUNTO_FOTO AS A";
		String s_Sql_Order = " order by A.descrizionePuntoFoto";

		WcString wc = new WcString();

		wc.addWc("A.id_gara=" + l_id_gara);
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) { handleDebug(e);	}

		return AB_EMPTY_VECTUMERATOR;
	}

	/**
	 * Returns the distinct tipoPuntoFoto values of one gara. An inner query selects type and path,
	 * and an outer DISTINCT collapses the duplicates.
	 */
	public Vectumerator findTipiPuntoFoto(long l_id_gara) {
		String s_Sql_Find	= "select DISTINCT B.tipoPuntoFoto from (select A.tipoPuntoFoto, A.pathRelativoFoto from PUNTO_FOTO AS A ";
		String s_Sql_OrderBy = " order by A.pathRelativoFoto, A.tipoPuntoFoto";
		WcString wc = new WcString();

		wc.addWc("A.id_gara=" + l_id_gara);

		try {
			// The closing parenthesis and the alias B are appended after the WHERE conditions and
			// the ORDER BY, so both the gara filter and the sort sit inside the derived table B.
			// Any Exception, not only SQLException, yields an empty result.
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_OrderBy + ") as B");
			return findRows(stmt);
		} catch (Exception e) {	handleDebug(e); }
		return AB_EMPTY_VECTUMERATOR;
	}
	
	/**
	 * Calls getGara, so the Gara may be loaded here. For example, type "ARRIVO", gara "Maratona"
	 * and description "km 10" give "ARRIVO Maratona-km 10".
	 */
	public String getDescrizioneCompleta() {
		return getTipoPuntoFoto() + " " + getGara().getDescrizione() + "-" + getDescrizionePuntoFoto();
	}
	
	/** Restituisce il path completo delle foto del punto foto **/	
	public String getPathCompletoFoto() {
		// The three parts are joined with no separator added between them, so each part must carry
		// its own trailing slash; prepareSave ensures this for pathRelativoFoto. For example,
		// "/data/foto/" + "gara1/" + "arrivo/" gives "/data/foto/gara1/arrivo/". With an empty
		// relative path and a pathBase of "gara1", the result is "/data/foto/gara1/" once the
		// slash is appended.
		String temp = getPathBaseFoto() + getGara().getPathBase() + getPathRelativoFoto();
		if (!temp.endsWith("/")) temp += "/";
		return temp;
	}
	
	/** Restituisce il path completo delle foto ridotte del punto foto **/	
	public String getPathCompletoFotoRidotta() {
		// Built the same way as getPathCompletoFoto, but starting from the base directory for
		// reduced images, so both trees share the same gara and point subpaths.
		String temp = getPathBaseFotoRidotte() + getGara().getPathBase() + getPathRelativoFoto();
		if (!temp.endsWith("/")) temp += "/";
		return temp;
	}
	
	/**
	 * Scans the point's directory and saves one Foto row per qualifying file. It counts all
	 * qualifying files, the files whose lookup found no existing row, and the files whose save
	 * failed. The counts and per-file errors come back as an HTML-style message. l_id_user is
	 * recorded as the last updater on each saved row.
	 */
	public ResParm indexFoto(long l_id_user) {
		ResParm rp = new ResParm();
		
		int nuovefoto = 0;
		int fotoErrate = 0;
		int totFoto = 0;
		StringBuffer errMsg = new StringBuffer();
		
		// Only id_gara is checked here; the directory path depends on the Gara bean being
		// resolvable from it.
		if (getId_gara() == 0) {
			rp.setMsg("Indicizzazione foto: Bean gara non caricato");
			rp.setStatus(false);
			handleDebug("Indicizzazione foto: Bean gara non caricato", 2);
			return rp;
		}
		String dirFoto = getPathCompletoFoto();
		if (new File(dirFoto).exists()) {
			File dir = new File(dirFoto);
			File[] fotos = dir.listFiles();
			// A single Foto instance serves every file. Each iteration first loads it with
			// findByFilenamePuntoFoto for that file name and this point, then overwrites its
			// fields and saves it.
			Foto foto = new Foto(getApFull());
			File theFoto = null;
			try {
				for (int i=0; i<fotos.length; i++) {
					theFoto = fotos[i];
					// The test ignores case. "IMG_0001.JPG" is indexed; "tn_0001.jpg" and
					// "foto.png" both go to the else branch and are only logged at debug level 1.
					if (!theFoto.getName().toLowerCase().startsWith("tn_") && theFoto.getName().toLowerCase().endsWith(".jpg")) {
						totFoto++;
						foto.findByFilenamePuntoFoto(theFoto.getName(), getId_puntoFoto());
						// A DB state of 0 after the lookup marks the file as new for the nuovefoto
						// counter.
						if (foto.getDBState() == 0) nuovefoto++;
						foto.setId_gara(getId_gara());
						foto.setId_puntoFoto(getId_puntoFoto());
						foto.setFile(theFoto.getName());
						foto.setLastUpdId_user(l_id_user);
						// rp is replaced by each save result. Only failed saves add to fotoErrate
						// and errMsg.
						rp = foto.save();
						if (!rp.getStatus()) {
							System.out.println("ERRORE INDICIZZAZIONE: " + theFoto.getName() + ": " +  rp.getMsg());
							fotoErrate++;
							errMsg.append("<br>Attenzione " + theFoto.getName() + ": " + rp.getMsg());
						}
					} else {
						handleDebug("File non jpg:" + theFoto.getName(),1);
					}
				}
				System.out.println(" fine indicizzazione...");
			} catch (Exception e) {
				handleDebug(e);
				// An exception ends the loop; rows saved before it stay saved. theFoto is still
				// null only if the failure happens before the first file is taken, and in that
				// case the message names the directory instead of a file.
				errMsg.append("\nIndicizzazione fallita sul file " + (theFoto == null ? dirFoto : theFoto.getName()) + "<br>" +  e.getMessage() );
			}
			// The status is set to true whenever the directory exists, even if some saves failed
			// or the loop stopped early; the counts and errMsg in the message carry those details.
			rp.setMsg("Indicizzazione completata.<br>Numero foto indicizzate:" + totFoto 
					+ "<br>numero di foto nuove indicizzate: " + nuovefoto
					+ "<br>numero di foto NON indicizzate: " + fotoErrate
					+ "<br>"  +  errMsg.toString());
			rp.setStatus(true);
		} else {
			// The path named in the message is the full computed path, so a wrong pathBase or
			// relative path can be seen in it.
			rp.setMsg("Errore! Percorso foto errato: " + dirFoto);
			rp.setStatus(false);
		}
 
		return rp;
	}
	
	
	/** non effttua l'indicizzazione 
	 * * cancella tutte le foto precende (non le jpg fisiche) **/
	public ResParm noIndexFoto() {
		ResParm rp = new ResParm();
		
		// Both ids must be non-zero. The message mentions only the gara even when it is the point
		// id that is missing.
		if (getId_gara() == 0 || getId_puntoFoto() == 0) {
			rp.setMsg("Indicizzazione foto: Bean gara non caricato");
			rp.setStatus(false);
			handleDebug("Indicizzazione foto: Bean gara non caricato", 2);
			return rp;
		}
		
		// Only the Foto rows of this point are removed, through Foto.deleteFotoByPuntoFoto, and
		// its result is returned unchanged.
		rp = new Foto(getApFull()).deleteFotoByPuntoFoto(getId_puntoFoto());
		
		return rp;
	}
	
	public String getTipoPuntoFotoNew() {
		return tipoPuntoFotoNew == null ? "" : tipoPuntoFotoNew.trim();
	}

	public void setTipoPuntoFotoNew(String tipoPuntoFotoNew) {
		this.tipoPuntoFotoNew = tipoPuntoFotoNew;
	}

	public String getDescrizionePuntoFoto() {
		return descrizionePuntoFoto == null ? "" : descrizionePuntoFoto.trim();
	}

	public void setDescrizionePuntoFoto(String descrizionePuntoFoto) {
		this.descrizionePuntoFoto = descrizionePuntoFoto;
	}
	
	@Override
	protected void prepareSave(PreparedStatement ps) throws SQLException, Exception {
		// Both normalisations run before super.prepareSave, so the values written are the replaced
		// type and a relative path ending in "/". For example, "arrivo" becomes "arrivo/", while
		// an empty path stays empty.
		if (!getTipoPuntoFotoNew().isEmpty()) {
			setTipoPuntoFoto(getTipoPuntoFotoNew());
		}
		if (!getPathRelativoFoto().isEmpty() && !getPathRelativoFoto().endsWith("/")) {
			setPathRelativoFoto(getPathRelativoFoto() + "/");
		}
		super.prepareSave(ps);
	}
	
	/**
	 * Loads into this bean the first PUNTO_FOTO row of the gara whose relative path matches. The
	 * argument gets the same trailing-slash rule as prepareSave, so "arrivo" looks up the stored
	 * "arrivo/". The argument must not be null, because isEmpty is called on it. Unlike the gara
	 * id, the path is bound as a statement parameter.
	 */
	public void findByGaraPath(long l_id_gara, String l_pathRelativoFoto) {
		String s_Sql_Find	= "select DISTINCT A.* from PUNTO_FOTO AS A";
		String s_Sql_Order = " order by A.pathRelativoFoto";

		WcString wc = new WcString();

		wc.addWc("A.id_gara=" + l_id_gara);
		// An empty path is left empty, so it matches only rows saved with an empty relative path.
		if (!l_pathRelativoFoto.isEmpty() && !l_pathRelativoFoto.endsWith("/")) l_pathRelativoFoto += "/";
		wc.addWc("A.pathRelativoFoto=?");
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_pathRelativoFoto.trim());
			findFirstRecord(stmt);
		} catch (SQLException e) {	handleDebug(e);	}
	}

	/**
	 * Maps 2, 0 and 1 to their labels; any other value, negative ones included, returns "??".
	 */
	public static final String getIndexOk(long l_flgIndexOk) {
	       if (l_flgIndexOk == INDEX_TYPE_MANUALE) return "Manuale";
	  else if (l_flgIndexOk == INDEX_TYPE_NONE) return "Nessuna";
	  else if (l_flgIndexOk == INDEX_TYPE_TEMPI) return "Tempi";
	  	
	  return "??";
	}
	
	public long getFlgIndexOk() { return flgIndexOk; }
	public void setFlgIndexOk(long flgIndexOk) { this.flgIndexOk = flgIndexOk; }
	public String getIndexOk() {
		return getIndexOk(getFlgIndexOk());
	}

	public long getId_puntoFotoExport() {
		return id_puntoFotoExport;
	}

	public void setId_puntoFotoExport(long id_puntoFotoExport) {
		this.id_puntoFotoExport = id_puntoFotoExport;
	}
	
	
	/**
	 * This check is not atomic with starting the thread. ThreadIndicizzaPuntofoto repeats it under
	 * the PuntoFoto.class lock, and that is where the flag is actually set, so two racing callers
	 * cannot both start a preview thread.
	 */
	public final ResParm startCreaPreview() {

		if (!isThreadAttivo()) {
			new ThreadIndicizzaPuntofoto(this);
			return new ResParm(true, "Thread INDICIZZA FOTO  avviato");
		} else {
			return new ResParm(false, "ATTENZIONE!! Thread INDICIZZA FOTO gia' in esecuzione!!!");
		}
	}
	
	/**
	 * Requires a positive point id. The reservation itself happens in the ThreadOcrPuntofoto
	 * constructor through setThreadOcrAttivo, under the class lock. This method synchronizes only
	 * on the instance, which does not exclude callers working on other PuntoFoto objects.
	 */
	public final synchronized ResParm startOcrThread() {

		if (getId_puntoFoto() > 0) {
			if (!isThreadOcrAttivo(getId_puntoFoto())) {
				new ThreadOcrPuntofoto(this);
				return new ResParm(true, "Thread OCR FOTO  avviato");
			} else {
				return new ResParm(false, "ATTENZIONE!! Thread OCR per questo punto foto gia' in esecuzione!!!");
			}
		} else {
			return new ResParm(false, "ATTENZIONE!! Punto foto non valido!!!");
		}
	}
	
	/**
	 * Set to true by ThreadIndicizzaPuntofoto while it holds the class lock, and set back to false
	 * at the end of its run. It is volatile so that isThreadAttivo sees the change from other
	 * threads without taking the lock.
	 */
	public static volatile boolean threadPuntoFoto = false;
	
	public static boolean isThreadAttivo() {
		return threadPuntoFoto;
	}
	
	public static synchronized boolean isThreadOcrAttivo(long l_id_puntofoto) {
		// The boxed Long matches by value, so any Long built from the same id is found in the set.
		if (hsOcrThread.contains(new Long(l_id_puntofoto))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True while at least one photo point has an OCR thread running.
	 */
	public static synchronized boolean isThreadOcrAttivo() {
		if (hsOcrThread.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds the id only if it is absent, and returns true only to the caller that added it. For
	 * example, two calls with id 7 return true and then false, until removeThreadOcrAttivo(7)
	 * runs.
	 */
	public static synchronized boolean setThreadOcrAttivo(long l_id_puntofoto) {
		Long key = new Long(l_id_puntofoto);
		if (hsOcrThread.contains(key)) {
			return false;
		} else {
			hsOcrThread.add(key);
			return true;
		}
	}
	
	/**
	 * Returns true only if the id was present and has now been removed. A second call for the same
	 * id returns false.
	 */
	public static synchronized boolean removeThreadOcrAttivo(long l_id_puntofoto) {
		Long key = new Long(l_id_puntofoto);
		if (hsOcrThread.contains(key)) {
			hsOcrThread.remove(key);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only builds the shell command string for this point, prints it, logs it and returns it as
	 * the message; nothing is executed. When id_gara is 0, a default ResParm with no message is
	 * returned.
	 */
	public ResParm callOcr() {
		ResParm rp = new ResParm();
		if (getId_gara() > 0) {
			String dirDaIndicizzare = getPathCompletoFoto();
			String pathRisultato = getDocBase() + "admin/_csv/";
			String comando = "sh /home/utente/Documenti/sites/bin/indicizzaR.sh " + getId_puntoFoto() + " " + dirDaIndicizzare + " " + pathRisultato;
			System.out.println(comando);
			getApFull().writeLog(comando);
			rp.setMsg(comando);
		}
		return rp;
	}

	/** Classi interne **/
	class ThreadOcrPuntofoto extends Thread {
		
		/**
		 * The same object that startOcrThread passes as this. Unqualified calls in the run
		 * methods, such as getPathCompletoFoto, getId_gara and getParm, resolve to the enclosing
		 * PuntoFoto, so they read the same bean as puntoFoto.
		 */
		private PuntoFoto puntoFoto;
		
		/**
		 * The thread starts only if the id reservation succeeds. A second construction for an id
		 * that is already running produces a Thread object that is never started and leaves the
		 * set unchanged.
		 */
		public ThreadOcrPuntofoto(PuntoFoto puntoFoto) {
			this.puntoFoto = puntoFoto;
			if (setThreadOcrAttivo(puntoFoto.getId_puntoFoto())) {
				start();
			}
		}
		
		/**
		 * Fills a shell command template and polls until the command prints its end tag. It then
		 * waits for the process to exit, imports the resulting CSV through Gara.indexFotoPisa,
		 * logs the duration and releases the id reservation.
		 */
		public void runPyton() {
			String TAG_THREAD_MSG = "OCR GARA " + puntoFoto.getId_gara() + " " + puntoFoto.getGara().getDescrizione() + "  PUNTOFOTO " + puntoFoto.getId_puntoFoto()+ " " + puntoFoto.getDescrizionePuntoFoto();
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());

			ResParm rp = new ResParm(true);

			StringBuffer err = new StringBuffer();

			String COMANDO_PRODUZIONE = "cd /home/sites/bin/ && /usr/local/bin/python3 /home/sites/bin/det.py -d $1 -c $2 && echo '******* fine indicizzazione OCR'"; 

			String END_COMMAND_TAG = "******* fine indicizzazione OCR";
			String COMANDO = COMANDO_PRODUZIONE;
			
			String dirDaIndicizzare = getPathCompletoFoto();
			String pathRisultato = getDocBase() + "admin/_csv/";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); 
			String dataFile = df.format(getToday());
			/** Costruisco il nome del file */
			String nomeFileCsv = getId_gara() + "-" + getId_puntoFoto() + "_" + dataFile + ".csv";
			/** Nome del file delle linee **/
			String TMP_PRODUZIONE_LINEE_FILE = getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto() + nomeFileCsv;
			String LINEE_FILE = TMP_PRODUZIONE_LINEE_FILE;
			/** file finale da inportare **/
			String fileNameFinale = pathRisultato + nomeFileCsv;
			

			/**  parametri passati a script per uso processbuilder **/
			String comandoParm = nomeFileCsv + " " + dirDaIndicizzare + " " + pathRisultato;
			
			/** parametri passati a script concatenati, formato leggibile per uso exec**/
			String comandoCompleto = COMANDO + comandoParm;

			System.out.println(comandoCompleto);
			
			getApFull().writeLog(comandoCompleto);
			
			long lineCount = 0;
			
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  " + comandoCompleto);
				// eseguo lo script di indicizzazione
				Executor exec = new DefaultExecutor();
				// The commons-exec watchdog kills the process once it has run for 300000 ms, which
				// is five minutes.
				ExecuteWatchdog watchdog = new ExecuteWatchdog(300000);
				exec.setWatchdog(watchdog);
				
				
				ByteArrayOutputStream stdout = new ByteArrayOutputStream();
				PumpStreamHandler psh = new PumpStreamHandler(stdout);
				exec.setStreamHandler(psh);
				
				
				DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
				CommandLine cl = null;
				// $1 is replaced by the photo directory and $2 by the CSV path. LINEE_FILE is
				// reassigned to pathRisultato + nomeFileCsv, so the file polled below is the same
				// file later imported as fileNameFinale, not the parameter-based path set earlier.
				COMANDO = COMANDO.replace("$1", dirDaIndicizzare);
				LINEE_FILE = pathRisultato + nomeFileCsv;
				COMANDO = COMANDO.replace("$2", LINEE_FILE);
				// The whole command string, including the && chain, is given to CommandLine as one
				// value.
				cl = new CommandLine(COMANDO);
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv);
				
				System.out.println("chiamata ocr: " + COMANDO);

				// Runs asynchronously: execute returns at once, the process output fills stdout,
				// and resultHandler records the exit later.
				exec.execute(cl, resultHandler);
				
				String temp = "";
				int numeroCicli = 0;

				
				/** WAITING PROBLEMA!!! aspetto il file
			     */
				File tmpFile = new File(LINEE_FILE);
				int numTentativi = 0;
				// Waits for the CSV for at most 2 attempts of 2 seconds each. If the file still
				// does not exist, the polling loop is skipped entirely.
				while (!tmpFile.exists() && numTentativi < 2) {
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv + charRight("", numTentativi, ".") );
					numTentativi++;
					sleep(2000);
				}
				Stream<String> stream = null;
				// fino a quando non trovo questa stinga stampata da bash aspetto
				if (tmpFile.exists()) {
					// Stays in the loop until the last line of the captured output contains
					// END_COMMAND_TAG, polling every 2 seconds.
					while (temp.indexOf(END_COMMAND_TAG) < 0) {
						numeroCicli++;
						temp = stdout.toString().trim();
						String[] arr = null;
						// Uses "\n" as the line break when it appears after position 0, and
						// otherwise "\r", then keeps only the last piece. For example, "a\nb\nc"
						// gives "c", and "10%\r20%" gives "20%".
						if (temp.indexOf("\n") > 0) {
							arr = temp.split("\n");
						} else {
							arr = temp.split("\r");
						}
						System.out.println(arr.length);
						if (arr != null) {
							temp = arr[arr.length -1];
						}
						System.out.println("ultima riga: "+ temp );			
						
						

						if (tmpFile.exists()) {
							try {
								stream = Files.lines(Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
								// Reports one less than the number of lines in the CSV; for
								// example, a file of 101 lines shows 100.
								lineCount = stream.count() - 1;
							} catch (Exception e) {
								StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file " + nomeFileCsv + ": " + e.getMessage());
							} finally {
								// Files.lines keeps the file open until its stream is closed, so
								// the stream is closed on each pass even when counting fails.
								if (stream != null) {
									stream.close();
									stream = null;
								}
							}
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " waiting.... " + numeroCicli + " Trovate " + lineCount + " Foto con numeri - " + temp );
							System.out.println(TAG_THREAD_MSG + " waiting.... " + numeroCicli + " Trovate " + lineCount + " Foto con numeri: " + temp );
						}
						sleep(2000);
					}
				}
				temp = stdout.toString().trim();
				System.out.println("stout: " + temp);

				// wait for process to end 
				resultHandler.waitFor(); 
				// Blocks until the process ends. The exit value is only printed and does not
				// change rp or err.
				int exitVal = resultHandler.getExitValue(); 
				System.out.println(" fine waitfor: exit val= " + exitVal);
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			} 


			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate " + lineCount + " foto con numeri. Importazione indici in corso..." );
			
			getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
			
			
			// indicizzo i risultati
			File test  = new File(fileNameFinale);
			// The import runs only if the CSV exists. Otherwise the missing file is added to err,
			// shown in the status and written to the log.
			if (test.exists()) {
				rp = puntoFoto.getGara().indexFotoPisa(fileNameFinale, TAG_THREAD_MSG);
			} else {
				err.append("ERRORE!! file " + nomeFileCsv + " NON trovato.");
				err.append("\n");
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file " + nomeFileCsv + " NON trovato." );
				getApFull().writeLog("\nERRORE!! file " + nomeFileCsv + " NON trovato.");
			}

			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");

			// The duration shown is the elapsed milliseconds minus 3600000, formatted with the
			// HH:mm:ss pattern of a java.sql.Time.
			getApFull().writeLog(TAG_THREAD_MSG + " DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "Risultato import:\n" + rp.getMsg() + "\n\n ocr concluso\n****************");
			if (err.length() > 0) {
				getApFull().writeLog(TAG_THREAD_MSG + " **************************************** ERRORI ocr ****************************************" + "\n"  + err.toString());
				rp.appendMsg(" " + err.toString());
			}
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " concluso: DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "\n" + rp.getMsg() );
			

			try {
				// The final status message stays in place for 4 seconds before deleteMsgByTag
				// removes it.
				sleep(4000);
			} catch (Exception e) {	}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			// Releases the id reserved in the constructor, so startOcrThread can run again for
			// this point.
			removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
		}

		/**
		 * Runs the command stored in the P_OCR_COMANDO_SHELL_PRODUZIONE parameter through
		 * ProcessBuilder. It waits for a temporary file in the P_OCR_LINEE_FILE_PRODUZIONE
		 * directory to appear and then to disappear, then imports the CSV from pathRisultato.
		 * lineCount is never updated here, so the messages always report 0 photos.
		 */
		public void runProcessBuilder() {
			String TAG_THREAD_MSG = "OCR GARA " + puntoFoto.getId_gara() + " " + puntoFoto.getGara().getDescrizione() + "  PUNTOFOTO " + puntoFoto.getId_puntoFoto()+ " " + puntoFoto.getDescrizionePuntoFoto();
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());

			ResParm rp = new ResParm(true);

			StringBuffer err = new StringBuffer();

			String COMANDO_PRODUZIONE = getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()  + " "; 

			String COMANDO = COMANDO_PRODUZIONE;
			
			String dirDaIndicizzare = getPathCompletoFoto();
			String pathRisultato = getDocBase() + "admin/_csv/";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); 
			String dataFile = df.format(getToday());
			/** Costruisco il nome del file */
			String nomeFileCsv = getId_gara() + "-" + getId_puntoFoto() + "_" + dataFile + ".csv";
			/** Nome del file delle linee **/
			String TMP_PRODUZIONE_LINEE_FILE = getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto() + nomeFileCsv;
			String LINEE_FILE = TMP_PRODUZIONE_LINEE_FILE;
			/** file finale da inportare **/
			String fileNameFinale = pathRisultato + nomeFileCsv;
			

			/**  parametri passati a script per uso processbuilder **/
			String comandoParm = nomeFileCsv + " " + dirDaIndicizzare + " " + pathRisultato;
			
			/** parametri passati a script concatenati, formato leggibile per uso exec**/
			String comandoCompleto = COMANDO + comandoParm;

			System.out.println(comandoCompleto);
			
			getApFull().writeLog(comandoCompleto);
			
			long lineCount = 0;
			
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  " + comandoCompleto);
				// eseguo lo script di indicizzazione
				ProcessBuilder processBuilder = new ProcessBuilder();
				System.out.println("Processbuilder.command: " + COMANDO.trim() + " - " + nomeFileCsv + " - " + dirDaIndicizzare + " - " + pathRisultato);
				// Each argument is passed to the process separately, with no shell splitting, so a
				// directory path containing spaces stays a single argument.
				processBuilder.command(COMANDO.trim(), nomeFileCsv, dirDaIndicizzare, pathRisultato);
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv);
				Process process = processBuilder.start();
				
				
				sleep(2000);
				
				/** WAITING PROBLEMA!!! aspetto il file
			     */
				File tmpFile = new File(LINEE_FILE);
				int numTentativi = 0;
				// After an initial 2-second pause, waits at most 20 more attempts of 2 seconds
				// each, about 40 seconds, for the temporary file to appear.
				while (!tmpFile.exists() && numTentativi < 20) {
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv + charRight("", numTentativi, ".") );
					numTentativi++;
					sleep(2000);
				}
				
				int numeroCicli = 0;
				// aspetto fino a quando il file temporaneo esiste
				if (tmpFile.exists()) {
					// The temporary file disappearing is what ends this wait; if the file is never
					// removed, the loop does not end.
					while (tmpFile.exists()) {
						numeroCicli++;
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "......  " + numeroCicli);			
						System.out.println(TAG_THREAD_MSG + "  waiting......  " + numeroCicli + " file tmp: " + LINEE_FILE);
						sleep(2000);
					}
				} else {
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "File  " + nomeFileCsv + " non trovato!!!");
					sleep(4000);
				}
						
				
				System.out.println("waitfor");
				// Waits for the process to exit after the file has gone, and prints the exit code.
				int exitVal = process.waitFor(); 
				System.out.println(" fine waitfor: exit val= " + exitVal);

			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			} 


			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate " + lineCount + " foto con numeri. Importazione indici in corso..." );
			
			getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
			
			
			// indicizzo i risultati
			File test  = new File(fileNameFinale);
			if (test.exists()) {
				rp = puntoFoto.getGara().indexFotoPisa(fileNameFinale, TAG_THREAD_MSG);
			} else {
				err.append("ERRORE!! file " + nomeFileCsv + " NON trovato.");
				err.append("\n");
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file " + nomeFileCsv + " NON trovato." );
				getApFull().writeLog("\nERRORE!! file " + nomeFileCsv + " NON trovato.");
			}

			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");

			getApFull().writeLog(TAG_THREAD_MSG + " DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "Risultato import:\n" + rp.getMsg() + "\n\n ocr concluso\n****************");
			if (err.length() > 0) {
				getApFull().writeLog(TAG_THREAD_MSG + " **************************************** ERRORI ocr ****************************************" + "\n"  + err.toString());
				rp.appendMsg(" " + err.toString());
			}
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " concluso: DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "\n" + rp.getMsg() );
			

			try {
				sleep(4000);
			} catch (Exception e) {	}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
		}

		/**
		 * Runs when start() is called. The command comes from the P_OCR_COMANDO_SHELL_PRODUZIONE
		 * parameter, with the CSV name, photo directory and output directory added as separate
		 * arguments. The outer try/finally releases the id reservation even if something throws
		 * outside the inner catch.
		 */
		@Override
		public void run() {
			try {
			String TAG_THREAD_MSG = "OCR GARA " + puntoFoto.getId_gara() + " " + puntoFoto.getGara().getDescrizione() + "  PUNTOFOTO " + puntoFoto.getId_puntoFoto()+ " " + puntoFoto.getDescrizionePuntoFoto();
			Timer timer = new Timer();
			timer.start();

			ResParm rp = new ResParm(true);

			StringBuffer err = new StringBuffer();

			String COMANDO_PRODUZIONE = getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()  + " "; 

			String END_COMMAND_TAG = "******* fine indicizzazione OCR";
			String COMANDO = COMANDO_PRODUZIONE;
			
			String dirDaIndicizzare = getPathCompletoFoto();
			String pathRisultato = getDocBase() + "admin/_csv/";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); 
			String dataFile = df.format(getToday());
			/** Costruisco il nome del file */
			String nomeFileCsv = getId_gara() + "-" + getId_puntoFoto() + "_" + dataFile + ".csv";
			/** Nome del file delle linee **/
			String TMP_PRODUZIONE_LINEE_FILE = getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto() + nomeFileCsv;
			/** file finale da inportare **/
			String fileNameFinale = pathRisultato + nomeFileCsv;
			
			String LINEE_FILE = TMP_PRODUZIONE_LINEE_FILE;
			// The path from the parameter is overwritten, so both the polling below and the final
			// import use the CSV in pathRisultato.
			LINEE_FILE = fileNameFinale;

			/**  parametri passati a script per uso processbuilder **/
			String comandoParm = nomeFileCsv + " " + dirDaIndicizzare + " " + pathRisultato;

			/** parametri passati a script concatenati, formato leggibile per uso exec**/
			String comandoCompleto = COMANDO + comandoParm;

			System.out.println(TAG_THREAD_MSG + "\n****  eseguo "+ comandoCompleto);

			getApFull().writeLog(comandoCompleto);

			long lineCount = 0;

			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  " + comandoCompleto);
				// eseguo lo script di indicizzazione
				Executor exec = new DefaultExecutor();
				// The watchdog kills the process after 300000 ms. The polling loop below has its
				// own exit, so it does not depend on the command printing the end tag.
				ExecuteWatchdog watchdog = new ExecuteWatchdog(300000);
				exec.setWatchdog(watchdog);

				ByteArrayOutputStream stdout = new ByteArrayOutputStream();
				PumpStreamHandler psh = new PumpStreamHandler(stdout);
				exec.setStreamHandler(psh);

				DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
				CommandLine cl = new CommandLine(COMANDO.trim() );
				cl.addArgument(nomeFileCsv);   
				cl.addArgument(dirDaIndicizzare);   
				cl.addArgument(pathRisultato);  
				
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv);

				exec.execute(cl, resultHandler);

				String temp = "";
				int numeroCicli = 0;


				/** WAITING PROBLEMA!!! aspetto il file
				 */
				File tmpFile = new File(LINEE_FILE);
				// aspetto al massimo 20 tentativi l'arrivo del file di testo grezzo
				int numTentativi = 0;
				// Waits for the CSV for at most 20 attempts of 2 seconds each, about 40 seconds.
				// Unlike runPyton, the polling loop below runs even if the file never appears.
				while (!tmpFile.exists() && numTentativi < 20) {
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... aspetto il file: " + nomeFileCsv + charRight("", numTentativi, ".") );
					System.out.println(TAG_THREAD_MSG + " Chiamata OCR Python in corso..... aspetto il file: " + nomeFileCsv + charRight("", numTentativi, ".") );
					numTentativi++;
					sleep(2000);
				}
				Stream<String> stream = null;
				
				/** interrogo bash fino a quando non trovo questa stinga stampata 
				 * oppure il numero di righe resta lo stesso per maxNumlineCountUguali cicli
				 * **/
				long currentLineCount = 0;
				long numLineCountUguali = 0;
				long maxNumlineCountUguali = 20;
				// Leaves the loop when the last line of output contains END_COMMAND_TAG, or when
				// the line count stays the same for 20 passes in a row, at about 1 second per
				// pass. For example, if the count reaches 35 on pass 5, the counter resets there
				// and the loop breaks on pass 25. If the file never appears, lineCount stays 0,
				// which matches currentLineCount, so the loop breaks after 20 passes.
				while (temp.indexOf(END_COMMAND_TAG) < 0) {
					numeroCicli++;
					temp = stdout.toString().trim();
					String[] arr = null;
					// Same rule as in runPyton: split on "\n" when it appears after position 0,
					// otherwise on "\r", and keep the last piece as the most recent output line.
					if (temp.indexOf("\n") > 0) {
						arr = temp.split("\n");
					} else {
						arr = temp.split("\r");
					}
					if (arr != null) {
						temp = arr[arr.length -1];
					}



					if (tmpFile.exists()) {
						try {
							stream = Files.lines(Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
							// Reports one less than the number of lines in the CSV.
							lineCount = stream.count() - 1;
						} catch (Exception e) {
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file " + nomeFileCsv + ": " + e.getMessage());
						} finally {
							if (stream != null) {
								stream.close();
								stream = null;
							}
						}
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ciclo " + numeroCicli + " - Trovate " + lineCount + " Foto con numeri - " + temp );
						 System.out.println(TAG_THREAD_MSG + " ciclo  " + numeroCicli + " - Trovate " + lineCount + " Foto con numeri: " + temp );
					}
					/** Se per maxNumlineCountUguali cicli di seguito il numero di righe è lo stesso termino il ciclo **/
					if (currentLineCount == lineCount) {
						numLineCountUguali++;
					} else {
						numLineCountUguali = 0;
						currentLineCount = lineCount;
					}
					if (numLineCountUguali >= maxNumlineCountUguali) {
						System.out.println("BREAK!!!");
						break;
					}
					sleep(1000);
				}
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " Fuori dal ciclo lettura OCR principale..... Foto con numeri - " + temp + " waitfor script ocr......");

				// wait for process to end 
				System.out.println("waitfor....");
				// Blocks until the script exits. This can happen after a stall break, so the
				// process may still be running at this point.
				resultHandler.waitFor(); 
				int exitVal = resultHandler.getExitValue(); 
				
				System.out.println(" fine waitfor: exit val= " + exitVal);
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			} 


			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate " + lineCount + " foto con numeri. Importazione indici in corso..." );
			 System.out.println(TAG_THREAD_MSG + " fine OCR. Trovate " + lineCount + " foto con numeri. Importazione indici in corso..." );
			getApFull().writeLog("\nfine OCR. Importazione indici in corso...");


			// indicizzo i risultati
			File test  = new File(fileNameFinale);
			if (test.exists()) {
				// The import uses the same file that was polled, and only if it exists.
				rp = puntoFoto.getGara().indexFotoPisa(fileNameFinale, TAG_THREAD_MSG);
			} else {
				err.append("ERRORE!! file " + nomeFileCsv + " NON trovato.");
				err.append("\n");
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file " + nomeFileCsv + " NON trovato." );
				getApFull().writeLog("\nERRORE!! file " + nomeFileCsv + " NON trovato.");
			}

			timer.stop();
			// The Timer started at the top measures the duration of the whole run, including the
			// import.
			getApFull().writeLog(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + " Risultato import:\n" + rp.getMsg() + "\n\n ocr concluso\n****************");
			if (err.length() > 0) {
				getApFull().writeLog(TAG_THREAD_MSG + " **************************************** ERRORI ocr ****************************************" + "\n"  + err.toString());
				rp.appendMsg(" " + err.toString());
			}

			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " concluso: DURATA: " + timer.getDurataHourMin() + "\n" + rp.getMsg() );
			System.out.println(TAG_THREAD_MSG + " concluso: DURATA: " + timer.getDurataHourMin() + "\n" + rp.getMsg() );


			try {
				sleep(4000);
			} catch (Exception e) {	}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			} finally {
			// Runs on every exit from run, so the id is never left reserved by this method.
			removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
			}
		}

		
		/**
		 * Like run, but it polls the temporary file from the P_OCR_LINEE_FILE_PRODUZIONE parameter
		 * while that file exists, with no stall limit. It computes the duration from timestamps,
		 * and releases the reservation only at the end, not in a finally block.
		 */
		public void runExecSh() {
			String TAG_THREAD_MSG = "OCR GARA " + puntoFoto.getId_gara() + " " + puntoFoto.getGara().getDescrizione() + "  PUNTOFOTO " + puntoFoto.getId_puntoFoto()+ " " + puntoFoto.getDescrizionePuntoFoto();
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());

			ResParm rp = new ResParm(true);

			StringBuffer err = new StringBuffer();

			String COMANDO_PRODUZIONE = getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()  + " "; 

			String COMANDO = COMANDO_PRODUZIONE;
			
			String dirDaIndicizzare = getPathCompletoFoto();
			String pathRisultato = getDocBase() + "admin/_csv/";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); 
			String dataFile = df.format(getToday());
			/** Costruisco il nome del file */
			String nomeFileCsv = getId_gara() + "-" + getId_puntoFoto() + "_" + dataFile + ".csv";
			/** Nome del file delle linee **/
			String TMP_PRODUZIONE_LINEE_FILE = getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto() + nomeFileCsv;
			String LINEE_FILE = TMP_PRODUZIONE_LINEE_FILE;
			/** file finale da inportare **/
			String fileNameFinale = pathRisultato + nomeFileCsv;
			

			/**  parametri passati a script per uso processbuilder **/
			String comandoParm = nomeFileCsv + " " + dirDaIndicizzare + " " + pathRisultato;
			
			/** parametri passati a script concatenati, formato leggibile per uso exec**/
			String comandoCompleto = COMANDO + comandoParm;

			System.out.println(comandoCompleto);
			
			getApFull().writeLog(comandoCompleto);
			
			long lineCount = 0;
			
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  " + comandoCompleto);
				// eseguo lo script di indicizzazione
				Executor exec = new DefaultExecutor();
				ExecuteWatchdog watchdog = new ExecuteWatchdog(300000);
				exec.setWatchdog(watchdog);
				
				ByteArrayOutputStream stdout = new ByteArrayOutputStream();
				PumpStreamHandler psh = new PumpStreamHandler(stdout);
				exec.setStreamHandler(psh);
				
				
				DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
				CommandLine cl = new CommandLine(COMANDO.trim());
				cl.addArgument(nomeFileCsv);
				cl.addArgument(dirDaIndicizzare);
				cl.addArgument(pathRisultato);
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv);

				exec.execute(cl, resultHandler);
				
				String temp = "";
				int numeroCicli = 0;

				
				/** WAITING PROBLEMA!!! aspetto il file
			     */
				File tmpFile = new File(LINEE_FILE);
				// aspetto al massimo 20 tentativi l'arrivo del file di testo grezzo
				int numTentativi = 0;
				// Waits for the temporary file for at most 20 attempts of 2 seconds each. If it
				// never appears, the polling loop below is skipped.
				while (!tmpFile.exists() && numTentativi < 20) {
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: " + nomeFileCsv + charRight("", numTentativi, ".") );
					numTentativi++;
					sleep(2000);
				}
				Stream<String> stream = null;
				
				/** leggo l'output di bash fino a quando il file esiste **/
				while (tmpFile.exists()) {
					numeroCicli++;
					temp = stdout.toString().trim();
					String[] arr = null;
					if (temp.indexOf("\n") > 0) {
						arr = temp.split("\n");
					} else {
						arr = temp.split("\r");
					}
					System.out.println(arr.length);
					if (arr != null) {
						temp = arr[arr.length -1];
					}
					System.out.println("ultima riga: "+ temp );			



					if (tmpFile.exists()) {
						try {
							stream = Files.lines(Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
							lineCount = stream.count() - 1;
						} catch (Exception e) {
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file " + nomeFileCsv + ": " + e.getMessage());
						} finally {
							if (stream != null) {
								stream.close();
								stream = null;
							}
						}
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " waiting.... " + numeroCicli + " Trovate " + lineCount + " Foto con numeri - " + temp );
						System.out.println(TAG_THREAD_MSG + " waiting.... " + numeroCicli + " Trovate " + lineCount + " Foto con numeri: " + temp );
					}

					sleep(2000);
				}

				// wait for process to end 
				resultHandler.waitFor(); 
				int exitVal = resultHandler.getExitValue(); 
				System.out.println(" fine waitfor: exit val= " + exitVal);
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			} 


			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate " + lineCount + " foto con numeri. Importazione indici in corso..." );
			
			getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
			
			
			// indicizzo i risultati
			File test  = new File(fileNameFinale);
			if (test.exists()) {
				// Imports the CSV from pathRisultato, which is separate from the polled temporary
				// file.
				rp = puntoFoto.getGara().indexFotoPisa(fileNameFinale, TAG_THREAD_MSG);
			} else {
				err.append("ERRORE!! file " + nomeFileCsv + " NON trovato.");
				err.append("\n");
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file " + nomeFileCsv + " NON trovato." );
				getApFull().writeLog("\nERRORE!! file " + nomeFileCsv + " NON trovato.");
			}

			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");

			getApFull().writeLog(TAG_THREAD_MSG + " DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "Risultato import:\n" + rp.getMsg() + "\n\n ocr concluso\n****************");
			if (err.length() > 0) {
				getApFull().writeLog(TAG_THREAD_MSG + " **************************************** ERRORI ocr ****************************************" + "\n"  + err.toString());
				rp.appendMsg(" " + err.toString());
			}
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " concluso: DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "\n" + rp.getMsg() );
			

			try {
				sleep(4000);
			} catch (Exception e) {	}
			// The 4-second pause above keeps the final status visible; after that the message is
			// deleted and the id reservation is released.
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
		}
	}
	
	/**
	 * Thread per la creazione delle riduzioni per il web di tutte le foto del punto foto
	 */
	class ThreadIndicizzaPuntofoto extends Thread {
		
		private PuntoFoto puntoFoto;
		
		/**
		 * Checks the flag, sets it and starts the thread under the PuntoFoto.class lock, the same
		 * lock the static synchronized methods use. Of two constructors racing each other, only
		 * the first starts a thread; the second returns an unstarted object.
		 */
		public ThreadIndicizzaPuntofoto(PuntoFoto puntoFoto) {

			this.puntoFoto = puntoFoto;
			synchronized (PuntoFoto.class) {
				if (!isThreadAttivo()) {
					threadPuntoFoto = true;
					start();
				}
			}
		}
		
		@Override
		public void run() {
			
			String TAG_THREAD_MSG = "INDICIZZA PUNTOFOTO " + puntoFoto.getDescrizione();
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());

			ResParm rp = new ResParm(true);

			StringBuffer err = new StringBuffer();

			int i = 0;
			// Progress markers: a dot every 10 photos and an "i su total" line every 100. For
			// example, at i = 200 both are printed. A value of 0 turns that marker off.
			int se1 = 10;
			int se2 = 100;

			
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
				// A point id of 0 or less skips the work and records an error instead.
				if (puntoFoto.getId_puntoFoto() > 0 ) {

					Foto foto = new Foto(getApFull());
					FotoCR fotoCR = new FotoCR();
					fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
					// Only the id_puntoFoto criterion is set, so the photos of this point are
					// fetched regardless of their other attributes.
					Vectumerator<Foto> vec = foto.findByCR(fotoCR, 0, 0);
					while (vec.hasMoreElements()) {
						Foto row = vec.nextElement();
						// Each photo is processed by its full file path together with the point's
						// Gara. An exception here stops the remaining photos, and i keeps the
						// number completed so far.
						Foto.creaRiduzioniPerWeb(puntoFoto.getGara(), row.getFileNamePercorsoCompleto(), null, false);
						
						i++;
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "create " + i + " riduzioni su " + vec.getTotNumberOfRecords());
						if (se1 > 0 && i % se1 == 0) {
							System.out.print(".");
						}
						
						if (se2 > 0 && i % se2 == 0)  {
							System.out.println(i + " su " + vec.getTotNumberOfRecords());
						}
					}
				} else {
					err.append("ERRORE!! punto foto INESISTENTE");
					err.append("\n");
				}
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			} 

			// The message reports how many photos were processed, even when the loop stopped
			// because of an error.
			rp.setMsg("craete " + i + " preview");
			
			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");
			
			// The duration is elapsed milliseconds minus 3600000, formatted as HH:mm:ss. The error
			// header is printed even when err is empty.
			System.out.println(TAG_THREAD_MSG + " DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "Risultato import:\n" + rp.getMsg() + "\n\nCREAZIONE PREVIEW WWW concluso\n****************");
			System.out.println(TAG_THREAD_MSG + " **************************************** ERRORI EXPORT FOTO SU WWW ****************************************");
			System.out.println(err.toString());


			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " concluso: DURATA: " + dfMS.format ( new Time ( stop.getTime() - start.getTime() - (1000l * 60l * 60l) )) + "Risultato invio:\n" + rp.getMsg() );
			

			try {
				// The flag is cleared only after this 10-second pause, so a new preview thread
				// cannot start while the final status is still displayed.
				sleep(10000);
			} catch (Exception e) {
				
			}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			// Nothing else clears this flag, so run must reach this line for startCreaPreview to
			// accept another request.
			threadPuntoFoto = false;
		}
	}
	

	/**
	 * Returns the gara's photo points that have at least one Foto with flgFotoInviata or
	 * flgPettoraleInviato null or 0. DISTINCT collapses points that have several such photos. The
	 * result is not paged, and the order is left to the database.
	 */
	public Vectumerator<PuntoFoto> findPuntiFotoConFotoOPettoraleNonInviatoByGara(long l_id_gara) {
		String s_Sql_Find	= "select DISTINCT A.* from PUNTO_FOTO AS A INNER JOIN FOTO AS B ON A.id_puntofoto=B.id_puntoFoto";
		String s_Sql_Order = " ";

		WcString wc = new WcString();

		wc.addWc("A.id_gara=" + l_id_gara);
		wc.addWc("(B.flgFotoInviata is null or B.flgFotoInviata=0 or B.flgPettoraleInviato is null or B.flgPettoraleInviato=0)");
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt);
		} catch (SQLException e) { handleDebug(e); return AB_EMPTY_VECTUMERATOR;	}

		
	}
}
