-- The audit trail's database on PostgreSQL, standing in for the Oracle package pw_audit_pkg.
-- Functions with OUT parameters are called through JDBC's {call ...} and {? = call ...} escapes;
-- an error is reported in the OUT text, as the callers read it.

CREATE TYPE pw_audit_type AS (
    utc_time      text,
    local_time    text,
    user_id       text,
    audit_type    text,
    audit_subtype text,
    sub_system    text,
    reference     text,
    message       text,
    parent        text
);

CREATE TABLE pw_audits (
    utc_time      timestamp NOT NULL,
    local_time    timestamp NOT NULL,
    user_id       text,
    audit_type    text,
    audit_subtype text,
    sub_system    text,
    reference     text,
    message       text,
    parent        text,
    audit_key     bigserial PRIMARY KEY
);

CREATE INDEX pw_audits_utc_idx ON pw_audits (utc_time, audit_key);

CREATE TABLE pw_audit_filepointer (
    process_code  text PRIMARY KEY,
    file_name     text NOT NULL,
    file_pointer  numeric NOT NULL,
    file_time     timestamp
);

CREATE SCHEMA pw_audit_pkg;

-- yyyyMMdd-HH:mm:ss.SSS, as the audit files and the callers write times
CREATE FUNCTION pw_audit_pkg.to_audit_time(p_time text) RETURNS timestamp
LANGUAGE sql IMMUTABLE AS $$
    SELECT to_timestamp(p_time, 'YYYYMMDD-HH24:MI:SS.MS')::timestamp
$$;

CREATE FUNCTION pw_audit_pkg.insert_audit_data(p_data pw_audit_type[], OUT p_error text)
LANGUAGE plpgsql AS $$
BEGIN
    INSERT INTO pw_audits (utc_time, local_time, user_id, audit_type, audit_subtype, sub_system,
                           reference, message, parent)
    SELECT pw_audit_pkg.to_audit_time(d.utc_time), pw_audit_pkg.to_audit_time(d.local_time),
           d.user_id, d.audit_type, d.audit_subtype, d.sub_system,
           NULLIF(d.reference, ''), NULLIF(d.message, ''), NULLIF(d.parent, '')
      FROM unnest(p_data) WITH ORDINALITY AS d
     ORDER BY d.ordinality;
EXCEPTION WHEN OTHERS THEN
    p_error := SQLERRM;
END
$$;

CREATE FUNCTION pw_audit_pkg.insert_audit_filepointer(p_file_name text, p_process_code text,
        p_file_pointer bigint, p_file_time timestamp, OUT p_error text)
LANGUAGE plpgsql AS $$
BEGIN
    INSERT INTO pw_audit_filepointer (process_code, file_name, file_pointer, file_time)
    VALUES (p_process_code, p_file_name, p_file_pointer, p_file_time)
    ON CONFLICT (process_code) DO UPDATE
       SET file_name = EXCLUDED.file_name, file_pointer = EXCLUDED.file_pointer, file_time = EXCLUDED.file_time;
EXCEPTION WHEN OTHERS THEN
    p_error := SQLERRM;
END
$$;

CREATE FUNCTION pw_audit_pkg.get_audit_filepointer(p_process_code text, OUT p_result refcursor, OUT p_error text)
LANGUAGE plpgsql AS $$
BEGIN
    OPEN p_result FOR
        SELECT file_name, file_pointer, process_code, file_time
          FROM pw_audit_filepointer
         WHERE process_code = p_process_code;
EXCEPTION WHEN OTHERS THEN
    p_error := SQLERRM;
END
$$;

CREATE FUNCTION pw_audit_pkg.purge_audits(p_before text, OUT p_error text)
LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM pw_audits WHERE utc_time < pw_audit_pkg.to_audit_time(p_before);
EXCEPTION WHEN OTHERS THEN
    p_error := SQLERRM;
END
$$;

-- One search term: a column's operator (IN, NOT IN, LIKE, IS NOT NULL) and its values.
CREATE TYPE pw_audit_pkg.search_term AS (column_no integer, operator text, term_values text[]);

