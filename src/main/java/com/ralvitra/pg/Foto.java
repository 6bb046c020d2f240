/*
 * Persists and queries rows of the FOTO table through the _PgAdapter base, and runs the background
 * jobs that build web reductions of the photos and send photos and their records to the remote
 * side reached through apRemoto. Finders build SQL from FotoCR criteria with WcString: numeric ids
 * are concatenated as literals, and text criteria are bound to '?' placeholders in the order their
 * conditions were added. Before every write, the pettorali list is normalized so each entry is
 * wrapped in SEP_PETTORALE, which the like-searches rely on. save resets flgPettoraleInviato when
 * the list differs from the snapshot taken in fillFields. Four inner thread classes share the
 * static threadInvioFotoWww flag and report through threadInvioFotoWwwMsg and StatusMsg. Each
 * thread constructor starts its thread only while that flag is clear, and counter and flag updates
 * go through static synchronized methods that all lock Foto.class.
 */
package com.ralvitra.pg;

import com.ralvitra.common.StatusMsg;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.util.ScaleImage;
import com.ralvitra.util.SimpleDateFormat;
import com.ralvitra.util.Timer;
import com.ralvitra.util.UploadFile;
import com.ralvitra.util.UploadFileBeanInterface;
import com.ralvitra.util.UploadFileCallable;
import com.ralvitra.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Foto extends _PgAdapter implements Serializable, UploadFileBeanInterface {
	/**
	 * Carry a photo's reduction and remote paths across a thread pool. The multithreaded sender
	 * fills these three fields before submitting a CreaFotoPgCallable. It then reads them back
	 * from the Foto found in the task's ResParm to build the two uploads once the reduction has
	 * finished.
	 */
	private	String	thFotoRidotta	;
	private	String	thFotoRidottaTN	;
	private	String	thPercorsoRemoto;
	
	/**
	 * Delimiter of the pettorali list. prepareSave and syncAggiornaPettorale_2 wrap the list so
	 * every entry has a delimiter on both sides, and the finders bind '%,X,%', which matches X
	 * only as a whole entry. For example, ',12,123,' matches '%,12,%' through its first entry,
	 * while ',123,' does not.
	 */
	public static final String	SEP_PETTORALE	= ",";
	private long id_foto; // null (PRIMARY)
	private String file; // null
	private long impression; // null
	private Date dataUltimaVisual; // null
	private long id_gara; // not_null
	private long id_puntoFoto; // not_null
	private PuntoFoto puntoFoto;
	private	String pettorali;
	/**
	 * Sent flags. The unsent finders treat null or 0 as not sent, so a row stays in the send queue
	 * until the matching flag becomes 1: after the upload for the image, or after the remote
	 * record is written for the list.
	 */
	private	long	flgFotoInviata;
	private	long	flgPettoraleInviato;
	/**
	 * Id of this row's copy on the remote side. 0 means no remote copy is recorded; the sender
	 * threads then insert one, and an image is uploaded only once this id is positive.
	 */
	private	long	id_fotoExport;
	/**
	 * Value of pettorali as loaded by fillFields, or null after initFields. save compares it with
	 * the current list to decide whether the list must be sent again.
	 */
	private	String pettoraliOld;

	/**
	 * Constructor
	 */
	public Foto(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * void constructor
	 */
	public Foto() {
		super();
	}

	public void setId_foto(long newId_foto) {
		id_foto = newId_foto;
	}

	/**
	 * Only '/' becomes '_' here; ':' is replaced later by fotoToFile inside prepareSave, so the
	 * stored name ends up in the form findByFoto searches for. newFile must not be null, since
	 * replace is called on it directly.
	 */
	public void setFile(String newFile) {
		String temp = newFile;
		temp = temp.replace('/', '_');
		file = temp;
	}

	public void setImpression(long newImpression) {
		impression = newImpression;
	}

	public void setDataUltimaVisual(Date newDataUltimaVisual) {
		dataUltimaVisual = newDataUltimaVisual;
	}

	public long getId_foto() {
		return id_foto;
	}

	public String getFile() {
		// Never returns null: a missing name reads as an empty string and stored names are
		// trimmed, so callers can test isEmpty without a null check.
		return file == null ? "" : file.trim();
	}

	public long getImpression() {
		return impression;
	}

	public Date getDataUltimaVisual() {
		return dataUltimaVisual;
	}

	
	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {
		
	}
	
	/**
	 * Find Foto by finder Criteria
	 *
	 * @param CR
	 *            oggetto contenente i parametri di ricerca (gara, puntofoto,
	 *            file, tipo puntofoto, pettorale)
	 * @param pageNumber
	 *            numero pagina
	 * @param pageRows
	 *            se viene passato un valore positivo, vengono ritornate solo
	 *            pageRows
	 * @return vector Foto[]
	 */
	public Vectumerator findByCR(FotoCR CR, int pageNumber, int pageRows) {
		// Starts from a DISTINCT select on FOTO and adds conditions. A zero gara or punto foto id
		// means no filter on it, and an empty text criterion adds no placeholder. The PUNTO_FOTO
		// join is appended only when a punto foto type is requested, and rows are ordered by file
		// name before findRows applies the paging.
		StringBuilder s_Sql_Find = new StringBuilder("select DISTINCT A.* from FOTO AS A");
		String s_Sql_Order = "  order by A.file";
		WcString wc = new WcString(); // where condition

		if (CR.getId_gara() != 0) {
			 wc.addWc("A.id_gara="+CR.getId_gara());
		 }

		if (CR.getId_puntoFoto() != 0) {
			 wc.addWc("A.id_puntoFoto="+CR.getId_puntoFoto());
		 }

		// ricerca per parola
		 if (!CR.getFile().isEmpty()) {
			 // Substring match on the file name: the binding below wraps the criterion in '%', so
			 // 'abc' matches 'x_abc_1.jpg'.
			 wc.addWc("A.file like ?");
		 }
		// ricerca per TipoPuntoFoto
		 if ( !CR.getTipoPuntoFoto().isEmpty()) {
			 s_Sql_Find.append(", PUNTO_FOTO AS B");
			 wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			 wc.addWc("B.tipoPuntoFoto =?");
		 }
		 // ricerca per pettorale
		 if ( !CR.getPettorale().isEmpty()) {
			 wc.addWc("A.pettorali like ?");
		 }
		 

		// Placeholders are numbered in the order their conditions were added above: file, punto
		// foto type, list entry. The bindings below must keep that order and the same empty
		// checks; the ids are literals in the SQL and take no index.
		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(
							s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			// parametri nello stesso ordine delle condizioni
			int idx = 1;
			if (!CR.getFile().isEmpty()) {
				stmt.setString(idx++, "%"+CR.getFile()+"%");
			}
			if (!CR.getTipoPuntoFoto().isEmpty()) {
				stmt.setString(idx++, CR.getTipoPuntoFoto());
			}
			if (!CR.getPettorale().isEmpty()) {
				// A list search for '12' binds '%,12,%', matching stored lists such as ',7,12,'
				// but not ',112,' or ',123,'.
				stmt.setString(idx++, "%"+SEP_PETTORALE+CR.getPettorale()+SEP_PETTORALE+"%");
			}
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// On a SQL error the pooled connection is dropped and the error is handed to
			// handleDebug. The caller gets the shared empty result rather than an exception.
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	/**
	 * Add an impression to a given file.
	 * Getta la lock per sincronizzare le chiamate
	 */
	public final static synchronized ResParm addImpression(String foto, ApplParmFull ap) {
		// Static synchronized, so it holds the Foto.class monitor shared with the other overload
		// and with syncAggiornaPettoraleInviato. The read, increment and save therefore cannot
		// interleave with another counter update in this JVM. A found row (DBState 1) goes, for
		// example, from 4 to 5; an unknown name creates a row with count 1.
		Foto bean = new Foto(ap);
		bean.findByFoto(foto);
		if (bean.getDBState() == 1) {
			// Update record
			bean.setImpression(bean.getImpression() + 1);
		} else {
			// The raw name is stored here and normalized by prepareSave during save, so the new
			// row can be found again by findByFoto with the same input.
			bean.setFile(foto);
			bean.setImpression(1);
		}
		bean.setDataUltimaVisual(getToday());
		return bean.save();
	}

	/**
	 * Add an impression to a given Foto
	 * Getta la lock per sincronizzare le chiamate
	 */
	public final static synchronized ResParm addImpression(Foto bean, ApplParmFull ap) {
		// Unlike the file-name overload, this one never creates a row. A bean that was not loaded
		// (DBState other than 1) gets a failure ResParm naming its id, and nothing is saved.
		ResParm rp;
	
		if (bean.getDBState() == 1) {
			// Update record
			bean.setImpression(bean.getImpression() + 1);
			bean.setDataUltimaVisual(getToday());
			rp = bean.save();
		} else {
			rp = new ResParm(false, "Errore! Tentativo di incrementare un impression su una foto non valida. Id_foto: " + bean.getId_foto());
		}
		return rp;
	}

	/**
	 * Find a Foto given the file
	 */
	public void findByFoto(String foto) {
		// Loads the first matching row into this bean, replacing its current field values. Callers
		// then test getDBState() == 1 to tell found from not found, as addImpression and
		// getImpression(String) do.
		String s_Sql_Find = "select DISTINCT A.* from FOTO AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString(); // where condition

		// nome del file senza / e :
		wc.addWc("file = ?");

		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// The search value goes through fotoToFile, the same mapping prepareSave applies
			// before storing, so 'a/b:c.jpg' looks up 'a_b_c.jpg'.
			stmt.setString(1, fotoToFile(foto));
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
	}
	
	/**
	 * @param CR
	 *            oggetto contenente i parametri di ricerca (gara, puntofoto,
	 *            tipo puntofoto, pettorale)
	 * @return long id_foto
	 */
	public long getNextId_foto(FotoCR CR) {
		// Returns the id of the row whose file name sorts right after this bean's name, among rows
		// matching the gara, punto foto, type and list criteria; the file criterion of CR is not
		// used. With names a.jpg, b.jpg, c.jpg and this bean on b.jpg, the result is the id of
		// c.jpg. On c.jpg, or after a SQL error, it is this bean's own id.
		long l_id_foto = getId_foto();
		StringBuilder s_Sql_Find = new StringBuilder("select DISTINCT A.* from FOTO AS A");
		String s_Sql_Order = "  order by A.file";
		WcString wc = new WcString(); // where condition

		  if (CR.getId_gara() != 0) {
			 wc.addWc("A.id_gara="+CR.getId_gara());
		 }

		  if (CR.getId_puntoFoto() != 0) {
			 wc.addWc("A.id_puntoFoto="+CR.getId_puntoFoto());
		 }

		 

		 // ricerca per parola
			 wc.addWc("A.file >?");
		 // ricerca per TipoPuntoFoto
		 if ( !CR.getTipoPuntoFoto().isEmpty()) {
			 s_Sql_Find.append(", PUNTO_FOTO AS B");
			 wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			 wc.addWc("B.tipoPuntoFoto =?");
		 }
		 // ricerca per pettorale
		 if (! CR.getPettorale().isEmpty()) {
			wc.addWc("A.pettorali like ?");
		 }

		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(
							s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			// parametri nello stesso ordine delle condizioni
			int idx = 1;
			// The 'A.file > ?' condition is always present, so its placeholder is always index 1
			// and is bound to this bean's current name; the optional criteria follow from index 2.
			stmt.setString(idx++, getFile());
			if (!CR.getTipoPuntoFoto().isEmpty()) {
				stmt.setString(idx++, CR.getTipoPuntoFoto());
			}
			if (!CR.getPettorale().isEmpty()) {
				stmt.setString(idx++, "%"+SEP_PETTORALE+CR.getPettorale()+SEP_PETTORALE+"%");
			}

			// Page 1 with size 1 keeps only the first row in file order, which is the nearest
			// following name.
			Vectumerator vec = findRows(stmt, 1, 1);
			if (vec.hasMoreElements()) {
				Foto row = (Foto) vec.nextElement();
				l_id_foto = row.getId_foto();
			}
		} catch (SQLException e) {
			handleDebug(e);
		}
		return l_id_foto;
	}
	
	/**
	 * @param CR
	 *            oggetto contenente i parametri di ricerca (gara, puntofoto,
	 *            tipo puntofoto, pettorale)
	 * @return long id_foto
	 */
	public long getPrevId_foto(FotoCR CR) {
		// Mirror of getNextId_foto: 'A.file < ?' with descending order picks the nearest preceding
		// name. From b.jpg it returns the id of a.jpg; from the first name it returns this bean's
		// own id.
		long l_id_foto = getId_foto();
		StringBuilder s_Sql_Find = new StringBuilder("select DISTINCT A.* from FOTO AS A");
		String s_Sql_Order = " order by A.file desc";
		WcString wc = new WcString(); // where condition

		if (CR.getId_gara() != 0) {
			 wc.addWc("A.id_gara="+CR.getId_gara());
		 }

		if (CR.getId_puntoFoto() != 0) {
			 wc.addWc("A.id_puntoFoto="+CR.getId_puntoFoto());
		 }



		// ricerca per parola
		 wc.addWc("A.file <?");
		 
		 // ricerca per TipoPuntoFoto
		 if ( !CR.getTipoPuntoFoto().isEmpty()) {
			 s_Sql_Find.append(", PUNTO_FOTO AS B");
			 wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			 wc.addWc("B.tipoPuntoFoto =?");
		 }
		 // ricerca per pettorale
		 if ( !CR.getPettorale().isEmpty()) {
			 wc.addWc("A.pettorali like ?");
		 }

		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(
							s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			// parametri nello stesso ordine delle condizioni
			int idx = 1;
			// As in getNextId_foto, index 1 always belongs to the file comparison and is bound to
			// this bean's current name.
			stmt.setString(idx++, getFile());
			if (!CR.getTipoPuntoFoto().isEmpty()) {
				stmt.setString(idx++, CR.getTipoPuntoFoto());
			}
			if (!CR.getPettorale().isEmpty()) {
				stmt.setString(idx++, "%"+SEP_PETTORALE+CR.getPettorale()+SEP_PETTORALE+"%");
			}

			Vectumerator vec = findRows(stmt, 1, 1);
			if (vec.hasMoreElements()) {
				Foto row = (Foto) vec.nextElement();
				l_id_foto = row.getId_foto();
			}
		} catch (SQLException e) {
			handleDebug(e);
		}
		return l_id_foto;
	}

	/**
	 * Get the impression for a given file.
	 * @param foto
	 * @return
	 */
	public long getImpression(String foto) {
		// Loads the row into this bean as a side effect, so any unsaved changes are overwritten.
		// An unknown name gives 0 instead of an error.
		findByFoto(foto);
		if (getDBState() == 1) {
			return getImpression();
		} else {
			return 0;
		}
	}

	/**
	 * get the Filename without / and :
	 * @param foto
	 * @return
	 */
	private String fotoToFile(String foto) {
		// Maps both '/' and ':' to '_', so 'dir/a:b.jpg' becomes 'dir_a_b.jpg'. It is used both
		// when storing and when searching, so the two sides compare the same form. foto must not
		// be null.
		String temp = foto;
		temp = temp.replace('/', '_');
		temp = temp.replace(':', '_');
		return temp;
	}

	/**
	 * returns when the foto was last visualized or "" if the foto was not
	 * already visualized
	 * @param foto
	 * @return
	 */
	public String getDataUltimaVisual(String foto) {
		// Like getImpression(String), this reloads the bean. It returns an empty string when the
		// name is unknown, otherwise the date formatted by getDataFormat.
		findByFoto(foto);
		if (getDBState() == 1) {
			return getDataFormat().format(getDataUltimaVisual()); // TODO controllare su che lingua sarà impostata questa data
		} else {
			return "";
		}
	}

	@Override
	protected void prepareSave(PreparedStatement ps) throws Exception {
		setFile(fotoToFile(getFile()));
		
		// patch pettorali
		synchronized (this) {
			// Runs under the bean's monitor. A non-empty list is trimmed and wrapped in
			// separators, so ' 12,34 ' becomes ',12,34,'; an empty list stays empty. getPettorali
			// has already turned dots into commas, so '12.34' ends up as ',12,34,'.
			String temp = getPettorali().trim(); 
			if ( ! temp.isEmpty() ) {
				if (! temp.startsWith(SEP_PETTORALE)) {
					temp=SEP_PETTORALE+temp;
				}
				if (! temp.endsWith(SEP_PETTORALE)) {
					temp=temp+SEP_PETTORALE;
				}

			}
			// corregge il double ,,
			while ( temp.indexOf(SEP_PETTORALE+SEP_PETTORALE) >= 0) {
				temp = temp.replaceAll(SEP_PETTORALE+SEP_PETTORALE, SEP_PETTORALE);
			}
			setPettorali(temp);
		}
		

		// Called after both normalizations, so the base preparation sees the normalized name and
		// list.
		super.prepareSave(ps);
	}
/**
 * trova una foto per nome file e punto foto
 * @param l_filename
 * @param l_id_puntoFoto
 */
	public void findByFilenamePuntoFoto(String l_filename, long l_id_puntoFoto) {
		// The file name is bound exactly as given, without fotoToFile, so callers must pass the
		// stored form; the result is loaded into this bean. On a SQL error only handleDebug is
		// called and the connection is kept.
		String s_Sql_Find = "select DISTINCT A.* from FOTO AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString(); // where condition

		wc.addWc("A.file=?");

		wc.addWc("A.id_puntoFoto=" + l_id_puntoFoto);
		
		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_filename);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
		
	}

	/**
	 * trova una foto con lo stesso nome
	 * @param l_filename
	 * @param l_id_gara
	 */
	public void findByFilenameGara(String l_filename, long l_id_gara) {
		// Same lookup as findByFilenamePuntoFoto, but scoped to a gara id, so it finds a row with
		// this name under any punto foto of that gara.
		String s_Sql_Find = "select DISTINCT A.* from FOTO AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString(); // where condition

		wc.addWc("A.file=?");

		wc.addWc("A.id_gara=" + l_id_gara);
		
		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_filename);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
		
	}
	
	public long getId_gara() {
		return id_gara;
	}

	/**
	 * @param id_gara
	 *            the id_gara to set
	 */
	public void setId_gara(long id_gara) {
		this.id_gara = id_gara;
	}

	/**
	 * @return the id_puntoFoto
	 */
	public long getId_puntoFoto() {
		return id_puntoFoto;
	}

	/**
	 * @param id_puntoFoto
	 *            the id_puntoFoto to set
	 */
	public void setId_puntoFoto(long id_puntoFoto) {
		// Clearing the cached PuntoFoto makes the next getPuntoFoto load the one for the new id
		// instead of returning the old object.
		this.id_puntoFoto = id_puntoFoto;
		setPuntoFoto(null);
	}

	public ResParm deleteFotoByPuntoFoto(long l_id_puntoFoto) {
		// Removes only the rows of that punto foto whose impression is null or 0, so photos with
		// counted impressions remain. A non-positive id is refused without touching the database.
		ResParm rp;
		if (l_id_puntoFoto > 0) {
			rp = delete("delete from FOTO where (impression is null or impression=0 ) and id_puntoFoto="+l_id_puntoFoto);
		}else{
			rp = new ResParm(false, "ERRORE! punto foto non valido");
		}
		return rp;
	}
	
	/**
	 * restituisce il percorso completo di una foto
	 */
	public String getPathCompletoFile() {
		// Directory and name are joined directly, without the '/' that getFileNamePercorsoCompleto
		// inserts, so the result depends on getPathCompletoFoto ending in its own separator.
		return getPuntoFoto().getPathCompletoFoto()+ getFile();
		}
	
	/**
	 * restituisce il percorso completo di una foto Tp (Thumbnail)
	 * @return
	 */
	public String getPathCompletoFileTn() {
		// The 'tn_' prefix is the same one creaRiduzioniPerWeb uses for thumbnails.
		return getPuntoFoto().getPathCompletoFoto()+ "tn_" + getFile();
		}
	

	/**
		 * Get puntoFoto-detail object<br>
		 *
		 * @return puntoFoto-detail object
		 */
		public PuntoFoto getPuntoFoto() {
			// The current cache and id go to getSecondaryObject, and its result replaces the
			// cache; setId_puntoFoto clears the cache so a changed id is picked up.
			puntoFoto = (PuntoFoto) getSecondaryObject(puntoFoto, PuntoFoto.class, getId_puntoFoto());
			return puntoFoto;
		}
	
		/**
		 * Set puntoFoto Detail
		 *
		 * @param newPuntoFoto
		 *            puntoFoto
		 */
		public void setPuntoFoto(PuntoFoto newPuntoFoto) {
			puntoFoto = newPuntoFoto;
		}
	
		/**
		 * Get totale foto note
		 * @return
		 */
		public long getTotFoto() {
			// No condition is ever added to wc, so this counts every row of FOTO. 0 is returned
			// after a SQL error.
			StringBuilder s_Sql_Find = new StringBuilder("select count(*) as _cnt from FOTO AS A");
			WcString wc = new WcString(); // where condition

			
			try {
				PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find.toString() + wc.toString());
				return getCount(stmt, "_cnt");
			} catch (SQLException e) {
				removeCPConnection();
				handleDebug(e);
				return 0;
			}
		}

		/**
		 * Restituisce il nome del file per creare l'URI. 
		 * Esempio: 
		 * 
		 *  webServer	=>	http://www.dominio.example
		 *  fileName	=>	abcd.jpeg
		 *  idFoto		=>	123
		 *  
		 *  diventa http://www.dominio.example/abcd-123.jpeg
		 *  
		 * @return
		 */
		public String getFileURI() {
			// Inserts '-' and the id before the last dot and lowercases the extension: 'IMG_1.JPG'
			// with id 7 gives 'IMG_1-7.jpg'. An empty name is returned unchanged. A non-empty name
			// must contain a dot, because otherwise lastIndexOf yields -1 and substring(0, -1)
			// throws.
			if (getFile().isEmpty()) {
				return getFile();
			}
			int idxDot=getFile().lastIndexOf(".");
			
			return getFile().substring(0,idxDot) + "-" + getId_foto() + (getFile().substring(idxDot, getFile().length())).toLowerCase();
		}

		public String getPettorali() {
			// Rewrites the field itself, replacing each '.' with ',', so '12.34' reads as '12,34'
			// and a later save stores the comma form. null reads as an empty string.
			if (pettorali != null ) {
				pettorali = pettorali.replace('.', ',');
			}
			return pettorali == null ? "" : pettorali;
		}

		public void setPettorali(String pettorali) {
			this.pettorali = pettorali;
		}

		/**
		 * Differs from findByCR: it filters the name through CR.getFileName, joins PUNTO_FOTO
		 * whenever no punto foto id is given, and can return rows in random order.
		 */
		public Vectumerator<Foto> findByPettoraliCR(FotoCR CR, int pageNumber, int pageRows) {
			String s_Sql_Find = "select DISTINCT A.* from FOTO AS A";
			String s_Sql_Order = " order by A.file ";
			
			// se non si seleziona pagina ritorna tutto un elenco random delle foto
			if ((pageNumber==0 && pageRows==0) || pageRows == 999) {
				// Random order is used when both paging arguments are 0, or when pageRows is 999
				// regardless of the page number.
				s_Sql_Order = " order by rand() ";
			}
			WcString wc = new WcString();
			// imposta tabella puntofoto
			if ( CR.getId_puntoFoto() == 0 || !CR.getTipoPuntoFoto().isEmpty() ) {
				// The join is also made when no punto foto id is set, so in that case only photos
				// whose punto foto row exists are returned.
				s_Sql_Find = s_Sql_Find + ", PUNTO_FOTO AS B";
				wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			}
			
			if (CR.getId_gara() != 0) {
				 wc.addWc("A.id_gara="+CR.getId_gara());
			 }
			 if (CR.getId_puntoFoto() != 0) {
				 wc.addWc("A.id_puntoFoto="+CR.getId_puntoFoto());
			 }
			// seleziona su Tipo punto foto
			 if ( !CR.getTipoPuntoFoto().isEmpty()) {
				 wc.addWc("B.tipoPuntoFoto=?");
			 }

			if (CR.getId_puntoFoto() == 0 && CR.getTipoPuntoFoto().isEmpty()) {
			}
			 // ricerca per nome
			 if ( !CR.getFileName().isEmpty()) {
				 wc.addWc("A.file like ?");
			 }
			
			 // ricerca per pettorale
			 if ( !CR.getPettorale().isEmpty()) {
				 wc.addWc("A.pettorali like ?");
			 }
			
			try {
				PreparedStatement stmt = getConn()
						.prepareStatement(
								s_Sql_Find + wc.toString() + s_Sql_Order);
				// parametri nello stesso ordine delle condizioni
				int idx = 1;
				// Bindings follow the placeholder order above: type, name, list entry. The gara
				// and punto foto ids are literals and take no index.
				if (!CR.getTipoPuntoFoto().isEmpty()) {
					stmt.setString(idx++, CR.getTipoPuntoFoto());
				}
				if (!CR.getFileName().isEmpty()) {
					stmt.setString(idx++, "%"+CR.getFileName()+"%");
				}
				if (!CR.getPettorale().isEmpty()) {
					stmt.setString(idx++, "%"+SEP_PETTORALE+CR.getPettorale()+SEP_PETTORALE+"%");
				}
				return findRows(stmt, pageNumber, pageRows);
			} catch (SQLException e) {
				handleDebug(e);
				return AB_EMPTY_VECTUMERATOR;
			}
		}

	public	final	ResParm	startInvioFotoDa3PianoAWww(long l_id_gara, boolean l_soloFoto) {
			// The flag is checked here and again inside the thread constructor under the
			// Foto.class lock; the thread starts only if the second check still finds it clear.
			if (! isThreadAttivo()) {
				new ThreadInvioFotoDa3PianoAWww(l_id_gara, l_soloFoto);
				return new ResParm(true, "Thread Invio Foto Www avviato");
			}
			return new ResParm(false, "ATTENZIONE!! Thread Invio Foto Www gia' in esecuzione!!!");
		}
	
	/**
	 * Single busy flag for all four job threads: send, multithreaded send, preview and
	 * multithreaded preview. Each constructor sets it under the Foto.class lock just before start,
	 * and each run clears it as its last step, after the 10 second pause. A new job of any kind is
	 * refused until then, and volatile makes the clear visible to other threads without the lock.
	 */
	public	static	volatile	boolean	threadInvioFotoWww	= false;	// solo un thread alla volta
	/**
	 * Latest progress or summary text written by the running job thread; each job overwrites it as
	 * it goes.
	 */
	public	static	String	threadInvioFotoWwwMsg	= "";		
	/**
	 * Inner class, so run uses the enclosing Foto's local and remote ApplParmFull (getApFull,
	 * getApRemoto, apRemoto) and its parameters.
	 */
	class ThreadInvioFotoDa3PianoAWww extends Thread {
		private	long	id_gara	;
		private	boolean	soloFoto;
		public ThreadInvioFotoDa3PianoAWww(long l_id_gara, boolean l_soloFoto) {
			id_gara=l_id_gara;
			soloFoto = l_soloFoto;
			// All four constructors test and set the flag under this same Foto.class lock, so two
			// concurrent constructors cannot both start a thread.
			synchronized (Foto.class) {
				if (! Foto.isThreadAttivo()) {
					Foto.threadInvioFotoWww=true;
					start();
				}
			}
		}
		
		@Override
		public void run() {
			// Sequential send for one gara. It finds the local gara and its remote twin. Then, for
			// each local photo with an unsent image or list, it brings the remote record up to
			// date and, when the image is unsent, makes sure both reductions exist and transfers
			// them with UploadFile. Counters and the err buffer feed the summary that is printed
			// and published after the loop.
			boolean debug = true;
			final String TAG_THREAD_MSG="INVIO FOTO DA CASA A WWW ThreadInvioFotoDa3PianoAWww";
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i=0;
			int	fotoInviate	=	0;
			int	fotoErrate	=	0;
			int	fotoTrovata	=	0;
			int	fotoNuova	=	0;
		
			Gara gara;
			Foto	currentFoto	;
			Gara	garaR	;
			try {

				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...invio foto ...");
				
				Foto.threadInvioFotoWwwMsg = "Attenzione! Thread " + "INVIO FOTO 3piano-->www " + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + Foto.threadInvioFotoWwwMsg);
				}

				gara = new Gara(getApFull());
				gara.findByPrimaryKey(id_gara);
				// The remote gara is looked up with the local gara's codGara rather than its id.
				// If either gara is missing, only an error line is recorded and no photo is
				// processed.
				if (gara.getId_gara() > 0) {
					garaR = new Gara(getApRemoto());
					
					garaR.findByPrimaryKey(gara.getCodGara());
					
					if ( garaR.getId_gara() > 0 ) {

						UploadFile uf = new UploadFile();
						String urlServletRicevente = getApFull().getParm("RECEIVE_FILE_SERVLET").getTesto();
							
							Foto foto = new Foto(getApFull());
							Foto	fotoR	= null;
							Vectumerator<Foto>	vec = foto.findFotoOPettoraleNonInviatoByGara(id_gara);
							i=0;
							while (vec.hasMoreElements()) {
								rp = new ResParm(true);
								
								currentFoto = vec.nextElement();
								fotoR = null;
								// List already sent and a remote id exists, so the remote row is
								// only loaded, to supply its punto foto id below.
								if ( currentFoto.getFlgPettoraleInviato() != 0 && currentFoto.getId_fotoExport() != 0) {
									fotoR	=	new Foto (apRemoto);
									fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
								}else {
									if (debug) {System.out.println(TAG_THREAD_MSG + " Invio PETTORALE foto " + i + " su " + vec.getTotNumberOfRecords() );}
									//creare record in remoto

									// foto con record remoto gia' inserito che ha bisogno di aggiornare i suoi pettorali
									if (currentFoto.getId_fotoExport()>0) {
										// A remote row already exists: the list is copied onto it
										// and saved. The list is then marked as sent (sync type 3)
										// only if that save succeeded.
										fotoR = new Foto(apRemoto);
										fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
										
										fotoR.setPettorali(currentFoto.getPettorali());
										rp	=	fotoR.save();
										if ( rp.getStatus() ) {
											syncAggiornaPettoraleInviato(currentFoto, 0, 1, null, 3);
										}
										fotoTrovata++;

									} else {
										// No remote row yet. The clone becomes a new remote record
										// with cleared flags, id 0, DBState 0, the remote gara id
										// and the punto foto's export id, and it is saved through
										// apRemoto. Sync type 1 then stores the new remote id and
										// the sent flag locally in one update.
										fotoR	=	(Foto)	currentFoto.clone();
										fotoR.setFlgFotoInviata(0);
										fotoR.setFlgPettoraleInviato(0);
										fotoR.setDBState(0);
										fotoR.setApFull(apRemoto);
										fotoR.setId_gara(garaR.getId_gara());
										fotoR.setId_puntoFoto(currentFoto.getPuntoFoto().getId_puntoFotoExport());

										fotoR.setId_foto(0);
										rp	=	fotoR.save();
										if (rp.getStatus()) {
											// syncAggiornaPettoraleInviato also sets id_fotoExport
											// on currentFoto, so the export id check below already
											// sees the new remote id in this same pass and the
											// image can be sent right away.
											syncAggiornaPettoraleInviato(currentFoto, fotoR.getId_foto(), 1, null, 1);
										}
										fotoNuova++;
									}

									StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "aggiorno foto puntofoto " + currentFoto.getPuntoFoto().getDescrizione() + " " + i + " su " + vec.getTotNumberOfRecords() + " - Nuove foto:" + fotoNuova + " Foto aggiornata (pettorali): " + fotoTrovata);
									Foto.threadInvioFotoWwwMsg = "Aggiornamento foto del puntofoto " + currentFoto.getPuntoFoto().getDescrizione() + " " + i + " su " + vec.getTotNumberOfRecords() + " - Nuove foto:" + fotoNuova + " Foto aggiornata (pettorali): " + fotoTrovata;
									if (debug) {System.out.println(TAG_THREAD_MSG + " " + Foto.threadInvioFotoWwwMsg );}
									
								}
								String	fotoSorgente	= currentFoto.getFileNamePercorsoCompleto();
								
								
								// Images are sent only for photos with a remote record; the remote
								// punto foto supplies the target directory. i counts only these
								// photos.
								if (currentFoto.getId_fotoExport() > 0) {
									PuntoFoto puntoFotoR = new PuntoFoto(getApRemoto());
									puntoFotoR.findByPrimaryKey(fotoR.getId_puntoFoto());
									
									i++;
									if (currentFoto.getFlgFotoInviata() == 0 ) {
										StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto " + i + " su " + vec.getTotNumberOfRecords() + ": " + currentFoto.getFileName());
										if (debug) {System.out.println(TAG_THREAD_MSG + " Invio foto " + i + " su " + vec.getTotNumberOfRecords() + ": " + currentFoto.getFileName());}
										String  fotoRidotta;
										String  fotoRidottaTN;
										String dirRidotte;
										String fileName;
										if (currentFoto.getPuntoFoto().getId_puntoFoto()>0) {
											fotoRidotta = currentFoto.getFileNameRidottaPercorsoCompleto();
											fileName = currentFoto.getFileNameReale();
			
											dirRidotte	= currentFoto.getDirRidottaPercorsoCompleto();
											File dirRidotteF = new File(dirRidotte);
											if (! dirRidotteF.exists()) {
												dirRidotteF.mkdirs();
											}
			
											fotoRidottaTN = dirRidotte + "tn_" + fileName;
											System.out.println("threadInvioFotoWwwMsg fotoridotta: " + fotoRidotta + " foto ridotta tn: " +  fotoRidottaTN);
											String  percorsoRemoto = puntoFotoR.getPathCompletoFoto()+"/";
			
											// Existing reductions are reused; otherwise both are
											// created now, with creaNuovamente false.
											if ( new File(fotoRidotta).exists() && new File(fotoRidottaTN).exists() ) {
												rp.setStatus(true);
											}else{
												rp = Foto.creaRiduzioniPerWeb(currentFoto.getPuntoFoto().getGara(), fotoSorgente, dirRidotte, false);
											}
											if (rp.getStatus()) {
												threadInvioFotoWwwMsg = "Invio foto " + i + " su " + vec.getTotNumberOfRecords() + ": " + fotoRidotta + " su percorso remoto" + percorsoRemoto;
												if (debug) {System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg );}
												// Both transfer results are appended to rp before
												// its status is checked. Only then are
												// flgFotoInviata set and saved, so a photo whose
												// transfer fails stays in the queue for the next
												// run.
												rp.append(uf.transferFile(urlServletRicevente, fotoRidotta, percorsoRemoto));
												rp.append(uf.transferFile(urlServletRicevente, fotoRidottaTN, percorsoRemoto));
			
												if (rp.getStatus()) {
													 currentFoto.setFlgFotoInviata(1) ;
													 currentFoto.save();
													fotoInviate++;
												}else{
													fotoErrate++;
													if (debug) {System.out.println(TAG_THREAD_MSG + " ERRORE!! Foto " + fotoSorgente + " NON TRASFERITA: " + rp.getMsg());}
													err.append("ERRORE!! Foto " + fotoSorgente + " NON TRASFERITA: " + rp.getMsg());
													err.append("\n");
												}
												
											}else{
												fotoErrate++;
												err.append("ERRORE!! Foto " + fotoSorgente + " NON RIDOTTA: " + "(" + fotoRidotta + ") "  + rp.getMsg());
												err.append("\n");
											}
										}else{
											// getPuntoFoto found no row for the photo's punto foto
											// id, so no path can be built and the photo is only
											// reported.
											err.append("ERRORE!! Foto " + fotoSorgente + " SENZA PUNTO FOTO CON ID " + currentFoto.getId_puntoFoto() +  "!! HAI CANCELLATO UN PUNTOFOTO SENZA RESETTARE L'INDICIZZAZIONE!");
											err.append("\n");
										}
									}
								} else {
									err.append("ERRORE!! Foto " + fotoSorgente + " con il suo punto foto non e' stato esporato. id_fotoExport=0 ");
									err.append("\n");
								}
								
								
							}
						}else{
							err.append("ERRORE!! GARA remota " + gara.getCodGara() + " NON TROVATA");
							err.append("\n");
						}
					}else{
						err.append("ERRORE!! GARA " + id_gara + " INESISTENTE");
						err.append("\n");
					}
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			rp.setMsg("INVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate);

			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss "); 
			
			System.out.println(TAG_THREAD_MSG + " DURATA: " + dfMS.format(new Time(stop.getTime()-start.getTime()-3600000L)) + "Risultato import:\n" + rp.getMsg() + "\n\n" + "INVIO FOTO WWW concluso\n" + "****************");
			System.out.println( TAG_THREAD_MSG + " **************************************** " + "ERRORI EXPORT FOTO SU WWW" + " ****************************************");
			System.out.println(err.toString());
			
			Foto.threadInvioFotoWwwMsg = "DURATA: " + dfMS.format(new Time(stop.getTime()-start.getTime()-3600000L)) + "Risultato invio:\n" + rp.getMsg() + "\n\n" + "INVIO FOTO WWW concluso\n" + "****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto concluso: DURATA: " + dfMS.format(new Time(stop.getTime()-start.getTime()-3600000L)) + "Risultato invio:\n" + rp.getMsg());
		
			// The final status stays published for 10 seconds before it is deleted. The busy flag
			// stays set during that pause, so start requests are refused until it ends.
			try {
				sleep(10000);
			} catch (Exception e) {
			}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			Foto.threadInvioFotoWww=false;
		}
	}
	
	/**
	 * ritorna le foto della gara con foto o pettorale non ancora inviati
	 * @param l_id_gara
	 * @return
	 */
	public Vectumerator	findFotoOPettoraleNonInviatoByGara(long l_id_gara) {
		// Punto foto id 0 means no punto foto filter.
		return findFotoOPettoraleNonInviatoByGaraPuntoFoto(l_id_gara, 0);
	}

	/**
	 * Returns every row of the gara, optionally limited to one punto foto, whose image flag or
	 * list flag is null or 0, ordered by punto foto. findRows gets no paging arguments, and a SQL
	 * error yields the shared empty result.
	 */
	public Vectumerator	findFotoOPettoraleNonInviatoByGaraPuntoFoto(long l_id_gara, long l_id_puntofoto) {
		String s_Sql_Find = "select DISTINCT A.* from FOTO AS A";
		String s_Sql_Order = " order by A.id_puntoFoto";
	
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);
		if (l_id_puntofoto > 0) {
			wc.addWc("A.id_puntoFoto=" + l_id_puntofoto);
		}
		wc.addWc("(A.flgFotoInviata is null or A.flgFotoInviata=0 or A.flgPettoraleInviato is null or flgPettoraleInviato=0)");
		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(
							s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			System.out.println("findFotoOPettoraleNonInviatoByGara: " +  s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			return findRows(stmt);
		} catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}

	}

	/**
	 * ritorna il numero totale di ercord per progress bar
	 * @param l_id_gara
	 * @return
	 */
	public	long	findFotoOPettoraleNonInviatoByGaraTotale(long l_id_gara) {
		// Counts with the same unsent conditions as the finder, but for the whole gara with no
		// punto foto filter; the sender uses it only in progress text. A SQL error gives 0.
		String s_Sql_Find = "select count(*) as tot from FOTO AS A";
		String s_Sql_Order = " ";
	
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);
		wc.addWc("(A.flgFotoInviata is null or A.flgFotoInviata=0 or A.flgPettoraleInviato is null or flgPettoraleInviato=0)");
		try {
			PreparedStatement stmt = getConn()
					.prepareStatement(
							s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			System.out.println("findFotoOPettoraleNonInviatoByGaraTotale: " +  s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
			return (long) getTots(stmt);
		} catch (SQLException e) {
			return 0;
		}
	}


	
	/**
	 * @return true se un thread di invio o di creazione preview e' in esecuzione
	 */
	public	static	boolean	isThreadAttivo() {
		return Foto.threadInvioFotoWww;
	}

	/**
	 * @return the flgFotoInviata
	 */
	public long getFlgFotoInviata() {
		return flgFotoInviata;
	}

	/**
	 * @param flgFotoInviata
	 *            the flgFotoInviata to set
	 */
	public void setFlgFotoInviata(long flgFotoInviata) {
		this.flgFotoInviata = flgFotoInviata;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		// Same value as getFile; getFileNameReale delegates here.
		return file == null ? "" : file.trim();
	}

	/**
	 * Full path of the original: directory, '/', then the name.
	 */
	public String getFileNamePercorsoCompleto() {
		return getPuntoFoto().getPathCompletoFoto() + "/" + getFileNameReale();
	}
	/**
	 * Reduction path: the reduction directory and the name concatenated with no separator added,
	 * the same path creaRiduzioniPerWeb writes. Thumbnails sit in the same directory with a 'tn_'
	 * prefix.
	 */
	public String getFileNameRidottaPercorsoCompleto() {
		return getDirRidottaPercorsoCompleto() + getFileNameReale();
	}

	public String getDirRidottaPercorsoCompleto() {
		return getPuntoFoto().getPathCompletoFotoRidotta();
	}

	public String getFileNameReale() {
		return getFileName();
	}

	/**
	 * @return the flgPettoraleInviato
	 */
		public long getFlgPettoraleInviato() {
			return flgPettoraleInviato;
		}
	
		/**
		 * @param flgPettoraleInviato
		 *            the flgPettoraleInviato to set
		 */
		public void setFlgPettoraleInviato(long flgPettoraleInviato) {
			this.flgPettoraleInviato = flgPettoraleInviato;
		}
	
		/**
		 * @return the id_fotoExport
		 */
		public long getId_fotoExport() {
			return id_fotoExport;
		}
	
		/**
		 * @param id_fotoExport
		 *            the id_fotoExport to set
		 */
		public void setId_fotoExport(long id_fotoExport) {
			this.id_fotoExport = id_fotoExport;
		}
		
	public	final	ResParm	startCreaPreview(PuntoFoto puntoFoto) {
		// Same double-checked start as startInvioFotoDa3PianoAWww; the shared flag also blocks it
		// while a send job is running.
		if (! isThreadAttivo()) {
			new ThreadCreaPreview(puntoFoto);
			return new ResParm(true, "Thread Crea Preview Www avviato");
		}
		return new ResParm(false, "ATTENZIONE!! Thread Crea Preview Www gia' in esecuzione!!!");
	}
	class ThreadCreaPreview extends Thread {
		private	PuntoFoto	puntoFoto;
		
		public ThreadCreaPreview(PuntoFoto puntoFoto) {
			this.puntoFoto = puntoFoto;
			synchronized (Foto.class) {
				if (! Foto.isThreadAttivo()) {
					Foto.threadInvioFotoWww=true;
					start();
				}
			}
		}
		
		@Override
		public void run() {
			// Creates reductions one photo after another for every Foto of the punto foto, found
			// through findByCR with only its id set and paging arguments 0, 0. creaRiduzioniPerWeb
			// runs with creaNuovamente false, so existing files are kept, and its result does not
			// stop the loop.
			boolean debug = true;
			final String TAG_THREAD_MSG="CREAZIONE PREVIEW";
			Timer timer = new Timer();
			timer.start();

			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i=0;
			// Console progress cadence: a dot every se1 photos and a count line every se2, so at
			// photo 100 both a dot and '100 su N' are printed. A value of 0 disables that output,
			// and the > 0 guard keeps the modulo from dividing by zero.
			int se1=10;
			int se2=100;
		
			try {

				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
				
				Foto.threadInvioFotoWwwMsg = "Attenzione! Thread " + TAG_THREAD_MSG + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + Foto.threadInvioFotoWwwMsg);
				}

				// A punto foto with id 0 or less only adds an error.
				if (puntoFoto.getId_puntoFoto() > 0) {

						Foto foto = new Foto(puntoFoto.getApFull());
							
						FotoCR	fotoCR = new FotoCR();
						fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
						Vectumerator<Foto>	vec = foto.findByCR(fotoCR, 0, 0);
						while (vec.hasMoreElements()) {
							Foto row	= vec.nextElement();
							
							String dirRidotte;
							String fileName;
								
							fileName = row.getFileNameReale();
			
							dirRidotte	= row.getDirRidottaPercorsoCompleto();

							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, row.getFileNamePercorsoCompleto() + " --> " + dirRidotte  + "#" +  fileName);
							creaRiduzioniPerWeb(puntoFoto.getGara(), row.getFileNamePercorsoCompleto(), dirRidotte, false);
							i++;

							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "create " + i + " riduzioni su " + vec.getTotNumberOfRecords() );
							if (se1>0 && i%se1==0) {
								 System.out.print("." );
							}
							if (se2>0 && i%se2==0) {
								System.out.println(i + " su " + vec.getTotNumberOfRecords() );
							}
						}
				}else{
					err.append("ERRORE!! punto foto INESISTENTE");
					err.append("\n");
				}
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			rp.setMsg("craete " + i + " preview");

			timer.stop();		
			
			System.out.println(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n" + rp.getMsg() + "\n\n" + TAG_THREAD_MSG + " WWW concluso\n" + "****************");
			System.out.println( TAG_THREAD_MSG + " **************************************** " + "ERRORI EXPORT FOTO SU WWW" + " ****************************************");
			
			Foto.threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg() + "\n\n" + TAG_THREAD_MSG + " WWW concluso\n" + "****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG , TAG_THREAD_MSG + " concluso: DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg() );
		
			try {
				sleep(10000);
			} catch (Exception e) {
			}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			Foto.threadInvioFotoWww=false;
		}
	}
	/**
	 * Gives the same path as getFileNameRidottaPercorsoCompleto, since getFile and
	 * getFileNameReale both return the trimmed stored name.
	 */
	public String getPathCompletoRidottaFile() {
		return getPuntoFoto().getPathCompletoFotoRidotta() + getFile();
	}

	/**
	 * Crea le riduzioni per la web di un file
	 * @param gara 
	 * @param fileSorgente 
	 * @param dirRidotte 
	 * @param creaNuovamente 
	 * @return
	 */
	
	public static final	ResParm	creaRiduzioniPerWeb(Gara gara, String fileSorgente, String dirRidotte, boolean creaNuovamente) {
		boolean	debug	=	true;
		ScaleImage si;
		// The result starts as success, so when the gara id is not positive nothing is created and
		// the caller gets status true with an empty info message. Otherwise the source must exist.
		// The reduced image and the 'tn_' thumbnail are then each created only if missing, or
		// always when creaNuovamente is true. The info message lists the file names that ended up
		// present.
		ResParm	rp	= new ResParm(true);
		StringBuilder sb = new StringBuilder();
		if (gara.getId_gara()>0) {
			if (debug) {System.err.println("creaRiduzioniPerWeb " + " " + fileSorgente);}
			String	fotoSorgente	= fileSorgente;
			// A missing source stops here with status false, and neither file is attempted.
			if ( ! new File(fotoSorgente).exists() ) {
				rp.setMsg("ERRORE!! Foto " + fotoSorgente + " non esiste. Non \u00e8 possibile creare la ridotta");
				rp.setStatus(false);
			}else{
				// Splits on the last '/': '/data/pf1/a.jpg' gives the directory '/data/pf1/' and
				// the name 'a.jpg'. The path must contain '/', because otherwise substring(0, -1)
				// throws.
				int	idxNomeFile	=fileSorgente.lastIndexOf("/");
				String  ultimaDirPercorso = fileSorgente.substring(0,idxNomeFile)+"/";
				String fileName = fileSorgente.substring(idxNomeFile+1);
		
				if (dirRidotte==null || dirRidotte.isEmpty()) {
					// With no reduction directory given, PATH_RIDOTTA is appended to the source's
					// own directory.
					dirRidotte	= ultimaDirPercorso + PATH_RIDOTTA;
				}
				
				File dirRidotteF = new File(dirRidotte);
				if (! dirRidotteF.exists()) {
					dirRidotteF.mkdirs();
				}


				String fotoRidotta = dirRidotte + fileName;
				// cancella se necessario ricreare le riduzioni
				if (creaNuovamente) {
					// When recreating, the old file is deleted first so that the existence test
					// below fails and the file is rebuilt.
					File fileRidottaF = new File(fotoRidotta);
					if (fileRidottaF.exists()) {
						fileRidottaF.delete();
					}
				}
				
				String fotoRidottaTN = dirRidotte + "tn_" + fileName;
				// cancella se necessario ricreare le riduzioni
				if (creaNuovamente) {
					File fotoRidottaTNF = new File(fotoRidottaTN);
					if (fotoRidottaTNF.exists()) {
						fotoRidottaTNF.delete();
					}
				}

				int	scaledWidth	= 2240;

				if ( ! new File(fotoRidotta).exists() ) {
					// With a logo image, the reduction gets the logo at a fixed position and, when
					// the gara has text, a watermark with its size, optional font and optional
					// colour. Without a logo, none of these are applied.
					if (! gara.getImgLogoFileName().isEmpty()) {
					    si = new ScaleImage(fotoSorgente, dirRidotte, 0, scaledWidth, 0, false, false);
				        si.setAutoRotate(true);
					    si.setBrandFileName(gara.getImgLogoFileName());
						si.setFullManualScaledImageName(fotoRidotta);
				        si.setBrandFileX(1900);
				        si.setBrandFileY(170);
				        
					       if (! gara.getTestoO().isEmpty()) {
					        si.setWatermarkText(gara.getTestoO());
					        si.setWatermarkSize((int) gara.getTestoSize());
						
							if (! gara.getTestoFont().isEmpty()) {
						        si.setWatermarkFont(gara.getTestoFont());
							}
				        
							if (! gara.getTestoColore().isEmpty()) {
						        si.setWatermarkColor(Gara.getColorFromHex(gara.getTestoColore()));
							}
				        
					        si.setWmY(1400);
					       }

						rp	= si.scaleIt();

					} else {
					    si = new ScaleImage(fotoSorgente, ultimaDirPercorso, 0, scaledWidth, 0, false, false);
				        si.setAutoRotate(true);
						si.setFullManualScaledImageName(fotoRidotta);

						rp	= si.scaleIt();
					}
					
					// Success is decided by whether the output file now exists, overriding
					// whatever status scaleIt returned.
					if (!(new File(fotoRidotta).exists())) {
						rp.setStatus(false);
						rp.setMsg("Errore! Impossibile creare foto ridotta");
					}
					else{
						rp.setStatus(true);
						sb.append(fileName);
					}
				}else{
					// An existing reduction counts as success and is listed without being
					// recreated.
					rp.setStatus(true);
					sb.append(fileName);
				}
				/*
				 * Creazione Thumbnail
				 */
				ResParm rpRidotta = new ResParm(rp.getStatus(), rp.getMsg());
				// rpRidotta keeps the reduced image's outcome before rp is reused for the
				// thumbnail.
				scaledWidth = 350;

				if ( ! new File(fotoRidottaTN).exists() ) {
				    si = new ScaleImage(fotoSorgente, dirRidotte, 0, scaledWidth, 0, false, false);
			        si.setAutoRotate(true);
					si.setFullManualScaledImageName(fotoRidottaTN);
			        // The thumbnail is always watermarked with the file name, whether or not the
			        // gara has a logo or text.
			        si.setWatermarkText(fileName);
			        // Thumbnail text size is a quarter of the gara's text size, truncated: 40
			        // gives 10, 42 also gives 10, and any size below 4 becomes 0.
			        int tnFontSize = (int) (gara.getTestoSize()/4);  
			        si.setWatermarkSize(tnFontSize);
				
					if (! gara.getTestoFont().isEmpty()) {
				        si.setWatermarkFont(gara.getTestoFont());
					}
			        
					if (! gara.getTestoColore().isEmpty()) {
				        si.setWatermarkColor(Gara.getColorFromHex(gara.getTestoColore()));
					}
			        
			        si.setWmY(210);
				       
					rp	= si.scaleIt();

					if (!(new File(fotoRidottaTN).exists())) {
						rp.setStatus(false);
						rp.setMsg("Errore! Impossibile creare foto ridotta");
					}
					else{
						rp.setStatus(true);
						// A comma is added only when the reduced name is already listed. Both
						// files present gives 'a.jpg,tn_a.jpg'; a failed reduction gives
						// 'tn_a.jpg'.
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append("tn_"+fileName);
					}
				}else{
					rp.setStatus(true);
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("tn_"+fileName);
				}
				// The reduced image's failure takes priority: if it failed and the thumbnail
				// succeeded, the caller still gets status false and the reduced image's message.
				if (!rpRidotta.getStatus()) {
					rp = rpRidotta;
				}
				
			}
			
		}
		
		// Set on every path, so callers can read the names that were created or found even on
		// failure; it is empty when nothing is present.
		rp.setInfoMsg(sb.toString());
		
		return	rp;
	}

	@Override
	public ResParm save() {
		if ( ! getPettoraliOld().equals(getPettorali()) ) {
			setFlgPettoraleInviato(0);
		}
		return super.save();
	}

	public String getPettoraliOld() {
		return ( pettoraliOld == null ? "" : pettoraliOld.trim() );
	}

	public void setPettoraliOld(String pettoraleOld) {
		this.pettoraliOld = pettoraleOld;
	}

	@Override
	protected void initFields() {
		// A reset bean has no snapshot, so a later save compares against an empty string.
		super.initFields();
		setPettoraliOld(null);
	}

	@Override
	protected void fillFields(ResultSet rst) {
		// The snapshot is taken after the base class has filled the fields, and through
		// getPettorali, so dots are already replaced by commas as in the value save compares
		// against.
		super.fillFields(rst);
		setPettoraliOld(getPettorali());
	}
	
	// MULTTITHREAD FOTO
	public	final	ResParm	startCreaPreviewMT(PuntoFoto puntoFoto) {
		// Same double-checked start and shared flag as the other jobs.
		if (! isThreadAttivo()) {
			new ThreadCreaPreviewMT(puntoFoto);
			return new ResParm(true, "Thread Crea Preview MT Www avviato");
		}
		return new ResParm(false, "ATTENZIONE!! Thread  gia' in esecuzione!!!");
	}
	class ThreadCreaPreviewMT extends Thread {
		private	PuntoFoto	puntoFoto;
		
		public ThreadCreaPreviewMT(PuntoFoto puntoFoto) {
			this.puntoFoto = puntoFoto;
			synchronized (Foto.class) {
				if (! Foto.isThreadAttivo()) {
					Foto.threadInvioFotoWww=true;
					start();
				}
			}
		}
		
		@Override
		public void run() {
			// Same selection as ThreadCreaPreview, but each photo is submitted to a fixed pool as
			// a CreaFotoPgCallable. Every Future is then awaited in submission order before the
			// pool is shut down. The progress text counts submissions in the first loop and
			// completions in the second.
			boolean debug = true;
			final String TAG_THREAD_MSG="CREAZIONE PREVIEW";
			Timer timer = new Timer();
			timer.start();

			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i=0;
			int se1=10;
			int se2=100;
		
			// Pool size comes from the P_MAX_CONCURRENT_THREAD parameter; any value of 1 or less
			// becomes 10, so 1 gives 10 threads and 4 gives 4.
			int	maxNumberOfThread	= getParm(P_MAX_CONCURRENT_THREAD).getNumeroInt();

			if (maxNumberOfThread <= 1) {
				maxNumberOfThread = 10;
			}

			try {

				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
				
				Foto.threadInvioFotoWwwMsg = "Attenzione! Thread " + TAG_THREAD_MSG + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + Foto.threadInvioFotoWwwMsg);
				}

				if (puntoFoto.getId_puntoFoto() > 0) {

						Foto foto = new Foto(puntoFoto.getApFull());
							
						FotoCR	fotoCR = new FotoCR();
						fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
						Vectumerator<Foto>	vec = foto.findByCR(fotoCR, 0, 0);

						// creo il thread pool
						ExecutorService pool	= Executors.newFixedThreadPool(maxNumberOfThread);
						Vectumerator<Future<ResParm>> vecF = new Vectumerator<Future<ResParm>>();

						CreaFotoPgCallable cfp;
						
						while (vec.hasMoreElements()) {
							Foto row	= vec.nextElement();
							
							String dirRidotte;
							String fileName;
								
							fileName = row.getFileNameReale();
			
							dirRidotte	= row.getDirRidottaPercorsoCompleto();

							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, row.getFileNamePercorsoCompleto() + " --> " + dirRidotte  + "#" +  fileName);

							cfp	= new CreaFotoPgCallable(puntoFoto.getGara(), row.getFileNamePercorsoCompleto(), dirRidotte, false);
							vecF.add(pool.submit(cfp));

							i++;

							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "max thread: " + maxNumberOfThread + " - submit " +  i + " riduzioni su " + vec.getTotNumberOfRecords() );
							if (se1>0 && i%se1==0) {
								 System.out.print("." );
							}
							if (se2>0 && i%se2==0) {
								System.out.println(i + " su " + vec.getTotNumberOfRecords() );
							}
						}
						// get blocks until each task ends, so this loop finishes only when all
						// reductions are done. A task failure is printed and the loop moves on.
						for (int j=0 ; j< vecF.getTotNumberOfRecords(); j++) {
							Future<ResParm>	currentFuture	=	vecF.nextElement();
							try {
								System.out.println(currentFuture.get().getMsg() + " ended");
								StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "max thread: " + maxNumberOfThread + " - create " +  j + " riduzioni su " + vec.getTotNumberOfRecords() );
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Shut down only after all results are collected, so no submitted
						// reduction is cut short by it.
						pool.shutdown();
				}else{
					err.append("ERRORE!! punto foto INESISTENTE");
					err.append("\n");
				}
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			rp.setMsg("craete " + i + " preview");

			timer.stop();		
			
			System.out.println(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n" + rp.getMsg() + "\n\n" + TAG_THREAD_MSG + " WWW concluso\n" + "****************");
			System.out.println( TAG_THREAD_MSG + " **************************************** " + "ERRORI EXPORT FOTO SU WWW" + " ****************************************");
			
			Foto.threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + "Risultato invio:\n" + rp.getMsg() + "\n\n" + TAG_THREAD_MSG + " WWW concluso\n" + "****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG , TAG_THREAD_MSG + " concluso: max thread: " + maxNumberOfThread + " - DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg() );
		
			try {
				sleep(10000);
			} catch (Exception e) {
			}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			Foto.threadInvioFotoWww=false;
		}
	}

	public String getThFotoRidotta() {
		return thFotoRidotta;
	}

	public void setThFotoRidotta(String thFotoRidotta) {
		this.thFotoRidotta = thFotoRidotta;
	}

	public String getThFotoRidottaTN() {
		return thFotoRidottaTN;
	}

	public void setThFotoRidottaTN(String thFotoRidottaTN) {
		this.thFotoRidottaTN = thFotoRidottaTN;
	}

	public String getThPercorsoRemoto() {
		return thPercorsoRemoto;
	}

	public void setThPercorsoRemoto(String thPercorsoRemoto) {
		this.thPercorsoRemoto = thPercorsoRemoto;
	}

	public	final	ResParm	startInvioFotoDa3PianoAWwwMT(long l_id_gara, boolean l_soloFoto) {
		// Same double-checked start as the sequential sender; both outcomes are also printed to
		// the console.
		if (! isThreadAttivo()) {
			new ThreadInvioFotoDa3PianoAWwwMT(l_id_gara, l_soloFoto);
			System.out.println("startInvioFotoDa3PianoAWwwMT: Invio Foto MT Www avviato!!!");
			return new ResParm(true, "Thread Invio Foto MT Www avviato");
		}
		System.out.println("startInvioFotoDa3PianoAWwwMT: ATTENZIONE!! Thread Invio Foto MT Www gia' in esecuzione!!!");
		return new ResParm(false, "ATTENZIONE!! Thread Invio Foto MT Www gia' in esecuzione!!!");
	}
	
	class ThreadInvioFotoDa3PianoAWwwMT extends Thread {
		private	long	id_gara	;
		private	boolean	soloFoto;
		public ThreadInvioFotoDa3PianoAWwwMT(long l_id_gara, boolean l_soloFoto) {
			id_gara=l_id_gara;
			soloFoto = l_soloFoto;
			synchronized (Foto.class) {
				if (! Foto.isThreadAttivo()) {
					Foto.threadInvioFotoWww=true;
					start();
				}
			}
		}
		
		@Override
		public void run() {
			// Multithreaded send for one gara, handled one punto foto at a time. For each unsent
			// photo the remote record is synced as in the sequential sender. The image then goes
			// straight to the three-thread upload pool when both reductions exist, or first to the
			// reduction pool of maxNumberOfThread threads. After each punto foto, the thread waits
			// for its reductions, submits their uploads and waits for every upload before moving
			// on.
			boolean debug = true;
			final String TAG_THREAD_MSG="INVIO FOTO DA CASA A WWW ThreadInvioFotoDa3PianoAWwwMT";
			Timer timer = new Timer();
			timer.start();
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...invio foto ...");
			
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i=0;
			int	fotoInviate	=	0;
			int	fotoErrate	=	0;
			int	fotoTrovata	=	0;
			int	fotoNuova	=	0;
		
			// Same pool sizing rule as ThreadCreaPreviewMT: 1 or less becomes 10.
			int	maxNumberOfThread	= getParm(P_MAX_CONCURRENT_THREAD).getNumeroInt();
			
			if (maxNumberOfThread <= 1) {
				maxNumberOfThread = 10;
			}

			if (debug) {
				System.out.println("OCR #######****### THREAD INVIO FOTO DA CASA A WWW ThreadInvioFotoDa3PianoAWwwMT ######" +  DBAdapter.getNow());
			}

			
			Gara gara = new Gara(getApFull());
			
			gara.writeLog("\n\n\n----------------------\n" + TAG_THREAD_MSG + " INIZIO INVIO FOTO MULTITHREAD\n");
			
			try {

				Foto.threadInvioFotoWwwMsg = "Attenzione! Thread " + "INVIO FOTO 3piano-->www " + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + Foto.threadInvioFotoWwwMsg);
				}

				gara.findByPrimaryKey(id_gara);
				if (gara.getId_gara() > 0) {
					Gara garaR = new Gara(getApRemoto());
					
					garaR.findByPrimaryKey(gara.getCodGara());
					
					if ( garaR.getId_gara() > 0 ) {

						
						String urlServletRicevente = getApFull().getParm("RECEIVE_FILE_SERVLET").getTesto();
							
							Foto foto = new Foto(getApFull());
							// Total of unsent photos for the whole gara, used only in progress
							// text.
							long	totNumeroFoto	=	foto.findFotoOPettoraleNonInviatoByGaraTotale(id_gara);
							
							// abilito multithread
							CreaFotoPgCallable	cfp;
							// i starts at 1 and grows by one for each photo that has a remote
							// record.
							i=1;
							// creo il thread pool della riduzione delle foto
							ExecutorService pool	= Executors.newFixedThreadPool(maxNumberOfThread);
						    // creo il thread pool dell'invio delle foto
					        ExecutorService poolInvio = Executors.newFixedThreadPool(3);

							
							// Only punto foto that still have unsent photos are visited. Both
							// pools are shared by all of them and shut down after the last one.
							PuntoFoto pf = new PuntoFoto(getApFull());
							Vectumerator<PuntoFoto> vecPF = pf.findPuntiFotoConFotoOPettoraleNonInviatoByGara(id_gara);
							while(vecPF.hasMoreElements()) {
								PuntoFoto currentPF = vecPF.nextElement();

								// thread execution
								UploadFileCallable ufc;
								// The result lists are created anew for each punto foto, so the
								// waits below cover only this punto foto's tasks.
								Vectumerator<Future<ResParm>> vecFInvio = new Vectumerator<Future<ResParm>>();
						        int	ipf=1;
								
								Vectumerator<Future<ResParm>> vecF = new Vectumerator<Future<ResParm>>();
								Vectumerator<Foto>	vec = foto.findFotoOPettoraleNonInviatoByGaraPuntoFoto(id_gara, currentPF.getId_puntoFoto());

								while (vec.hasMoreElements() ) {
									rp = new ResParm(true);
									
									Foto currentFoto = vec.nextElement();
									// Reloads the row by primary key so its flags and export id
									// are read fresh before deciding what to send.
									currentFoto.findByPrimaryKey(currentFoto.getId_foto());

									Foto fotoR = null;
									
									String  fotoRidotta;
									String  fotoRidottaTN;
									String dirRidotte;
									String fileName;
									String  percorsoRemoto ;
									
									if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo principale pf:" + currentPF.getDescrizionePuntoFoto() +  " Invio PETTORALE foto " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")..... " );}
									if ( currentFoto.getFlgPettoraleInviato() != 0 && currentFoto.getId_fotoExport() != 0) {
										fotoR	=	new Foto (apRemoto);
										fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
										if (debug) {System.out.println(TAG_THREAD_MSG + " FOTO TROVATA\n ciclo principale: RECORD FOTO REMOTA TROVATA - pf:" + currentFoto.getPuntoFoto().getDescrizionePuntoFoto() + " " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" );}
									}else {
										if (debug) {System.out.println(TAG_THREAD_MSG + " foto " + currentFoto.getFileName() +  " da registrare in remoto!" );}
										// foto con record remoto gia' inserito che ha bisogno di aggiornare i suoi pettorali
										if (currentFoto.getId_fotoExport()>0) {
											{
												fotoR = new Foto(apRemoto);
												fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
												
												fotoR.setPettorali(currentFoto.getPettorali());
												rp	=	fotoR.save();
												if ( rp.getStatus() ) {
													syncAggiornaPettoraleInviato(currentFoto, 0, 1, null, 3);
												}
												fotoTrovata++;
											}
										} else {
											fotoR	=	(Foto)	currentFoto.clone();
											fotoR.setFlgFotoInviata(0);
											fotoR.setFlgPettoraleInviato(0);
											fotoR.setDBState(0);
											fotoR.setApFull(apRemoto);
											fotoR.setId_gara(garaR.getId_gara());
											fotoR.setId_puntoFoto(currentFoto.getPuntoFoto().getId_puntoFotoExport());
					
											fotoR.setId_foto(0);
											rp	=	fotoR.save();
											if (rp.getStatus()) {
												syncAggiornaPettoraleInviato(currentFoto, fotoR.getId_foto(), 1, null, 1);
											}
											fotoNuova++;
										}
										StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "aggiorno foto puntofoto " + currentFoto.getPuntoFoto().getDescrizionePuntoFoto() + " " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" + " - Nuove foto:" + fotoNuova + " Foto aggiornata (pettorali): " + fotoTrovata);
										Foto.threadInvioFotoWwwMsg = "Aggiornamento foto del puntofoto " + currentFoto.getPuntoFoto().getDescrizionePuntoFoto() + " " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" + " - Nuove foto:" + fotoNuova + " Foto aggiornata (pettorali): " + fotoTrovata;
										if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo principale INSERITO NOVO RECORD FOTO- " + Foto.threadInvioFotoWwwMsg );}
									}
									String	fotoSorgente	= currentFoto.getFileNamePercorsoCompleto();

									// As in the sequential sender, the sync above has already put
									// the new remote id into currentFoto, so a freshly inserted
									// record is sent in the same pass.
									if (currentFoto.getId_fotoExport() > 0) {
										PuntoFoto puntoFotoR = new PuntoFoto(getApRemoto());
										puntoFotoR.findByPrimaryKey(fotoR.getId_puntoFoto());
										
										i++;
										ipf++;
										if (currentFoto.getFlgFotoInviata() == 0 ) {
											StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " pf:" + currentPF.getDescrizionePuntoFoto() +  " - Ciclo foto " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" + ": " + currentFoto.getFileName());
											if (debug) {
												System.out.println(TAG_THREAD_MSG + " pf:" + currentPF.getDescrizionePuntoFoto() +  " - Ciclo foto " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" + ": " + currentFoto.getFileName());
												currentFoto.writeLog(TAG_THREAD_MSG + " pf:" + currentPF.getDescrizionePuntoFoto() +  " - Ciclo foto " + ipf + " su " + vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto +  ")" + ": " + currentFoto.getFileName());
											}
											if (currentFoto.getPuntoFoto().getId_puntoFoto()>0) {
												fotoRidotta = currentFoto.getFileNameRidottaPercorsoCompleto();
												
												fileName = currentFoto.getFileNameReale();
								
												dirRidotte	= currentFoto.getDirRidottaPercorsoCompleto();
												File dirRidotteF = new File(dirRidotte);
												if (! dirRidotteF.exists()) {
													dirRidotteF.mkdirs();
												}
				
												fotoRidottaTN = dirRidotte + "tn_" + fileName;
												
												percorsoRemoto = puntoFotoR.getPathCompletoFoto()+"/";
				
				
												// se esiste la foto ridotta la invia altrimenti crea le riduzioni
												if ( new File(fotoRidotta).exists() && new File(fotoRidottaTN).exists() ) {
													// Both reductions exist, so two uploads go to the
													// upload pool right away, each carrying currentFoto
													// so its result can be matched to the photo.
													rp.setStatus(true);

													StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "foto ridotta esistente. Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");
													if (debug) {System.out.println(TAG_THREAD_MSG + " foto ridotta esistente. Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");}
													if (debug) {currentFoto.writeLog(TAG_THREAD_MSG + " foto ridotta esistente. Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");}
													
													
													ufc	=	new UploadFileCallable(urlServletRicevente, fotoRidotta, percorsoRemoto, true);
													ufc.setObj(currentFoto);
									                vecFInvio.add(poolInvio.submit(ufc));

													ufc	=	new UploadFileCallable(urlServletRicevente, fotoRidottaTN, percorsoRemoto);
													ufc.setObj(currentFoto);
									                vecFInvio.add(poolInvio.submit(ufc));
				
													currentFoto.writeLog(TAG_THREAD_MSG + " foto  " + currentFoto.getFileName() +  " in invio .....");

												}else{
													
													// riduzione thread: gli upload vengono sottomessi dopo la riduzione
												    StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Riduzione foto tramite thread riduzione di  " + currentFoto.getFileName() +  " ...");
												    if (debug) {System.out.println(TAG_THREAD_MSG + " Riduzione foto tramite thread riduzione di  " + currentFoto.getFileName() +  " ...");}
												    if (debug) {currentFoto.writeLog(TAG_THREAD_MSG + " Riduzione foto tramite thread riduzione di  " + currentFoto.getFileName() +  " ...");}
												    
													// Reductions are missing. The three paths are stored
													// on currentFoto before submission and the reduction
													// task carries the photo, so the upload step can
													// rebuild both uploads from the returned Foto once
													// the reduction finishes.
													cfp	= new CreaFotoPgCallable(currentFoto.getPuntoFoto().getGara(), fotoSorgente, dirRidotte, false);
													
													currentFoto.setThFotoRidotta(fotoRidotta);
													currentFoto.setThFotoRidottaTN(fotoRidottaTN);
													currentFoto.setThPercorsoRemoto(percorsoRemoto);
													
													cfp.setFoto(currentFoto);
													
													vecF.add(pool.submit(cfp));
												}
												
												// Only the reduction branch can reach this with rp
												// false, carried over from a failed remote save
												// above; the existing-reduction branch has just set
												// rp to true.
												if (!rp.getStatus()) {
													fotoErrate++;
													err.append("ERRORE!! Foto " + fotoSorgente + " NON RIDOTTA: " + "(" + fotoRidotta + ") "  + rp.getMsg());
													err.append("\n");
												}
											}else{
												err.append("ERRORE!! Foto " + fotoSorgente + " SENZA PUNTO FOTO CON ID " + currentFoto.getId_puntoFoto() +  "!! HAI CANCELLATO UN PUNTOFOTO SENZA RESETTARE L'INDICIZZAZIONE!");
												err.append("\n");
											}
										}
									} else {
										err.append("ERRORE!! Foto " + fotoSorgente + " con il suo punto foto non e' stato esporato. id_fotoExport=0 ");
										err.append("\n");
									}
								}

								if (debug) {gara.writeLog(TAG_THREAD_MSG + "\n\nciclo CREAZIONE FOTO / INVIO COLCLUSO\n\nINIZIO ciclo RISULTATI RIDUZIONE, record: " + vecF.getTotNumberOfRecords());
									System.out.println(TAG_THREAD_MSG + " ###1### ciclo CREAZIONE FOTO / INVIO COLCLUSO: INIZIO ciclo RISULTATI RIDUZIONE, record PUNTOFOTO: " + vecF.getTotNumberOfRecords() + " ###1###");
								}
								
								// Placeholder bean so that log lines in the loops below have an
								// object before the first result arrives.
								Foto currentFoto = new Foto(getApFull());

								// ciclo risultati riduzioni: sottomette gli upload delle foto ridotte
								for (int j=0 ; j< vecF.getTotNumberOfRecords(); j++) {
									// Reductions are awaited in submission order with no timeout.
									// A successful one submits the two uploads for the Foto it
									// returns; a failed one, or an exception, counts the photo as
									// failed and sends nothing.
									Future<ResParm>	currentFuture	=	vecF.nextElement();
							        try {
							        	if (debug) {
							        		gara.writeLog(TAG_THREAD_MSG + "  ciclo risultato thread riduzioni: currentFuture.get..." );
							        		System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: currentFuter.get ..." );
							        	}
					
							        	rp = currentFuture.get();
										if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: currentFuter.get ... GET OK!");}
										

										// The returned object is the photo given to the task,
										// carrying the paths stored on it before submission.
										currentFoto	=	(Foto) rp.getReturnObj();
										if (debug) {gara.writeLog(TAG_THREAD_MSG + " risultato: " + rp.getStatus() + " " + rp.getMsg());}
										if ( rp.getStatus() ) {
											
											StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ciclo risultato thread riduzioni: create " + j + " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");
											if (debug) {
												gara.writeLog(TAG_THREAD_MSG + " ciclo thread riduzioni: create " + j + " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");
												System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: create " + j + " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di " + currentFoto.getFileName() +  " ...");
											}

											ufc	=	new UploadFileCallable(urlServletRicevente, currentFoto.getThFotoRidotta(), currentFoto.getThPercorsoRemoto());
											ufc.setObj(currentFoto);
							                vecFInvio.add(poolInvio.submit(ufc));

											ufc	=	new UploadFileCallable(urlServletRicevente, currentFoto.getThFotoRidottaTN(), currentFoto.getThPercorsoRemoto());
											ufc.setObj(currentFoto);
							                vecFInvio.add(poolInvio.submit(ufc));
		
											currentFoto.writeLog(TAG_THREAD_MSG + " foto  " + currentFoto.getFileName() +  " in invio .....");
											
										}else{
											fotoErrate++;
											err.append("ERRORE!! Foto " + currentFoto.getFileName() + " NON RIDOTTA: " + rp.getMsg());
											err.append("\n");
										}
									} catch (Exception ex) {
										ex.printStackTrace();
										gara.writeLog(TAG_THREAD_MSG + " eccezione:" + ex.getMessage());
										fotoErrate++;
										err.append("ERRORE!! Foto NON RIDOTTA: " + ex.getMessage());
										err.append("\n");
										if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: ECCEZIONE SU ciclo thread riduzioni n. " + j + " riduzioni su " + vecF.getTotNumberOfRecords() + ": " +  currentFoto.getFileName() + " - " + ex.getMessage());}
									}
								}
								
								if (debug) {gara.writeLog(TAG_THREAD_MSG + " ciclo RISULTATI CREAZIONE FOTO CONCLUSO <br>INIZIO ciclo RISULTATI INVIO: record:s " + vecFInvio.getTotNumberOfRecords());
									System.out.println(TAG_THREAD_MSG + " ###2### ciclo RISULTATI CREAZIONE FOTO CONCLUSO <br>INIZIO ciclo RISULTATI INVIO: record:s " + vecFInvio.getTotNumberOfRecords() + " ###2###" );
								}

								for (int j=0 ; j< vecFInvio.getTotNumberOfRecords(); j++) {
									Future<ResParm>	currentFuture	=	vecFInvio.nextElement();

									try {
							        	if (debug) {
							        		gara.writeLog(TAG_THREAD_MSG + "  ciclo RISULTATI INVIO FOTO: currentFuture.get..." );
							        		System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ...\n" );
							        	}

										// Each upload result is awaited for at most 8 seconds. A
										// timeout does not cancel the task; rp then holds the
										// failure. The isDone check below then decides the
										// outcome: an upload still running is reported as not
										// completed and is counted neither as sent nor as failed,
										// one that ended with an exception counts as failed.
										try {
											// attende al massimo 8 secondi l'esito dell'upload
											rp = currentFuture.get(8, TimeUnit.SECONDS);
										} catch (Exception e) {
											// After a failed or timed-out get, a blank Foto is set
											// as the return object, so the isDone branch casts a
											// real, empty bean rather than null.
											rp = new ResParm(false, e);
											rp.setReturnObj(new Foto(getApFull()));
											System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... TIMEOUT!!!!");
											System.out.println(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO  TIMEOUT!! n. " + j + " su " + vecF.getTotNumberOfRecords() + ": " +  currentFoto.getFileName() + " " + e.getMessage());
											err.append(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO TIMEOUT!! n. " + j + " su " + vecF.getTotNumberOfRecords() + ": " +  currentFoto.getFileName() + " " + e.getMessage());
											err.append("\n");
										}
										
										
										// A cancelled upload is only reported; it is counted
										// neither as sent nor as failed.
										if(currentFuture.isCancelled()) {
											if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET KOOOOOOOOOO!");}
											StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ERRORE!! Upload cancellato! Foto " + currentFoto.getFile()  + ": " +  rp.getMsg());
											currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Upload cancellato! Foto " + currentFoto.getFile()  + " inviata: " +  rp.getMsg());
											if (debug) {
												System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Upload cancellato! FOTO  " + currentFoto.getFile()  + " inviata: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());
												err.append(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Upload cancellato! FOTO  " + currentFoto.getFile()  + " inviata: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());
												err.append("\n");
											}
										}else if(currentFuture.isDone()) {
											System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET OK!");
											currentFoto	=	(Foto) rp.getReturnObj();
											

											// Each successful upload increments fotoInviate, so
											// one photo with both files sent adds 2 to the count.
											if ( rp.getStatus() ) {
												fotoInviate++;
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Foto " + currentFoto.getFile()  + ": " +  rp.getMsg());
												currentFoto.writeLog(TAG_THREAD_MSG + " Foto " + currentFoto.getFile()  + " inviata: " +  rp.getMsg());
												if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: FOTO  " + currentFoto.getFile()  + " inviata: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());}
											}else{
												fotoErrate++;
												if (debug) {System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Foto " + currentFoto.getFileName()  + " NON TRASFERITA: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());}
												currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Foto " + currentFoto.getFileName()  + " NON TRASFERITA: " +  rp.getMsg());
												err.append("ERRORE!! Foto " + currentFoto.getFileName()  + " NON TRASFERITA: " +  rp.getMsg());
												err.append("\n");
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE !! Foto " + currentFoto.getFileName()  + " NON TRASFERITA: " +  rp.getMsg());
											}
											
										}else{
											StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ATTENZIONE!! Upload non completato! Foto " + currentFoto.getFile()  + ": " +  rp.getMsg());
											currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Upload cancellato! Foto " + currentFoto.getFile()  + " inviata: " +  rp.getMsg());
											if (debug) {
												System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET KOOOOOOOOO11!");
												System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ATTENZIONE!! Upload non completato! FOTO  " + currentFoto.getFile()  + " inviata: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());
												err.append(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ATTENZIONE!! Upload non completato! FOTO  " + currentFoto.getFile()  + " inviata: " +  rp.getMsg() + " - " + j + " su " + vecFInvio.getTotNumberOfRecords());
												err.append("\n");
											}
										}
					
									} catch (Exception ex) {
										ex.printStackTrace();
										if (debug) {System.out.println(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO n. " + j + " su " + vecF.getTotNumberOfRecords() + ": " +  currentFoto.getFileName() + " " + ex.getMessage());}
										if (debug) {
											err.append(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO n. " + j + " su " + vecF.getTotNumberOfRecords() + ": " +  currentFoto.getFileName() + " " + ex.getMessage());
											err.append("\n");
										}
									}
								}
		
								if (debug) {
									gara.writeLog(TAG_THREAD_MSG + " pf:" + currentPF.getDescrizionePuntoFoto() + " ciclo RISULTATI INVIO FOTO CONCLUSO <br> record:s " + vecFInvio.getTotNumberOfRecords());
									System.out.println(TAG_THREAD_MSG + " ###3### pf:" + currentPF.getDescrizionePuntoFoto() + " ciclo RISULTATI INVIO FOTO  CONCLUSO record:s " + vecFInvio.getTotNumberOfRecords() + " ###3###");
								}
								
							}

							// shutdown lets already submitted tasks finish, including uploads that
							// exceeded the 8 second wait, while this thread goes on to the
							// summary.
							pool.shutdown();
							poolInvio.shutdown();
							if (debug) {
								gara.writeLog(TAG_THREAD_MSG + " ###### FINE DI TUTTI I CICLI DI TUTTI I PUNTIFOTO!!!");
								System.out.println(TAG_THREAD_MSG + " FINE DI TUTTI I CICLI DI TUTTI I PUNTIFOTO!!! ######");
							}
							
						}else{
							err.append("ERRORE!! GARA remota " + gara.getCodGara() + " NON TROVATA");
							err.append("\n");
						}
					}else{
						err.append("ERRORE!! GARA " + id_gara + " INESISTENTE");
						err.append("\n");
					}
			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			// The last rp is replaced by the counters, so the published result shows totals rather
			// than the outcome of the final photo.
			rp.setMsg("INVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate);
			timer.stop();
			

			System.out.println(TAG_THREAD_MSG+ " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n" + rp.getMsg() + "\n\n" + "INVIO FOTO WWW concluso\n" + "###############*");

			System.out.println( TAG_THREAD_MSG + " #######################################* " + "ERRORI EXPORT FOTO SU WWW" + " #######################################*");
			System.out.println(err.toString());
			System.out.println( TAG_THREAD_MSG + " #######################################* " + "FINE EXPORT FOTO SU WWW" + " #######################################*");
			
			Foto.threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg() + "\n\n" + "INVIO FOTO WWW concluso\n" + "###############*";

			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto concluso: DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg());
			
			gara.writeLog("\n\n\n----------------------\n" + TAG_THREAD_MSG + "Invio foto concluso: DURATA: " + timer.getDurataHourMin() + "\nINVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate + "\nRisultato invio:\n" + rp.getMsg() + "\n");

			if (debug) {
				System.out.println("OCR #######****### FINE THREAD " + TAG_THREAD_MSG + " ######" +  DBAdapter.getNow());
			}
			
			try {
				sleep(10000);
			} catch (Exception e) {
			}
			StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
			Foto.threadInvioFotoWww=false;
		}
	}
	
	public ResParm impostaFileInviato() {
		// Writes flgFotoInviata=1 directly by id and updates the field only when that update
		// succeeds. With an id of 0 or less nothing is written and the default ResParm is
		// returned.
		ResParm rp = new ResParm();

		if (getId_foto() > 0) {
			rp = update("update FOTO set flgFotoInviata=1 where id_foto="+ getId_foto());
			if (rp.getStatus()) {
				setFlgFotoInviata(1);
			}
		}
		return rp;
	}

	/**
	 * 
	 * @param bean
	 * @param l_id_fotoExport
	 * @param l_flgPettoraleInviato
	 * @return
	 */
	private synchronized static final ResParm syncAggiornaFotoExportPettoraleInviato_1(Foto bean, long l_id_fotoExport, long l_flgPettoraleInviato) {
		// Sets the remote id and the list flag in one update, then copies both values onto the
		// bean only on success, so the caller's bean matches the row.
		String s_sql = "update FOTO SET id_fotoExport=" + l_id_fotoExport + " ,flgPettoraleInviato = " + l_flgPettoraleInviato + " " + " where id_foto=" + bean.getId_foto();
		ResParm rp = bean.update(s_sql);
		if (rp.getStatus()) {
			bean.setId_fotoExport(l_id_fotoExport);
			bean.setFlgPettoraleInviato(l_flgPettoraleInviato);

		}
		return rp;
	}
	
	/**
	 * Dispatcher for the row updates used by the sender threads. Type 1 writes the remote id and
	 * list flag, type 2 rewrites the list and clears its flag, and type 3 writes only the list
	 * flag; any other type returns a failure. Arguments a type does not use are ignored. Like the
	 * helpers it calls, it is static synchronized on Foto.class; the monitor is re-entrant, so
	 * calling them from here does not block.
	 */
	public synchronized static final ResParm syncAggiornaPettoraleInviato(Foto bean, long l_id_fotoExport, long l_flgPettoraleInviato, String l_pettorali, long l_flgTipo) {

		if ( l_flgTipo == 1 ) {
			return syncAggiornaFotoExportPettoraleInviato_1(bean, l_id_fotoExport, l_flgPettoraleInviato);
		}else if ( l_flgTipo == 2 ) {
			return syncAggiornaPettorale_2(bean, l_pettorali);
		}else if ( l_flgTipo == 3 ) {
			return syncAggiornaPettoraleInviato_3(bean, l_flgPettoraleInviato);
		}
		return new ResParm(false);
	}

	private synchronized static final ResParm syncAggiornaPettoraleInviato_3(Foto bean, long l_flgPettoraleInviato) {
		// Updates only flgPettoraleInviato for the bean's id, then copies the value onto the bean
		// if the update succeeded.
		String s_sql = "update FOTO SET flgPettoraleInviato =" + l_flgPettoraleInviato + " where id_foto=" + bean.getId_foto();
		ResParm rp = bean.update(s_sql);
		if (rp.getStatus()) {
			bean.setFlgPettoraleInviato(l_flgPettoraleInviato);
		}
		return rp;
	}
	

	private synchronized static final ResParm syncAggiornaPettorale_2(Foto bean, String l_pettorali) {

		// Same wrapping and double-separator collapse as prepareSave, so '12,,34' becomes
		// ',12,34,'. Unlike prepareSave, it does not rewrite dots, and l_pettorali must not be
		// null.
		String temp = l_pettorali.trim(); 
		if ( ! temp.isEmpty() ) {
			if (! temp.startsWith(SEP_PETTORALE)) {
				temp=SEP_PETTORALE+temp;
			}
			if (! temp.endsWith(SEP_PETTORALE)) {
				temp=temp+SEP_PETTORALE;
			}

			// corregge il double ,,
			while ( temp.indexOf(SEP_PETTORALE+SEP_PETTORALE) >= 0) {
				temp = temp.replaceAll(SEP_PETTORALE+SEP_PETTORALE, SEP_PETTORALE);
			}
		}
		
		
		
		// The list is bound as a parameter while the id is a literal. The flag becomes null in the
		// table but 0 on the bean, and both values make the row unsent to the finders.
		String s_sql = "update FOTO SET pettorali=? ,flgPettoraleInviato = null where id_foto=" + bean.getId_foto();
		ResParm rp;
		try {
			PreparedStatement stmt = bean.getConn().prepareStatement(s_sql);
			try {
				stmt.setString(1, temp);
				stmt.executeUpdate();
			} finally {
				// The statement is closed in finally, whether executeUpdate succeeds or throws.
				stmt.close();
			}
			rp = new ResParm(true);
		} catch (SQLException e) {
			// A failure drops the pooled connection and returns the error message. The bean keeps
			// its old list and flag, because they are updated only after success.
			bean.removeCPConnection();
			bean.handleDebug(e);
			rp = new ResParm(false, e.getMessage());
		}
		if (rp.getStatus()) {
			bean.setFlgPettoraleInviato(0);
			bean.setPettorali( temp );

		}
		return rp;
	}
}
