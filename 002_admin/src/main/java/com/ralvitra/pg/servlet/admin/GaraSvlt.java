package com.ralvitra.pg.servlet.admin;

import com.ralvitra.common.TtFont;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.pg.Gara;
import com.ralvitra.pg.GaraCR;
import com.ralvitra.pg.PuntoFoto;
import com.ralvitra.util.AbMessages;
import com.ralvitra.util.ScaleImages;

import java.io.File;
import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
      urlPatterns = { "/admin/pg/Gara.abl" }  
)
public class GaraSvlt extends _PgAdminSvlt {
  
  /*-------------------------------------------------------------------------*/
  private static final long serialVersionUID = -3103317969344235586L;
  protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
    search(req, res);
  }
  public void _addPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
    if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
      ResParm rp = new ResParm(true, "");
      long l_id = 0;
      Gara bean = null;
      l_id = getRequestLongParameter(req, "id_gara");
      bean = new Gara(getApFull(req));
      try {
        bean.findByPrimaryKey(new Long(l_id));
        fillObject(req, bean);
        rp = bean.save();
        if (rp.getStatus()) {
          PuntoFoto beangr = new PuntoFoto(getApFull());
          fillObject(req, beangr);
          rp = bean.addPuntoFoto(beangr);
          this.sendMessage(req,rp.getMsg());
          showBean(req, res);
        }
      }
      catch(Exception e) {
        handleDebug(e);
        this.sendMessage(req, e.toString());
        showBean(req, res);
      }
    }
    else {
      sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
      showBean(req, res);
    }
  }
  public void _noIndexFoto(HttpServletRequest req, HttpServletResponse res) {
    try {
      long l_id = 0;
      l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
      PuntoFoto bean = new PuntoFoto(getApFull());
      bean.findByPrimaryKey(new Long(l_id));
      if (bean.getDBState() == 1) {
        ResParm rp = bean.noIndexFoto();
        sendMessage(req,rp.getMsg());
      }
      else
        sendMessage(req,"Impossibile importare: codice gara =0");
      showBean(req, res);
    }
    catch(Exception e) {
      handleDebug(e);
      this.sendMessage(req, e.toString());
      showBean(req, res);
    }
  }
  /*-------------------------------------------------------------------------*/
  protected void fillComboAfterDetail(final DBAdapter beanA, final HttpServletRequest req, final HttpServletResponse res) {
    Gara bean = (Gara)beanA;
    req.setAttribute("listaPuntoFoto", bean.getPuntiFoto(0, 0));
    req.setAttribute("listaTtf", TtFont.getInstance(getApFull()).findAll());
    req.setAttribute("listaTipiPuntoFoto", new PuntoFoto(getApFull()).findTipiPuntoFoto(bean.getId_gara()));
  }
  /*-------------------------------------------------------------------------*/
  protected void fillComboAfterSearch(final CRAdapter CRA, final HttpServletRequest req, final HttpServletResponse res) {
  }
  /*-------------------------------------------------------------------------*/
  protected DBAdapter getBean(HttpServletRequest req) {
    return (new Gara(getApFull()));
  }
  /*-------------------------------------------------------------------------*/
  protected CRAdapter getBeanCR(HttpServletRequest req) {
    return (new GaraCR(getApFull()));
  }
  /*-------------------------------------------------------------------------*/
  protected void addRows(HttpServletRequest req, HttpServletResponse res){
    if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
      ResParm rp = new ResParm(true, "");
      long l_id = 0;
      Gara bean = null;
      l_id = getRequestLongParameter(req, "id_gara");
      bean = new Gara(getApFull(req));
      try {
        bean.findByPrimaryKey(new Long(l_id));
        
        fillObject(req, bean);
        rp = bean.save();
        if (!rp.getStatus()) {
          req.setAttribute("bean", bean);
          this.sendMessage(req,rp.getMsg());
          showBean(req, res);
        }
      }
      catch(Exception e) {
        req.setAttribute("msg","Impossibile aggiornare i record");
        showBean(req, res);
      }
      
    }
    else {
      sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
      showBean(req, res);
    }
  }
  /*-------------------------------------------------------------------------*/
  /*-------------------------------------------------------------------------*/
  protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res){
    req.setAttribute("listaTtf", TtFont.getInstance(getApFull()).findAll());
    Gara bean = new Gara(getApFull());
    req.setAttribute("bean", bean);
    super.prepareNewRecord(req, res);
  }
  private void preview(HttpServletRequest req, HttpServletResponse res) {
    try {
      long l_id = 0;
      ApplParmFull apFull = getApFull(req);
      l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
      PuntoFoto bean = new PuntoFoto(apFull);
      bean.findByPrimaryKey(l_id);
      String dirFoto = getParm("PATHFOTO").getTesto()+bean.getPathRelativoFoto();
      
      int scaledWidth=(int)getParm("PREVIEW").getNumero();
      
      String rpath = bean.getPathRelativoFoto();
      if (rpath.lastIndexOf("/") > 0)
        rpath = rpath.substring(rpath.lastIndexOf("/")+1);
      ScaleImages si = new ScaleImages(apFull, dirFoto, rpath , 0L, scaledWidth, 0,  true, false, null);
      
      sendMessage(req,"Thread avviato!");
      showBean(req, res);
    }
    catch(Exception e) {
      handleDebug(e);
      this.sendMessage(req, e.toString());
      showBean(req, res);
    }
    
  }
  /*-------------------------------------------------------------------------*/
  protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req) {
    return (super.getFileNameTypesForLoadAttachServlet(req));
  }
  
  public void _delPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
    if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
      ResParm rp = new ResParm(true, "");
      long l_id = 0;
      Gara bean = null;
      l_id = getRequestLongParameter(req, "id_gara");
      bean = new Gara(getApFull(req));
      try {
        bean.findByPrimaryKey(new Long(l_id));
        fillObject(req, bean);
        rp = bean.save();
        if (rp.getStatus()) {
          long l_id_puntoFoto = getRequestLongParameter(req, "id_puntoFoto");
          if (l_id_puntoFoto != 0) {
            bean.delPuntoFoto(l_id_puntoFoto);
            this.sendMessage(req, "Cancellazione punto foto Effettuata");
          }
          showBean(req, res);
        }
      }
      catch(Exception e) {
        handleDebug(e);
        this.sendMessage(req, e.toString());
        showBean(req, res);
      }
    }
    else {
      sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
      showBean(req, res);
    }
  }
  public void _indexFoto(HttpServletRequest req, HttpServletResponse res) {
    try {
      long l_id = 0;
      l_id = getRequestLongParameter(req, "id_puntoFotoIdx");
      PuntoFoto bean = new PuntoFoto(getApFull());
      bean.findByPrimaryKey(new Long(l_id));
      if (bean.getDBState() == 1) {
        ResParm rp = bean.indexFoto(getLoginUserId(req));
        sendMessage(req,rp.getMsg());
      }
      else
        sendMessage(req,"Impossibile importare: codice gara =0");
      showBean(req, res);
    }
    catch(Exception e) {
      handleDebug(e);
      this.sendMessage(req, e.toString());
      showBean(req, res);
    }
  }
  public void _modPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
    if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
      ResParm rp = new ResParm(true, "");
      long l_id = 0;
      Gara bean = null;
      l_id = getRequestLongParameter(req, "id_gara");
      bean = new Gara(getApFull(req));
      try {
        bean.findByPrimaryKey(new Long(l_id));
        
        fillObject(req, bean);
        rp = bean.save();
        if (rp.getStatus()) {
          PuntoFoto beangr = new PuntoFoto(getApFull());
          long l_id_gr = getRequestLongParameter(req, "id_puntoFoto");
          beangr.findByPrimaryKey(l_id_gr);
          req.setAttribute("puntoFoto", beangr);
          sendMessage(req,AbMessages.getMessage(getLocale(req), "READ_OK"));
          showBean(req, res);
        }
      }
      catch(Exception e) {
        handleDebug(e);
        this.sendMessage(req, e.toString());
        showBean(req, res);
      }
    }
    else {
      sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
      showBean(req, res);
    }
  }
  
  public void _creaPuntiFoto(HttpServletRequest req, HttpServletResponse res) {
    if (getLoginUserGrant(req, new Gara().getTableBeanName()) >= 3) {
      ResParm rp = new ResParm(true, "");
      
      long l_id = 0;
      Gara bean = null;
      l_id = getRequestLongParameter(req, "id_gara");
      bean = new Gara(getApFull(req));
      bean.findByPrimaryKey(l_id);
      if (bean.getId_gara() > 0) {
        rp = bean.startCreaPuntiFoto(bean, true, this.getLoginUserId(req));
        sendMessage(req,rp.getMsg());
      } else 
        sendMessage(req,"Errore! Gara non valida.");
      
      
    }
    else {
      sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
      showBean(req, res);
    }
    showBean(req, res);
  }
  public void _indexCsvPisa(HttpServletRequest req, HttpServletResponse res) {
    try {
      long l_id = 0;
      l_id = getRequestLongParameter(req, "id_gara");
      Gara bean = new Gara(getApFull());
      bean.findByPrimaryKey(new Long(l_id));
      String filename = bean.getImpCsvFileName();
      if (bean.getDBState() == 1) {
        ResParm rp = bean.indexFotoPisa(filename);
        sendMessage(req,rp.getMsg());
      }
      else
        sendMessage(req,"Impossibile importare: codice gara =0");
      showBean(req, res);
    }
    catch(Exception e) {
      handleDebug(e);
    }
  }
  
  public void _salvaFileCsv(HttpServletRequest req, HttpServletResponse res) {
    ApplParmFull apFull = getApFull(req);
    Gara bean = new Gara(getApFull());
    long l_id = getRequestLongParameter(req, "id_gara");
    bean.findByPrimaryKey(l_id);
    String l_fileName = getDocBase() + "tmp/" + getRequestParameter(req, "fileNameOnServer_1");
    File f = new File(l_fileName);
    if (isInFolder(new File(getDocBase() + "tmp/"), f) && f.exists()) {
      String targetFile = getDocBase() +"admin/csv/"+bean.getId_gara()+".csv";
      try {
        DBAdapter.copyFile(l_fileName,targetFile);
      } catch (Exception e) {
        sendMessage(req,"ERRORE! File csv NON caricato");
      }
      File fold = new File(l_fileName);
      fold.delete();
      sendMessage(req,"File csv caricato");
    } else
      sendMessage(req,"Errore! File csv non trovato!");
    
    req.setAttribute("act", "refresh");
    showBean(req, res);
  }
  
  private static boolean isInFolder(File folder, File file) {
    try {
      String base = folder.getCanonicalPath();
      if (!base.endsWith(File.separator))
        base = base + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }
  
}
