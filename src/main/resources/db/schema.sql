-- Tables of the HM550 server database that the client reads and writes.

CREATE TABLE tblusers (
	user_id integer PRIMARY KEY,
	user_login text NOT NULL UNIQUE,
	user_password text NOT NULL DEFAULT '',
	user_change_password integer NOT NULL DEFAULT 0, -- 1: must change the password at the next login
	user_extension text NOT NULL DEFAULT '',
	user_firstname text NOT NULL DEFAULT '',
	user_surname text NOT NULL DEFAULT '',
	user_email text NOT NULL DEFAULT '',
	user_department text NOT NULL DEFAULT '',
	user_voicemail text NOT NULL DEFAULT '',
	user_mobile text NOT NULL DEFAULT '',
	user_external1 text NOT NULL DEFAULT '',
	user_external2 text NOT NULL DEFAULT '',
	user_home text NOT NULL DEFAULT '',
	user_fax text NOT NULL DEFAULT '',
	user_assistant text NOT NULL DEFAULT '',
	user_message_outbound text NOT NULL DEFAULT '' -- 'U' + number
);

-- System configuration parameters (DBConnection.getConfigurationParameter).
CREATE TABLE tblconfiguration (
	config_name text PRIMARY KEY,
	config_value text
);

-- Per-user config entries; uc_entry_type is the entry's number (e.g. 110, 124, 35008, 36000).
CREATE TABLE tbluserconfig (
	uc_user_id integer NOT NULL,
	uc_entry_type integer NOT NULL,
	uc_value text,
	PRIMARY KEY (uc_user_id, uc_entry_type)
);

-- Column order is used by a positional INSERT.
CREATE TABLE tblusernotifications (
	notification_id serial PRIMARY KEY,
	notification_type integer NOT NULL,
	notification_user_id integer NOT NULL,
	notification_retry_1 integer,
	notification_retry_2 integer,
	notification_retry_3 integer,
	notification_retry_subsequent integer,
	notification_retry_max integer,
	notification_schedule integer
);

CREATE TABLE tblfavoriteitems (
	fi_reference_id serial PRIMARY KEY,
	fi_user_id integer NOT NULL,
	fi_group_id integer NOT NULL,
	fi_group_index integer NOT NULL DEFAULT 0,
	fi_source_id integer NOT NULL,
	fi_obj_id text NOT NULL,
	fi_reference_phone_index integer NOT NULL DEFAULT 0
);

CREATE TABLE tblpersonaldirectory (
	contact_id serial PRIMARY KEY,
	contact_user_id integer NOT NULL,
	contact_firstname text,
	contact_surname text,
	contact_company text,
	contact_email text,
	contact_phone_office text,
	contact_phone_mobile text,
	contact_phone_home text,
	contact_phone_fax text
);

CREATE TABLE tblfaxgroups (
	fg_id serial PRIMARY KEY,
	fg_name text NOT NULL
);

CREATE TABLE tblfaxgroupsusers (
	fgu_fg_id integer NOT NULL,
	fgu_user_id integer NOT NULL
);

CREATE TABLE tblfaxgroupspilots (
	fgp_fg_id integer NOT NULL,
	fgp_ext_extension text NOT NULL
);

-- One profile per user and status (0 busy .. 8 home).
CREATE TABLE tblvoicemailprofiles (
	vmp_id serial PRIMARY KEY,
	vmp_user_id integer NOT NULL,
	vmp_status integer NOT NULL,
	vmp_active integer NOT NULL DEFAULT 0,
	vmp_skip_dynamic_greeting integer NOT NULL DEFAULT 0,
	vmp_notes text NOT NULL DEFAULT ''
);

-- vmpa_digit is '0'..'9', or '' for no digit; vmpa_action 0 none, 1 record, 2 transfer.
CREATE TABLE tblvoicemailprofileactions (
	vmpa_vmp_id integer NOT NULL,
	vmpa_digit text NOT NULL,
	vmpa_action integer NOT NULL DEFAULT 0,
	vmpa_action_params text,
	vmpa_notes text
);

-- Audit of changed settings.
CREATE TABLE tblsensitivitychanges (
	sc_id serial PRIMARY KEY,
	sc_date timestamp NOT NULL,
	sc_application integer NOT NULL,
	sc_targettype integer NOT NULL,
	sc_targetid integer NOT NULL,
	sc_property integer NOT NULL,
	sc_oldvalue text,
	sc_newvalue text
);
