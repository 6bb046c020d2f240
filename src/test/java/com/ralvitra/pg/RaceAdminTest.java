/*
 * Tests race administration two ways: by posting forms from a logged-in admin browser to the race
 * admin page, and by calling the Gara, TipoGara and PuntoFoto beans directly against the office
 * database. Before each test, setUp empties the tables through TestSupport.clean and then inserts
 * and logs in the admin account. That ordering lets ids read back with max() and counts read with
 * count(*) refer only to rows the test made itself. Photo folders are real files under the photo
 * root parameter, placed at the race's base path plus the point's folder. The folder scan test
 * starts a background job and waits for its rows before counting.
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
 * Race admin through GaraSvlt (/admin/pg/Gara.abl) and the rules it rests on.
 */
public class RaceAdminTest {

	/**
	 * One cookie session for every request of a test; setUp logs it in as admin, and gara posts
	 * through it.
	 */
	private TestSupport.Browser admin;

	@Before
	public void setUp() throws Exception {
		// Must come before loginAdmin: it empties USERS, so the admin row inserted next lands in
		// an empty table, and it resets the photo folder parameters.
		TestSupport.clean();
		admin = new TestSupport.Browser();
		admin.loginAdmin();
	}

	/**
	 * Names and values alternate, because Browser.send reads them two at a time. With no arguments
	 * it simply reloads the page, which is how the race mode test sees the header of the current
	 * race.
	 */
	private String gara(String... params) throws Exception {
		return admin.post("/admin/pg/Gara.abl", params);
	}

	/**
	 * A race with only a description and a start date; the date comes back as 07/04/2024 in the
	 * full description checked in the last test.
	 */
	private Gara newGara(String descrizione) {
		Gara g = new Gara(TestSupport.ap());
		g.setDescrizione(descrizione);
		g.setDataGaraInizio(Date.valueOf("2024-04-07"));
		g.save();
		return g;
	}

	private static Path jpg(Gara g, String point, String name) throws Exception {
		// The point folder is appended by string concatenation, but name is joined as a separate
		// path element, so both "partenza" and "km10/" put the file inside the point folder.
		Path p = Paths.get(TestSupport.PATHFOTO + g.getPathBase() + point, name);
		Files.createDirectories(p.getParent());
		Files.write(p, new byte[] { 1 });
		return p;
	}

	@Test
	public void raceIsCreatedShownFoundAndDeleted() throws Exception {
		// id_gara 0 makes a new race; its id is then read as max(id_gara), which is valid only
		// because setUp emptied GARA.
		String page = gara("cmd", "save", "id_gara", "0", "descrizione", "Corsa dei Santi", "localita", "Roma",
				"dataGaraInizio", "2024-11-01");
		long id = TestSupport.count("select max(id_gara) from GARA");
		// The saved form must show the folder path as the start year followed by the new id, e.g.
		// 2024/57/ for id 57, together with the save message.
		assertTrue(page, page.contains("value=\"2024/" + id + "/\"") && page.contains("Salvataggio effettuato"));
		assertTrue(gara("cmd", "new").contains("Gara nuova"));
		// The words are in lower case and in a different order from the stored text, and each is
		// found in a different field: "santi" in the description and "roma" in the place.
		assertTrue(gara("cmd", "search", "searchTxt", "santi roma").contains("Corsa dei Santi"));
		gara("cmd", "delete", "id_gara", String.valueOf(id));
		// Deleting by id leaves no race at all, since this was the only one.
		assertEquals(0, TestSupport.count("select count(*) from GARA"));
	}

	@Test
	public void raceSearchFollowsTheTypeTree() {
		// Tree Corsa > Trail. The race of type Trail must be found by a search on its parent type,
		// while the race without a type must not.
		TipoGara corsa = new TipoGara(TestSupport.ap());
		corsa.setDescrizione("Corsa");
		assertTrue(corsa.save().getStatus());
		TipoGara trail = new TipoGara(TestSupport.ap());
		trail.setDescrizione("Trail");
		trail.setId_tipoGaraPadre(corsa.getId_tipoGara());
		assertTrue(trail.save().getStatus());
		Gara g = newGara("Ultra trail");
		g.setId_tipoGara(trail.getId_tipoGara());
		g.save();
		newGara("Gara senza tipo");

		GaraCR CR = new GaraCR(TestSupport.ap());
		CR.setId_tipoGara(corsa.getId_tipoGara());
		// The filter on Corsa finds one race, Ultra trail, which has the child type Trail; Gara
		// senza tipo is excluded.
		assertEquals(1, g.findByCR(CR, 0, 0).size());
		// Type 0 removes the type filter, so only the words decide. Every word must match: "trail
		// ultra" finds one race, while "trail nessuna" finds none.
		CR.setId_tipoGara(0);
		CR.setSearchTxt("trail ultra");
		assertEquals(1, g.findByCR(CR, 0, 0).size());
		CR.setSearchTxt("trail nessuna");
		assertEquals(0, g.findByCR(CR, 0, 0).size());
	}

