package com.ralvitra.pg;

import com.ralvitra.art.Tipo;
import com.ralvitra.db.AddImgInterface;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.util.StringTokenizer;
import com.ralvitra.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of the race-type tree stored in TIPO_GARA. save() recomputes the derived fields flgFoglia,
 * ordine, livello, indici and descrizioneR.
 */
public class TipoGara extends DBAdapter implements Serializable,AddImgInterface {
	
	private static final long serialVersionUID = 1511425420021L;
	/**
	 * Separator for the ids in indici. The path is wrapped in it at both ends, e.g. ":1:5:12:".
	 */
	private final static String INDICE_DELIM=":";
	private long id_tipoGara;
	private String descrizione;
	private String indici;
	private long ordine;
	private String imgTmst;
	private long id_tipoGaraPadre;
	private TipoGara tipoGaraPadre;
	private long flgFoglia;
	private long flgNascondi=0;
	private long livello;
	private String descrizioneR;//ridondanza!
	
	/**
	 * Costruttore TipoGara.
	 * 
	 * @param newApplParmFull L' ApplParmFull tipico dell' Applicativo.
	 */
	public TipoGara(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	
	/**
	 * Costruttore TipoGara.
	 */
	public TipoGara() {
		super();
	}
	
	
	/**
	 * Setta il Bean id_tipoGara.
	 * 
	 * @param newId_tipoGara Il parametro non e' soggetto a controlli.
	 */
	public void setId_tipoGara(long newId_tipoGara) {
		id_tipoGara=newId_tipoGara;
	}
	
	
	/**
	 * Setta il Bean descrizione.
	 * 
	 * @param newDescrizione Il parametro non e' soggetto a controlli.
	 */
	public void setDescrizione(String newDescrizione) {
		descrizione=newDescrizione;
	}
	public void setIndici(String newIndici) {
		indici=newIndici;
	}
	
	/**
	 * Setta il Bean ordine.
	 * 
	 * @param newOrdine Il parametro non e' soggetto a controlli.
	 */
	public void setOrdine(long newOrdine) {
		ordine=newOrdine;
	}
	
	
	/**
	 * Setta il Bean imgTmst.
	 * 
	 * @param newImgTmst Il parametro non e' soggetto a controlli.
	 */
	public void setImgTmst(String newImgTmst) {
		imgTmst=newImgTmst;
	}
	
	
	/**
	 * Setta il Bean id_tipoGaraPadre.
	 * 
	 * @param newId_tipoGaraPadre Il parametro non e' soggetto a controlli.
	 */
	public void setId_tipoGaraPadre(long newId_tipoGaraPadre) {
		id_tipoGaraPadre=newId_tipoGaraPadre;
		// Clears the cached parent so that getTipoGaraPadre looks it up again under the new id.
		setTipoGaraPadre(null);
	}
	
	
	/**
	 * Recupera il Bean id_tipoGara.
	 * 
	 * @return Il Bean, per default = 0.
	 */
	public long getId_tipoGara() {
		return id_tipoGara;
	}
	
	
	/**
	 * Recupera il Bean descrizione.
	 * 
	 * @return Il Bean, per default = vuoto ("").
	 */
	@Override
	public String getDescrizione() {
		return (descrizione==null?"":descrizione.trim());
	}
	
	/**
	 * Recupera il Bean indici.
	 * 
	 * @return Il Bean, per default = vuoto ("").
	 */
	public String getIndici() {
		return (indici==null?"":indici.trim());
	}
	
	
	/**
	 * Recupera il Bean ordine.
	 * 
	 * @return Il Bean, per default = 0.
	 */
	public long getOrdine() {
		return ordine;
	}
	
	
	/**
	 * Recupera il Bean imgTmst.
	 * 
	 * @return Il Bean, per default = vuoto ("").
	 */
	public String getImgTmst() {
		return (imgTmst==null?"":imgTmst.trim());
	}
	
	
	/**
	 * Recupera il Bean id_tipoGaraPadre.
	 * 
	 * @return Il Bean, per default = 0.
	 */
	public long getId_tipoGaraPadre() {
		return id_tipoGaraPadre;
	}
	/**
	 * Setta il Bean tipoGaraPadre.
	 * 
	 * @param newTipoGaraPadre Il Bean TipoGara Padre.
	 */
	public void setTipoGaraPadre(TipoGara newTipoGaraPadre) {
		tipoGaraPadre=newTipoGaraPadre;
	}
	/**
	 * Recupera l' Bean relazionale TipoGara Padre.
	 * 
	 * @return L' Bean relazionale TipoGara Padre.
	 */
	public TipoGara getTipoGaraPadre() {
		// The parent is looked up by id_tipoGaraPadre. save, delete and the path builders call
		// this even for roots, so it must yield a bean rather than null.
		tipoGaraPadre=(TipoGara)getSecondaryObject(tipoGaraPadre,TipoGara.class,getId_tipoGaraPadre());
		return tipoGaraPadre;
	}
	
	
	/**
	 * Nessun controllo di integrita' referenziale.
	 * 
	 * @return Un ResParm di stato sempre TRUE.
	 */
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}
	
