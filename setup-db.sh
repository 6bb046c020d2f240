#!/usr/bin/env bash
# Prepares the databases: installs MariaDB from Debian's packages when missing, starts it, creates the
# databases pg (office side) and pg_www (public side) and the user pg/pg, loads both schema files into both.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadb >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
service mariadb start >/dev/null 2>&1 || service mariadb restart >/dev/null
for i in $(seq 1 30); do mariadb -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS pg;
CREATE DATABASE IF NOT EXISTS pg_www;
CREATE USER IF NOT EXISTS 'pg'@'localhost' IDENTIFIED BY 'pg';
GRANT ALL ON pg.* TO 'pg'@'localhost';
GRANT ALL ON pg_www.* TO 'pg'@'localhost';
SQL
for db in pg pg_www; do
  mariadb "$db" < src/main/resources/schema.sql
  mariadb "$db" < stubs/schema.sql
done
# Settings of the export to the public side and of the OCR stand-in, kept when already set: the public database
# (pg_www), the file receiver of this program, the public side's photo folder, the OCR script of stubs/.
mariadb pg <<SQL
INSERT IGNORE INTO PARM (codice,testo,numero) VALUES
 ('WWW_DBDRIVE','',0), ('WWW_DBNAME','jdbc:mariadb://localhost:3306/pg_www',0), ('WWW_USER','pg',0),
 ('WWW_PASSWORD','pg',0), ('RECEIVE_FILE_SERVLET','http://localhost:8080/receiveFile',0),
 ('OCR_COMANDO_SHELL_PRODUZIONE','$(pwd)/stubs/ocr.sh',0);
UPDATE PARM SET testo='$(pwd)/stubs/ocr.sh'
 WHERE codice='OCR_COMANDO_SHELL_PRODUZIONE' AND testo='/home/opuser/Documenti/sites/bin/indicizzaR.sh';
SQL
mariadb pg_www -e "INSERT IGNORE INTO PARM (codice,testo,numero) VALUES ('PATHFOTO','/tmp/pg-www/foto/',0)"
echo "databases pg and pg_www ready"