	@Test
	public void raceTypeDerivesItsFieldsAndDeletesItsChildren() throws Exception {
		// Root Corsa with two children saved in order, Strada (a) then Pista (b), so that the
		// derived fields can be checked.
		TipoGara root = new TipoGara(TestSupport.ap());
		root.setDescrizione("Corsa");
		root.save();
		TipoGara a = new TipoGara(TestSupport.ap());
		a.setDescrizione("Strada");
		a.setId_tipoGaraPadre(root.getId_tipoGara());
		a.save();
		TipoGara b = new TipoGara(TestSupport.ap());
		b.setDescrizione("Pista");
		b.setId_tipoGaraPadre(root.getId_tipoGara());
		b.save();

		// Derived on save: level 1 for a child of the root, and sort order stepping by 10 in
		// insert order (a 10, b 20).
		assertEquals(1, b.getLivello());
		assertEquals(10, a.getOrdine());
		assertEquals(20, b.getOrdine());
		// indici is the colon-wrapped chain of ids from the root down to the node, e.g. :5:7: for
		// root 5 and b 7; the full description names both.
		assertEquals(":" + root.getId_tipoGara() + ":" + b.getId_tipoGara() + ":", b.getIndici());
		assertTrue(b.getDescrizioneR(), b.getDescrizioneR().contains("Corsa") && b.getDescrizioneR().contains("Pista"));
		// The root bean was saved before it had children, so its row is read again to see leaf
		// flag 0 and its two children.
		root.findByPrimaryKey(root.getId_tipoGara());
		assertEquals(0, root.getFlgFoglia());
		assertEquals(2, root.findFigli(0, 0).size());
		assertTrue(root.hasFiglio(b.getId_tipoGara()));

		// A node may not be its own parent, nor have its own descendant as parent: giving root the
		// parent a, its child, would close a loop, so both saves report failure.
		b.setId_tipoGaraPadre(b.getId_tipoGara());
		assertFalse("circular link", b.save().getStatus());
		root.setId_tipoGaraPadre(a.getId_tipoGara());
		assertFalse("circular link through a child", root.save().getStatus());
		// The refused save wrote nothing, so no row has a as its parent.
		assertEquals(0, TestSupport.count("select count(*) from TIPO_GARA where id_tipoGaraPadre=" + a.getId_tipoGara()));
		// The reload drops the rejected parent still held in the bean, so that risalvaTutto starts
		// from the stored root.
		root.findByPrimaryKey(root.getId_tipoGara());
		root.risalvaTutto();

		// Alphabetical reordering puts Pista before Strada, so b moves from 20 to 10; b is
		// reloaded to read its new order.
		root.ordinaAlfabeticoFigli(new TipoGara(TestSupport.ap()));
		b.findByPrimaryKey(b.getId_tipoGara());
		assertEquals(10, b.getOrdine());

		// Deleting the root also removes both children, leaving TIPO_GARA empty.
		assertTrue(root.delete().getStatus());
		assertEquals(0, TestSupport.count("select count(*) from TIPO_GARA"));
	}

	@Test
	public void raceModeOpensTheRaceUntilCleared() throws Exception {
		Gara g = newGara("Maratona del lago");
		// Once impostaModGara has set the race, a later post with no parameters shows its header
		// as "Gara <id> - description".
		gara("cmd", "impostaModGara", "id_gara", String.valueOf(g.getId_gara()));
		assertTrue(gara().contains("Gara " + g.getId_gara() + " - Maratona del lago"));
		// An id with no race gives the error text instead of switching the race.
		assertTrue(gara("cmd", "impostaModGara", "id_gara", "999999").contains("ERRORE! Codice gara errato"));
		// annullaModGaraCR clears the mode and lists the races. count reads the first column of
		// the first row, so it checks that the MODGARA row exists with numero 0.
		String list = gara("cmd", "annullaModGaraCR");
		assertTrue(list, list.contains("gare trovate"));
		assertEquals(0, TestSupport.count("select numero from PARM where codice='MODGARA'"));
	}

