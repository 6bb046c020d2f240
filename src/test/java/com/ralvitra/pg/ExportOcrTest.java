/*
 * Tests the admin export of a race to the public database and folder, and the bib OCR run, using a
 * race with two photo points and one photo on each. setUp writes the parameters for the public
 * database, for the file receiver on a started web server and for a stub OCR script, then reloads
 * them. It also clears the public tables and waits until no send or OCR thread from an earlier
 * test is still running before it builds the race. The commands only report that a background job
 * started, so each check polls with TestSupport.await until the job's effect appears.
 */
package com.ralvitra.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * Export of races, points, photos and bibs to the public side (database pg_www and its folders, files through
 * the receiver) and the bib OCR.
 */
public class ExportOcrTest {

	/**
	 * Absolute public photo root, stored as PATHFOTO in the public database by setWwwFolder.
	 */
	private static final String WWW_FOTO = new File("target/test-www-foto").getAbsolutePath() + "/";
	private TestSupport.Browser admin;
	private Gara gara;
	private PuntoFoto arrivo;
	private PuntoFoto partenza;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean();
		String base = TestSupport.startWeb();
		TestSupport.setParm("WWW_DBNAME", TestSupport.DB_WWW);
		TestSupport.setParm("WWW_USER", "pg");
		TestSupport.setParm("WWW_PASSWORD", "pg");
		TestSupport.setParm("RECEIVE_FILE_SERVLET", base + "/receiveFile");
		TestSupport.setParm("OCR_COMANDO_SHELL_PRODUZIONE", new File("stubs/ocr.sh").getAbsolutePath());
		// Reloads the parameters so the web app uses the values just written.
		TestSupport.webAp().resetCurrentApParms();
		setWwwFolder(WWW_FOTO);
		TestSupport.sqlOn(TestSupport.DB_WWW, "delete from GARA", "delete from PUNTO_FOTO", "delete from FOTO");
		// The running flags are static and shared by all tests, so a job left over from an earlier
		// test would break the one-at-a-time checks and the counts.
		TestSupport.await(() -> !Foto.isThreadAttivo() && !Gara.threadInvioGaraWww && !Gara.isThreadInvioEOCrAttivo());

