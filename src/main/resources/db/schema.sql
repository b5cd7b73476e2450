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
	user_message_outbound text NOT NULL DEFAULT '', -- 'U' + number
	user_language text NOT NULL DEFAULT 'en-gb',
	user_picture text NOT NULL DEFAULT '' -- Base64 image
);

-- The system directory: speed dials (type 1) and other numbers of the system.
CREATE TABLE tblsystemdirectory (
	sd_id integer PRIMARY KEY,
	sd_type integer NOT NULL DEFAULT 0,
	sd_extension text NOT NULL DEFAULT '',
	sd_firstname text NOT NULL DEFAULT '',
	sd_lastname text NOT NULL DEFAULT ''
);

-- System configuration parameters (DBConnection.getConfigurationParameter).
CREATE TABLE tblconfiguration (
	config_name text PRIMARY KEY,
	config_value text
);

-- The system's defaults that the client reads.
INSERT INTO tblconfiguration VALUES ('pwd_len', '6'), ('disabled_IM', '0'), ('live_record_disabled', '0'),
	('conf_live_record', '1'), ('disable_name_editing', '0'), ('disable_email_editing', '0'),
	('disable_conversation_tracking', '0'), ('general_folder', '/var/evralio/'); -- the server's folder of its files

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

-- Media (voicemail, fax, favorites, attendant): statuses 0 new, 1 played/read, 2 saved, 3 deleted.
CREATE TABLE tblvoicemails (
	vm_id serial PRIMARY KEY,
	vm_user_id integer NOT NULL,
	vm_calling_number text NOT NULL DEFAULT '',
	vm_date timestamp NOT NULL DEFAULT now(),
	vm_duration integer NOT NULL DEFAULT 0, -- seconds
	vm_status integer NOT NULL DEFAULT 0
);

-- A fax to a user, or to a fax group (fax_group_id, else 0).
CREATE TABLE tblfaxes (
	fax_id serial PRIMARY KEY,
	fax_user_id integer NOT NULL DEFAULT 0,
	fax_group_id integer NOT NULL DEFAULT 0,
	fax_calling_number text NOT NULL DEFAULT '',
	fax_date timestamp NOT NULL DEFAULT now(),
	fax_pages integer NOT NULL DEFAULT 0,
	fax_flags integer NOT NULL DEFAULT 0, -- 1: incomplete
	fax_status integer NOT NULL DEFAULT 0
);

CREATE TABLE tblspooljobs (
	sj_id integer PRIMARY KEY,
	sj_user_id integer NOT NULL,
	sj_status integer NOT NULL DEFAULT 0
);

CREATE TABLE tblfavoritegroups (
	fvg_id serial PRIMARY KEY,
	fvg_user_id integer NOT NULL,
	fvg_name text NOT NULL
);

CREATE TABLE tblattendantgroups (
	ag_id serial PRIMARY KEY,
	ag_user_id integer NOT NULL,
	ag_name text NOT NULL
);

CREATE TABLE tblattendantbuttons (
	ab_group_id integer NOT NULL,
	ab_index integer NOT NULL,
	ab_source_id integer NOT NULL,
	ab_obj_id text NOT NULL,
	PRIMARY KEY (ab_group_id, ab_index)
);

-- Conference: rooms (type 0 manual, 1 scheduled, 2/3 permanent, 4 open, 100 ad hoc) with their
-- schedule, and their participants. Configuration: conf_indial (the dial-in number),
-- conf_max_participants (conference ports; none: no limit).
CREATE TABLE tblconferencerooms (
	room_id serial PRIMARY KEY,
	room_name text NOT NULL DEFAULT '',
	room_type integer NOT NULL DEFAULT 0,
	room_owner_id integer NOT NULL,
	room_notes text NOT NULL DEFAULT '',
	room_customer_id integer NOT NULL DEFAULT 0,
	room_site_id integer NOT NULL DEFAULT 0,
	room_auto_collaboration integer NOT NULL DEFAULT 0,
	rec_pattern integer NOT NULL DEFAULT 0, -- 0 once, 1 daily, 2 weekly, 3 monthly
	rec_interval integer NOT NULL DEFAULT 1,
	rec_weekdays integer NOT NULL DEFAULT 0, -- bit 0 Sunday .. bit 6 Saturday
	rec_monthday integer NOT NULL DEFAULT 0,
	rec_start_date date,
	rec_end_date date,
	rec_tm_start text NOT NULL DEFAULT '', -- HHmm
	rec_tm_end text NOT NULL DEFAULT ''
);

CREATE TABLE tblconferenceparticipants (
	part_id serial PRIMARY KEY,
	part_room_id integer NOT NULL,
	part_source integer NOT NULL DEFAULT -1, -- contact source: 0 system user (entry id = user id), -1 number only
	part_entry_id text NOT NULL DEFAULT '',
	part_name text NOT NULL DEFAULT '',
	part_number text NOT NULL DEFAULT '', -- raw number, e.g. 'U' + number
	part_phone_index integer NOT NULL DEFAULT -1,
	part_email text NOT NULL DEFAULT '',
	part_controller integer NOT NULL DEFAULT 0
);

-- Calls, contacts, journal, scheduled calls. The server writes one journal row a call and user
-- when the call ends; ch_direction 0 inbound, 1 outbound; ch_state 1: missed and not yet seen.
CREATE TABLE tblcallhistory (
	ch_id serial PRIMARY KEY,
	ch_user_id integer NOT NULL,
	ch_direction integer NOT NULL,
	ch_calling text NOT NULL DEFAULT '',
	ch_called text NOT NULL DEFAULT '',
	ch_start timestamp NOT NULL,
	ch_duration integer NOT NULL DEFAULT 0, -- seconds talked
	ch_state integer NOT NULL DEFAULT 0
);

-- The company directory (contact source 2), shared by all users.
CREATE TABLE tblcompanydirectory (
	cd_id serial PRIMARY KEY,
	cd_firstname text,
	cd_surname text,
	cd_company text,
	cd_email text,
	cd_phone_business1 text,
	cd_phone_business2 text,
	cd_phone_mobile text,
	cd_phone_fax text
);

-- Pictures of contacts that are no users: base64 image data by contact source and entry id.
CREATE TABLE tblcontactimages (
	ci_source integer NOT NULL,
	ci_obj_id text NOT NULL,
	ci_image text NOT NULL,
	PRIMARY KEY (ci_source, ci_obj_id)
);

-- A scheduled call of a user, as JSON (ScheduleCallItemNew).
CREATE TABLE tblscheduledcalls (
	sc_id serial PRIMARY KEY,
	sc_user_id integer NOT NULL,
	sc_data text NOT NULL
);

-- Settings: the channels a user is told by (unc_type 1 missed call, 2 voicemail; one row per
-- occasion), and the settings profiles lock or preset (pe_source is the ConfigItem.ConfigSource
-- name, pe_key its key).
CREATE TABLE tblusernotificationchannels (
	unc_user_id integer NOT NULL,
	unc_type integer NOT NULL,
	unc_row integer NOT NULL,
	unc_outbound integer NOT NULL DEFAULT 0,
	unc_sms integer NOT NULL DEFAULT 0,
	unc_email integer NOT NULL DEFAULT 0,
	PRIMARY KEY (unc_user_id, unc_type, unc_row)
);

CREATE TABLE tblprofileentries (
	pe_profile_id integer NOT NULL,
	pe_source text NOT NULL,
	pe_key text NOT NULL,
	pe_value text,
	pe_locked integer NOT NULL DEFAULT 0
);
