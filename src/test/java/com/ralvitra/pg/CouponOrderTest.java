/*
 * Drives the coupon admin page, the customer order page and coupon redemption over HTTP, then
 * checks the database, the generated PDF and the mail outbox. setUp cleans the shared tables and
 * the order tables, then points the pg.mail.outbox property at a fresh temporary folder, so
 * outboxText reads only mails written during the current test. The codes helper lists a series'
 * coupon codes through the bean. The customer helper inserts a subscriber whose expiry date is
 * relative to today and logs a browser in on the order page, which is the state every order and
 * redemption test starts from.
 */
package com.ralvitra.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Coupon admin with PDF labels, the customer's order pages and coupon redemption.
 */
public class CouponOrderTest {

	private File outbox;

	@Before
	public void setUp() throws Exception {
		TestSupport.clean();
		// The order tables are emptied here as well, because the order tests insert fixed ids such
		// as 9001 and 501 and count documents from zero.
		TestSupport.sql("delete from DOCUMENTO", "delete from RIGA_DOCUMENTO", "delete from CLIFOR", "delete from TIPO_PAGAMENTO");
		outbox = Files.createTempDirectory("outbox").toFile();
		// A new folder for each test keeps mails from earlier tests out of the outbox checks.
		System.setProperty("pg.mail.outbox", outbox.getPath());
	}

	private static List<String> codes(String serie) throws Exception {
		List<String> l = new java.util.ArrayList<>();
		for (Object o : new Coupon(TestSupport.ap()).findBySerie(serie, 0, 0)) {
			l.add(((Coupon) o).getCodice());
		}
		return l;
	}

	private static String pdfText(byte[] pdf) throws Exception {
		PdfReader r = new PdfReader(pdf);
		// Only the first page is read, so the label checks expect every remaining code to be on
		// page one.
		return new PdfTextExtractor(r).getTextFromPage(1);
	}