		admin = new TestSupport.Browser();
		admin.loginAdmin();
		gara = new Gara(TestSupport.ap());
		gara.setDescrizione("Gara export");
		gara.setDataGaraInizio(Date.valueOf("2024-05-19"));
		gara.save();
		arrivo = point("arrivo");
		// This photo has no bibs yet, and the OCR test later expects bibs 12 and 340 for it. The
		// partenza photo already has bib 5.
		foto(arrivo, "IMG_12_340.jpg", "");
		// partenza is assigned inside the call so the field is set before foto reads the point's
		// folder.
		foto(partenza = point("partenza"), "P.jpg", "5");
	}

	private static void setWwwFolder(String folder) throws Exception {
		// Deletes before inserting so that only one PATHFOTO row exists, letting a test switch the
		// root to a folder that fails.
		TestSupport.sqlOn(TestSupport.DB_WWW, "delete from PARM where codice='PATHFOTO'",
				"insert into PARM (codice,testo) values ('PATHFOTO','" + folder + "')");
	}

	private PuntoFoto point(String path) {
		PuntoFoto p = new PuntoFoto(TestSupport.ap());
		p.setPathRelativoFoto(path);
		gara.addPuntoFoto(p);
		return p;
	}

	private Foto foto(PuntoFoto p, String file, String pettorali) throws Exception {
		TestSupport.jpeg(Paths.get(p.getPathCompletoFoto() + file), 600, 400);
		Foto f = new Foto(TestSupport.ap());
		f.setId_gara(gara.getId_gara());
		f.setId_puntoFoto(p.getId_puntoFoto());
		f.setFile(file);
		f.setPettorali(pettorali);
		f.save();
		return f;
	}

	private static long www(String sql) throws Exception {
		return TestSupport.countOn(TestSupport.DB_WWW, sql);
	}

	private Path wwwFile(String name) {
		// Public files sit under the root, then the race's path base, then the arrivo folder.
		return Paths.get(WWW_FOTO + gara.getPathBase() + "arrivo/" + name);
	}

	private String command(String cmd) throws Exception {
		return admin.post("/admin/pg/Gara.abl", "cmd", cmd, "id_gara", String.valueOf(gara.getId_gara()));
	}

	@Test
	public void exportSendsEverythingOnceThenOnlyChangedBibs() throws Exception {
		assertTrue(command("exportGaraSuWww").contains("export gara su WWW avviato"));
		TestSupport.await(() -> TestSupport.count("select count(*) from FOTO where flgFotoInviata=1") == 2);
		// While the first export is still sending, a second export command is refused with an
		// error.
		assertTrue("one send at a time", command("exportGaraSuWwwEOcr").contains("ERRORE!"));
		assertEquals(1, www("select count(*) from GARA where descrizione='Gara export'"));
		// The id the race received on the public side is stored locally as codGara.
		assertEquals(www("select id_gara from GARA"), TestSupport.count("select codGara from GARA"));
		assertEquals(2, TestSupport.count("select count(*) from PUNTO_FOTO where id_puntoFotoExport>0"));
		assertEquals(1, www("select count(*) from FOTO where pettorali=',5,'"));
		// Both photos get a remote id and have their bib-sent flag set.
		assertEquals(2, TestSupport.count("select count(*) from FOTO where id_fotoExport>0 and flgPettoraleInviato=1"));
		assertTrue(Files.exists(wwwFile("IMG_12_340.jpg")) && Files.exists(wwwFile("tn_IMG_12_340.jpg")));
		// The file time is kept to show later that the unchanged photo is not uploaded again.
		long sent = Files.getLastModifiedTime(wwwFile("IMG_12_340.jpg")).toMillis();
		TestSupport.await(() -> !Foto.isThreadAttivo());

		Foto f = new Foto(TestSupport.ap());
		f.findByFilenameGara("IMG_12_340.jpg", gara.getId_gara());
		// The edited bib list is expected as ",99," on the public side after the next export.
		f.setPettorali("99");
		f.save();
		command("exportGaraSuWww");
		TestSupport.await(() -> www("select count(*) from FOTO where pettorali=',99,'") == 1);
		TestSupport.await(() -> !Foto.isThreadAttivo());
		// The second export updates rows in place: there is still one race, two points and two
		// photos on the public side.
		assertEquals(1, www("select count(*) from GARA"));
		assertEquals(2, www("select count(*) from PUNTO_FOTO"));
		assertEquals(2, www("select count(*) from FOTO"));
		assertEquals("not uploaded again", sent, Files.getLastModifiedTime(wwwFile("IMG_12_340.jpg")).toMillis());
		// Once the job has ended, no worker of the pools may still be alive.
		assertEquals("the pools' workers end with the job", 0, TestSupport.poolWorkers());
	}

	@Test
	public void aReductionThatFailsStopsNeitherItsPointNorTheNextOne() throws Exception {
		// Adds an R.jpg photo to each point, with its reduced copy and thumbnail already on disk,
		// so sending it needs no new reduction.
		for (PuntoFoto p : new PuntoFoto[] { arrivo, partenza }) {
			Foto r = foto(p, "R.jpg", "");
			TestSupport.jpeg(Paths.get(r.getFileNameRidottaPercorsoCompleto()), 60, 40);
			TestSupport.jpeg(Paths.get(r.getDirRidottaPercorsoCompleto() + "tn_" + r.getFileNameReale()), 60, 40);
		}
		// With this colour set, only the already-reduced R.jpg photos are expected to be sent. The
		// photos needing a new reduction stay unsent, and the failure on the first point does not
		// stop the second.
		gara.setTestoColore("rosso");
		gara.save();
		command("exportGaraSuWww");
		TestSupport.await(() -> TestSupport.count("select count(*) from FOTO where flgFotoInviata=1") == 2);
		TestSupport.await(() -> !Foto.isThreadAttivo());
		assertEquals("the photos already reduced are sent", 2, TestSupport.count("select count(*) from FOTO where file='R.jpg' and flgFotoInviata=1"));
		assertEquals(0, TestSupport.count("select count(*) from FOTO where file<>'R.jpg' and flgFotoInviata=1"));
	}

	@Test
	public void singleThreadSendDoesTheSameWorkAndAFailedUploadLeavesThePhotoPending() throws Exception {
		// The race and its points are created on the public side first, and their ids are copied
		// into codGara and id_puntoFotoExport, so only the photos remain to be sent.
		TestSupport.sqlOn(TestSupport.DB_WWW, "insert into GARA (descrizione,pathBase) values ('remota','" + gara.getPathBase() + "')");
		long remote = www("select max(id_gara) from GARA");
		gara.setCodGara(remote);
		gara.save();
		TestSupport.sqlOn(TestSupport.DB_WWW, "insert into PUNTO_FOTO (id_gara,pathRelativoFoto) values (" + remote + ",'arrivo/'),(" + remote + ",'partenza/')");
		// The lower remote point id goes to arrivo and the higher one to the other point, matching
		// the insert order above.
		TestSupport.sql("update PUNTO_FOTO set id_puntoFotoExport=" + www("select min(id_puntoFoto) from PUNTO_FOTO") + " where id_puntoFoto=" + arrivo.getId_puntoFoto(),
				"update PUNTO_FOTO set id_puntoFotoExport=" + www("select max(id_puntoFoto) from PUNTO_FOTO") + " where id_puntoFoto<>" + arrivo.getId_puntoFoto());

		// A folder under /proc cannot be written, so the file upload fails even though the remote
		// photo rows are inserted.
		setWwwFolder("/proc/pg-www/");
		assertTrue(new Foto(TestSupport.ap()).startInvioFotoDa3PianoAWww(gara.getId_gara(), false).getStatus());
		TestSupport.await(() -> !Foto.isThreadAttivo());
		assertEquals("rows made remotely", 2, www("select count(*) from FOTO"));
		assertEquals("upload failed: still pending", 0, TestSupport.count("select count(*) from FOTO where flgFotoInviata=1"));

		// With a writable root, the retry sends both pending photos and adds no remote rows.
		setWwwFolder(WWW_FOTO);
		new Foto(TestSupport.ap()).startInvioFotoDa3PianoAWww(gara.getId_gara(), false);
		TestSupport.await(() -> !Foto.isThreadAttivo());
		assertEquals(2, TestSupport.count("select count(*) from FOTO where flgFotoInviata=1"));
		assertEquals(2, www("select count(*) from FOTO"));
		assertTrue(Files.exists(wwwFile("tn_IMG_12_340.jpg")));
	}

	@Test
	public void ocrReadsTheBibsOfAPointOneRunAtATime() throws Exception {
		String idx = String.valueOf(arrivo.getId_puntoFoto());
		// The first call starts the OCR thread. A second call while it runs gets the
		// already-running message, and starting through the bean returns a false status.
		assertTrue(admin.post("/admin/pg/Gara.abl", "cmd", "callOcr", "id_puntoFotoIdx", idx).contains("Thread OCR FOTO  avviato"));
		assertTrue(admin.post("/admin/pg/Gara.abl", "cmd", "callOcr", "id_puntoFotoIdx", idx).contains("gia' in esecuzione"));
		assertFalse(new PuntoFoto(TestSupport.ap()).startOcrThread().getStatus());
		TestSupport.await(() -> TestSupport.count("select count(*) from FOTO where pettorali=',12,340,'") == 1);
		TestSupport.await(() -> !PuntoFoto.isThreadOcrAttivo());
		// The read bibs are stored with flgPettoraleInviato left null, so they still count as not
		// sent.
		assertEquals(1, TestSupport.count("select count(*) from FOTO where pettorali=',12,340,' and flgPettoraleInviato is null"));
		assertEquals("other point untouched", 1, TestSupport.count("select count(*) from FOTO where pettorali=',5,'"));
	}

	@Test
	public void exportOcrAndExportAgainBringsTheBibsToThePublicSide() throws Exception {
		assertTrue(command("exportGaraSuWwwEOcr").contains("avviato"));
		assertTrue(command("exportGaraSuWwwEOcr").contains("ERRORE!"));
		// Up to four await rounds are allowed, because the OCR run followed by the second export
		// can take longer than one await.
		for (int i = 0; i < 4 && www("select count(*) from FOTO where pettorali=',12,340,'") == 0; i++) {
			TestSupport.await(() -> www("select count(*) from FOTO where pettorali=',12,340,'") == 1);
		}
		assertEquals(1, www("select count(*) from FOTO where pettorali=',12,340,'"));
		for (int i = 0; i < 4 && Gara.isThreadInvioEOCrAttivo(); i++) {
			TestSupport.await(() -> !Gara.isThreadInvioEOCrAttivo() && !Foto.isThreadAttivo());
		}
	}
}
