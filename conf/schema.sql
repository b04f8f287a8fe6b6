-- The server's tables; the start applies this file. Names are unquoted, so they match in any case.

CREATE TABLE IF NOT EXISTS Users (
    USERID BIGSERIAL PRIMARY KEY,
    USERNAME VARCHAR(100) NOT NULL UNIQUE,
    APIKEY VARCHAR(100) UNIQUE,
    TIMEZONE VARCHAR(50)
);
INSERT INTO Users (USERNAME) VALUES ('admin') ON CONFLICT (USERNAME) DO NOTHING;
