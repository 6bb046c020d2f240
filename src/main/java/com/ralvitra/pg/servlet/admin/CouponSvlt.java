/*
 * Admin servlet for coupon records. It plugs Coupon and CouponCR beans into the generic
 * _PgAdminSvlt search and detail flow, and adds four commands of its own. The reset, activate and
 * generate commands each change data through a Coupon bean, post a message and then redraw the
 * list via search. The print command writes a PDF straight to the response instead. The inherited
 * hooks are left empty or only delegate to the parent.
 */
package com.ralvitra.pg.servlet.admin;

import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.pg.Coupon;
import com.ralvitra.pg.CouponCR;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CouponSvlt extends _PgAdminSvlt {
  
  /*-------------------------------------------------------------------------*/
  private static final long serialVersionUID = -3103317969344235586L;
  protected void fillComboAfterDetail(final DBAdapter beanA, final HttpServletRequest req, final HttpServletResponse res) {
    // nothing
  }
  /*-------------------------------------------------------------------------*/
  protected void fillComboAfterSearch(final CRAdapter CRA, final HttpServletRequest req, final HttpServletResponse res) {
  }
  /*-------------------------------------------------------------------------*/
  protected DBAdapter getBean(HttpServletRequest req) {
    // Each call builds a fresh bean tied to getApFull(), so no bean state is carried from one
    // request to the next.
    return (new Coupon(getApFull()));
  }
  /*-------------------------------------------------------------------------*/
  protected CRAdapter getBeanCR(HttpServletRequest req) {
    return (new CouponCR(getApFull()));
  }
  /*-------------------------------------------------------------------------*/
  protected void addRows(HttpServletRequest req, HttpServletResponse res){
  }
  /*-------------------------------------------------------------------------*/
  protected ResParm afterSave(final DBAdapter beanA, final HttpServletRequest req, final HttpServletResponse res) {
    return (super.afterSave(beanA, req, res));
  }
  /*--------------------------------------------------------------------*/
  protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res){
    super.prepareNewRecord(req, res);
  }
  /*-------------------------------------------------------------------------*/
  protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req) {
    return (super.getFileNameTypesForLoadAttachServlet(req));
  }
  
  /**
   * Deactivates a coupon by clearing its id_rigaDocumento to 0 and saving it.
   */
  public void _resetCoupon(HttpServletRequest req, HttpServletResponse res) {
    long l_id_coupon = getRequestLongParameter(req, "id_coupon");
    System.out.println(l_id_coupon);
    Coupon bean = new Coupon(getApFull());
    bean.findByPrimaryKey(l_id_coupon);
    // Only a positive id after the lookup counts as found; otherwise nothing is saved and no
    // message is sent, but the list is still redrawn.
    if (bean.getId_coupon() > 0) {
      bean.setId_rigaDocumento(0);
      bean.save();
      this.sendMessage(req, "Coupon " + bean.getCodice() + " disattivato");
    }
    // Redraws the search list so the coupon is shown in its new state.
    this.search(req, res);
  }
  
  /**
   * Loads the coupon by id_coupon and, when found, saves it as loaded and reports it as activated;
   * like the reset command it always ends on the search list.
   */
  public void _attivaCoupon(HttpServletRequest req, HttpServletResponse res) {
    long l_id_coupon = getRequestLongParameter(req, "id_coupon");
    System.out.println(l_id_coupon);
    Coupon bean = new Coupon(getApFull());
    bean.findByPrimaryKey(l_id_coupon);
    if (bean.getId_coupon() > 0) {
      bean.save();
      this.sendMessage(req, "Coupon " + bean.getCodice() + " ATTIVATO!!");
    }
    this.search(req, res);
  }
  
  
  public void _generaCoupon(HttpServletRequest req, HttpServletResponse res) {
    Coupon bean = new Coupon(getApFull(req));
    long nCoupon = getRequestLongParameter(req, "numCoupon");
    long nFoto = getRequestLongParameter(req, "nFoto1");
    String serie = getRequestParameter(req, "serie1");
    // creaCoupon receives the series, the photo count from nFoto1 and the number of coupons. Its
    // ResParm status chooses between a success message quoting nCoupon, such as "Creazione di 50
    // Coupon effettuata correttamente", and the bean's own error text.
    ResParm rp = bean.creaCoupon(serie, nFoto, nCoupon);
    if (rp.getStatus()) 
      sendMessage(req, "Creazione di " + nCoupon + " Coupon effettuata correttamente");
    else 
      sendMessage(req, rp.getMsg());
    
    search(req, res);
  }
  
  public void _stampaCoupon(HttpServletRequest req, HttpServletResponse res) {
    long l_blankLabels = getRequestLongParameter(req, "numLabel");
    String serie = getRequestParameter(req, "serie");
    Coupon c = new Coupon(getApFull());
    // The PDF is the whole response, so no search follows as it does in the other commands;
    // numLabel is passed to stampaCouponA4Pdf as l_blankLabels together with the series.
    sendPdf(res, c.stampaCouponA4Pdf(serie, l_blankLabels));
  }
  
  
  
}