	private String outboxText() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Every file is concatenated, so a check finds a mail text without knowing the file names
		// or the order in which they were written.
		for (File f : outbox.listFiles()) {
			sb.append(new String(Files.readAllBytes(f.toPath())));
		}
		return sb.toString();
	}

	/** A subscriber logged in on the order page; expired when scaduto. */
	private TestSupport.Browser customer(String login, boolean scaduto) throws Exception {
		// The expiry is yesterday when scaduto is set and 30 days ahead otherwise. The login is
		// reused as the mail name, and nFotoMax starts at 100, so a redemption's new limit is
		// visible.
		TestSupport.sql("insert into USERS (login,password,id_userProfile,flgValido,nome,cognome,eMail,dataScadenza,nFotoMax) values ('"
				+ login + "','pw',2,'S','Anna','Bianchi','" + login + "@example.org','"
				+ LocalDate.now().plusDays(scaduto ? -1 : 30) + "',100)");
		TestSupport.Browser b = new TestSupport.Browser();
		// The login goes through the order page, so the session is a customer's and not an
		// admin's.
		b.post("/Ordine.abl", "login", login, "password", "pw");
		return b;
	}

	@Test
	public void adminGeneratesListsEditsAndPrintsCoupons() throws Exception {
		TestSupport.Browser admin = new TestSupport.Browser();
		admin.loginAdmin();
		// Asks for five codes in the series Natale, each worth 1000 photos.
		String page = admin.post("/admin/pg/Coupon.abl", "cmd", "generaCoupon", "numCoupon", "5", "serie1", "Natale", "nFoto1", "1000");
		assertTrue(page, page.contains("Creazione di 5 Coupon effettuata correttamente"));
		List<String> codes = codes("Natale");
		// A set of the codes must still hold five entries, so all the codes are distinct. Each
		// code is five groups of four digits joined by dashes.
		assertEquals(5, new HashSet<>(codes).size());
		for (String c : codes) {
			assertTrue(c, c.matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
		}
		// Searching with only part of the series name still finds all five.
		assertTrue(admin.post("/admin/pg/Coupon.abl", "cmd", "search", "serie", "Nat").contains("5 coupon trovati"));

		long id = TestSupport.count("select min(id_coupon) from COUPON");
		// Linking the coupon to a document row by hand marks it as used. After the reset its
		// id_rigaDocumento reads 0, which frees it for another redemption.
		TestSupport.sql("update COUPON set id_rigaDocumento=77 where id_coupon=" + id);
		assertTrue(admin.post("/admin/pg/Coupon.abl", "cmd", "resetCoupon", "id_coupon", String.valueOf(id)).contains("disattivato"));
		assertEquals("reset: free for redemption again", 0, TestSupport.count("select id_rigaDocumento from COUPON where id_coupon=" + id));
		admin.post("/admin/pg/Coupon.abl", "cmd", "save", "id_coupon", String.valueOf(id), "nFoto", "50");
		assertEquals(50, TestSupport.count("select nFoto from COUPON where id_coupon=" + id));
		// Four of the five coupons remain, and the label print below runs over those four.
		admin.post("/admin/pg/Coupon.abl", "cmd", "delete", "id_coupon", String.valueOf(id));
		assertEquals(4, TestSupport.count("select count(*) from COUPON"));

		// Four coupons with numLabel 3 leave a part-filled last row, and the label on that row
		// must still be printed along with the others.
		byte[] pdf = admin.send("/admin/pg/Coupon.abl", "cmd", "stampaCoupon", "serie", "Natale", "numLabel", "3").body();
		String text = pdfText(pdf);
		for (String c : codes("Natale")) {
			assertTrue("every label of a padded last row is printed: " + text, text.contains(c));
		}
		// A series with no coupons still yields a PDF, and its text says there are no labels.
		assertTrue(pdfText(admin.send("/admin/pg/Coupon.abl", "cmd", "stampaCoupon", "serie", "Nessuna").body())
				.contains("Non ci sono etichette"));
	}

	@Test
	public void subscriberCannotGenerateCoupons() throws Exception {
		// A profile-2 customer posting to the admin coupon page gets the missing-permission
		// message and the login form, and no coupon is written.
		String page = customer("lia", false).post("/admin/pg/Coupon.abl", "cmd", "generaCoupon", "numCoupon", "1", "serie1", "FREE", "nFoto1", "1000");
		assertTrue(page, page.contains("Permessi mancanti") && page.contains("name=\"password\""));
		assertEquals(0, TestSupport.count("select count(*) from COUPON"));
	}

	@Test
	public void customerSeesOnlyHisOrdersAndWorksOnThem() throws Exception {
		// Two customers with one order each and a payment type 7 with flgWww set. Only order 9001
		// has a line, and it is the one the mail check looks for.
		TestSupport.sql("insert into CLIFOR (id_clifor,nome) values (501,'Anna'),(502,'Altro')",
				"insert into TIPO_PAGAMENTO (id_tipoPagamento,descrizione,flgWww) values (7,'Bonifico',1)",
				"insert into DOCUMENTO (id_documento,id_clifor,dataDocumento) values (9001,501,curdate()),(9002,502,curdate())",
				"insert into RIGA_DOCUMENTO (id_documento,descrizioneRiga,quantita) values (9001,'Rinnovo',1)");
		TestSupport.Browser b = customer("anna", false);
		// The link to customer 501 is made after login, and the order list that follows is
		// expected to use it.
		TestSupport.sql("update USERS set id_clifor=501 where login='anna'");
		String list = b.post("/Ordine.abl", "cmd", "search");
		assertTrue(list, list.contains("id_documento=9001") && !list.contains("id_documento=9002"));
		assertTrue(b.post("/Ordine.abl", "cmd", "show", "id_documento", "9001").contains("Rinnovo"));

		// Every command on the other customer's order 9002 must either answer "Ordine non trovato"
		// or change nothing. The count below checks that its payment date, payment type and order
		// state are still empty or zero.
		assertTrue(b.post("/Ordine.abl", "cmd", "show", "id_documento", "9002").contains("Ordine non trovato"));
		b.post("/Ordine.abl", "cmd", "payBon", "id_documento", "9002");
		b.post("/Ordine.abl", "cmd", "refreshPayment", "id_documento", "9002", "id_tipoPagamento", "7");
		assertTrue(b.post("/Ordine.abl", "cmd", "cancelOrder", "id_documento", "9002").contains("Ordine non trovato"));
		assertEquals("another customer's order is left alone", 1, TestSupport.count("select count(*) from DOCUMENTO where id_documento=9002"
				+ " and dataPagamento is null and id_tipoPagamento=0 and flgStatoOrdineWww=0"));

		b.post("/Ordine.abl", "cmd", "payBon", "id_documento", "9001");
		// payBon records today as the payment date of the customer's own order.
		assertEquals(1, TestSupport.count("select count(*) from DOCUMENTO where id_documento=9001 and dataPagamento=curdate()"));
		assertTrue(b.post("/Ordine.abl", "cmd", "payCc", "id_documento", "9001").contains("Pagamento con carta"));
		b.post("/Ordine.abl", "cmd", "refreshPayment", "id_documento", "9001", "id_tipoPagamento", "7");
		assertEquals(7, TestSupport.count("select id_tipoPagamento from DOCUMENTO where id_documento=9001"));
		b.post("/Ordine.abl", "cmd", "aggiornaRichiediFatturaMd", "id_documento", "9001", "flgWwwRichiedeFattura", "1");
		assertEquals(1, TestSupport.count("select flgWwwRichiedeFattura from DOCUMENTO where id_documento=9001"));
		b.post("/Ordine.abl", "cmd", "sendMailOrder", "id_documento", "9001");
		assertTrue(outboxText().contains("1.0 x Rinnovo"));
		// Cancelling answers with the cancelled-document message and sets the order state to 99.
		assertTrue(b.post("/Ordine.abl", "cmd", "cancelOrder", "id_documento", "9001").contains("Documento annullato"));
		assertEquals(99, TestSupport.count("select flgStatoOrdineWww from DOCUMENTO where id_documento=9001"));
	}

	@Test
	public void expiredSubscriberRedeemsACouponOnce() throws Exception {
		// Creates one coupon in the series Rinnovi, worth 1000 photos.
		new Coupon(TestSupport.ap()).creaCoupon("Rinnovi", 1000, 1);
		String code = codes("Rinnovi").get(0);
		TestSupport.Browser b = customer("scaduto", true);
		String page = b.post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", code);
		assertTrue(page, page.contains("Rinnovo eseguito correttamente") && page.contains("Rinnovo abbonamento coupon " + code));
		// After redemption, the photo limit is the coupon's 1000, a customer row is linked
		// (id_clifor above 0), and the expiry is exactly one year from today.
		assertEquals(1, TestSupport.count("select count(*) from USERS where login='scaduto' and nFotoMax=1000 and id_clifor>0"
				+ " and dataScadenza='" + LocalDate.now().plusYears(1) + "'"));
		// A paid document dated today records the renewal. The coupon is joined to one of that
		// document's rows, which is what marks it as used.
		assertEquals(1, TestSupport.count("select count(*) from DOCUMENTO where flgPagata=1 and dataPagamento=curdate()"));
		assertEquals(1, TestSupport.count("select count(*) from COUPON A inner join RIGA_DOCUMENTO B on A.id_rigaDocumento=B.id_rigaDocumento"));
		assertTrue(outboxText().contains("1 anno e 1000 foto"));

		// The account is expired again, so the second attempt can be refused only because the code
		// has already been used.
		TestSupport.sql("update USERS set dataScadenza='2020-01-01' where login='scaduto'");
		assertTrue(b.post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", code).contains("Coupon non trovato o non valido"));
		// A code that matches no coupon gets the same refusal message as a used one.
		assertTrue(b.post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", "0000-0000").contains("Coupon non trovato o non valido"));
	}

	@Test
	public void redemptionRefusals() throws Exception {
		new Coupon(TestSupport.ap()).creaCoupon("Omaggi", 50, 2);
		List<String> codes = codes("Omaggi");
		// A customer whose account is still current is told there is nothing to renew. A browser
		// with no login is told the user is not valid.
		assertTrue(customer("valido", false).post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", codes.get(0))
				.contains("Il tuo account non e' da rinnovare"));
		assertTrue(new TestSupport.Browser().post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", codes.get(0))
				.contains("Utente non valido"));
		// Neither refusal writes a document or links a coupon.
		assertEquals(0, TestSupport.count("select count(*) from DOCUMENTO"));
		assertEquals(0, TestSupport.count("select count(*) from COUPON where id_rigaDocumento>0"));

		// A second coupon, redeemed by an expired customer, sends a mail naming a Coupon Omaggio.
		customer("regalo", true).post("/Ordine.abl", "cmd", "inviaCoupon", "coupon", codes.get(1));
		assertTrue(outboxText().contains("Coupon Omaggio"));
	}
}
