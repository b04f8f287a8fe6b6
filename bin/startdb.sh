#!/usr/bin/env bash
# Starts the server's PostgreSQL database on this machine (Debian's postgresql, installed when
# missing), creates the role and the database named in conf/database.properties, and a probe's
# database opm_probe, the tests' databases opm_test and opm_test_probe, and leaves it running.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { grep -E "^$1=" conf/database.properties | cut -d= -f2-; }
NAME=$(prop name); DBUSER=$(prop user); PASSWORD=$(prop password); PORT=$(prop port)

if [ ! -d /usr/lib/postgresql ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
VERSION=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$VERSION *main" || pg_createcluster "$VERSION" main >/dev/null
# A machine restored from a snapshot taken while the server ran keeps the socket's lock file, whose
# process id may belong to another process now: the server then refuses to start. A cluster that is
# down holds no lock.
pg_lsclusters -h | grep -q "^$VERSION *main *$PORT *down" && rm -f "/var/run/postgresql/.s.PGSQL.$PORT.lock"
pg_ctlcluster "$VERSION" main start 2>/dev/null || true
for _ in $(seq 30); do pg_isready -q -h localhost -p "$PORT" && break; sleep 1; done

psql_admin() { runuser -u postgres -- psql -p "$PORT" -qtAc "$1"; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = '$DBUSER'")" = 1 ] \
  || psql_admin "CREATE ROLE $DBUSER LOGIN PASSWORD '$PASSWORD'"
# opm_probe: the database of a probe server started beside this one (README); opm_test and
# opm_test_probe: the tests' server and probe (pom.xml), so that the tests leave nothing in these.
for DB in "$NAME" opm_probe opm_test opm_test_probe; do
  [ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = '$DB'")" = 1 ] \
    || psql_admin "CREATE DATABASE $DB OWNER $DBUSER"
done
echo "PostgreSQL $VERSION running on port $PORT with databases $NAME, opm_probe, opm_test and opm_test_probe"
