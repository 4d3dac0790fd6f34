-- Tabellen des MIS-Imports für PostgreSQL. Zeiten stehen als MEZ (UTC+1) ohne Zeitzone.

CREATE TABLE mis_import (
    stalu            varchar(20) NOT NULL,
    import_zeitpunkt timestamp   NOT NULL,
    importiert_bis   timestamp   NOT NULL
);

CREATE TABLE w_haupt (
    messtellen_nr bigint    NOT NULL,
    zeit          timestamp NOT NULL,
    w             double precision
);

CREATE TABLE q_haupt (
    messtellen_nr bigint    NOT NULL,
    zeit          timestamp NOT NULL,
    q             double precision
);

CREATE TABLE z_niederschlag (
    messtellen_nr bigint    NOT NULL,
    zeit          timestamp NOT NULL,
    niederschlag  double precision
);

CREATE TABLE q_temp_reihen_definition (
    id            bigint GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
    messtellen_nr bigint  NOT NULL,
    name          varchar NOT NULL,
    beschreibung  varchar NOT NULL,
    geloescht     integer NOT NULL
);

CREATE TABLE w_temp_reihen_definition (
    id            bigint GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
    messtellen_nr bigint  NOT NULL,
    name          varchar NOT NULL,
    beschreibung  varchar NOT NULL,
    geloescht     integer NOT NULL
);

CREATE TABLE w_temp (
    reihen_nr bigint    NOT NULL,
    zeit      timestamp NOT NULL,
    w         double precision
);

CREATE TABLE q_temp_reihen (
    reihen_nr bigint    NOT NULL,
    zeit      timestamp NOT NULL,
    q         double precision
);

CREATE TABLE z_pegelnotiz_haupt (
    messtellen_nr bigint    NOT NULL,
    notiz         bigint    NOT NULL,
    zeit          timestamp NOT NULL,
    notiztext     text      NOT NULL
);
