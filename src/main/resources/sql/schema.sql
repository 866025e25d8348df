-- Schema of the profiler database (MariaDB). Loaded by scripts/db-setup.

CREATE TABLE IF NOT EXISTS server_setup (
  ssIndex INT NOT NULL DEFAULT 0,
  ssName VARCHAR(100) NOT NULL PRIMARY KEY,
  ssValue TEXT,
  ssSection VARCHAR(100),
  ssDescription VARCHAR(255)
) ENGINE=InnoDB;
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (1, 'serverName', 'localhost', 'General', 'Server host name'),
 (2, 'serverPort', '8080', 'General', 'Server port'),
 (3, 'stWebServerLogLevel', '3', 'General', 'Web server log level (0 off .. 5 debug)'),
 (4, 'ssTrackInvalidLoginInWinEvLog', 'false', 'Security', 'Report invalid logins to the Windows event log'),
 (5, 'phoneHomeKey', '', 'General', 'Evaluation registration key'),
 (10, 'ldapEnable', 'false', 'LDAP', 'Authenticate users against LDAP'),
 (11, 'ldapServerURL', 'ldap://localhost:10389/dc=example,dc=com', 'LDAP', 'LDAP server URL'),
 (12, 'ldapServerManagerDN', 'cn=manager', 'LDAP', 'Manager DN'),
 (13, 'ldapServerManagerPassword', '', 'LDAP', 'Manager password (encrypted)'),
 (14, 'ldapFilterBasedLdapUserSearchSearchBase', '', 'LDAP', 'User search base'),
 (15, 'ldapFilterBasedLdapUserSearchSearchFilter', '(uid={0})', 'LDAP', 'User search filter'),
 (16, 'ldapFilterBasedLdapUserSearchSearchSubtree', 'true', 'LDAP', 'Search the subtree'),
 (17, 'ldapFilterBasedLdapUserSearchDerefLinkFlag', 'false', 'LDAP', 'Dereference links');

