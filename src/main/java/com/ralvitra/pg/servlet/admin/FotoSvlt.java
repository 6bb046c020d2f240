/*
 * Admin servlet for photo records that limits the generic _PgAdminSvlt search to one id_gara at a
 * time and steps the editor to the next or previous photo after a save. search fills a FotoCR from
 * the request and runs the parent search only once an id_gara is set or the action is "back".
 * fillComboAfterSearch then adds that gara's photo points for the list page. afterSave uses the
 * criteria kept in the session to find the neighbouring photo and loads it into the same bean
 * before the parent save handling runs.
 */
package com.ralvitra.pg.servlet.admin;

import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.pg.Foto;
import com.ralvitra.pg.FotoCR;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FotoSvlt extends _PgAdminSvlt {

 @Override
  protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
    // The "foto" command is accepted but does nothing; any other command falls back to the search
    // list.
    if (getCmd(req).equals("foto")) {
    }
    else
      search(req, res);
  }
  
  /*-------------------------------------------------------------------------*/
  protected void print(HttpServletRequest req, HttpServletResponse res) {
    
  }
  /*-------------------------------------------------------------------------*/
  protected void fillComboAfterDetail(final DBAdapter beanA, final HttpServletRequest req, final HttpServletResponse res) {
  }
  /*-------------------------------------------------------------------------*/
  protected void fillComboAfterSearch(final CRAdapter CRA, final HttpServletRequest req, final HttpServletResponse res) {
    getApFull(req);
    FotoCR CR = (FotoCR) CRA;
    
    // Without a positive id_gara there is no gara to ask, so listaPuntiFoto is not set.
    if (CR.getId_gara() > 0)
      req.setAttribute("listaPuntiFoto", CR.getGara().getPuntiFoto(0, 0));
  }
  /*-------------------------------------------------------------------------*/
  protected DBAdapter getBean(HttpServletRequest req) {
    return (new Foto(getApFull(req)));
  }
  /*-------------------------------------------------------------------------*/
  protected CRAdapter getBeanCR(HttpServletRequest req) {
    return (new FotoCR(getApFull(req)));
  }
  /*-------------------------------------------------------------------------*/
   protected void search(HttpServletRequest req, HttpServletResponse res) {
     FotoCR CR = new FotoCR(getApFull(req));
     fillObject(req, CR);
     // Without a chosen id_gara the page is shown with only the filled criteria and no query runs;
     // the "back" action skips this check so that returning from a detail still shows results.
     if (CR.getId_gara() > 0 || getAct(req).equals("back"))
       super.search(req, res);
     else {
       req.setAttribute("CR", CR);
       callJsp(req, res);
     }
   }
 
  /*-------------------------------------------------------------------------*/
  protected ResParm afterSave(final DBAdapter beanA, final HttpServletRequest req, final HttpServletResponse res) {
    FotoCR CR = new FotoCR(getApFull());
    Foto bean = (Foto) beanA;
    long l_id = 0;
    
    /*- RITORNA AL DATASET ATTIVO -*/
     CR = (FotoCR)req.getSession().getAttribute(getATTR_CRBEAN(req));
     if (CR != null) {
       // The saved photo's file is copied into the criteria before the neighbour is looked up.
       CR.setFile(bean.getFile());
       if (getAct2(req).equals("next"))
         l_id = bean.getNextId_foto(CR);
       else if (getAct2(req).equals("prev"))
         l_id = bean.getPrevId_foto(CR);
       // Only a positive neighbour id replaces the detail: id_foto and bean are set on the
       // request, and because bean is the same object as beanA, super.afterSave receives the
       // reloaded photo.
       if (l_id > 0) {
         req.setAttribute("id_foto", String.valueOf(l_id));
         bean.findByPrimaryKey(l_id);
         req.setAttribute("bean", bean);
     }
       
   }
   return (super.afterSave(beanA, req, res));
  }
}
