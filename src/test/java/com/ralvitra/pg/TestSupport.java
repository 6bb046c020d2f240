/*
 * Helpers shared by the tests: JDBC access to the pg databases under the pg account, one embedded
 * Jetty serving a copy of src/main/webapp, and a Browser that posts form data with its own
 * cookies. startWeb is the single way to reach the server, called by Browser and webAp. Only its
 * first call copies the webapp, clears the parameters and starts Jetty; later calls just return
 * the URL. clean empties the tables the tests write and restores the two photo folder parameters,
 * so counts and max ids see only a test's own rows.
 */
package com.ralvitra.pg;

import com.ralvitra.db.ApplParm;
import com.ralvitra.db.ApplParmFull;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helpers: the databases of setup-db.sh, the webapp served by an embedded Jetty, an HTTP client with its
 * session cookie.
 */
public class TestSupport {

	public static final String DB = "jdbc:mariadb://localhost:3306/pg";
	public static final String DB_WWW = "jdbc:mariadb://localhost:3306/pg_www";
	/** The tests' copy of the webapp (its folders get files) and the photo folders of the parameters. */
	public static final String DOC_BASE = new File("target/test-webapp").getAbsolutePath() + "/";
	/**
	 * Absolute paths that end in "/", so relative folders can be appended by plain concatenation.
	 */
	public static final String PATHFOTO = new File("target/test-foto").getAbsolutePath() + "/";
	public static final String PATHFOTO_RIDOTTE = new File("target/test-ridotte").getAbsolutePath() + "/";
	/**
	 * Static and set once, so the one server lives across every test in the JVM.
	 */
	private static Server server;
	private static WebAppContext webapp;

	public static ApplParmFull ap() {
		// A new holder on each call, pointing its docBase at the webapp copy; setParm relies on
		// this to have changed parameters read again.
		ApplParmFull ap = new ApplParmFull(new ApplParm(0, DB, "pg", "pg"));
		ap.setDocBase(DOC_BASE);
		return ap;
	}

	/** Runs SQL statements on the office database. */
	public static void sql(String... statements) throws Exception {
		sqlOn(DB, statements);
	}

	public static void sqlOn(String db, String... statements) throws Exception {
		// A new connection per call, closed with its statement. The statements run in order, and
		// the first one that throws stops the rest.
		try (Connection c = DriverManager.getConnection(db, "pg", "pg"); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** Sets a parameter's text (before the webapp starts, or read through a new ApplParmFull). */
	public static void setParm(String code, String text) throws Exception {
		// Delete, then insert, so exactly one row remains whatever was there before. The text is
		// spliced into the SQL and must not contain a quote.
		sql("delete from PARM where codice='" + code + "'",
				"insert into PARM (codice,testo,numero) values ('" + code + "','" + text + "',0)");
	}

	/** Writes a JPEG of that size (a gradient, so that scaling has something to do). */
	public static Path jpeg(Path p, int w, int h) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Red rises with x and green with y. For w = 640 and x = 639, 639*255/640 gives
				// 254, so each channel spans 0 to 254.
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
			}
		}
		Files.createDirectories(p.getParent());
		javax.imageio.ImageIO.write(img, "jpg", p.toFile());
		return p;
	}

	/** Waits up to 30 s for a condition. */
	public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 300 tries 100 ms apart. On timeout it returns without error, so it is the caller's next
		// assertion that fails.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(100);
		}
	}

	public static long count(String sql) throws Exception {
		return countOn(DB, sql);
	}

	public static long countOn(String db, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(db, "pg", "pg"); Statement st = c.createStatement();
				java.sql.ResultSet rs = st.executeQuery(sql)) {
			// Reads the first column of the first row; a query that returns no row makes getLong
			// throw.
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Live workers of the executors the jobs create. */
	public static long poolWorkers() {
		// Counts threads whose names begin with pool-, the naming used by the default thread
		// factory of Executors.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
	}

	public static void clean() throws Exception {
		sql("delete from GARA", "delete from PUNTO_FOTO", "delete from FOTO", "delete from USERS", "delete from LOG_FOTO",
				"delete from TIPO_GARA", "delete from COUPON");
		// PARM is not emptied here, only these two rows are rewritten, so other parameters survive
		// from earlier tests.
		setParm("PATHFOTO", PATHFOTO);
		setParm("PATHFOTO_RIDOTTE", PATHFOTO_RIDOTTE);
	}

	/** Starts the webapp once and returns its base URL. */
	public static synchronized String startWeb() throws Exception {
		// server is null only on the first call; synchronized stops two callers from both copying
		// the files and starting a server.
		if (server == null) {
			Path from = Paths.get("src/main/webapp");
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					// Files.walk lists a directory before its contents, so each folder is created
					// before the files that go into it are copied.
					Path to = Paths.get(DOC_BASE).resolve(from.relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(to);
					} else {
						Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			// Runs before the webapp starts, so its start-up recreates the default parameters
			// while keeping the two photo folders.
			sql("delete from PARM where codice not in ('PATHFOTO','PATHFOTO_RIDOTTE')");
			// Port 0 takes any free port; the real one is read back from the connector at the end.
			server = new Server(0);
			WebAppContext ctx = webapp = new WebAppContext(DOC_BASE, "/");
			// Classes from the test class path win over the webapp's own, so the tests and the
			// server share one copy of each class.
			ctx.setParentLoaderPriority(true);
			ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*|.*apache-jsp.*");
			// Annotation scanning runs before jetty-web.xml handling, so annotated servlets and
			// listeners in the scanned jars are registered.
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
			server.setHandler(ctx);
			server.start();
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** The running webapp's ApplParmFull (its parameter cache). */
	public static ApplParmFull webAp() throws Exception {
		startWeb();
		return com.ralvitra.servlet.LogonSvlt.getApFull(webapp.getServletContext());
	}

	/** A browser: one session cookie across its requests. */
	public static class Browser {
		/**
		 * Each Browser keeps its own cookies, so two Browsers are two separate sessions.
		 */
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		private final String base;

		public Browser() throws Exception {
			base = startWeb();
		}

		public HttpResponse<byte[]> send(String path, String... params) throws Exception {
			StringBuilder q = new StringBuilder();
			// Names are sent as given and only values are URL-encoded; an odd number of params
			// throws at params[i + 1].
			for (int i = 0; i < params.length; i += 2) {
				q.append(q.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			HttpRequest r = HttpRequest.newBuilder(URI.create(base + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(q.toString())).build();
			return client.send(r, HttpResponse.BodyHandlers.ofByteArray());
		}

		public String post(String path, String... params) throws Exception {
			return new String(send(path, params).body(), StandardCharsets.UTF_8);
		}

		public String loginAdmin() throws Exception {
			// Inserts the admin row on every call, so call it at most once after each clean; the
			// row has profile 1 and is valid ('S').
			sql("insert into USERS (login,password,id_userProfile,flgValido) values ('admin','secret',1,'S')");
			return post("/admin/Menu.abl", "login", "admin", "password", "secret");
		}
	}
}
