-- Test users and settings, loaded by db/start.sh src/test/resources/db/testdata.sql
INSERT INTO tblusers (user_id, user_login, user_password, user_change_password, user_extension, user_firstname, user_surname, user_email) VALUES
	(1, 'alice', 'secret1', 0, '100', 'Alice', 'Archer', 'alice@example.com'),
	(2, 'bob', 'secret2', 0, '101', 'Bob', 'Baker', 'bob@example.com'),
	(3, 'carol', 'secret3', 1, '102', 'Carol', 'Cooper', '');

INSERT INTO tblconfiguration VALUES ('system_branding_text', 'Evralio');

INSERT INTO tbluserconfig VALUES (1, 110, '1'), (1, 35008, '1');

