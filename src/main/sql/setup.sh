#!/usr/bin/env bash
# (Re)creates the audit trail database on the local PostgreSQL server: the role and password that the
# default configuration names (pw_audit_usr / PASSWORD_PLACEHOLDER), the database pw_audit owned by it,
# and the schema in schema.sql. Run as root or as the postgres user.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
psql=(psql -v ON_ERROR_STOP=1 -q -X)
if [ "$(id -u)" = 0 ]; then psql=(runuser -u postgres -- "${psql[@]}"); fi

"${psql[@]}" -d postgres <<'SQL'
DO $$ BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'pw_audit_usr') THEN
        CREATE ROLE pw_audit_usr LOGIN PASSWORD 'PASSWORD_PLACEHOLDER';
    END IF;
END $$;
DROP DATABASE IF EXISTS pw_audit WITH (FORCE);
CREATE DATABASE pw_audit OWNER pw_audit_usr;
SQL
"${psql[@]}" -d pw_audit -c 'SET ROLE pw_audit_usr' -f - < "$here/schema.sql"
echo "pw_audit database ready: jdbc:postgresql://localhost:5432/pw_audit"