-- Parses a column's parameter, such as IN(''A'',''B''):NOT IN(''C''):IS NOT NULL, where a quote
-- inside a value stands as ''''; values may hold ':', ',' or ')'.
CREATE FUNCTION pw_audit_pkg.parse_terms(p_column_no integer, p_spec text) RETURNS pw_audit_pkg.search_term[]
LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    v_terms  pw_audit_pkg.search_term[] := '{}';
    v_values text[];
    v_value  text;
    v_op     text;
    v_pos    integer := 1;
    v_len    integer := coalesce(length(p_spec), 0);
    v_open   integer;
BEGIN
    WHILE v_pos <= v_len LOOP
        IF substr(p_spec, v_pos, 11) = 'IS NOT NULL' THEN
            v_terms := v_terms || ROW(p_column_no, 'IS NOT NULL', NULL)::pw_audit_pkg.search_term;
            v_pos := v_pos + 11;
        ELSE
            v_open := strpos(substr(p_spec, v_pos), '(');
            IF v_open = 0 THEN
                RAISE EXCEPTION 'Malformed search parameter: %', p_spec;
            END IF;
            v_op := btrim(substr(p_spec, v_pos, v_open - 1));
            IF v_op NOT IN ('IN', 'NOT IN', 'LIKE') THEN
                RAISE EXCEPTION 'Unknown search operator: %', v_op;
            END IF;
            v_pos := v_pos + v_open;
            v_values := '{}';
            LOOP
                IF substr(p_spec, v_pos, 2) <> '''''' THEN
                    RAISE EXCEPTION 'Malformed search parameter: %', p_spec;
                END IF;
                v_pos := v_pos + 2;
                v_value := '';
                LOOP
                    IF v_pos > v_len THEN
                        RAISE EXCEPTION 'Malformed search parameter: %', p_spec;
                    ELSIF substr(p_spec, v_pos, 4) = '''''''''' THEN
                        v_value := v_value || '''';
                        v_pos := v_pos + 4;
                    ELSIF substr(p_spec, v_pos, 2) = '''''' THEN
                        v_pos := v_pos + 2;
                        EXIT;
                    ELSE
                        v_value := v_value || substr(p_spec, v_pos, 1);
                        v_pos := v_pos + 1;
                    END IF;
                END LOOP;
                v_values := v_values || v_value;
                EXIT WHEN substr(p_spec, v_pos, 1) = ')';
                IF substr(p_spec, v_pos, 1) <> ',' THEN
                    RAISE EXCEPTION 'Malformed search parameter: %', p_spec;
                END IF;
                v_pos := v_pos + 1;
            END LOOP;
            v_terms := v_terms || ROW(p_column_no, v_op, v_values)::pw_audit_pkg.search_term;
            v_pos := v_pos + 1;
        END IF;
        IF v_pos <= v_len THEN
            IF substr(p_spec, v_pos, 1) <> ':' THEN
                RAISE EXCEPTION 'Malformed search parameter: %', p_spec;
            END IF;
            v_pos := v_pos + 1;
        END IF;
    END LOOP;
    RETURN v_terms;
END
$$;

CREATE FUNCTION pw_audit_pkg.term_matches(p_value text, p_term pw_audit_pkg.search_term) RETURNS boolean
LANGUAGE sql IMMUTABLE AS $$
    SELECT coalesce(CASE p_term.operator
        WHEN 'IN'          THEN upper(p_value) = ANY (p_term.term_values)
        WHEN 'NOT IN'      THEN upper(p_value) <> ALL (p_term.term_values)
        WHEN 'LIKE'        THEN upper(p_value) LIKE ANY (p_term.term_values)
        WHEN 'IS NOT NULL' THEN p_value IS NOT NULL
    END, false)
$$;

-- A date range parameter, '<start>,<end>' with its quotes, or empty.
CREATE FUNCTION pw_audit_pkg.range_bound(p_range text, p_part integer) RETURNS timestamp
LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE WHEN coalesce(btrim(p_range, ''''), '') = '' THEN NULL
                ELSE pw_audit_pkg.to_audit_time(split_part(btrim(p_range, ''''), ',', p_part)) END
$$;

-- The page of records that the column terms (joined by p_logical_operator) and the date ranges
-- (joined with AND) select, ordered by time and insertion, from row p_index (1 based).
CREATE FUNCTION pw_audit_pkg.search_audit_data(p_logical_operator text, p_utc_range text, p_local_range text,
        p_user_id text, p_audit_type text, p_audit_subtype text, p_sub_system text, p_message text,
        p_reference text, p_parent text, p_page_size integer, p_index integer,
        OUT p_result refcursor, OUT p_error text)
LANGUAGE plpgsql AS $$
DECLARE
    v_terms pw_audit_pkg.search_term[];
    v_or    boolean := upper(coalesce(p_logical_operator, 'AND')) = 'OR';
BEGIN
    v_terms := pw_audit_pkg.parse_terms(1, p_user_id) || pw_audit_pkg.parse_terms(2, p_audit_type)
            || pw_audit_pkg.parse_terms(3, p_audit_subtype) || pw_audit_pkg.parse_terms(4, p_sub_system)
            || pw_audit_pkg.parse_terms(5, p_message) || pw_audit_pkg.parse_terms(6, p_reference)
            || pw_audit_pkg.parse_terms(7, p_parent);
    OPEN p_result FOR
        SELECT a.utc_time, a.local_time, a.user_id, a.audit_type, a.audit_subtype, a.sub_system,
               a.reference, a.message, a.parent
          FROM pw_audits a
         WHERE (pw_audit_pkg.range_bound(p_utc_range, 1) IS NULL
                OR a.utc_time BETWEEN pw_audit_pkg.range_bound(p_utc_range, 1) AND pw_audit_pkg.range_bound(p_utc_range, 2))
           AND (pw_audit_pkg.range_bound(p_local_range, 1) IS NULL
                OR a.local_time BETWEEN pw_audit_pkg.range_bound(p_local_range, 1) AND pw_audit_pkg.range_bound(p_local_range, 2))
           AND (cardinality(v_terms) = 0 OR
                CASE WHEN v_or THEN EXISTS (
                         SELECT 1 FROM unnest(v_terms) t
                          WHERE pw_audit_pkg.term_matches(CASE t.column_no WHEN 1 THEN a.user_id WHEN 2 THEN a.audit_type
                                WHEN 3 THEN a.audit_subtype WHEN 4 THEN a.sub_system WHEN 5 THEN a.message
                                WHEN 6 THEN a.reference ELSE a.parent END, t))
                     ELSE NOT EXISTS (
                         SELECT 1 FROM unnest(v_terms) t
                          WHERE NOT pw_audit_pkg.term_matches(CASE t.column_no WHEN 1 THEN a.user_id WHEN 2 THEN a.audit_type
                                WHEN 3 THEN a.audit_subtype WHEN 4 THEN a.sub_system WHEN 5 THEN a.message
                                WHEN 6 THEN a.reference ELSE a.parent END, t))
                END)
         ORDER BY a.utc_time, a.audit_key
        OFFSET greatest(coalesce(p_index, 1), 1) - 1
         LIMIT p_page_size;
EXCEPTION WHEN OTHERS THEN
    p_result := NULL;
    p_error := SQLERRM;
END
$$;
