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
echo "databases pg and pg_www ready"
