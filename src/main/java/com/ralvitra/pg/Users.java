/*
 * Extends the base user account with a photo subscription: an expiry date, a photo cap, a total
 * and a daily download counter, and flags that let each warning mail go out once. The static
 * addLogFoto methods record a download as a LogFoto row, then raise the counters through
 * incrementaFotoVisual and add an impression to the photo. isScaduto, isFotoMaxRaggiunto and
 * isDaRinnovare may send those mails while they check. rinnovaAnno moves the expiry and clears the
 * counters and flags. findByCR runs the admin search driven by UsersCR, and initApplicationParms
 * creates or refreshes the photo application's parameters.
 */
package com.ralvitra.pg;

import com.ralvitra.bank.paypal.PayPalReq;
import com.ralvitra.bank.poste.PeReq;
import com.ralvitra.bank.sella.SellaReq;
import com.ralvitra.common.Parm;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.db.WcString;
import com.ralvitra.mail.MailMessage;
import com.ralvitra.util.StringTokenizer;
import com.ralvitra.util.Vectumerator;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Calendar;

public class Users extends com.ralvitra.anag.Users {

  /**
   * Account expiry. isScaduto treats null as never expiring, and rinnovaAnno sets it a number of
   * years from now.
   */
  private Date dataScadenza;
  private Date dataVisual;

  /**
   * Photos taken since the last renewal. rinnovaAnno sets it to zero, and incrementaFotoVisual
   * adds one per download.
   */
  private long nFotoVisual;
  /**
   * Valid only for the day held in dataVisual. Its getter returns 0 once that day has passed.
   */
  private long nFotoVisualOggi;
  /**
   * Photo cap. A value of 0 or less means no cap, both in isFotoMaxRaggiunto and in the search
   * filters.
   */
  private long nFotoMax;
  private long flgVisCompatta;
  /**
   * flgMailFotoScadenza and flgMailFotoMax become 1 once their warning mail has been sent. Each
   * mail therefore goes out at most once until rinnovaAnno sets both flags back to 0.
   */
  private long flgMailFotoScadenza;
  private long flgMiniature;
  private long flgMailFotoMax;

  public Users(ApplParmFull newApplParmFull) {
    super(newApplParmFull);
  }

  public Users() {
    super();
  }

  @Override
  protected ResParm checkDeleteCascade() {
    // Deleting a user is never blocked here, and deleteCascade removes no related rows.
    return new ResParm(true); // OK
  }

  @Override
  protected void deleteCascade() {
  }

  
  /**
   * Acts only on a loaded record (DBState 1). It is synchronized on this user, so two downloads
   * counted through the same object cannot lose an increment. Example: dataVisual is yesterday and
   * 7 is stored; the daily count is reset to 0, today's date is set, and then the count becomes 1.
   */
  public synchronized void incrementaFotoVisual(){
    if (getDBState() == 1) {
      setNFotoVisual(getNFotoVisual() + 1);
      // A missing date, or a day difference other than 0, starts a new day's count.
      if (getDataVisual() == null || com.ralvitra.db.DBAdapter.getDateDiff(getDataVisual(), getToday()) != 0) {
        setNFotoVisualOggi(0);
        setDataVisual(getToday());
      }
      setNFotoVisualOggi(getNFotoVisualOggi() + 1);
      // Saves right away, so the counters are stored with each download.
      super.save();
    }
  }
  
  
  
  
  
  public Date getDataScadenza() {
    return dataScadenza;
  }

  public void setDataScadenza(Date dataScadenza) {
    this.dataScadenza = dataScadenza;
  }

  public long getNFotoMax() {
    return nFotoMax;
  }

  public void setNFotoMax(long fotoMax) {
    this.nFotoMax = fotoMax;
  }

  public long getNFotoVisual() {
    return nFotoVisual;
  }

  public void setNFotoVisual(long fotoVisual) {
    this.nFotoVisual = fotoVisual;
  }