CREATE TABLE IF NOT EXISTS users (
  userId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  loginName VARCHAR(100) NOT NULL UNIQUE,
  userName VARCHAR(255),
  password VARCHAR(100),
  email VARCHAR(255),
  isAdmin INT NOT NULL DEFAULT 5,
  startUpScreen INT NOT NULL DEFAULT 0,
  host INT NOT NULL DEFAULT 0,
  san INT NOT NULL DEFAULT 0,
  backup INT NOT NULL DEFAULT 0,
  app INT NOT NULL DEFAULT 0,
  storageGroups INT NOT NULL DEFAULT 0,
  lunGroups INT NOT NULL DEFAULT 0,
  virtualizationCenter INT NOT NULL DEFAULT 0,
  managementReports INT NOT NULL DEFAULT 0,
  enterpriseReports INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
-- the seeded administrator: login admin, password admin (MD5 hex)
INSERT IGNORE INTO users (userId, loginName, userName, password, email, isAdmin, startUpScreen, host, san, backup, app,
  storageGroups, lunGroups, virtualizationCenter, managementReports, enterpriseReports)
 VALUES (1, 'admin', 'Administrator', '21232f297a57a5a743894a0e4a801fc3', '', 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1);

CREATE TABLE IF NOT EXISTS groups (
  groupId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  groupName VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS usertogroups (
  userId INT NOT NULL,
  groupId INT NOT NULL,
  PRIMARY KEY (userId, groupId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS loginattempts (
  attemptId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  attemptTime BIGINT NOT NULL,
  loginName VARCHAR(100),
  password VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS devices (
  deviceId INT NOT NULL AUTO_INCREMENT PRIMARY KEY
) ENGINE=InnoDB;

-- backup monitoring (h7)
CREATE TABLE IF NOT EXISTS server_refresh_times (
  id INT NOT NULL DEFAULT 1 PRIMARY KEY
) ENGINE=InnoDB;
ALTER TABLE server_refresh_times ADD COLUMN IF NOT EXISTS backup_monitor_refresh_time BIGINT NOT NULL DEFAULT 0;
INSERT IGNORE INTO server_refresh_times (id) VALUES (1);

CREATE TABLE IF NOT EXISTS nbu_status_codes (
  exitCode INT NOT NULL PRIMARY KEY,
  message VARCHAR(1024),
  action TEXT
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS ent_bu_client_summary (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  ClientDevId INT NOT NULL,
  clientName VARCHAR(255),
  finalStatus VARCHAR(32),
  backedupAmount DOUBLE DEFAULT 0,
  successfulDuration BIGINT DEFAULT 0,
  clientStartTime BIGINT DEFAULT 0,
  clientEndTime BIGINT DEFAULT 0,
  KEY (DeviceId, Time),
  KEY (ClientDevId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS ent_bu_server_summary (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  clientsSuccessful INT DEFAULT 0,
  clientsFailed INT DEFAULT 0,
  clientsMissed INT DEFAULT 0,
  uniqueClients INT DEFAULT 0,
  backedupAmount DOUBLE DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS quantum_status (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  model VARCHAR(100),
  serialNumber VARCHAR(100),
  softwareRevision VARCHAR(100),
  status INT DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bpa_policies (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  DeviceId INT NOT NULL,
  active INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bpa_policy_clients (
  policyId INT NOT NULL,
  clientId INT NOT NULL,
  name VARCHAR(255),
  PRIMARY KEY (policyId, clientId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bpa_schedules (
  policyId INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  type INT DEFAULT 0,
  calendar INT DEFAULT 0,
  frequency BIGINT DEFAULT 0,
  include_dates TEXT,
  exclude_dates TEXT,
  sun_open BIGINT DEFAULT 0, sun_close BIGINT DEFAULT 0,
  mon_open BIGINT DEFAULT 0, mon_close BIGINT DEFAULT 0,
  tue_open BIGINT DEFAULT 0, tue_close BIGINT DEFAULT 0,
  wed_open BIGINT DEFAULT 0, wed_close BIGINT DEFAULT 0,
  thu_open BIGINT DEFAULT 0, thu_close BIGINT DEFAULT 0,
  fri_open BIGINT DEFAULT 0, fri_close BIGINT DEFAULT 0,
  sat_open BIGINT DEFAULT 0, sat_close BIGINT DEFAULT 0,
  PRIMARY KEY (policyId, name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS reporter_templates (
   OS TEXT NOT NULL, Name VARCHAR(100) NOT NULL, TemplateId INT NOT NULL, Category VARCHAR(100) NOT NULL,
   RawTable TEXT NOT NULL, SummaryTable TEXT NOT NULL, Data INT(11) NOT NULL, Chart CHAR(1) NOT NULL,
   JoinStatement TEXT, LoopFor VARCHAR(100), QueryType INT(11), GroupBy VARCHAR(255), GroupByCurrent VARCHAR(255),
   TimeRangeIndexes VARCHAR(100), ScheduleTimeRangeIndexes VARCHAR(100), SummaryUnitIndexes VARCHAR(100),
   DefaultFieldToChart INT(11), DefaultTimeRange INT(11), QuickReportOptions VARCHAR(50), DefaultSortBy VARCHAR(150),
   filter TEXT, deviceType INT, timeField VARCHAR(100) NOT NULL, display TINYINT, chartingSeries VARCHAR(200), numRows INT,
   access TINYINT(1) DEFAULT 0, currentData TINYINT(1) DEFAULT 0, description VARCHAR(512) NOT NULL DEFAULT '',
   hasDataKeys TINYINT, deviceString VARCHAR(100), limitRows TINYINT(1), sortable TINYINT(1), osString VARCHAR(100) NOT NULL DEFAULT '',
   PRIMARY KEY (TemplateId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS reporter_templates_to_tables (
   TemplateId INT NOT NULL, TableId INT NOT NULL, PRIMARY KEY (TemplateId, TableId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS reporter_fields (
  FieldId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TemplateId INT NOT NULL,
  ActualName TEXT,
  DisplayName VARCHAR(100),
  Selected CHAR(1),
  Units VARCHAR(50),
  ConversionMethod INT,
  DataType INT,
  Description TEXT,
  Chartable TINYINT(1),
  Groupable TINYINT(1),
  Trendable TINYINT(1),
  Rulable TINYINT(1),
  SortOrder INT,
  SummaryFunction INT,
  SummaryFunctionCurrent INT,
  Forecastable TINYINT(1),
  CurrentHistoricalType TINYINT,
  RawSummaryType TINYINT,
  DataKeyTypeId INT NOT NULL DEFAULT 0,
  Access TINYINT DEFAULT 0,
  AlwaysInclude TINYINT DEFAULT 0,
  PieChartable TINYINT(1),
  KEY (TemplateId)
) ENGINE=InnoDB;

-- consoles (h7)
CREATE TABLE IF NOT EXISTS dns_monitor (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  nsSuccessful INT DEFAULT 0,
  pingSuccessful INT DEFAULT 0,
  portScanSuccessful INT DEFAULT 0,
  responseTime BIGINT DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS collection_list (
  DeviceId INT NOT NULL PRIMARY KEY,
  priority INT NOT NULL DEFAULT 0,
  Time BIGINT NOT NULL
) ENGINE=InnoDB;