	@Test
	public void photoPointsAreAddedEditedAndDeletedWithTheirUnseenPhotos() throws Exception {
		Gara g = newGara("Gara punti");
		String id = String.valueOf(g.getId_gara());
		// id_puntoFoto 0 adds a point. The saved folder gains a trailing slash (arrivo becomes
		// arrivo/), and its type comes from tipoPuntoFotoNew.
		gara("cmd", "addPuntoFoto", "id_gara", id, "id_puntoFoto", "0", "descrizionePuntoFoto", "Arrivo",
				"pathRelativoFoto", "arrivo", "tipoPuntoFotoNew", "ARR");
		long pid = TestSupport.count("select max(id_puntoFoto) from PUNTO_FOTO");
		assertEquals(1, TestSupport.count("select count(*) from PUNTO_FOTO where pathRelativoFoto='arrivo/' and tipoPuntoFoto='ARR'"));
		assertTrue(gara("cmd", "modPuntoFoto", "id_gara", id, "id_puntoFoto", String.valueOf(pid))
				.contains("Punto foto " + pid));

		// Two photos of the point: a.jpg never viewed (impression 0) and b.jpg viewed 3 times.
		// Deleting the point removes only the first.
		TestSupport.sql("insert into FOTO (file,id_gara,id_puntoFoto,impression) values ('a.jpg'," + id + "," + pid + ",0),"
				+ "('b.jpg'," + id + "," + pid + ",3)");
		String page = gara("cmd", "delPuntoFoto", "id_gara", id, "id_puntoFoto", String.valueOf(pid));
		assertTrue(page.contains("Cancellazione punto foto Effettuata"));
		assertEquals(0, TestSupport.count("select count(*) from PUNTO_FOTO"));
		assertEquals("viewed photo kept", 1, TestSupport.count("select count(*) from FOTO where file='b.jpg'"));
	}

	@Test
	public void pointsAreCreatedFromFoldersAndIndexed() throws Exception {
		Gara g = newGara("Gara cartelle");
		// One jpg in partenza and two in arrivo, one of them with an upper-case extension. The
		// scan must make one point per folder and one photo row per file, .JPG included.
		jpg(g, "partenza", "P1.jpg");
		jpg(g, "arrivo", "A1.jpg");
		jpg(g, "arrivo", "A2.JPG");
		// The command only starts the job. await polls for up to 30 s and returns even on timeout,
		// so it is the assertions below that fail if the rows never appear.
		assertTrue(gara("cmd", "creaPuntiFoto", "id_gara", String.valueOf(g.getId_gara())).contains("avviato"));
		TestSupport.await(() -> TestSupport.count("select count(*) from FOTO") == 3);
		assertEquals(2, TestSupport.count("select count(*) from PUNTO_FOTO where id_gara=" + g.getId_gara()));
		assertEquals(3, TestSupport.count("select count(*) from FOTO"));
	}

	@Test
	public void indexingAddsOnlyNewJpgsAndCanBeUndone() throws Exception {
		Gara g = newGara("Gara indice");
		PuntoFoto pf = new PuntoFoto(TestSupport.ap());
		pf.setPathRelativoFoto("km10");
		// Adding the point saves it under the race, giving it the id passed below as
		// id_puntoFotoIdx.
		g.addPuntoFoto(pf);
		jpg(g, "km10/", "IMG_1.jpg");
		jpg(g, "km10/", "tn_IMG_1.jpg");
		// Of these three files only IMG_1.jpg is indexed: the tn_ miniature and the txt file are
		// skipped, so the first run reports 1 indexed and 1 new.
		jpg(g, "km10/", "note.txt");
		String idx = String.valueOf(pf.getId_puntoFoto());
		String page = gara("cmd", "indexFoto", "id_gara", String.valueOf(g.getId_gara()), "id_puntoFotoIdx", idx);
		assertTrue(page, page.contains("Numero foto indicizzate:1") && page.contains("nuove indicizzate: 1"));
		// After IMG_2.jpg is added, the total is 2 but only 1 is new, so a photo already indexed
		// gets no second row.
		jpg(g, "km10/", "IMG_2.jpg");
		page = gara("cmd", "indexFoto", "id_gara", String.valueOf(g.getId_gara()), "id_puntoFotoIdx", idx);
		assertTrue(page, page.contains("Numero foto indicizzate:2") && page.contains("nuove indicizzate: 1"));
		assertEquals(2, TestSupport.count("select count(*) from FOTO"));

		// Undoing the index removes the point's photo rows; point id 0 cannot be imported at all.
		gara("cmd", "noIndexFoto", "id_gara", String.valueOf(g.getId_gara()), "id_puntoFotoIdx", idx);
		assertEquals(0, TestSupport.count("select count(*) from FOTO"));
		assertTrue(gara("cmd", "indexFoto", "id_puntoFotoIdx", "0").contains("Impossibile importare"));
	}

