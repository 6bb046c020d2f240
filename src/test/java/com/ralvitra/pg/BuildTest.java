/*
 * Integration checks of the admin login and menu, the race search page, and two save rules of the
 * beans, run against the shared test database and web app through TestSupport. Each test starts
 * from a cleaned database, so the only data the pages can see are rows inserted with SQL or saved
 * by a bean in that test.
 */
package com.ralvitra.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitra.util.Vectumerator;

import java.sql.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * The admin login and menu, the race list, and the first rules of the beans.
 */
public class BuildTest {

	@Before
	public void setUp() throws Exception {
		// Empties the tables before each test so that counts and searches see only this test's
		// rows.
		TestSupport.clean();
	}

	@Test
	public void adminLogsInAndSeesTheMenu() throws Exception {
		String page = new TestSupport.Browser().loginAdmin();
		assertTrue(page, page.contains("/admin/pg/Gara.abl") && page.contains("/admin/pg/LogFoto.abl"));
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() throws Exception {
		TestSupport.Browser b = new TestSupport.Browser();
		b.loginAdmin();
		// The browser has already logged in, yet both a wrong and an empty password must show the
		// error and the login form, and no menu link.
		for (String pwd : new String[] { "wrong", "" }) {
			String page = b.post("/admin/Menu.abl", "login", "admin", "password", pwd);
			assertTrue(page, page.contains("Login o password errati") && page.contains("name=\"password\""));
			assertFalse(page.contains("/admin/pg/Gara.abl"));
		}
	}

	@Test
	public void subscriberIsNotLetIntoTheMenu() throws Exception {
		// A valid user with profile 2 is refused by the admin base, which only lets profile 1 in
		// and removes the session user.
		TestSupport.sql("insert into USERS (login,password,id_userProfile,flgValido) values ('sub','pw',2,'S')");
		String page = new TestSupport.Browser().post("/admin/Menu.abl", "login", "sub", "password", "pw");
		assertTrue(page, page.contains("Permessi mancanti") && !page.contains("/admin/pg/Gara.abl"));
	}

	@Test
	public void raceListFindsARaceInsertedWithSql() throws Exception {
		TestSupport.Browser b = new TestSupport.Browser();
		b.loginAdmin();
		TestSupport.sql("insert into GARA (descrizione,localita,dataGaraInizio) values ('Maratona di Roma','Roma','2024-03-17')");
		// The search text is lower case and the stored description is capitalised, so the match
		// must ignore case.
		String page = b.post("/admin/pg/Gara.abl", "cmd", "search", "searchTxt", "maratona");
		assertTrue(page, page.contains("Maratona di Roma") && page.contains("cmd=show"));
	}

	@Test
	public void savedRaceGetsPathBaseAndIsFoundByTokenAndDates() {
		Gara g = new Gara(TestSupport.ap());
		g.setDescrizione("Mezza maratona");
		g.setLocalita("Pisa");
		g.setDataGaraInizio(Date.valueOf("2023-05-14"));
		assertTrue(g.save().getStatus());
		// The path base is the start year and then the new id, each followed by a slash.
		assertEquals("2023/" + g.getId_gara() + "/", g.getPathBase());

		GaraCR CR = new GaraCR(TestSupport.ap());
		CR.setSearchTxt("pisa mezza");
		CR.setDataGaraInizioDa(Date.valueOf("2023-05-01"));
		CR.setDataGaraInizioA(Date.valueOf("2023-05-31"));
		Vectumerator<Gara> found = g.findByCR(CR, 0, 0);
		assertEquals(1, found.size());
		assertEquals("2023/" + g.getId_gara() + "/", found.get(0).getPathBase());

		// Moving the upper bound to the day before the start date excludes the race, so the range
		// is applied to the start date.
		CR.setDataGaraInizioA(Date.valueOf("2023-05-13"));
		assertEquals(0, g.findByCR(CR, 0, 0).size());
	}

	@Test
	public void fotoSaveNormalisesTheBibList() {
		Foto f = new Foto(TestSupport.ap());
		f.setId_gara(1);
		f.setId_puntoFoto(1);
		f.setFile("IMG_1.jpg");
		// The leading blank and the empty item are expected to be dropped, and the stored list is
		// wrapped in commas.
		f.setPettorali(" 12,,34");
		assertTrue(f.save().getStatus());
		Foto read = new Foto(TestSupport.ap());
		read.findByPrimaryKey(f.getId_foto());
		assertEquals(",12,34,", read.getPettorali());
	}
}
