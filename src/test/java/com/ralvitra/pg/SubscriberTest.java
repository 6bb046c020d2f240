/*
 * Tests what subscribers may download and what gets recorded when they do: accounts log in through
 * the order page of the running webapp and request originals by file URI. The tests then read
 * USERS, LOG_FOTO and FOTO, and the mail outbox folder. setUp empties the tables, directs outgoing
 * mail to a fresh temporary folder through the pg.mail.outbox property, and saves one race with an
 * arrivo point. Each photo is a real JPEG original plus a tn_ miniature, registered as a FOTO row.
 * Further tests cover the admin download log, default parameters, the daily job started through
 * Crontab, and the account rules of Users.
 */
package com.ralvitra.pg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitra.common.Crontab;
import com.ralvitra.common.Parm;
import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.DBAdapter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.time.LocalDate;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Original downloads and their checks, download log, account mails, default parameters, the daily job and
 * the account rules.
 */
public class SubscriberTest {

	/**
	 * The page text returned instead of a photo for every refusal checked here: expired, not
	 * valid, no login, or quota reached.
	 */
	private static final String REFUSED = "Account scaduto o raggiunto n. foto massimo";
	private File outbox;
	private Gara gara;
	private PuntoFoto punto;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean();
		outbox = Files.createTempDirectory("outbox").toFile();
		// A new folder for each test, so listFiles counts only the mails that test caused.
		System.setProperty("pg.mail.outbox", outbox.getPath());
		gara = new Gara(TestSupport.ap());
		gara.setDescrizione("Gara abbonati");
		gara.setDataGaraInizio(Date.valueOf("2024-10-06"));
		gara.save();
		punto = point("arrivo");
	}

	private PuntoFoto point(String path) {
		PuntoFoto p = new PuntoFoto(TestSupport.ap());
		p.setPathRelativoFoto(path);
		gara.addPuntoFoto(p);
		return p;
	}

	private Foto foto(PuntoFoto p, String file) throws Exception {
		// The miniature is needed as well, because it is what an account with flgMiniature
		// receives in place of the original.
		TestSupport.jpeg(Paths.get(p.getPathCompletoFoto() + file), 640, 480);
		TestSupport.jpeg(Paths.get(p.getPathCompletoFoto() + "tn_" + file), 160, 120);
		Foto f = new Foto(TestSupport.ap());
		f.setId_gara(gara.getId_gara());
		f.setId_puntoFoto(p.getId_puntoFoto());
		f.setFile(file);
		f.save();
		return f;
	}

	/** A subscriber (profile 2) logged in through the order page. */
	private TestSupport.Browser subscriber(String login, String set) throws Exception {
		// Inserts a valid account that expires in 30 days with a limit of 2 photos, then applies
		// set to change what the test needs. set is spliced into the SQL, so it must be a valid
		// SET list.
		TestSupport.sql("insert into USERS (login,password,id_userProfile,flgValido,nome,eMail,dataScadenza,nFotoMax) values ('"
				+ login + "','pw',2,'S','Mario','" + login + "@example.org','" + LocalDate.now().plusDays(30) + "',2)",
				"update USERS set " + set + " where login='" + login + "'");
		TestSupport.Browser b = new TestSupport.Browser();
		// The login stores the session cookie in this Browser, and its later requests reuse it.
		b.send("/Ordine.abl", "login", login, "password", "pw");
		return b;
	}

	private static String body(HttpResponse<byte[]> r) {
		return new String(r.body());
	}

	private Users user(String login) throws Exception {
		Users u = new Users(TestSupport.ap());
		// The first column of the first row is the account id. Each call builds a new bean, so
		// counters written by the server are read fresh.
		u.findByPrimaryKey(TestSupport.count("select id_users from USERS where login='" + login + "'"));
		return u;
	}

	@Test
	public void subscriberDownloadsOriginalsUntilHisQuotaAndIsMailedOnce() throws Exception {
		Foto f1 = foto(punto, "IMG_1.jpg");
		Foto f2 = foto(punto, "IMG_2.jpg");
		TestSupport.Browser b = subscriber("mario", "flgMl=0");
		// With a limit of 2, the first two downloads return the original bytes unchanged. Each is
		// logged with the caller's address and today's date, and each raises both the total and
		// the day's counter.
		assertArrayEquals(Files.readAllBytes(Paths.get(f1.getPathCompletoFile())), b.send("/fotoOriginali/" + f1.getFileURI()).body());
		assertArrayEquals(Files.readAllBytes(Paths.get(f2.getPathCompletoFile())), b.send("/fotoOriginali/" + f2.getFileURI()).body());
		Users u = user("mario");
		assertEquals(2, TestSupport.count("select count(*) from LOG_FOTO where ipAddress='127.0.0.1' and dataLog=curdate() and id_users=" + u.getId_users()));
		assertEquals(2, u.getNFotoVisual());
		assertEquals(2, u.getNFotoVisualOggi());
		// count reads the first column, here the impression of the first photo: one view.
		assertEquals(1, TestSupport.count("select impression from FOTO where id_foto=" + f1.getId_foto()));

		// The third and fourth requests are both refused, yet only one quota mail is written and
		// nothing more is logged.
		assertTrue(body(b.send("/fotoOriginali/" + f1.getFileURI())).contains(REFUSED));
		assertTrue(body(b.send("/fotoOriginali/" + f1.getFileURI())).contains(REFUSED));
		File[] mails = outbox.listFiles();
		assertEquals(1, mails.length);
		String mail = new String(Files.readAllBytes(mails[0].toPath()));
		assertTrue(mail, mail.startsWith("To: mario@example.org\nSubject: Servizio foto Max num. foto raggiunto")
				&& mail.contains("Gentile Mario"));
		assertEquals(2, TestSupport.count("select count(*) from LOG_FOTO"));
	}

	@Test
	public void downloadRefusals() throws Exception {
		Foto f = foto(punto, "IMG_1.jpg");
		// An expired account is refused, gets its expiry flag set, and is sent one mail.
		assertTrue("expired", body(subscriber("scaduto", "dataScadenza='2020-01-01'").send("/fotoOriginali/" + f.getFileURI())).contains(REFUSED));
		assertEquals(1, user("scaduto").getFlgMailFotoScadenza());
		assertEquals(1, outbox.listFiles().length);
		// Accounts that are not valid, and requests with no login, are refused too; none of the
		// three refusals is logged.
		assertTrue("not valid", body(subscriber("nonvalido", "flgValido='N'").send("/fotoOriginali/" + f.getFileURI())).contains(REFUSED));
		assertTrue("nobody", body(new TestSupport.Browser().send("/fotoOriginali/" + f.getFileURI())).contains(REFUSED));
		assertEquals(0, TestSupport.count("select count(*) from LOG_FOTO"));

		byte[] tn = Files.readAllBytes(Paths.get(f.getPathCompletoFileTn()));
		// An account with flgMiniature receives the tn_ file's bytes instead of the original.
		assertArrayEquals("miniatures", tn, subscriber("mini", "flgMiniature=1").send("/fotoOriginali/" + f.getFileURI()).body());

		// A photo in a point whose folder is riservate_X brings a 302 redirect to
		// fotoNonPrelevabile.jsp, and nothing is logged.
		Foto protetta = foto(point("riservate_X"), "IMG_2.jpg");
		HttpResponse<byte[]> r = subscriber("protetto", "flgMl=0").send("/fotoOriginali/" + protetta.getFileURI());
		assertEquals(302, r.statusCode());
		assertTrue(r.headers().firstValue("Location").get().endsWith("/fotoNonPrelevabile.jsp"));
		assertEquals(0, TestSupport.count("select count(*) from LOG_FOTO"));
	}

	@Test
	public void downloadLogPageShowsOnlyItsFormUntilACriterionIsGiven() throws Exception {
		Foto f = foto(punto, "IMG_1.jpg");
		subscriber("mario", "flgMl=0").send("/fotoOriginali/" + f.getFileURI());
		TestSupport.Browser admin = new TestSupport.Browser();
		admin.loginAdmin();
		String page = admin.post("/admin/pg/LogFoto.abl", "cmd", "search");
		// A search with no criterion shows the form (its id_users field) and no result table.
		assertTrue(page, page.contains("name=\"id_users\"") && !page.contains("<table"));
		page = admin.post("/admin/pg/LogFoto.abl", "cmd", "search", "id_users", String.valueOf(user("mario").getId_users()));
		assertTrue(page, page.contains("1 foto scaricate") && page.contains("127.0.0.1"));
		// An unknown photo id gives a result counted as 0.
		assertTrue(admin.post("/admin/pg/LogFoto.abl", "cmd", "search", "id_foto", "999999").contains("0 foto scaricate"));
	}

	@Test
	public void defaultParametersAreCreatedWithoutOverwriting() throws Exception {
		// The first start of the webapp deletes every parameter except the two photo folders, and
		// its start-up makes MAIL_NO_MORE.
		TestSupport.startWeb();
		assertEquals("made at start", 1, TestSupport.count("select count(*) from PARM where codice='MAIL_NO_MORE'"));
		// After these two rows are deleted, initApplicationParms must recreate them with their
		// defaults. PATHFOTO, set by clean, keeps its value.
		TestSupport.sql("delete from PARM where codice in ('MAIL_NO_MORE','MAX_CONCURRENT_THREAD')");
		ApplParmFull ap = TestSupport.ap();
		new Users(ap).initApplicationParms(ap);
		assertEquals("mailMessage/noMoreMsg.html", ap.getParm("MAIL_NO_MORE").getTesto());
		assertEquals(10, ap.getParm("MAX_CONCURRENT_THREAD").getNumeroInt());
		assertEquals(TestSupport.PATHFOTO, ap.getParm("PATHFOTO").getTesto());
		// The renewal mail template parameter names a file that exists in the webapp copy.
		assertTrue(new File(TestSupport.DOC_BASE + ap.getParm("MAIL_MSG_RINNOVO").getTesto()).exists());
	}

	@Test
	public void dailyJobCountsDownloadsPerRaceAtStart() throws Exception {
		Foto f = foto(punto, "IMG_1.jpg");
		// Two download log rows for one photo, with user ids 5 and 6, so the race's count should
		// become 2.
		TestSupport.sql("insert into LOG_FOTO (id_foto,id_users) values (" + f.getId_foto() + ",5),(" + f.getId_foto() + ",6)");
		// A proxy answers only two calls: the crontabJobs init parameter names Gara as the job
		// class, and getRealPath gives the webapp copy. Every other call returns null.
		ServletContext ctx = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (p, m, a) -> m.getName().equals("getInitParameter")
						? (a[0].equals("crontabJobs") ? "com.ralvitra.pg.Gara" : null)
						: m.getName().equals("getRealPath") ? TestSupport.DOC_BASE : null);
		TestSupport.startWeb();
		Crontab crontab = new Crontab();
		// Starting the listener runs the jobs; await waits for nDownload 2 before the listener is
		// destroyed.
		crontab.contextInitialized(new ServletContextEvent(ctx));
		TestSupport.await(() -> TestSupport.count("select nDownload from GARA where id_gara=" + gara.getId_gara()) == 2);
		crontab.contextDestroyed(null);
		assertEquals(1, TestSupport.count("select count(*) from GARA where dataDownload=curdate() and nDownload=2"));
		// Called directly, the job's report includes the number of photos present, 1 here.
		assertTrue(new Gara(TestSupport.ap()).crontabJob(TestSupport.ap()).getMsg().contains("TOTALI FOTO PRESENTI: 1"));
	}

	@Test
	public void accountRules() throws Exception {
		// A valid account for 30 days with a limit of 2 and one photo already taken, and a day
		// counter of 5 dated in the past.
		subscriber("conto", "codFisc='RSSMRA80A01H501U', cognome='Rossi', flgMl=1, dataVisual='2020-01-01', nFotoVisualOggi=5, nFotoVisual=1");
		Users u = user("conto");
		assertFalse(u.isScaduto());
		assertFalse(u.isFotoMaxRaggiunto());
		assertTrue(u.puoScaricareFoto());
		assertEquals(30, u.getGgAScadenza());
		// rinnovaAnno(0, 1) fails with 1 of 2 photos used and succeeds once 2 of 2 are.
		assertFalse(u.rinnovaAnno(0, 1).getStatus());

		// Because dataVisual is in the past, the day counter restarts at 1 rather than reaching 6,
		// while the total goes from 1 to 2, which is the limit.
		u.incrementaFotoVisual();
		u = user("conto");
		assertEquals("daily counter reset", 1, u.getNFotoVisualOggi());
		assertEquals(2, u.getNFotoVisual());
		assertTrue(u.isFotoMaxRaggiunto());
		assertTrue(u.rinnovaAnno(0, 1).getStatus());
		u = user("conto");
		// After renewal: limit 1000, total reset to 0, and expiry one year from today.
		assertEquals(1000, u.getNFotoMax());
		assertEquals(0, u.getNFotoVisual());
		assertEquals(Date.valueOf(LocalDate.now().plusYears(1)), u.getDataScadenza());

		assertTrue(u.isCodFiscDuplicated("RSSMRA80A01H501U"));
		assertFalse(u.isCodFiscDuplicated("XXXXXX00X00X000X"));

		UsersCR CR = new UsersCR();
		CR.setCode1(true);
		CR.setSearchTxt("ross");
		CR.setFlgMl(1);
		// Filters combine: the name text with the mailing flag matches; asking for expired
		// accounts drops this still-valid one; an e-mail prefix matches; and asking for miniature
		// accounts drops it.
		assertEquals(1, u.findByCR(CR, 0, 0).size());
		CR.setFlgScaduto(1);
		assertEquals(0, u.findByCR(CR, 0, 0).size());
		CR.setFlgScaduto(0);
		CR.setEMail("conto@");
		assertEquals(1, u.findByCR(CR, 0, 0).size());
		CR.setFlgMiniature(1);
		assertEquals(0, u.findByCR(CR, 0, 0).size());

		// as isScaduto and isFotoMaxRaggiunto: no expiry date or limit 0 is valid, the limit reached is not
		TestSupport.sql("update USERS set dataScadenza=null, nFotoMax=0, nFotoVisual=5 where login='conto'");
		// -1 removes the miniature filter. The account stays under "not expired" (0) with no
		// expiry date and limit 0.
		CR.setFlgMiniature(-1);
		assertEquals(1, u.findByCR(CR, 0, 0).size());
		// Limit 5 with 5 used is the limit reached: filter 0 loses the account and filter 1 finds
		// it.
		TestSupport.sql("update USERS set nFotoMax=5 where login='conto'");
		assertEquals(0, u.findByCR(CR, 0, 0).size());
		CR.setFlgScaduto(1);
		assertEquals(1, u.findByCR(CR, 0, 0).size());
	}
}