	/**
	 * Ricerca puntuale di tipi (secondario)
	 * 
	 * @param CR         Criterio di ricerca tipicamente compilato dall'utilizzatore o da
	 *                   metodi particolari.
	 * @param pageNumber Identifica la pagina da restituire.
	 * @param pageRows   Identifica il nr. di righe per pagina.
	 * @return Il Vectumerator con le occorrenze cercate.
	 */
	
	public Vectumerator<TipoGara> findByCR(TipoGaraCR CR,int pageNumber,int pageRows) {
		// With no text and flgSoloFoglie 0, the search lists only the direct children of this bean
		// (the roots when its id is 0), not every non-leaf type.
		if (CR.getSearchTxt().trim().isEmpty() && CR.getFlgSoloFoglie()==0) {
			return findFigli(CR,pageNumber,pageRows,false);
		}
		
		String s_Sql_Find="select DISTINCT A.* from TIPO_GARA AS A";
		String s_Sql_Order=" order by A.livello, A.ordine, A.descrizione";
		WcString wc=new WcString();
		List<String> params=new ArrayList<String>();

		if (!CR.getSearchTxt().trim().isEmpty()) {
			// "*" becomes the SQL wildcard and the text is split on spaces. Every token must match
			// descrizione or descrizioneR, so "sci gara" gives two ANDed groups and four
			// parameters.
			StringTokenizer st=new StringTokenizer(CR.getSearchTxt().replace("*", "%").trim(), " ");
			StringBuffer txt=new StringBuffer("(");
			while(st.hasMoreTokens()) {
				String token=st.nextToken();
				txt.append("(A.descrizione like ? or A.descrizioneR like ?)");
				// Two values per token, one for each placeholder, in placeholder order.
				params.add("%"+token+"%");
				params.add("%"+token+"%");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		if (CR.getId_tipoGaraPadre()>0) {
			// The long id is inlined, so it adds no parameter and does not shift the bound order.
			wc.addWc("A.id_tipoGaraPadre="+CR.getId_tipoGaraPadre());
		}
		if (!CR.getDescrizione().isEmpty()) {
			wc.addWc("A.descrizione=?");
			params.add(CR.getDescrizione());
		}
		// flgSoloFoglie 0 keeps non-leaves only, and a null flag counts as a non-leaf. 1 keeps
		// leaves only. Any other value adds no filter.
		if (CR.getFlgSoloFoglie()==0) {
			wc.addWc("(A.flgFoglia=0 or A.flgFoglia is null)");
		}
		else if (CR.getFlgSoloFoglie()==1) {
			wc.addWc("A.flgFoglia=1");
		}

		try {
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
			// JDBC parameter indexes start at 1.
			for (int i=0;i<params.size();i++) {
				stmt.setString(i+1,params.get(i));
			}
			return findRows(stmt,pageNumber,pageRows);
		}
		catch (SQLException e) {
			handleDebug(e);
			// A SQL error yields the shared empty result, not an exception.
			return AB_EMPTY_VECTUMERATOR;
		}
	}
	
	public void risalvaTutto() {
		TipoGara row;
		Vectumerator vec=findAll();
		while(vec.hasMoreElements()) {
			row=(TipoGara)vec.nextElement();
			row.save();
		}
	}
	
	public void ordinaAlfabeticoFigli(TipoGara beanPadre) {
		TipoGara row;
	
		// Only from the root is ordine cleared for the whole table, not just this subtree, before
		// the recursive re-save.
		if (beanPadre.getId_tipoGara()==0) {
			update("update TIPO_GARA set ordine=null");
		}
		
		Vectumerator vec=beanPadre.findFigli(0,0,false);
		while(vec.hasMoreElements()) {
			row=(TipoGara)vec.nextElement();
			row.save();
			row.ordinaAlfabeticoFigli(row);
			
		}
	}
	
	@Override
	protected void prepareSave(PreparedStatement ps) throws SQLException,Exception {
		super.prepareSave(ps);
	}
	
	public Vectumerator<TipoGara> findFigli(int pageNumber,int pageRows) {
		TipoGaraCR CR=new TipoGaraCR(getApFull());
		return findFigli(CR,pageNumber,pageRows,false);
	}
	public Vectumerator<TipoGara> findFigli(int pageNumber,int pageRows,boolean ordineAlfabetico) {
		TipoGaraCR CR=new TipoGaraCR(getApFull());
		return findFigli(CR,pageNumber,pageRows,ordineAlfabetico);
	}
	public Vectumerator<TipoGara> findFigli(TipoGaraCR CR,int pageNumber,int pageRows,boolean ordineAlfabetico) {
		String s_Sql_Find="select DISTINCT A.* from TIPO_GARA AS A";
		// Siblings sort by ordine and then descrizione. With ordineAlfabetico, ordine is ignored.
		String s_Sql_Order=" order by A.ordine,  A.descrizione";
		if (ordineAlfabetico) {
			s_Sql_Order="  order by A.descrizione";
		}
		WcString wc=new WcString();

		if (this.getId_tipoGara()==0) {
			// Id 0 stands for the root, and a null parent also counts as a root.
			wc.addWc("(A.id_tipoGaraPadre=0 or A.id_tipoGaraPadre is null)");
		}
		else {
			// Only direct children, not deeper descendants.
			wc.addWc("A.id_tipoGaraPadre="+getId_tipoGara());
		}
		
		if (CR.getFlgSoloFoglie()==0) {
			wc.addWc("(A.flgFoglia=0 or A.flgFoglia is null)");
		}
		else if (CR.getFlgSoloFoglie()==1) {
			wc.addWc("A.flgFoglia=1");
		}
		
		try {
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
			return findRows(stmt,pageNumber,pageRows);
		}
		catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}
	
	/**
	 * Collects ancestors nearest-first until a parent with id 0, then reverses the order. The
	 * parent chain must be acyclic or this never ends.
	 */
	public Vectumerator findPadri() {
		Vectumerator vec=new Vectumerator();
		TipoGara currentPadre=getTipoGaraPadre();
		
		while(currentPadre.getId_tipoGara()!=0) {
			vec.add(currentPadre);
			currentPadre=currentPadre.getTipoGaraPadre();
		}
		vec.setOrderBackward();
		return vec;
	}
	
	public long getFlgFoglia() {
		return flgFoglia;
	}
	
	public void setFlgFoglia(long flgFoglia) {
		this.flgFoglia = flgFoglia;
	}
	public long getFlgNascondi() {
		return flgNascondi;
	}
	public void setFlgNascondi(long flgNascondi) {
		this.flgNascondi = flgNascondi;
	}
	public String getNascondi() {
		if (flgNascondi==0) return("Vis.");
		if (flgNascondi==1) return("Nasc.");
		// 0 is visible and 1 is hidden. Any other value shows "??".
		return("??");
	}
	/**
	 * Builds the root-to-self path, e.g. id 12 under 5 under 1 gives ":1:5:12:". The outer
	 * delimiters let "like '%:5:%'" match id 5 but not 15 or 50.
	 */
	private String calcolaIndici() {
		StringBuffer idx=new StringBuffer(":");
		idx.append(calcolaIndiciR());
		idx.append(":");
		return idx.toString();
	}
	private StringBuffer calcolaIndiciR() {
		// Recurses up the parent chain so ancestor ids come first.
		StringBuffer idx=new StringBuffer(String.valueOf(getId_tipoGara()));
		if (getId_tipoGaraPadre()!=0) {
			idx.insert(0, ":");
			idx.insert(0,getTipoGaraPadre().calcolaIndiciR());
		}
		return idx;
	}
	// Calcola l'ordine successivo (a decine) tra i fratelli dello stesso padre.
	private long calcolaOrdine() {
		try {
			String s_sqlFind="select max(ordine) as _max from TIPO_GARA WHERE id_tipoGara!="+getId_tipoGara();
			if (getId_tipoGaraPadre()!=0) {
				s_sqlFind+=" and id_tipoGaraPadre="+getId_tipoGaraPadre();
			}
			else {
				s_sqlFind+=" and (id_tipoGaraPadre=0 or id_tipoGaraPadre is null)";
			}
			PreparedStatement ps=getConn().prepareStatement(s_sqlFind);
			
			// The next multiple of ten above the siblings' maximum. A max of 23 gives 24, then 2,
			// then 30. A max of 29 gives 30, then 3, then 40.
			long res=(long)getMax(ps, true)+1;
			long decine=res/10;
			return((decine+1)*10);
		} catch (Exception e){
			handleDebug(e);
			// On error ordine stays 0, so the next save computes it again.
			return 0;
		}
	}
	@Override
	public ResParm delete() {
		TipoGara tipoPadre=null;
		// The parent is captured before deletion, and only while it is a non-leaf. Re-saving it
		// afterwards recomputes its flgFoglia.
		if (getId_tipoGaraPadre()>0 && getTipoGaraPadre().getFlgFoglia()==0) {
			tipoPadre=getTipoGaraPadre();
		}
		ResParm rp=super.delete();
		if (rp.getStatus() && tipoPadre!=null) {
			rp.append(tipoPadre.save());
		}
		return rp;
	}
	
	/*
	 * Sottostruttura
	 */
	protected void deleteCascade() {
		TipoGara figlio;
		final Vectumerator figli=findFigli(new TipoGaraCR(),0,0,false);
			while(figli.hasMoreElements()) {
				figlio=(TipoGara)figli.nextElement();
				figlio.delete();
			}
}	
	/**
	 * Cancella tipoFiglio.
	 * 
	 * @param l_tipo	Identifica il tipo da eliminare.
	 * @return stato	Il ResParm della cancellazione.
	 */
	public ResParm delTipoFiglio(Tipo l_tipo) {
		Tipo bean=new Tipo(getApFull());
		// Reloads by primary key, so delete works on the stored row rather than the caller's
		// instance.
		bean.findByPrimaryKey(l_tipo.getId_tipo()); 			// carica il bean tipo
    return(bean.delete());
	}
	
	
	/**
	 * Verifica se esiste o meno la presenza di tipoFiglio.
	 * 
	 * @param l_id_tipo	Identifica il tipoFiglio da verificare.
	 * @return stato	TRUE se si' presente,FALSE altrimenti.
	 */
	public boolean hasFiglio(long l_id_tipo) {
		String s_Sql_Find="select DISTINCT A.* from TIPO_GARA AS A";
		String s_Sql_Order="";
		WcString wc=new WcString();

		// Id 0 never matches.
		if (l_id_tipo==0) return false;
		// True when some stored path contains both l_id_tipo and this id as whole ids.
		wc.addWc("A.indici like'%"+INDICE_DELIM+l_id_tipo+INDICE_DELIM+"%'");
		wc.addWc("A.indici like'%"+INDICE_DELIM+getId_tipoGara()+INDICE_DELIM+"%'");
		try {
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);

			TipoGara bean=(TipoGara)getFirstRecord(stmt);
			if (bean==null) return false;
			else return true;
		}
		catch (SQLException e) {
			handleDebug(e);
			return false;
		}
	}

	/**
	 * Verifica se la chiave esista all'interno degli indici.
	 * 
	 * @param l_key	Identifica la chiave da verificare.
	 * @return TRUE se presente,FALSE altrimenti.
	 */
	public boolean indiciContains(long l_key) {
		// Compares whole ids between delimiters, so key 5 does not match an index holding 15.
		StringTokenizer st=new StringTokenizer(this.getIndici(), INDICE_DELIM);
		final String s_key=String.valueOf(l_key);

		while(st.hasMoreTokens()) {
			if (st.nextToken().equals(s_key)) return true;
		}
		return false;
	}
	
	
	/**
	 * Inizializza i valori base dell' Bean.
	 */
	@Override
	protected void initFields() {
		super.initFields();
	}
	
	
	public boolean isFoglia() {
		// un record non ancora persistito non ha figli
		if (getDBState() == 0) return true;
		// Only needs to know whether any child exists, so it fetches a single row.
		final Vectumerator vec=findFigli(1,1);
		if (vec.hasMoreElements()) return false;
		return true;
	}
	
	public void ordinaAlfabeticoFigli(Tipo beanPadre) {
		Tipo row;

		if (beanPadre.getId_tipo()==0) {
			// Clears ordine for every row of TIPO when started from the root.
			update("update TIPO set ordine=null");
		}

		Vectumerator vec=beanPadre.findFigli(0,0,false);
		while(vec.hasMoreElements()) {
			row=(Tipo)vec.nextElement();
			row.save();
			row.ordinaAlfabeticoFigli(row);
		}
	}
	
	
	/**
	 * Effettua l'update sul DB. (primo livello)
	 * 
	 * @return Un ResParm di stato.
	 */
	@Override
	public ResParm save() {
		final int newRecord;

		// Order matters. livello, indici and descrizioneR all read the parent, and ordine is
		// assigned only when still 0.
		setFlgFoglia(isFoglia()?1:0);
		if (getOrdine()==0) {
			setOrdine(calcolaOrdine());
		}
		if (getId_tipoGaraPadre()==0) {
			setLivello(0);
		}
		else {
			setLivello(getTipoGaraPadre().getLivello()+1);
		}
		setIndici(calcolaIndici());
		setDescrizioneR(getDescrizioneCompletaFull());
		
		// A new record has id 0 until super.save assigns one. Its first indici therefore ends in
		// ":0:".
		newRecord=(this.getId_tipoGara()==0)?1:0;
//		controllo anti legame circolare
		final String idxPadre=this.getTipoGaraPadre().getIndici();
		final String temp=INDICE_DELIM+getId_tipoGara()+INDICE_DELIM;
		if (getId_tipoGara() != 0 && idxPadre.indexOf(temp) >= 0) {
			return new ResParm(false,"Impossibile salvare!. Legame circolare.");
		}
		ResParm rp=super.save();
		if (rp.getStatus() && newRecord==1) {//ho appena persistito!
			// Rebuilds indici with the id just assigned and saves a second time.
			setIndici(calcolaIndici());
			rp=super.save();
			// A parent marked as a leaf gains its first child here. Re-saving it flips its flag.
			if (getId_tipoGaraPadre()>0 && getTipoGaraPadre().getFlgFoglia()==1) {
				rp=getTipoGaraPadre().save();
			}
		}
		return rp;
	}

	public long getLivello() {
		return livello;
	}


	public void setLivello(long livello) {
		this.livello = livello;
	}
	
	public String getDescrizioneR() {
		return (descrizioneR==null?"":descrizioneR.trim());
	}
	
	public void setDescrizioneR(String descrizioneR) {
		this.descrizioneR=descrizioneR;
	}
	
	
	/**
	 * Recupera la Descrizione del Bean.
	 * 
	 * @return La Descrizione del Bean.
	 */
	public String getDescrizioneCompleta() {
		final String temp=getDescrizioneCompletaFull();
		// Capped at 254 characters. Because children build on this, every ancestor prefix is
		// capped before the own description is appended.
		if (temp.length()>254) {
			return temp.substring(0,254);
		}
		else {
			return temp;
		}
	}
	
	
	/**
	 * Recupera la Descrizione del Bean.
	 * 
	 * @return La Descrizione del Bean.
	 */
	public String getDescrizioneCompletaFull() {
		if (getId_tipoGaraPadre()==0) {
			return getDescrizione();
		}
		else {
			// Path of descriptions joined by the HTML entity, e.g. "A &raquo; B".
			return getTipoGaraPadre().getDescrizioneCompleta()+" &raquo; "+getDescrizione();
		}
	}

	
	/**
	 * Recupera il Bean descrizione in una stringa adatta alla pagine HTML.
	 * 
	 * @return La Descrizione del Bean.
	 */
	public String getDescrizioneHtml() {
		return convertStringToHtml(getDescrizione());
	}
	
	
	/**
	 * Implementazione del worker pathAttach(s).
	 * 
	 * @return Il path di memorizzazione degli allegati relativi al Bean.
	 */
	public String getPathAttach() {
		// Relative folder for this bean's images.
		return "_img/_tipoGara/";
	}
	
	
}
