/*
 * Logon servlet for the admin menu that accepts a login only for a valid user whose profile id is
 * 1. checkLoginProfile sends every outcome to the page from getLoginPage. For a rejected user it
 * clears loginUser_id and utenteLogon from the session and posts a message, and any exception also
 * counts as a rejection.
 */
package com.ralvitra.pg.servlet.admin;

import com.ralvitra.pg.Users;
import com.ralvitra.servlet.LogonSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuSvlt extends LogonSvlt {
  
  protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {
    return super.checkLoginName(req, res);
    
  }
  protected boolean checkLoginProfile(HttpServletRequest req) {
    try {

      
      Users bean =  (Users)getLoginUser(req);
      
      if (bean == null) {
        forceJspPage(getLoginPage(null,null), req);
        return false;
      }
      /*--- CHECK ISVALID -----------------------------------------------------*/
      if (bean.getFlgValido().equals("N")) {
        forceJspPage(getLoginPage(null,null), req);
        req.getSession().removeAttribute("loginUser_id");
        req.getSession().removeAttribute("utenteLogon");
        sendMessage(req, "Utente non valido. Contattare l'amministratore del sito.");
        return false;
      }
      if (bean.getId_userProfile() != 1) {
        sendMessage(req, "Utente non valido. Permessi mancanti.");
        forceJspPage(getLoginPage(null,null), req);
        req.getSession().removeAttribute("loginUser_id");
        req.getSession().removeAttribute("utenteLogon");
        return false;
      }
      // Reached only for a user whose flgValido is not "N" and whose profile is 1.
      forceJspPage(getLoginPage(null,null), req);
      return true;
    }
    catch(Exception e) {
      handleDebug(e);
      return false;
    }
  }
  
  protected String getLoginPage(HttpServletRequest req, HttpServletResponse res){

    // When getJspPage gives an empty string, the admin menu JSP is used as the default page.
    return 
    (getJspPage(req).isEmpty()) ? "/admin/menu/menu.jsp" : getJspPage(req);
    
  }
  
  protected com.ralvitra.common.Users getUser() {
    // The pg Users bean is returned where the common Users type is declared, so it must extend
    // that type.
    return (new Users(getApFull()));
  }
  
  
}
