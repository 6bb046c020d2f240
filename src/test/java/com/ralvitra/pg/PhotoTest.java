/*
 * Tests the web reductions and thumbnails of photos, how they are served over HTTP, the photo
 * admin page and the public finders. setUp builds one race with the overlay text FOTO GARA and one
 * point, arrivo. The foto helper writes an 800x600 JPEG into the point's folder before saving the
 * photo row, so every photo has a real file to reduce. Preview runs happen on background threads,
 * which the tests wait out with TestSupport.await before they check files.
 */
package com.ralvitra.pg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitra.db.ResParm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * Web reductions, thumbnails, photo admin and the public photo finders.
 */
public class PhotoTest {

	private TestSupport.Browser admin;
	private Gara gara;
	private PuntoFoto punto;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean();
		admin = new TestSupport.Browser();
		admin.loginAdmin();
		gara = new Gara(TestSupport.ap());
		gara.setDescrizione("Gara foto");
		gara.setDataGaraInizio(Date.valueOf("2024-09-01"));
		gara.setTestoO("FOTO GARA");
		gara.save();
		punto = new PuntoFoto(TestSupport.ap());
		punto.setPathRelativoFoto("arrivo");
		gara.addPuntoFoto(punto);
	}

	private Foto foto(String file, String pettorali) throws Exception {
		TestSupport.jpeg(Paths.get(punto.getPathCompletoFoto() + file), 800, 600);
		Foto f = new Foto(TestSupport.ap());
		f.setId_gara(gara.getId_gara());
		f.setId_puntoFoto(punto.getId_puntoFoto());
		f.setFile(file);
		f.setPettorali(pettorali);
		f.save();
		return f;
	}

	private static int width(String file) throws Exception {
		BufferedImage img = ImageIO.read(new File(file));
		return img.getWidth();
	}

	@Test
	public void reductionsAreMadeKeptAndReported() throws Exception {
		Foto f = foto("IMG_1.jpg", "");
		String dir = TestSupport.PATHFOTO_RIDOTTE + "test/";
		// The last argument true rebuilds existing files. The info message lists the two files
		// made, separated by a comma.
		ResParm rp = Foto.creaRiduzioniPerWeb(gara, f.getPathCompletoFile(), dir, true);
		assertTrue(rp.getMsg(), rp.getStatus());
		assertEquals("IMG_1.jpg,tn_IMG_1.jpg", rp.getInfoMsg());
		// From an 800-pixel source the reduction is 2240 wide and the thumbnail 350 wide, so both
		// have fixed widths and are not scaled in proportion to the source.
		assertEquals(2240, width(dir + "IMG_1.jpg"));
		assertEquals(350, width(dir + "tn_IMG_1.jpg"));

		// The thumbnail is replaced by a single byte. The call with false leaves it alone, and the
		// call with true rebuilds it to 350 wide.
		Files.write(Paths.get(dir + "tn_IMG_1.jpg"), new byte[] { 7 });
		assertTrue(Foto.creaRiduzioniPerWeb(gara, f.getPathCompletoFile(), dir, false).getStatus());
		assertEquals("kept unless asked again", 1, Files.size(Paths.get(dir + "tn_IMG_1.jpg")));
		assertTrue(Foto.creaRiduzioniPerWeb(gara, f.getPathCompletoFile(), dir, true).getStatus());
		assertEquals(350, width(dir + "tn_IMG_1.jpg"));

		// A source file that does not exist gives a false status with a "non esiste" message.
		rp = Foto.creaRiduzioniPerWeb(gara, TestSupport.PATHFOTO + "missing/IMG_9.jpg", dir, false);
		assertFalse(rp.getStatus());
		assertTrue(rp.getMsg(), rp.getMsg().contains("non esiste"));
	}

	@Test
	public void previewOfAPointRunsOneAtATimeAndIsServed() throws Exception {
		// Waits for any thread from an earlier test, since a start is refused while another run is
		// active.
		TestSupport.await(() -> !Foto.isThreadAttivo());
		Foto f1 = foto("IMG_1.jpg", "");
		foto("IMG_2.jpg", "");
		String idx = String.valueOf(punto.getId_puntoFoto());
		assertTrue(admin.post("/admin/pg/Gara.abl", "cmd", "preview", "id_gara", String.valueOf(gara.getId_gara()),
				"id_puntoFotoIdx", idx).contains("avviato"));
		// A second preview of the same point is refused while the first is still running.
		assertTrue(admin.post("/admin/pg/Gara.abl", "cmd", "preview", "id_gara", String.valueOf(gara.getId_gara()),
				"id_puntoFotoIdx", idx).contains("in esecuzione"));
		Path tn2 = Paths.get(punto.getPathCompletoFotoRidotta() + "tn_IMG_2.jpg");
		// Waits for the thumbnail of the second photo to exist and be non-empty, then for the
		// thread to end.
		TestSupport.await(() -> Files.exists(tn2) && Files.size(tn2) > 0);
		TestSupport.await(() -> !Foto.isThreadAttivo());
		assertEquals(2240, width(punto.getPathCompletoFotoRidotta() + "IMG_1.jpg"));

		// The admin thumbnail URL must return the point's reduced file byte for byte.
		byte[] served = admin.send("/admin/fotoTn/" + f1.getFileURI()).body();
		assertArrayEquals(Files.readAllBytes(Paths.get(f1.getPathCompletoRidottaFile())), served);
		assertEquals("the pool's workers end with the job", 0, TestSupport.poolWorkers());
	}

	@Test
	public void publicThumbnailIsTheTnFileBesideThePhotoElseThePlaceholder() throws Exception {
		Foto f = foto("IMG_5.jpg", "");
		// For the public URL, the thumbnail is the tn_ file in the photo's own folder, not the
		// reduced copy.
		Path tn = TestSupport.jpeg(Paths.get(punto.getPathCompletoFoto() + "tn_IMG_5.jpg"), 350, 260);
		TestSupport.Browser visitor = new TestSupport.Browser();
		assertArrayEquals(Files.readAllBytes(tn), visitor.send("/fotoTn/" + f.getFileURI()).body());
		byte[] placeholder = Files.readAllBytes(Paths.get(TestSupport.DOC_BASE + "_img/_imgNotFound.png"));
		// An id matching no photo, or a name with no id, gets the placeholder image from the
		// document base.
		assertArrayEquals(placeholder, visitor.send("/fotoTn/IMG_5-999999.jpg").body());
		assertArrayEquals(placeholder, visitor.send("/admin/fotoTn/senza-id.jpg").body());
	}

	@Test
	public void testReductionsAnswerWithWorkingLinks() throws Exception {
		String id = String.valueOf(gara.getId_gara());
		// Images 2 and 3 of the race are created under its attach path. The test command answers
		// with four links whose targets must be readable.
		TestSupport.jpeg(Paths.get(TestSupport.DOC_BASE + gara.getPathAttach() + gara.getImgFileName(2)), 900, 600);
		TestSupport.jpeg(Paths.get(TestSupport.DOC_BASE + gara.getPathAttach() + gara.getImgFileName(3)), 900, 600);
		String page = admin.post("/admin/pg/Gara.abl", "cmd", "creaRiduzioniTest", "id_gara", id);
		// Links are relative to the admin page and point into _tmp.
		assertTrue(page, page.contains("href='../../_tmp/tn_" + gara.getImgFileName(3) + "'"));
		// Splitting on "<a " gives one more part than there are anchors.
		assertEquals(4, page.split("<a ").length - 1);
		byte[] img = admin.send("/_tmp/tn_" + gara.getImgFileName(2)).body();
		assertEquals(350, ImageIO.read(new java.io.ByteArrayInputStream(img)).getWidth());
	}

	@Test
	public void photoAdminSearchesByRaceEditsBibsAndMovesNextPrev() throws Exception {
		// Bibs 12, 112, and 12 with 40 are chosen so that 12 is also a substring of 112.
		Foto a = foto("A.jpg", "12");
		Foto b = foto("B.jpg", "112");
		Foto c = foto("C.jpg", "12,40");
		assertTrue(admin.post("/admin/pg/Foto.abl", "cmd", "search").contains("Indicare la gara"));
		String id = String.valueOf(gara.getId_gara());
		// Bib 12 finds A and C but not B, so the filter matches whole bibs. Searching without a
		// race is refused.
		String list = admin.post("/admin/pg/Foto.abl", "cmd", "search", "id_gara", id, "pettorale", "12");
		assertTrue(list, list.contains("2 foto trovate") && list.contains("C.jpg") && !list.contains("B.jpg"));
		assertTrue(admin.post("/admin/pg/Foto.abl", "cmd", "search", "id_gara", id).contains("3 foto trovate"));

		// The admin save keeps the inner blank of "5 ,6" and wraps the list in commas. act2 next
		// then opens the following photo.
		String page = admin.post("/admin/pg/Foto.abl", "cmd", "save", "id_foto", String.valueOf(a.getId_foto()),
				"pettorali", "5 ,6", "act2", "next");
		assertTrue(page, page.contains("Foto " + b.getId_foto() + " - B.jpg"));
		assertEquals(1, TestSupport.count("select count(*) from FOTO where pettorali=',5 ,6,'"));
		// next on the last photo stays on it, and prev goes back to B.
		page = admin.post("/admin/pg/Foto.abl", "cmd", "save", "id_foto", String.valueOf(c.getId_foto()), "act2", "next");
		assertTrue("last stays", page.contains("Foto " + c.getId_foto() + " - C.jpg"));
		page = admin.post("/admin/pg/Foto.abl", "cmd", "save", "id_foto", String.valueOf(c.getId_foto()), "act2", "prev");
		assertTrue(page.contains("Foto " + b.getId_foto() + " - B.jpg"));
	}

	@Test
	public void publicFindersMatchWholeBibsAndVisibleRaces() throws Exception {
		foto("A.jpg", "12");
		foto("B.jpg", "112");
		FotoCR CR = new FotoCR(TestSupport.ap());
		CR.setId_gara(gara.getId_gara());
		CR.setPettorale("12");
		// Only A matches bib 12. A search by file name with no bib finds B.
		assertEquals(1, new Foto(TestSupport.ap()).findByPettoraliCR(CR, 1, 10).size());
		CR.setPettorale("");
		CR.setFileName("B");
		assertEquals("B.jpg", new Foto(TestSupport.ap()).findByPettoraliCR(CR, 0, 0).get(0).getFile());

		FotoCR web = new FotoCR(TestSupport.ap());
		web.setAnno(2024);
		// The web finder skips a race that is not online, even when the year matches.
		assertEquals("not on line", 0, gara.findWebByCR(web, 0, 0).size());
		gara.setFlgEventoInLinea(1);
		gara.setLocalita("Lucca");
		gara.save();
		// Part of the place name in lower case, with month 9, finds the race once it is online,
		// and year 2023 excludes it.
		web.setLocalita("lucc");
		web.setFlgMese(9);
		assertEquals(1, gara.findWebByCR(web, 0, 0).size());
		web.setAnno(2023);
		assertEquals(0, gara.findWebByCR(web, 0, 0).size());
	}

	@Test
	public void singleThreadPreviewsMakeTheSameReductions() throws Exception {
		TestSupport.await(() -> !Foto.isThreadAttivo());
		foto("IMG_3.jpg", "");
		// A start through the Foto bean and a start through the point both succeed, and a third
		// start is refused. Afterwards a 350-wide thumbnail must exist both in the reduced folder
		// and in RIDOTTA beside the photos.
		assertTrue(new Foto(TestSupport.ap()).startCreaPreview(punto).getStatus());
		assertTrue(punto.startCreaPreview().getStatus());
		assertFalse("one at a time", punto.startCreaPreview().getStatus());
		Path ridotta = Paths.get(punto.getPathCompletoFotoRidotta() + "tn_IMG_3.jpg");
		Path accanto = Paths.get(punto.getPathCompletoFoto() + "RIDOTTA/tn_IMG_3.jpg");
		TestSupport.await(() -> !Foto.isThreadAttivo() && !PuntoFoto.isThreadAttivo());
		assertEquals(350, width(ridotta.toString()));
		assertEquals(350, width(accanto.toString()));
	}
}
