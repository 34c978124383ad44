#!/usr/bin/env bash
# Starts the stand-ins the app talks to: PostgreSQL holding the company database (schema and seed
# loaded anew each time) and the stand-in server (gateway, report pages, licence server) on 127.0.0.1.
# Settings: STANDIN_PORT (8765), STANDIN_DB (KSNDBMS), STANDIN_DBUSER / STANDIN_DBPASSWORD (billing).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STANDIN_PORT:-8765}
db=${STANDIN_DB:-KSNDBMS}
dbuser=${STANDIN_DBUSER:-billing}
dbpassword=${STANDIN_DBPASSWORD:-billing}

ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main" || pg_createcluster "$ver" main >/dev/null
pg_ctlcluster "$ver" main start >/dev/null 2>&1 || true
until pg_isready -q -h 127.0.0.1; do sleep 1; done
PGOPTIONS=--client-min-messages=warning runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 \
    -v db="$db" -v dbuser="$dbuser" -v dbpassword="$dbpassword" <<'SQL'
drop database if exists :"db" with (force);
drop role if exists :"dbuser";
create role :"dbuser" login password :'dbpassword';
create database :"db" owner :"dbuser";
SQL
PGPASSWORD=$dbpassword psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U "$dbuser" -d "$db" \
    -f src/main/sql/schema.sql -f src/main/sql/seed.sql

mkdir -p target/standin
if [ -f target/standin/server.pid ]; then
    pid=$(cat target/standin/server.pid)
    kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
fi
mvn -q -B -Dstyle.color=never dependency:copy -Dartifact=org.postgresql:postgresql:42.7.15 -DoutputDirectory=target/standin
STANDIN_PORT=$port STANDIN_REPORTS=target/standin/report nohup java -cp target/standin/postgresql-42.7.15.jar \
    stubs/server/StandInServer.java > target/standin/server.log 2>&1 &
echo $! > target/standin/server.pid
for _ in $(seq 60); do
    curl -s -o /dev/null "http://127.0.0.1:$port/licence/" && exit 0
    sleep 1
done
cat target/standin/server.log
exit 1