	@Test
	public void bibCsvIsSavedOnlyFromTmpAndImported() throws Exception {
		Gara g = newGara("Gara csv");
		String id = String.valueOf(g.getId_gara());
		// Photo rows for the file names the CSV refers to, for this race.
		TestSupport.sql("insert into FOTO (file,id_gara,id_puntoFoto) values ('IMG_1.jpg'," + id + ",1),('IMG_2.jpg'," + id + ",1)");
		Path tmp = Paths.get(TestSupport.DOC_BASE, "_tmp", "bib.csv");
		Files.createDirectories(tmp.getParent());
		// A header, then three rows. The bib field may be quoted and may hold several bibs
		// separated by commas. IMG_9.jpg has no row, so 3 rows give 2 found and 1 not found.
		Files.write(tmp, "file,pettorali\nIMG_1.jpg,\"12,34\"\nIMG_2.jpg,7\nIMG_9.jpg,\"5\"\n".getBytes());
		// outside.csv sits beside _tmp, not inside it, for the refused save below.
		Files.write(Paths.get(TestSupport.DOC_BASE, "outside.csv"), "x".getBytes());

		// A name that climbs out of _tmp is reported as not found even though the file exists. A
		// plain name inside _tmp is copied to admin/csv/<id>.csv.
		assertTrue(gara("cmd", "salvaFileCsv", "id_gara", id, "fileNameOnServer_1", "../outside.csv")
				.contains("Errore! File csv non trovato!"));
		assertTrue(gara("cmd", "salvaFileCsv", "id_gara", id, "fileNameOnServer_1", "bib.csv").contains("File csv caricato"));
		assertTrue(new File(TestSupport.DOC_BASE + "admin/csv/" + id + ".csv").exists());

		String page = gara("cmd", "indexCsvPisa", "id_gara", id);
		assertTrue(page, page.contains("Numero righe importate: 3") && page.contains("Foto Trovate: 2 foto Non trovate: 1"));
		// Bibs are stored wrapped in commas: "12,34" becomes ,12,34, and 7 becomes ,7,.
		assertEquals(1, TestSupport.count("select count(*) from FOTO where pettorali=',12,34,'"));
		assertEquals(1, TestSupport.count("select count(*) from FOTO where pettorali=',7,'"));
	}

	@Test
	public void csvRowWithoutCommaEndsTheImportWithTheCountsReached() throws Exception {
		Gara g = newGara("Gara csv rotto");
		TestSupport.sql("insert into FOTO (file,id_gara,id_puntoFoto) values ('IMG_1.jpg'," + g.getId_gara() + ",1)");
		Path csv = Files.createTempFile("bib", ".csv");
		// The third line has no comma. The import stops there with status false and reports 2 rows
		// and 1 photo found; the last line is never applied, so the bib stays ,3, and not ,4,.
		Files.write(csv, "h\nIMG_1.jpg,3\nsenza virgola\nIMG_1.jpg,4\n".getBytes());
		com.ralvitra.db.ResParm rp = g.indexFotoPisa(csv.toString(), "TEST");
		assertFalse(rp.getStatus());
		assertTrue(rp.getMsg(), rp.getMsg().contains("Numero righe importate: 2") && rp.getMsg().contains("Foto Trovate: 1"));
		assertEquals(1, TestSupport.count("select count(*) from FOTO where pettorali=',3,'"));
	}

	@Test
	public void pointPathIsMatchedWithOrWithoutTrailingSlash() {
		Gara g = newGara("Gara percorsi");
		PuntoFoto pf = new PuntoFoto(TestSupport.ap());
		pf.setPathRelativoFoto("arrivo");
		g.addPuntoFoto(pf);
		PuntoFoto found = new PuntoFoto(TestSupport.ap());
		// The point was stored as arrivo/, and it is found both without and with the trailing
		// slash.
		found.findByGaraPath(g.getId_gara(), "arrivo");
		assertEquals(pf.getId_puntoFoto(), found.getId_puntoFoto());
		found.findByGaraPath(g.getId_gara(), "arrivo/");
		assertEquals(pf.getId_puntoFoto(), found.getId_puntoFoto());
		found.findByGaraPath(g.getId_gara(), "partenza");
		// An unknown folder finds nothing, which leaves DB state 0.
		assertEquals(0, found.getDBState());
	}

	@Test
	public void manualIndexFlagAndFullDescription() {
		Gara g = newGara("Gara completa");
		g.setDataGaraFine(Date.valueOf("2024-04-08"));
		g.save();
		// With an end date, the full description is start date - end date - description, with
		// dates as dd/MM/yyyy.
		assertEquals("07/04/2024 - 08/04/2024 - Gara completa", g.getDescrizioneGaraCompleta());
		assertFalse(g.isIndexManuale());
		PuntoFoto pf = new PuntoFoto(TestSupport.ap());
		// One point with flgIndexOk 2 is enough for the race to count as manually indexed.
		pf.setFlgIndexOk(2);
		g.addPuntoFoto(pf);
		assertTrue(g.isIndexManuale());
	}
}
