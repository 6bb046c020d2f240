/*
 * STAND-IN for the framework class com.ralvitra.db.DBAdapter (the maker's framework library can't be had).
 * A small reflective JDBC bean base written from its callers: table = simple class name in UPPER_SNAKE,
 * key = "id_" + lower-first simple name, persisted properties = the table's columns that match a getter/setter.
 */
package com.ralvitra.db;

import com.ralvitra.common.Parm;
import com.ralvitra.util.Vectumerator;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DBAdapter implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected static final String AB_EMPTY_STRING = "";
	@SuppressWarnings("rawtypes")
	protected static final Vectumerator AB_EMPTY_VECTUMERATOR = new Vectumerator();

	private static final Map<String, List<String>> COLUMNS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<String, Method>> GETTERS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<>();

	protected ApplParmFull apFull;
	private int dbState;
	private long lastUpdId_user;
	private transient List<String> saveColumns;

	protected DBAdapter() {
		initFields();
	}

	protected DBAdapter(ApplParmFull newApplParmFull) {
		apFull = newApplParmFull;
		initFields();
	}

	// ------------------------------------------------------------------ naming

	public String getTableBeanName() {
		return getClass().getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	public String getKeyName() {
		String n = getClass().getSimpleName();
		return "id_" + Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	protected long getKeyValue() {
		Object v = invoke(getters(getClass()).get(getKeyName().toLowerCase()), this);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	private void setKeyValue(long id) {
		Method m = setters(getClass()).get(getKeyName().toLowerCase());
		if (m != null) {
			invoke(m, this, convert(id, m.getParameterTypes()[0]));
		}
	}

	// ------------------------------------------------------------------ reflection

	private static Map<String, Method> getters(Class<?> c) {
		return GETTERS.computeIfAbsent(c, k -> {
			Map<String, Method> map = new HashMap<>();
			for (Method m : k.getMethods()) {
				if (m.getName().startsWith("get") && m.getParameterCount() == 0 && isSimple(m.getReturnType())) {
					map.put(m.getName().substring(3).toLowerCase(), m);
				}
			}
			return map;
		});
	}

	private static Map<String, Method> setters(Class<?> c) {
		return SETTERS.computeIfAbsent(c, k -> {
			Map<String, Method> map = new HashMap<>();
			for (Method m : k.getMethods()) {
				if (m.getName().startsWith("set") && m.getParameterCount() == 1 && isSimple(m.getParameterTypes()[0])
						&& !Modifier.isStatic(m.getModifiers())) {
					map.put(m.getName().substring(3).toLowerCase(), m);
				}
			}
			return map;
		});
	}

	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() && t != void.class || t == String.class || Number.class.isAssignableFrom(t)
				|| java.util.Date.class.isAssignableFrom(t) || t == Boolean.class;
	}

	private static Object invoke(Method m, Object target, Object... args) {
		if (m == null) {
			return null;
		}
		try {
			return m.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(m.getName() + ": " + e.getCause(), e);
		}
	}

	/** Converts a JDBC or request value to the type a setter takes (null becomes 0 for numbers). */
	public static Object convert(Object v, Class<?> t) {
		if (v instanceof String && t != String.class) {
			String s = ((String) v).trim();
			if (s.isEmpty()) {
				v = null;
			} else if (java.util.Date.class.isAssignableFrom(t)) {
				v = s.matches("\\d{1,2}/\\d{1,2}/\\d{4}") ? java.sql.Date.valueOf(s.replaceAll("(\\d+)/(\\d+)/(\\d+)", "$3-$2-$1"))
						: s.length() > 10 ? Timestamp.valueOf(s.replace('T', ' ')) : java.sql.Date.valueOf(s);
			} else if (t == boolean.class || t == Boolean.class) {
				v = s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on");
			} else {
				v = new java.math.BigDecimal(s.replace(',', '.'));
			}
		}
		if (v instanceof Boolean && t != boolean.class && t != Boolean.class) {
			v = ((Boolean) v) ? 1 : 0;
		}
		if (t == long.class || t == Long.class) {
			return v == null ? (t.isPrimitive() ? 0L : null) : ((Number) v).longValue();
		}
		if (t == int.class || t == Integer.class) {
			return v == null ? (t.isPrimitive() ? 0 : null) : ((Number) v).intValue();
		}
		if (t == double.class || t == Double.class) {
			return v == null ? (t.isPrimitive() ? 0d : null) : ((Number) v).doubleValue();
		}
		if (t == float.class || t == Float.class) {
			return v == null ? (t.isPrimitive() ? 0f : null) : ((Number) v).floatValue();
		}
		if (t == boolean.class) {
			return v != null && (Boolean) v;
		}
		if (v == null) {
			return null;
		}
		if (t == String.class) {
			return v.toString();
		}
		if (v instanceof java.time.LocalDate) {
			v = java.sql.Date.valueOf((java.time.LocalDate) v);
		}
		if (v instanceof java.time.LocalDateTime) {
			v = Timestamp.valueOf((java.time.LocalDateTime) v);
		}
		long ms = ((java.util.Date) v).getTime();
		if (t == java.sql.Date.class) {
			return new java.sql.Date(ms);
		}
		if (t == java.sql.Time.class) {
			return new java.sql.Time(ms);
		}
		if (t == Timestamp.class) {
			return new Timestamp(ms);
		}
		return v;
	}

	private List<String> columns() throws SQLException {
		String k = getApFull().getApplParm().getDbName() + "#" + getTableBeanName();
		List<String> cols = COLUMNS.get(k);
		if (cols == null) {
			cols = new ArrayList<>();
			try (Statement st = getConn().createStatement();
					ResultSet rs = st.executeQuery("select * from " + getTableBeanName() + " where 1=0")) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					cols.add(md.getColumnName(i));
				}
			}
			COLUMNS.put(k, cols);
		}
		return cols;
	}

	// ------------------------------------------------------------------ state

	/** Resets the bean's own fields (those declared below DBAdapter) to their defaults. */
	protected void initFields() {
		for (Class<?> c = getClass(); c != DBAdapter.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Class<?> t = f.getType();
					f.set(this, !t.isPrimitive() ? null : t == boolean.class ? (Object) false : convert(null, t));
				} catch (Exception e) {
					// a field that can't be reset keeps its value
				}
			}
		}
		dbState = 0;
	}

	public int getDBState() {
		return dbState;
	}

	public void setDBState(int newDBState) {
		dbState = newDBState;
	}

	public ApplParmFull getApFull() {
		return apFull;
	}

	public void setApFull(ApplParmFull newApFull) {
		apFull = newApFull;
	}

	public void setLastUpdId_user(long l) {
		lastUpdId_user = l;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	protected Connection getConn() throws SQLException {
		return getApFull().getConn();
	}

	protected void removeCPConnection() {
		getApFull().removeConn();
	}

	// ------------------------------------------------------------------ reading

	protected void fillFields(ResultSet rst) {
		try {
			ResultSetMetaData md = rst.getMetaData();
			Map<String, Method> set = setters(getClass());
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Method m = set.get(md.getColumnLabel(i).toLowerCase());
				if (m != null) {
					invoke(m, this, convert(rst.getObject(i), m.getParameterTypes()[0]));
				}
			}
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	private DBAdapter newBean() {
		try {
			DBAdapter b = getClass().getConstructor(ApplParmFull.class).newInstance(getApFull());
			return b;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	protected Vectumerator findRows(PreparedStatement stmt) {
		return findRows(stmt, 0, 0);
	}

	/** Rows of page pageNumber (1-based) of pageRows rows each; 0/0 = all rows. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vectumerator findRows(PreparedStatement stmt, int pageNumber, int pageRows) {
		Vectumerator vec = new Vectumerator();
		int first = pageRows > 0 ? (Math.max(pageNumber, 1) - 1) * pageRows : 0;
		int n = 0;
		try (ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				if (n >= first && (pageRows <= 0 || n < first + pageRows)) {
					DBAdapter b = newBean();
					b.fillFields(rs);
					b.setDBState(1);
					vec.add(b);
				}
				n++;
			}
			stmt.close();
		} catch (SQLException e) {
			handleDebug(e);
		}
		vec.setTotNumberOfRecords(n);
		return vec;
	}

	protected void findFirstRecord(PreparedStatement stmt) {
		try (ResultSet rs = stmt.executeQuery()) {
			if (rs.next()) {
				fillFields(rs);
				dbState = 1;
			} else {
				initFields();
				setKeyValue(0);
			}
			stmt.close();
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	protected DBAdapter getFirstRecord(PreparedStatement stmt) {
		Vectumerator<?> v = findRows(stmt, 1, 1);
		return v.isEmpty() ? null : (DBAdapter) v.get(0);
	}

	public void findByPrimaryKey(long id) {
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					"select * from " + getTableBeanName() + " where " + getKeyName() + "=?");
			stmt.setLong(1, id);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	@SuppressWarnings("rawtypes")
	protected Vectumerator findAll() {
		try {
			return findRows(getConn().prepareStatement("select * from " + getTableBeanName()), 0, 0);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator();
		}
	}

	protected DBAdapter getSecondaryObject(DBAdapter cached, Class<? extends DBAdapter> c, long id) {
		if (cached != null && cached.getKeyValue() == id) {
			return cached;
		}
		try {
			DBAdapter b = c.getConstructor(ApplParmFull.class).newInstance(getApFull());
			if (id != 0) {
				b.findByPrimaryKey(id);
			}
			return b;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private double firstNumber(PreparedStatement stmt, String column) {
		try (ResultSet rs = stmt.executeQuery()) {
			Object v = rs.next() ? (column == null ? rs.getObject(1) : rs.getObject(column)) : null;
			stmt.close();
			return v instanceof Number ? ((Number) v).doubleValue() : 0;
		} catch (SQLException e) {
			handleDebug(e);
			return 0;
		}
	}

	protected long getCount(PreparedStatement stmt, String column) {
		return (long) firstNumber(stmt, column);
	}

	protected double getTots(PreparedStatement stmt) {
		return firstNumber(stmt, null);
	}

	protected double getMax(PreparedStatement stmt, boolean close) {
		return firstNumber(stmt, null);
	}

	// ------------------------------------------------------------------ writing

	/** Hook: the subclasses adjust their fields, then this binds the columns being saved. */
	protected void prepareSave(PreparedStatement ps) throws Exception {
		Map<String, Method> get = getters(getClass());
		int i = 1;
		for (String c : saveColumns) {
			ps.setObject(i++, invoke(get.get(c.toLowerCase()), this));
		}
		if (dbState != 0) {
			ps.setLong(i, getKeyValue());
		}
	}

	public ResParm save() {
		try {
			List<String> cols = new ArrayList<>();
			Map<String, Method> get = getters(getClass());
			for (String c : columns()) {
				if (!c.equalsIgnoreCase(getKeyName()) && get.containsKey(c.toLowerCase())) {
					cols.add(c);
				}
			}
			saveColumns = cols;
			String sql;
			if (dbState == 0) {
				sql = "insert into " + getTableBeanName() + " (" + String.join(",", cols) + ") values ("
						+ String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")";
			} else {
				sql = "update " + getTableBeanName() + " set " + String.join("=?,", cols) + "=? where " + getKeyName() + "=?";
			}
			try (PreparedStatement ps = getConn().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
				prepareSave(ps);
				ps.executeUpdate();
				if (dbState == 0) {
					try (ResultSet keys = ps.getGeneratedKeys()) {
						if (keys.next()) {
							setKeyValue(keys.getLong(1));
						}
					}
					dbState = 1;
				}
			}
			return new ResParm(true, "Salvataggio effettuato");
		} catch (Exception e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	protected void deleteCascade() {
	}

	public ResParm delete() {
		ResParm rp = checkDeleteCascade();
		if (rp.getStatus()) {
			deleteCascade();
			try (PreparedStatement ps = getConn().prepareStatement("delete from " + getTableBeanName() + " where " + getKeyName() + "=?")) {
				ps.setLong(1, getKeyValue());
				ps.executeUpdate();
				rp.setMsg("Cancellazione effettuata");
				dbState = 0;
			} catch (SQLException e) {
				handleDebug(e);
				rp = new ResParm(false, e);
			}
		}
		return rp;
	}

	protected ResParm delete(String sql) {
		return update(sql);
	}

	protected ResParm update(String sql) {
		try (Statement st = getConn().createStatement()) {
			int n = st.executeUpdate(sql);
			return new ResParm(true, n + " record aggiornati");
		} catch (SQLException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	// ------------------------------------------------------------------ helpers

	protected WcString managePolicyFind(CRAdapter CR, WcString wc) {
		return wc;
	}

	protected String buildWc(String wc, String condition) {
		return (wc == null || wc.isEmpty() ? " where " : wc + " and ") + condition;
	}

	protected String prepareSqlString(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "''");
	}

	public String getDescrizione() {
		return "";
	}

	public String getImgFileName(int n) {
		return getKeyValue() + "_" + n + ".jpg";
	}

	protected String getDocBase() {
		return getApFull().getDocBase();
	}

	protected Parm getParm(String code) {
		return getApFull().getParm(code);
	}

	protected NumberFormat getNf() {
		return getApFull().getNf();
	}

	protected DateFormat getDataFormat() {
		return new java.text.SimpleDateFormat("dd/MM/yyyy");
	}

	public void writeLog(String s) {
		getApFull().writeLog(s);
	}

	protected void handleDebug(Exception e) {
		e.printStackTrace();
	}

	protected void handleDebug(String msg, int level) {
		System.out.println(msg);
	}

	public static java.sql.Date getToday() {
		return java.sql.Date.valueOf(java.time.LocalDate.now());
	}

	public static Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static java.sql.Date getFirstOfYear(int year) {
		return java.sql.Date.valueOf(java.time.LocalDate.of(year, 1, 1));
	}

	public static java.sql.Date getLastOfYear(int year) {
		return java.sql.Date.valueOf(java.time.LocalDate.of(year, 12, 31));
	}

	/** Days from d1 to d2 (negative when d2 comes first). */
	public static long getDateDiff(java.util.Date d1, java.util.Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return java.time.temporal.ChronoUnit.DAYS.between(
				java.time.LocalDate.of(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH)),
				java.time.LocalDate.of(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH)));
	}

	public static Color getColorFromHex(String hex) {
		return Color.decode(hex.startsWith("#") ? hex : "#" + hex);
	}

	protected static String zeroLeft(long value, int width) {
		return String.format("%0" + width + "d", value);
	}

	protected static String charRight(String s, int n, String c) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < n) {
			sb.append(c);
		}
		return sb.toString();
	}

	protected static String convertStringToHtml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected static String convertHtmlToString(String s) {
		return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	protected static String convertTimestampToString(Timestamp ts) {
		return ts == null ? "" : new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(ts);
	}

	protected static boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}

	public static void copyFile(String from, String to) throws java.io.IOException {
		Files.createDirectories(Paths.get(to).getParent());
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}
}
