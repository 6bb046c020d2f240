-- Project tables: columns named as the bean fields (MariaDB / MySQL dialect).
CREATE TABLE IF NOT EXISTS GARA (
  id_gara BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_tipoGara BIGINT DEFAULT 0,
  descrizione VARCHAR(255),
  localita VARCHAR(255),
  dataGaraInizio DATE,
  dataGaraFine DATE,
  pathBase VARCHAR(255),
  imgTmst VARCHAR(50),
  flgEventoInLinea BIGINT DEFAULT 0,
  nDownload BIGINT DEFAULT 0,
  dataDownload DATE,
  testoColore VARCHAR(20),
  testoSize BIGINT DEFAULT 0,
  testoO VARCHAR(255),
  testoV VARCHAR(255),
  testoFont VARCHAR(255),
  codGara BIGINT DEFAULT 0,
  flgTipoIndex BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS PUNTO_FOTO (
  id_puntoFoto BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_gara BIGINT NOT NULL,
  descrizionePuntoFoto VARCHAR(255),
  pathRelativoFoto VARCHAR(255),
  tipoPuntoFoto VARCHAR(100),
  flgIndexOk BIGINT,
  id_puntoFotoExport BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS FOTO (
  id_foto BIGINT AUTO_INCREMENT PRIMARY KEY,
  file VARCHAR(255),
  impression BIGINT DEFAULT 0,
  dataUltimaVisual DATE,
  id_gara BIGINT NOT NULL,
  id_puntoFoto BIGINT NOT NULL,
  pettorali VARCHAR(1000),
  flgFotoInviata BIGINT DEFAULT 0,
  flgPettoraleInviato BIGINT DEFAULT 0,
  id_fotoExport BIGINT DEFAULT 0,
  KEY FOTO_PUNTO (id_puntoFoto),
  KEY FOTO_GARA (id_gara)
);

CREATE TABLE IF NOT EXISTS TIPO_GARA (
  id_tipoGara BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  indici VARCHAR(255),
  ordine BIGINT,
  imgTmst VARCHAR(50),
  id_tipoGaraPadre BIGINT DEFAULT 0,
  flgFoglia BIGINT DEFAULT 0,
  flgNascondi BIGINT DEFAULT 0,
  livello BIGINT DEFAULT 0,
  descrizioneR VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS COUPON (
  id_coupon BIGINT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(30),
  id_rigaDocumento BIGINT DEFAULT 0,
  nFoto BIGINT DEFAULT 0,
  serie VARCHAR(100),
  printTmst TIMESTAMP NULL,
  id_gara BIGINT DEFAULT 0,
  nFotoWeb BIGINT DEFAULT 0,
  flgUtilizzato BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS LOG_FOTO (
  id_logFoto BIGINT AUTO_INCREMENT PRIMARY KEY,
  ipAddress VARCHAR(50),
  dataLog DATE,
  id_foto BIGINT DEFAULT 0,
  id_users BIGINT DEFAULT 0,
  descrizione VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS USERS (
  id_users BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_userProfile BIGINT DEFAULT 0,
  login VARCHAR(100) UNIQUE,
  password VARCHAR(100),
  flgValido VARCHAR(1) DEFAULT 'S',
  nome VARCHAR(100),
  cognome VARCHAR(100),
  eMail VARCHAR(255),
  codFisc VARCHAR(20),
  cap VARCHAR(10),
  citta VARCHAR(100),
  provincia VARCHAR(10),
  indirizzo VARCHAR(255),
  numeroCivico VARCHAR(20),
  telefono VARCHAR(50),
  contatto VARCHAR(255),
  controlCode VARCHAR(100),
  flgSesso VARCHAR(1),
  nota VARCHAR(1000),
  id_clifor BIGINT DEFAULT 0,
  id_nazione BIGINT DEFAULT 0,
  dataFineVld DATE,
  flgMl BIGINT DEFAULT 0,
  dataScadenza DATE,
  dataVisual DATE,
  nFotoVisual BIGINT DEFAULT 0,
  nFotoVisualOggi BIGINT DEFAULT 0,
  nFotoMax BIGINT DEFAULT 0,
  flgVisCompatta BIGINT DEFAULT 0,
  flgMailFotoScadenza BIGINT DEFAULT 0,
  flgMiniature BIGINT DEFAULT 0,
  flgMailFotoMax BIGINT DEFAULT 0
);
