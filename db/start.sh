#!/bin/bash
# Starts a throwaway PostgreSQL on 127.0.0.1:5432 (cluster under target/pgdata, reused if a server
# already answers), recreates the database named in stubs/server.properties and loads the schema,
# then the data file given as first argument, if any.
set -e
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" stubs/server.properties; }
DB=$(prop db.name); DBUSER=$(prop db.user); DBPASS=$(prop db.password)
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
PGDATA=$PWD/target/pgdata
# the postgres user must reach the cluster: a checkout it cannot enter keeps it under /tmp
if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$PWD"; then PGDATA=/tmp/evralio-pgdata; fi
# as root the server runs as postgres
asdb() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if ! "$BIN/pg_isready" -q -h 127.0.0.1 -p 5432; then
	if [ ! -f "$PGDATA/PG_VERSION" ]; then
		mkdir -p "$PGDATA"
		[ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"
		asdb "$BIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 >/dev/null
	fi
	asdb "$BIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w \
		-o "-c listen_addresses=127.0.0.1 -p 5432 -c unix_socket_directories=''" start >/dev/null
fi

# admin over TCP (our cluster trusts local users), else through the system server's socket
if "$BIN/psql" -h 127.0.0.1 -U postgres -w -c '' postgres 2>/dev/null; then
	ADMIN=("$BIN/psql" -h 127.0.0.1 -U postgres)
else
	ADMIN=(asdb "$BIN/psql")
fi
"${ADMIN[@]}" -q -v ON_ERROR_STOP=1 -v db="$DB" -v u="$DBUSER" -v p="$DBPASS" postgres <<'SQL'
SET client_min_messages = warning;
DROP DATABASE IF EXISTS :"db" WITH (FORCE);
SELECT format('CREATE ROLE %I LOGIN', :'u') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
ALTER ROLE :"u" PASSWORD :'p';
CREATE DATABASE :"db" OWNER :"u";
SQL

load() { PGPASSWORD=$DBPASS "$BIN/psql" -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U "$DBUSER" -d "$DB" -f "$1"; }
load src/main/resources/db/schema.sql
[ -n "$1" ] && load "$1"
echo "database $DB ready on 127.0.0.1:5432"
