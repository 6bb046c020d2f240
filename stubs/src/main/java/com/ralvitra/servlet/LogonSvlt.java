/*
 * STAND-IN for the framework servlet base com.ralvitra.servlet.LogonSvlt (the maker's framework library
 * can't be had). Per request: the webapp's ApplParmFull, the request IP, login from the login/password
 * parameters (session attribute loginUser_id), the profile check, then the command in parameter cmd:
 * a public _<cmd>(req,res) method, the standard commands (search, show, save, delete, new, addRows), or
 * otherCommands. Pages: <Bean>CR.jsp (search) and <Bean>.jsp (detail) beside the servlet's URL.
 */
package com.ralvitra.servlet;

import com.ralvitra.common.Parm;
import com.ralvitra.common.Users;
import com.ralvitra.db.ApplParm;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.CRAdapter;
import com.ralvitra.db.DBAdapter;
import com.ralvitra.db.ResParm;
import com.ralvitra.util.AbMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonSvlt extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final String ATTR_JSP = "jspPage";
	private static ApplParmFull apFull;

	// ------------------------------------------------------------------ request cycle

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		getApFull(req).setReqIpAddress(req.getRemoteAddr());
		checkLoginName(req, res);
		if (!checkLoginProfile(req)) {
			forward(getLoginPage(req, res), req, res);
			return;
		}
		String cmd = getCmd(req);
		try {
			Method m = cmd.isEmpty() ? null : getClass().getMethod("_" + cmd, HttpServletRequest.class, HttpServletResponse.class);
			if (m != null) {
				m.invoke(this, req, res);
				return;
			}
		} catch (NoSuchMethodException e) {
			// a standard command or one of otherCommands
		} catch (InvocationTargetException | IllegalAccessException e) {
			throw new ServletException(e.getCause());
		}
		switch (cmd) {
		case "search": search(req, res); break;
		case "show": showBean(req, res); break;
		case "save": save(req, res); break;
		case "delete": delete(req, res); break;
		case "new": prepareNewRecord(req, res); break;
		case "addRows": addRows(req, res); break;
		default: otherCommands(req, res);
		}
	}

	/**
	 * The webapp's ApplParmFull (database settings from web.xml, overridable by system properties); when it is
	 * first made, the user bean creates the default parameters.
	 */
	public static synchronized ApplParmFull getApFull(ServletContext ctx) {
		if (apFull == null) {
			ApplParmFull ap = new ApplParmFull(new ApplParm(0, setting(ctx, "pg.db.url"), setting(ctx, "pg.db.user"),
					setting(ctx, "pg.db.password")));
			String docBase = ctx.getRealPath("/");
			ap.setDocBase(docBase.endsWith("/") ? docBase : docBase + "/");
			apFull = ap;
			newUser(ctx, ap).initApplicationParms(ap);
		}
		return apFull;
	}

	private static String setting(ServletContext ctx, String name) {
		return System.getProperty(name, ctx.getInitParameter(name));
	}

	protected ApplParmFull getApFull(HttpServletRequest req) {
		return getApFull(getServletContext());
	}

	protected ApplParmFull getApFull() {
		return apFull;
	}

	// ------------------------------------------------------------------ login

	/** Logs in from the login/password parameters; returns the logged-in user's id (0 = nobody). */
	protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {
		String login = req.getParameter("login");
		if (login != null) {
			req.getSession().removeAttribute("loginUser_id");
			try (PreparedStatement ps = getApFull().getConn().prepareStatement(
					"select id_users from USERS where login=? and password=? and password<>''")) {
				ps.setString(1, login);
				ps.setString(2, getRequestParameter(req, "password"));
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					req.getSession().setAttribute("loginUser_id", rs.getLong(1));
				} else {
					forceMessage(req, "Login o password errati");
				}
			} catch (Exception e) {
				handleDebug(e);
				forceMessage(req, e.getMessage());
			}
		}
		return getLoginUserId(req);
	}

	protected boolean checkLoginProfile(HttpServletRequest req) {
		Users user = getLoginUser(req);
		return user != null && !user.getFlgValido().equals("N");
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/admin/menu/menu.jsp";
	}

	protected Long getLoginUserId(HttpServletRequest req) {
		Object id = req.getSession().getAttribute("loginUser_id");
		return id == null ? 0L : (Long) id;
	}

	protected Users getLoginUser(HttpServletRequest req) {
		long id = getLoginUserId(req);
		if (id == 0) {
			return null;
		}
		Users user = getUser();
		user.findByPrimaryKey(id);
		return user.getDBState() == 1 ? user : null;
	}

	protected Users getUser() {
		return newUser(getServletContext(), getApFull());
	}

	/** The user bean: the class of the context parameter userClass. */
	private static Users newUser(ServletContext ctx, ApplParmFull ap) {
		try {
			return (Users) Class.forName(ctx.getInitParameter("userClass")).getConstructor(ApplParmFull.class).newInstance(ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 3 (read and write) for the administrator profile (1), 1 (read) for the other users, 0 for nobody. */
	protected long getLoginUserGrant(HttpServletRequest req, String tableName) {
		Users user = getLoginUser(req);
		return user == null ? 0 : user.getId_userProfile() == 1 ? 3 : 1;
	}

	// ------------------------------------------------------------------ standard commands

	protected DBAdapter getBean(HttpServletRequest req) {
		return null;
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return null;
	}

	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
	}

	protected ResParm beforeSearch(HttpServletRequest req, HttpServletResponse res) {
		return new ResParm(true);
	}

	protected ResParm afterSave(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
		return new ResParm(true);
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		callJsp(req, res);
	}

	protected void search(HttpServletRequest req, HttpServletResponse res) {
		beforeSearch(req, res);
		Object stored = req.getSession().getAttribute(getATTR_CRBEAN(req));
		CRAdapter CR;
		if (getAct(req).equals("back") && stored != null) {
			CR = (CRAdapter) stored;
		} else {
			CR = getBeanCR(req);
			fillObject(req, CR);
		}
		DBAdapter bean = getBean(req);
		try {
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equals("findByCR") && m.getParameterCount() == 3 && m.getParameterTypes()[0].isInstance(CR)) {
					req.setAttribute("list", m.invoke(bean, CR, (int) getRequestLongParameter(req, "pageNumber"),
							(int) getRequestLongParameter(req, "pageRows")));
				}
			}
		} catch (Exception e) {
			handleDebug(e);
			forceMessage(req, e.toString());
		}
		req.setAttribute("CR", CR);
		req.getSession().setAttribute(getATTR_CRBEAN(req), CR);
		fillComboAfterSearch(CR, req, res);
		callJsp(req, res);
	}

	protected void showBean(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		bean.findByPrimaryKey(getLongValue(req, bean.getKeyName()));
		req.setAttribute("bean", bean);
		sendMessage(req, AbMessages.getMessage(getLocale(req), "READ_OK"));
		fillComboAfterDetail(bean, req, res);
		callJsp(req, res);
	}

	/** Writing needs grant 3; otherwise the bean is shown again with the grant message. */
	private boolean checkWriteGrant(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
		if (getLoginUserGrant(req, bean.getTableBeanName()) >= 3) {
			return true;
		}
		sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
		showBean(req, res);
		return false;
	}

	protected void save(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		if (!checkWriteGrant(bean, req, res)) {
			return;
		}
		long id = getLongValue(req, bean.getKeyName());
		if (id > 0) {
			bean.findByPrimaryKey(id);
		}
		fillObject(req, bean);
		ResParm rp = bean.save();
		if (rp.getStatus()) {
			rp = afterSave(bean, req, res);
			sendMessage(req, rp.getStatus() ? "Salvataggio effettuato" : rp.getMsg());
			if (req.getAttribute(bean.getKeyName()) == null) {
				req.setAttribute(bean.getKeyName(), String.valueOf(getLongProperty(bean, bean.getKeyName())));
			}
			showBean(req, res);
		} else {
			forceMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL") + ": " + rp.getMsg());
			req.setAttribute("bean", bean);
			fillComboAfterDetail(bean, req, res);
			callJsp(req, res);
		}
	}

	protected void delete(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		if (!checkWriteGrant(bean, req, res)) {
			return;
		}
		bean.findByPrimaryKey(getLongValue(req, bean.getKeyName()));
		sendMessage(req, bean.delete().getMsg());
		search(req, res);
	}

	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		if (req.getAttribute("bean") == null) {
			req.setAttribute("bean", getBean(req));
		}
		fillComboAfterDetail((DBAdapter) req.getAttribute("bean"), req, res);
		callJsp(req, res);
	}

	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
		showBean(req, res);
	}

	/** Sets every property of bean named by a request attribute (taken first) or parameter. */
	protected void fillObject(HttpServletRequest req, DBAdapter bean) {
		Set<String> names = new HashSet<>(Collections.list(req.getParameterNames()));
		for (Enumeration<String> e = req.getAttributeNames(); e.hasMoreElements();) {
			names.add(e.nextElement());
		}
		for (String name : names) {
			Object v = req.getAttribute(name);
			if (v == null) {
				v = req.getParameter(name);
			} else if (!(v instanceof String || v instanceof Number || v instanceof java.util.Date)) {
				continue;
			}
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterCount() == 1) {
					try {
						m.invoke(bean, DBAdapter.convert(v, m.getParameterTypes()[0]));
						break;
					} catch (Exception ex) {
						// a value of another type: the property is left as it was
					}
				}
			}
		}
	}

	private long getLongValue(HttpServletRequest req, String name) {
		Object v = req.getAttribute(name);
		try {
			return v != null ? Long.parseLong(v.toString().trim()) : getRequestLongParameter(req, name);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long getLongProperty(DBAdapter bean, String name) {
		try {
			return ((Number) bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
					.invoke(bean)).longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ pages and messages

	/** Forwards to the forced page, else to <Bean>.jsp (a bean is shown) or <Bean>CR.jsp beside the servlet. */
	protected void callJsp(HttpServletRequest req, HttpServletResponse res) {
		String page = getJspPage(req);
		if (page.isEmpty()) {
			DBAdapter bean = getBean(req);
			page = bean == null ? getLoginPage(req, res)
					: getServletDir(req) + bean.getClass().getSimpleName() + (req.getAttribute("bean") == null ? "CR" : "") + ".jsp";
		}
		forward(page, req, res);
	}

	private void forward(String page, HttpServletRequest req, HttpServletResponse res) {
		try {
			if (!res.isCommitted()) {
				req.getRequestDispatcher(page).forward(req, res);
			}
		} catch (Exception e) {
			handleDebug(e);
		}
	}

	private static String getServletDir(HttpServletRequest req) {
		String path = req.getServletPath();
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	protected String getJspPage(HttpServletRequest req) {
		Object page = req == null ? null : req.getAttribute(ATTR_JSP);
		return page == null ? "" : page.toString();
	}

	protected void forceJspPage(String page, HttpServletRequest req) {
		req.setAttribute(ATTR_JSP, page);
	}

	protected void forceJspPageRelative(String page, HttpServletRequest req) {
		forceJspPage(getServletDir(req) + page, req);
	}

	/** Sets the message only when none is set yet. */
	protected void sendMessage(HttpServletRequest req, String msg) {
		if (req.getAttribute("msg") == null) {
			req.setAttribute("msg", msg);
		}
	}

	protected void forceMessage(HttpServletRequest req, String msg) {
		req.setAttribute("msg", msg);
	}

	protected void sendGrantMessage(HttpServletRequest req, String msg) {
		forceMessage(req, msg);
	}

	protected void sendHtmlMsgResponse(HttpServletRequest req, HttpServletResponse res, String html) {
		try {
			res.setContentType("text/html; charset=UTF-8");
			res.getWriter().write("<html><body>" + html + "</body></html>");
		} catch (IOException e) {
			handleDebug(e);
		}
	}

	protected void sendPdf(HttpServletResponse res, ByteArrayOutputStream pdf) {
		try {
			res.setContentType("application/pdf");
			res.setContentLength(pdf.size());
			pdf.writeTo(res.getOutputStream());
		} catch (IOException e) {
			handleDebug(e);
		}
	}

	// ------------------------------------------------------------------ request values and settings

	protected String getRequestParameter(HttpServletRequest req, String name) {
		String v = req.getParameter(name);
		return v == null ? "" : v.trim();
	}

	/** The parameter as a long; 0 when missing or not a number. */
	protected long getRequestLongParameter(HttpServletRequest req, String name) {
		try {
			return Long.parseLong(getRequestParameter(req, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected String getCmd(HttpServletRequest req) {
		return getRequestParameter(req, "cmd");
	}

	protected String getAct(HttpServletRequest req) {
		return getRequestParameter(req, "act");
	}

	protected String getAct2(HttpServletRequest req) {
		return getRequestParameter(req, "act2");
	}

	protected String getCRAttribute(HttpServletRequest req) {
		return "CR_" + getClass().getSimpleName();
	}

	protected String getATTR_CRBEAN(HttpServletRequest req) {
		return getCRAttribute(req);
	}

	protected Parm getParm(String code) {
		return getApFull().getParm(code);
	}

	protected String getDocBase() {
		return getApFull().getDocBase();
	}

	protected String getPathTmp() {
		return "_tmp/";
	}

	protected boolean getDebug() {
		return Boolean.parseBoolean(getServletContext().getInitParameter("debug"));
	}

	protected Locale getLocale(HttpServletRequest req) {
		return Locale.ITALY;
	}

	protected String getLang(HttpServletRequest req) {
		return "it";
	}

	protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req) {
		return new String[] { "jpg", "png", "gif" };
	}

	protected void handleDebug(Exception e) {
		e.printStackTrace();
	}

	protected void handleDebug(Exception e, int level) {
		e.printStackTrace();
	}
}