  public boolean isCodFiscDuplicated(String l_codFisc){
    String s_Sql_Find =   "select * from " + getTableBeanName() + "  AS A ";
    String s_Sql_Order =  "";
    String wc = "";
    
    // The tax code is the only condition, so any row holding it counts, including this user's own
    // row.
    wc = buildWc(wc, "A.codFisc=?");
    try {
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
      stmt.setString(1, l_codFisc);
      // A row that is found and loaded (DBState 1) means the code is duplicated; no row means the
      // code is free.
      DBAdapter bean = getFirstRecord(stmt);
      if (bean == null)
        return false;
      else
        if (bean.getDBState() == 1)
          return true;
        else
          return false;
    } catch (Exception e) {
      handleDebug(e);
      // On error the method answers true, so a failed check reads as a duplicate.
      return true;
    }
  }  
  
  /**
   * Builds the admin user list: open accounts only (dataFineVld null), plus the parent's policy
   * clauses and each criterion that is set. Values go into the SQL text through prepareSqlString.
   * The one exception is today's date, which is the single bound parameter when an expiry filter
   * applies.
   */
  public Vectumerator findByCR(UsersCR CR, int pageNumber, int pageRows) {
    String s_Sql_Find = "select A.* from USERS " + " AS A";
    WcString wc = new WcString();
    wc.addWc("dataFineVld is null");
    wc = managePolicyFind(CR, wc);

    // User 1 stays hidden unless the criteria ask for it.
    if (!CR.isCode1())
      wc.addWc("A.id_users <>1");
    if (!CR.getFlgValido().isEmpty())
      wc.addWc("A.flgValido='" + prepareSqlString(CR.getFlgValido()) + "'");
    if (!CR.getSearchTxt().trim().isEmpty()) {
      // '*' works as a wildcard. Each space-separated word must match at least one of name,
      // surname, e-mail, tax code or login, and the words are joined with AND. Example: 'ros mar*'
      // gives one group for '%ros%' and one for '%%mar%%'.
      String temp = CR.getSearchTxt().trim().replace("*", "%");
      StringTokenizer st = new StringTokenizer(temp, " ");
      StringBuffer txt = new StringBuffer("(");
      int countToken = 0;
      while (st.hasMoreTokens()) {
        String token = prepareSqlString(st.nextToken());        
        if (++countToken > 1)
          token = "%" + token;
        txt.append("(A.nome like'%" + token + "%'" +
                " or A.cognome like'%" + token + "%'" +
                " or A.eMail like'%" + token + "%'" +
                " or A.codFisc like'%" + token + "%'" +
                " or A.login like'%" + token + "%')");
        if (st.hasMoreTokens())
          txt.append(" and ");
      }
      txt.append(")");
      wc.addWc(txt.toString());
    }    
    if (!CR.getEMail().isEmpty())
      wc.addWc("A.eMail like'%" + prepareSqlString(CR.getEMail()) + "%'");
    // usa le miniature
    if (CR.getFlgMiniature() == 0)
      wc.addWc("(A.flgMiniature is null or A.flgMiniature=0)");
    else if (CR.getFlgMiniature() == 1)
      wc.addWc("A.flgMiniature=1");
    // scaduto
    if (CR.getFlgScaduto() == 0) {
      wc.addWc("(A.dataScadenza>=? or A.dataScadenza is null)");
      wc.addWc("(A.nFotoMax is null or A.nFotoMax<=0 or A.nFotoVisual<A.nFotoMax)");
    } else if (CR.getFlgScaduto() == 1) {
      wc.addWc("(A.dataScadenza<? || (A.nFotoMax>0 and A.nFotoVisual>=A.nFotoMax))");
    }
    // flgMl 0 also includes rows where the column is null. A positive value must match exactly.
    if (CR.getFlgMl() == 0)
      wc.addWc("(A.flgMl is null or A.flgMl=0)");
    else if (CR.getFlgMl() > 0) 
      wc.addWc("A.flgMl =" + CR.getFlgMl());
    
    try {
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
      int dataCount = 0;
      // The expiry filter, with value 0 or 1, adds exactly one placeholder, which is bound to
      // today at index 1.
      if (CR.getFlgScaduto() >= 0) {
        dataCount += 1;
        stmt.setDate(dataCount, getToday());
      }
      return findRows(stmt, pageNumber, pageRows);
    } catch (Exception e) {
      handleDebug(e);
      return AB_EMPTY_VECTUMERATOR;
    }
  }
  /**
   * Deletes the rows of table LOG that carry this user's id.
   */
  public ResParm azzeraFotoPrelevate(){
    
    String s_Sql = "delete from LOG where id_users=" + getId_users();
    return delete(s_Sql);
  }

