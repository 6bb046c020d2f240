-- Tables of the framework stand-in (stubs/): parameters and the web shop's order beans.
CREATE TABLE IF NOT EXISTS PARM (
  id_parm BIGINT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(100) UNIQUE,
  descrizione VARCHAR(255),
  testo VARCHAR(1000),
  numero DOUBLE DEFAULT 0,
  flgAdmin BIGINT DEFAULT 0,
  flgTipo BIGINT DEFAULT 0,
  tipoParm VARCHAR(50),
  nota VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS CLIFOR (
  id_clifor BIGINT AUTO_INCREMENT PRIMARY KEY,
  flgTipo VARCHAR(1),
  nome VARCHAR(100),
  cognome VARCHAR(100),
  indirizzo VARCHAR(255),
  numeroCivico VARCHAR(20),
  flgSesso VARCHAR(1),
  descrizioneComune VARCHAR(100),
  capComune VARCHAR(10),
  id_nazione BIGINT DEFAULT 0,
  codFisc VARCHAR(20),
  telefono VARCHAR(50),
  contatto VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS TIPO_DOCUMENTO (
  id_tipoDocumento BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  flgOrdinamentoRigheStampa BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS TIPO_PAGAMENTO (
  id_tipoPagamento BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  flgWww BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS DOCUMENTO (
  id_documento BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_tipoDocumento BIGINT DEFAULT 0,
  id_clifor BIGINT DEFAULT 0,
    id_tipoPagamento BIGINT DEFAULT 0,
  dataDocumento DATE,
  dataPagamento DATE,
  flgPagata BIGINT DEFAULT 0,
  flgStatoOrdineWww BIGINT DEFAULT 0,
  flgStatoPrenotazione BIGINT DEFAULT 0,
  flgWwwRichiedeFattura BIGINT DEFAULT 0,
  flgRitiroNegozio BIGINT DEFAULT 0,
  flgProcediPagamento BIGINT DEFAULT 0,
  descTransaction VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS RIGA_DOCUMENTO (
  id_rigaDocumento BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_documento BIGINT DEFAULT 0,
  descrizioneRiga VARCHAR(255),
  quantita DOUBLE DEFAULT 0,
  id_iva BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS TIPO (
  id_tipo BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  ordine BIGINT,
  id_tipoPadre BIGINT DEFAULT 0
);