  public Date getDataVisual() {
    return dataVisual;
  }

  public void setDataVisual(Date dataVisual) {
    this.dataVisual = dataVisual;
  }

  public long getNFotoVisualOggi() {
    // The stored daily count holds only while dataVisual is today. Once the day is over, 0 is
    // reported and the field is left as it is.
    if (getDataVisual() != null && com.ralvitra.db.DBAdapter.getDateDiff(getDataVisual(), getToday()) == 0)
      return nFotoVisualOggi;
    else
      return 0;
  }

  public void setNFotoVisualOggi(long fotoVisualOggi) {
    this.nFotoVisualOggi = fotoVisualOggi;
  }

  /**
   * Mails the registration data to the user's own address. It needs a loaded record; otherwise it
   * answers 'Email non in archivio!'. An empty password is shown masked.
   */
  public ResParm sendUserDataMailMessageCrypt(String l_password) {
    ResParm rp = new ResParm(true);
    try {
      if (getDBState() == 1) {
        getNf();
        String userMailMessage = getUserMailMessage("it");
        // With a control code, the template name gets CC inserted before its last five characters.
        // Example: 'reg.html' becomes 'regCC.html'.
        if (!getControlCode().isEmpty())
          userMailMessage = userMailMessage.substring(0, userMailMessage.length() - 5) + "CC" + userMailMessage.substring(userMailMessage.length() - 5, userMailMessage.length());
        MailMessage mf = new MailMessage(getApFull(), userMailMessage);
        mf.setQuestionMark(false);
        if (!getControlCode().isEmpty())
          mf.setString("controlCode", getControlCode());
        mf.setString("data", getDataFormat().format(new java.util.Date()));
        mf.setString("login", getLogin());
        if (l_password.isEmpty())
          mf.setString("pwd", "******");
        else 
          mf.setString("pwd", l_password);
        
        mf.setString("nome", getNome());
        mf.setString("cognome", getCognome());
        mf.setString("citta", getCitta());
        mf.setString("telefono", getTelefono());
        mf.setString("eMail", getEMail());
        mf.setString("indirizzo", getIndirizzo());
        mf.setString("numeroCivico", getNumeroCivico());
        mf.setString("codFisc", getCodFisc());
        // The template's gruppoSportivo slot is filled from contatto, and its motivo slot from
        // nota.
        mf.setString("gruppoSportivo", getContatto());
        mf.setString("motivo", getNota());
        rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + " Dati Registrazione ", true);
      } else {
        rp.setStatus(false);
        rp.setMsg("Email non in archivio!");
      }
    } catch (Exception e) {
      handleDebug(e);
      rp.setStatus(false);
      rp.setMsg(e.getMessage());
    }
    return rp;
  }

  /**
   * Sends the renewal confirmation for the given years and photos. The template path is the
   * document base plus the text of parameter P_MAIL_MSG_RINNOVO.
   */
  public ResParm sendRinnovoMailMessage(long nFoto, int anni) {
    ResParm rp = new ResParm(true);
    try {
      if (getDBState() == 1) {
        String annifoto;
        String rinnovoMailMsg = getDocBase() + getParm(_PgAdapter.P_MAIL_MSG_RINNOVO).getTesto();
        MailMessage mf = new MailMessage(getApFull(), rinnovoMailMsg);
        mf.setQuestionMark(false);
        mf.setString("data", getDataFormat().format(new java.util.Date()));
        mf.setString("nome", getNome());
        mf.setString("cognome", getCognome());
        // The singular is used for one year. Example: anni 2 and 1000 photos give '2 anni e 1000
        // foto', which also goes into the subject.
        if (anni == 1)
           annifoto = anni + " anno e " + nFoto +" foto";
        else 
          annifoto = anni + " anni e " + nFoto +" foto";

        mf.setString("annifoto", annifoto);

        rp = mf.sendMailMessageSystem(getEMail(), "Foto Sprint - Rinnovo "+annifoto, true);
      } else {
        rp.setStatus(false);
        rp.setMsg("Email non in archivio!");
      }
    } catch (Exception e) {
      handleDebug(e);
      rp.setStatus(false);
      rp.setMsg("ERRORE INVIO MAIL: " +e.getMessage());
    }
    return rp;
  }

  /**
   * Unlike the other template getters, this one adds no document base in front of the path.
   */
  protected String getUserMailMessage() {
    return getParm("MAIL_REG").getTesto();
  }

  protected String getNoMorePicNumberMailMessage() {
    return getDocBase() + getParm("MAIL_NO_MORE").getTesto();
  }
  
  @Override
  public boolean isUseControCodeAccess(){
    return true;
  }

  public long getFlgMailFotoMax() {
    return flgMailFotoMax;
  }

  public void setFlgMailFotoMax(long flgMailFotoMax) {
    this.flgMailFotoMax = flgMailFotoMax;
  }

  /**
   * Sends the expiry warning at most once. When the flag is already 1, it returns success without
   * sending.
   */
  public ResParm sendNoMorePictureMessageScad() {
    ResParm rp = new ResParm(true);
    if (getFlgMailFotoScadenza() == 0) {
      try {
        if (getDBState() == 1) {
          getNf();
          String userMailMessage = getNoMorePicScadMailMessage();
          if (!getControlCode().isEmpty())
            userMailMessage = userMailMessage.substring(0, userMailMessage.length() - 5) + "CC" + userMailMessage.substring(userMailMessage.length() - 5, userMailMessage.length());
          MailMessage mf = new MailMessage(getApFull(), userMailMessage);
          mf.setQuestionMark(false);
          mf.setString("data", getDataFormat().format(new java.util.Date()));
          mf.setString("nome", getNome());
          mf.setString("cognome", getCognome());

          rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + " Account Scaduto ", true);
          // The flag is set and saved only after a successful send, so a failed send is tried
          // again on the next check.
          if (rp.getStatus()) {
            setFlgMailFotoScadenza(1);
            super.save();
          }
        } else {
          rp.setStatus(false);
          rp.setMsg("Email non in archivio");
        }
      } catch (Exception e) {
        handleDebug(e);
        rp.setStatus(false);
        rp.setMsg(e.getMessage());
      }
    }
    return rp;
  }

  public long getFlgMailFotoScadenza() {
    return flgMailFotoScadenza;
  }

  public void setFlgMailFotoScadenza(long flgMailFotoScadenza) {
    this.flgMailFotoScadenza = flgMailFotoScadenza;
  }

  protected String getNoMorePicScadMailMessage() {
    return getDocBase() + getParm("MAIL_NO_MORE_SCAD").getTesto();
  }

  public long getFlgMiniature() {
    return flgMiniature;
  }

  public void setFlgMiniature(long flgMiniature) {
    this.flgMiniature = flgMiniature;
  }
  
  
  /**
   * Does nothing when the parameters are null. After the inherited parameters and the
   * payment-request classes' parameters, each block loads one photo-app parameter by code. It
   * rewrites the type, flags, description and note, fills in the value only when it is empty, and
   * saves. Values an administrator has already set are kept.
   */
  @Override
  public void initApplicationParms(ApplParmFull ap) {
    
    if (ap!=null) {
      // Crea i parametri di applicazione
      super.initApplicationParms(ap);
      PeReq.initApplicationParms(ap);
      SellaReq.initApplicationParms(ap);
      PayPalReq.initApplicationParms(ap); 
      

      // Passiamo a recuperare tutti i parametri applicativi
      String l_tipoParm = "";
      Parm bean = new Parm(ap);
      l_tipoParm = "PGAPP";
    bean.findByCodice("PATHFOTO");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("PATHFOTO");
      bean.setDescrizione("PATHFOTO");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/home/sites/fotosprint/RUS/");
      bean.setNota("Percorso ASSOLUTO dove risiedono tutte le foto sorgenti.<BR>"
                 + "Produzione: /home/sites/fotosprint/RUS/<br>"
                 + "Test: /Users/devuser/Documents/webapps/rus/mypics2/RUS/");
      bean.save();    
    bean.findByCodice("PATHFOTO_RIDOTTE");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("PATHFOTO_RIDOTTE");
      bean.setDescrizione("PATHFOTO_RIDOTTE");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/mnt/foto/catalog/");
      bean.setNota("Percorso ASSOLUTO dove risiedono tutte le foto RIDOTTE.<BR>"
                 + "Produzione RUS MINT CASA E UFFICIO: /mnt/foto/catalog/<br>");
      bean.save();    
    bean.findByCodice("MAX_CONCURRENT_THREAD");
      bean.setFlgAdmin(0);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("MAX_CONCURRENT_THREAD");
      bean.setDescrizione("MAX_CONCURRENT_THREAD");
      bean.setFlgTipo(1);
      // For the thread count, a value of 1 or less is replaced by 10.
      if (bean.getNumero()<=1)
        bean.setNumero(10);
      bean.setNota("Numero thread concorrenti utilizzato per la riduzione foto<br>"
                 + "In locale 10 sembra il valore ottimale");
      bean.save();    
    bean.findByCodice("MAIL_MSG_RINNOVO");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("MAIL_MSG_RINNOVO");
      bean.setDescrizione("MAIL_MSG_RINNOVO");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("mailMessage/rinnovoMsg.html");
      bean.setNota("Percorso RELATIVO messaggio rinnovo");
      bean.save();    
    bean.findByCodice("MAIL_MSG_COUPON_OMAGGIO");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("MAIL_MSG_COUPON_OMAGGIO");
      bean.setDescrizione("MAIL_MSG_COUPON_OMAGGIO");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("mailMessage/couponOmaggioMsg.html");
      bean.setNota("Percorso RELATIVO messaggio COUPON OMAGGIO");
      bean.save();    
      //OCR 
    bean.findByCodice("OCR_COMANDO_SHELL_PRODUZIONE");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("OCR_COMANDO_SHELL_PRODUZIONE");
      bean.setDescrizione("OCR_COMANDO_SHELL_PRODUZIONE");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/home/opuser/Documenti/sites/bin/indicizzaR.sh");
      bean.setNota("/home/opuser/Documenti/sites/bin/indicizzaR.sh<BR>"
                 + "/home/sites/bin/indicizzaR.sh");
      bean.save();    
    bean.findByCodice("OCR_COMANDO_SHELL_TEST");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("OCR_COMANDO_SHELL_TEST");
      bean.setDescrizione("OCR_COMANDO_SHELL_TEST");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/Users/devuser/Documents/_studio/work/PG/bin/test.sh");
      bean.setNota("/Users/devuser/Documents/_studio/work/PG/bin/test.sh<br>"
                 + "/Users/devuser/Documents/_studio/work/PG/bin/test.sh");
      bean.save();    
    bean.findByCodice("OCR_LINEE_FILE_PRODUZIONE");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("OCR_LINEE_FILE_PRODUZIONE");
      bean.setDescrizione("OCR_LINEE_FILE_PRODUZIONE");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/home/opuser/Documenti/sites/bin/tmp/");
      bean.setNota("/home/opuser/Documenti/sites/bin/tmp/<br>"
                 + "/home/sites/bin/tmp/");
      bean.save();    
    bean.findByCodice("OCR_LINEE_FILE_TEST");
      bean.setFlgAdmin(1);
      bean.setTipoParm(l_tipoParm);
      bean.setCodice("OCR_LINEE_FILE_TEST");
      bean.setDescrizione("OCR_LINEE_FILE_TEST");
      bean.setFlgTipo(0);
      if (bean.getTesto().isEmpty())
        bean.setTesto("/Users/devuser/Documents/_studio/work/PG/bin/tmp/");
      bean.setNota("/Users/devuser/Documents/_studio/work/PG/bin/tmp/<br>"
                 + "/Users/devuser/Documents/_studio/work/PG/bin/tmp/");
      bean.save();    
       
    }
    
    
    
    
    
  }
  public boolean isScaduto(){
    return isScaduto(true);
  }
  
  /**
   * An unloaded user (id 0) counts as expired. Otherwise the account is expired when the day
   * difference from today to dataScadenza is negative, and a null date never expires. With
   * inviaMail false, a caller can check without sending the once-only warning mail.
   */
  public boolean isScaduto(boolean inviaMail){
    if (getId_users()==0)
      return true;
    else
      if (getDataScadenza() != null && com.ralvitra.db.DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza()) < 0) {
        // ACCOUNT SCADUTO
        if (inviaMail)
          sendNoMorePictureMessageScad();
        return true;
      } else
        return false;
  }
  
  
  /**
   * An unloaded user (id 0) counts as capped. With a positive cap, reaching it sends the once-only
   * cap mail and answers true. Example: a cap of 1000 with 1000 photos taken gives true.
   */
  public boolean isFotoMaxRaggiunto(){
    if (getId_users()==0)
      return true;
    else
      if (getNFotoMax() > 0 && getNFotoVisual() >= getNFotoMax()) {
// NUM MASSIMO DI FOTO raggiunto
        sendNoMorePictureMessageNumber();
        return true;
      } else
        return false;
  }
  public boolean puoScaricareFoto(){
    // The order of the two checks matters. When the cap is reached, isScaduto is not evaluated, so
    // its expiry mail is not sent.
    return !isFotoMaxRaggiunto() && !isScaduto();
  }
  
  /**
   * Returns -1 for an unloaded user; otherwise the number of days from today to the expiry date.
   */
  public long getGgAScadenza(){
    if (getId_users()==0)
      return -1;
    else
      return DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza());
  }

  /**
   * Static and synchronized on the class, so downloads from all users are logged one at a time. It
   * writes the log row, then counts the download on the user and an impression on the photo.
   */
  public static final synchronized void addLogFoto(Users user, Foto row, ApplParmFull ap) {
    LogFoto log = new LogFoto(ap);
    log.setIpAddress(ap.getReqIpAddress());
    log.setDataLog(DBAdapter.getToday());
    log.setId_foto(row.getId_foto());
    log.setId_users(user.getId_users());
    log.save();
    user.incrementaFotoVisual(); 
    Foto.addImpression(row, ap);  // incrementa impression
  }  
  
  public static final synchronized void addLogFoto(Users user,String fileName, ApplParmFull ap) {
    LogFoto log = new LogFoto(ap);
    log.setIpAddress(ap.getReqIpAddress());
    log.setDataLog(DBAdapter.getToday());
    // Keeps the path from its mypics2 folder on, else from its mypics folder on, else the whole
    // name. Example: '/srv/mypics2/a.jpg' becomes 'mypics2/a.jpg'. A match at position 0 keeps the
    // whole name.
    if (fileName.indexOf("mypics2")>0) 
      log.setDescrizione(fileName.substring(fileName.indexOf("mypics2"))); 
    else 
      if (fileName.indexOf("mypics")>0) 
        log.setDescrizione(fileName.substring(fileName.indexOf("mypics"))); 
      else
        log.setDescrizione(fileName); 
   
    log.setId_users(user.getId_users());
    log.save();
    user.incrementaFotoVisual(); 
    Foto.addImpression(fileName, ap);  // incrementa impression
  }

  public long getFlgVisCompatta() {
    return flgVisCompatta;
  }

  public void setFlgVisCompatta(long flgVisCompatta) {
    this.flgVisCompatta = flgVisCompatta;
  }
  
  public void aggiornaVisCompatta(long l_flgVisCompatta) {
    // Saved only for a real user; with id 0 the setting is dropped.
    if (getId_users() > 0) {
      setFlgVisCompatta(l_flgVisCompatta);
      super.save();
    }
  }

  /**
   * n_foto 0 means 1000 photos. Only an account for which isDaRinnovare is true can be renewed,
   * and that check may itself send the warning mails. The new expiry counts l_numAnni years from
   * now, not from the old date. Both counters, the two mail flags and flgMiniature restart at 0.
   */
  public ResParm rinnovaAnno(long n_foto, int l_numAnni){
    if (n_foto==0)
      n_foto = 1000;
    
    if (getId_users() == 0)  // Check utenza
      return new ResParm(false,"ERRORE! Tentativo di rinnovare utente nullo.");
    else
    if (isDaRinnovare()) {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.YEAR, l_numAnni);
      setDataScadenza(new Date(cal.getTimeInMillis()));
      setFlgMailFotoMax(0);
      setFlgMailFotoScadenza(0);
      setFlgMiniature(0);
      setNFotoVisual(0);
      setNFotoMax(n_foto);
      ResParm rp = save();
      if (rp.getStatus())
        rp.setMsg("Utente " + getCognomeNome() + " rinnovato fino al " + getDataFormat().format(getDataScadenza()) + " per " + getNFotoMax() +  " foto<br>");
      return rp;
    } else
      return new ResParm(false,"Attenzione! Tentativo di rinnovare utente non ancora scaduto.");
  }
  
  public boolean isDaRinnovare(){
    // Also true when flgMiniature is 1, so that state can be renewed without being expired or
    // capped. isScaduto(true) may send the expiry mail; if the account is not expired,
    // isFotoMaxRaggiunto may send the cap mail.
    if (isScaduto(true) || isFotoMaxRaggiunto() || getFlgMiniature() == 1)
      return true;
    else
      return false;
  }
  
  
  public boolean isDatiPaypalOk(){
    // Returns false when any of name, address, postcode or province is empty.
    if (getCognomeNome().isEmpty() || getIndirizzo().isEmpty() || getCap().isEmpty() || getProvincia().isEmpty())
      return false;
    else
      return true;
  }
  
  public ResParm sendNoMorePictureMessageNumber() {
    ResParm rp = new ResParm(true);
    
    // Sends the cap warning at most once until rinnovaAnno clears flgMailFotoMax. The flag is
    // saved only after a successful send.
    if (getFlgMailFotoMax()==0) {
      try {
        if (getDBState() == 1) {
          getNf();
          String userMailMessage = getNoMorePicNumberMailMessage();
          if (!getControlCode().isEmpty())
            userMailMessage = userMailMessage.substring(0, userMailMessage.length() - 5) + "CC" + userMailMessage.substring(userMailMessage.length() - 5, userMailMessage.length());
          MailMessage mf = new MailMessage(getApFull(), userMailMessage);
          mf.setQuestionMark(false);
          mf.setString("data", getDataFormat().format(new java.util.Date()));
          mf.setString("nome", getNome());
          mf.setString("cognome", getCognome());
          rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + " Max num. foto raggiunto ", true);
          if (rp.getStatus()) {
            setFlgMailFotoMax(1);
            super.save();
          }
        } else {
          rp.setStatus(false);
          rp.setMsg("Email non in archivio");
        }
      } catch (Exception e) {
        handleDebug(e);
        rp.setStatus(false);
        rp.setMsg(e.getMessage());
      }
    }
    return rp;
  }
  
  
  /**
   * Sends the gift-coupon mail, built from parameter P_MAIL_MSG_COUPON_OMAGGIO under the document
   * base. Only a loaded record is mailed.
   */
  public   ResParm sendCouponOmaggioMailMessage(){
    ResParm rp = new ResParm(true);
    try {
      if (getDBState() == 1) {
        String couponOmaggioMailMsg = getDocBase() + getParm(_PgAdapter.P_MAIL_MSG_COUPON_OMAGGIO).getTesto();
        MailMessage mf = new MailMessage(getApFull(), couponOmaggioMailMsg);
        mf.setQuestionMark(false);
        mf.setString("data", getDataFormat().format(new java.util.Date()));
        mf.setString("nome", getNome());
        mf.setString("cognome", getCognome());

        rp = mf.sendMailMessageSystem(getEMail(),  mf.getMailSubject() + " Coupon Omaggio ", true);
      } else {
        rp.setStatus(false);
        rp.setMsg("Email non in archivio!");
      }
    } catch (Exception e) {
      handleDebug(e);
      rp.setStatus(false);
      rp.setMsg(e.getMessage());
    }
    return  rp;
  }

  
  
}
