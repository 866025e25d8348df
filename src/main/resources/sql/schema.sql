-- Schema of the profiler database (MariaDB). Loaded by scripts/db-setup.

CREATE TABLE IF NOT EXISTS server_setup (
  ssIndex INT NOT NULL DEFAULT 0,
  ssName VARCHAR(100) NOT NULL PRIMARY KEY,
  ssValue TEXT,
  ssSection VARCHAR(100),
  ssDescription VARCHAR(255),
  ssInputType VARCHAR(20) NOT NULL DEFAULT 'text',
  ssDataType VARCHAR(20) NOT NULL DEFAULT 'string'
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

-- Storage device consoles (EqualLogic, HP, Isilon, switches, ONStor, NetApp, HBAs, Xiotech monitor)
CREATE TABLE IF NOT EXISTS ent_host_disk_usage_current (
  DeviceId INT NOT NULL,
  os VARCHAR(64),
  FileSystemId VARCHAR(255) NOT NULL,
  spType VARCHAR(32) NOT NULL DEFAULT 'FS',
  FreeMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  TotalMB DOUBLE NOT NULL DEFAULT 0,
  Time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, FileSystemId, spType)
) ENGINE=InnoDB;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS DeviceHostName VARCHAR(255);
CREATE TABLE IF NOT EXISTS netapp_volumes_to_aggregates_current (
  DeviceId INT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  AggregateName VARCHAR(255),
  VolumeState VARCHAR(32),
  PRIMARY KEY (DeviceId, FileSystemId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hba_attributes (
  DeviceId INT NOT NULL,
  hbaWWN VARCHAR(64) NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  Manufacturer VARCHAR(128),
  Model VARCHAR(128),
  PRIMARY KEY (DeviceId, hbaWWN)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hba_port_attributes (
  DeviceId INT NOT NULL,
  hbaWWN VARCHAR(64) NOT NULL,
  PortWWN VARCHAR(64) NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  PortState VARCHAR(32),
  PRIMARY KEY (DeviceId, hbaWWN, PortWWN)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_group_asset (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  GroupName VARCHAR(255),
  GroupIpAddress VARCHAR(64),
  Location VARCHAR(255),
  Contact VARCHAR(255),
  Description VARCHAR(255),
  FirmwareVersion VARCHAR(64),
  TotalMembers INT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_group_status_config (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  GroupStatus VARCHAR(64),
  VolumeCount INT NOT NULL DEFAULT 0,
  SnapshotCount INT NOT NULL DEFAULT 0,
  ReplicaCount INT NOT NULL DEFAULT 0,
  NtpServer VARCHAR(255),
  SmtpServer VARCHAR(255),
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_members (
  DeviceId INT NOT NULL,
  MemberName VARCHAR(255) NOT NULL,
  PRIMARY KEY (DeviceId, MemberName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_storage_pools (
  DeviceId INT NOT NULL,
  PoolName VARCHAR(255) NOT NULL,
  TotalMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  FreeMB DOUBLE NOT NULL DEFAULT 0,
  MemberCount INT NOT NULL DEFAULT 0,
  VolumeCount INT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, PoolName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_volumes (
  DeviceId INT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  PoolName VARCHAR(255),
  SizeMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  Status VARCHAR(64),
  PRIMARY KEY (DeviceId, VolumeName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS eql_sum_perf (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  TotalLatency DOUBLE NOT NULL DEFAULT 0,
  TotalOpsPerSec DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_cluster_asset (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  ClusterName VARCHAR(255),
  VirtualIpAddress VARCHAR(64),
  StorageNodeCount INT NOT NULL DEFAULT 0,
  VolumeCount INT NOT NULL DEFAULT 0,
  TotalMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_group_asset (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  GroupName VARCHAR(255),
  SoftwareVersion VARCHAR(64),
  Managers VARCHAR(255),
  ClusterCount INT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_volumes (
  DeviceId INT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  ClusterName VARCHAR(255),
  SizeMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  Replication INT NOT NULL DEFAULT 1,
  Status VARCHAR(64),
  PRIMARY KEY (DeviceId, VolumeName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_sum_perf (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  TotalLatency DOUBLE NOT NULL DEFAULT 0,
  TotalOpsPerSec DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_polyserve_volumes (
  DeviceId INT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  IsDynamic INT NOT NULL DEFAULT 0,
  Fragments INT NOT NULL DEFAULT 0,
  SizeMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, VolumeName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS hp_polyserve_disks (
  DeviceId INT NOT NULL,
  DiskName VARCHAR(255) NOT NULL,
  Imported INT NOT NULL DEFAULT 0,
  SizeMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, DiskName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS isilon_cluster_status (
  DeviceId INT NOT NULL,
  ClusterName VARCHAR(255) NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  ClusterGUID VARCHAR(64),
  ClusterHealth VARCHAR(32),
  PRIMARY KEY (DeviceId, ClusterName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS isilon_cluster_usage (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  CapacityMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  AvailableMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS isilon_sum_perf (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  CpuBusy DOUBLE NOT NULL DEFAULT 0,
  ThroughPutMBSecIn DOUBLE NOT NULL DEFAULT 0,
  ThroughPutMBSecOut DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS mib2_system (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SysDescr VARCHAR(255),
  SysObjectId VARCHAR(128),
  SysUpTime BIGINT NOT NULL DEFAULT 0,
  SysContact VARCHAR(255),
  SysName VARCHAR(255),
  SysLocation VARCHAR(255),
  SysServices INT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS switch_sum_perf (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  NetworkMbPerSec DOUBLE NOT NULL DEFAULT 0,
  NetworkPacketsPerSec DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS onstor_sum_perf (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  CpuBusy DOUBLE NOT NULL DEFAULT 0,
  NetworkMBPerSec DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS onstor_prod_info_asset (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  ProductName VARCHAR(255),
  Model VARCHAR(128),
  SerialNumber VARCHAR(128),
  SoftwareVersion VARCHAR(64),
  ClusterName VARCHAR(255),
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS onstor_vsvr (
  DeviceId INT NOT NULL,
  VsvrName VARCHAR(255) NOT NULL,
  State VARCHAR(32),
  IpAddress VARCHAR(64),
  DomainName VARCHAR(255),
  PRIMARY KEY (DeviceId, VsvrName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_snapdiff_volume_changes (
  DeviceId INT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  BaseSnapshot VARCHAR(255) NOT NULL,
  DiffSnapshot VARCHAR(255) NOT NULL,
  StartTime BIGINT NOT NULL,
  EndTime BIGINT NOT NULL,
  FilesAdded INT NOT NULL DEFAULT 0,
  FilesDeleted INT NOT NULL DEFAULT 0,
  FilesModified INT NOT NULL DEFAULT 0,
  ChangedKB BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, VolumeName, BaseSnapshot, DiffSnapshot)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_snapdiff_file_changes (
  Id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DeviceId INT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  Time BIGINT NOT NULL,
  FileName VARCHAR(1024) NOT NULL,
  ChangeType VARCHAR(32) NOT NULL,
  FileSizeKB BIGINT NOT NULL DEFAULT 0,
  Owner VARCHAR(255),
  KEY (DeviceId, VolumeName, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_snapmirror_status (
  DeviceId INT NOT NULL,
  Source VARCHAR(255) NOT NULL,
  Destination VARCHAR(255) NOT NULL,
  Status VARCHAR(64),
  State VARCHAR(64),
  LagSeconds BIGINT NOT NULL DEFAULT 0,
  LastTransferSizeKB BIGINT NOT NULL DEFAULT 0,
  LastTransferDuration BIGINT NOT NULL DEFAULT 0,
  Time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Source, Destination)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_snapmirror_schedule (
  Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DeviceId INT NOT NULL,
  Source VARCHAR(255) NOT NULL,
  Destination VARCHAR(255) NOT NULL,
  Minute VARCHAR(64),
  Hour VARCHAR(64),
  DayOfMonth VARCHAR(64),
  DayOfWeek VARCHAR(64),
  Options VARCHAR(255),
  KEY (DeviceId, Source, Destination)
) ENGINE=InnoDB;
-- the SnapMirror dashboard's trend chart (netAppSnapDashBoard.do?actionName=generateChart&templateId=900): lag of each relationship
INSERT IGNORE INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, DefaultFieldToChart,
 DefaultTimeRange, timeField, chartingSeries, description) VALUES ('NetApp', 'SnapMirror lag', 900, 'NetApp', 'netapp_snapmirror_status a',
 'netapp_snapmirror_status a', 2, 't', '', 900, 1, 'a.Time', 'a.Source,a.Destination', 'Lag of the SnapMirror relationships');
UPDATE reporter_templates SET chartingSeries = 'a.Source,a.Destination' WHERE TemplateId = 900 AND chartingSeries = 'a.Source';
INSERT IGNORE INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Units, Chartable, SortOrder) VALUES (900, 900, 'a.LagSeconds', 'Lag', 'seconds', 1, 1);
CREATE TABLE IF NOT EXISTS xiotech_monitor_site (
  SiteId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  XiotechId BIGINT NOT NULL DEFAULT 0,
  Name VARCHAR(255),
  IpOne VARCHAR(64),
  IpTwo VARCHAR(64),
  IpThree VARCHAR(64),
  ContactId INT NOT NULL DEFAULT -1
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS xiotech_monitor_contacts (
  ContactId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  XiotechId BIGINT NOT NULL DEFAULT 0,
  Name VARCHAR(255),
  Page VARCHAR(255),
  Phone VARCHAR(64),
  Email VARCHAR(255),
  Note VARCHAR(1024)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS xiotech_monitor_departments (
  DepartmentId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  XiotechId BIGINT NOT NULL DEFAULT 0,
  Name VARCHAR(255),
  ContactId INT NOT NULL DEFAULT -1,
  Mode INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS xiotech_monitor_devices (
  DeviceId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  XiotechId BIGINT NOT NULL DEFAULT 0,
  HostDeviceId INT NOT NULL DEFAULT 0,
  Name VARCHAR(255),
  IpAddress VARCHAR(64),
  Type VARCHAR(64),
  DepartmentId INT NOT NULL DEFAULT -1,
  ContactId INT NOT NULL DEFAULT -1,
  Mode INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS xiotech_monitor_mode_intervals (
  Mode INT NOT NULL PRIMARY KEY,
  Name VARCHAR(64) NOT NULL,
  IntervalMinutes INT NOT NULL
) ENGINE=InnoDB;
INSERT IGNORE INTO xiotech_monitor_mode_intervals (Mode, Name, IntervalMinutes) VALUES
  (0, 'Off', 0), (1, 'Every 5 minutes', 5), (2, 'Every 15 minutes', 15), (3, 'Every hour', 60);

ALTER TABLE devices ADD COLUMN IF NOT EXISTS DeviceIPAddress VARCHAR(100);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS DeviceHostName VARCHAR(255);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS ReadCommunityString VARCHAR(100);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS SNMPPort INT NOT NULL DEFAULT 161;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS RMAgentport INT NOT NULL DEFAULT 0;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS Active INT NOT NULL DEFAULT 1;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS PollFlag INT NOT NULL DEFAULT 0;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS HostOS VARCHAR(100);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS Parameters TEXT;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS Retire INT NOT NULL DEFAULT 0;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS HostOSName VARCHAR(255);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS DeviceDescription VARCHAR(255);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS agentVersion VARCHAR(50);
ALTER TABLE devices ADD COLUMN IF NOT EXISTS parentDeviceId INT;
ALTER TABLE groups ADD COLUMN IF NOT EXISTS parentGroupId INT;

CREATE TABLE IF NOT EXISTS devicetogroups (
  DeviceId INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, GroupId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS agent_types (
  AgentTypeId INT NOT NULL PRIMARY KEY,
  AgentName VARCHAR(100) NOT NULL
) ENGINE=InnoDB;
ALTER TABLE agent_types ADD COLUMN IF NOT EXISTS OsCategory INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS device_to_agent_types (
  DeviceId INT NOT NULL,
  AgentTypeId INT NOT NULL,
  PRIMARY KEY (DeviceId, AgentTypeId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS storage_array_disks (
  deviceId INT NOT NULL,
  diskId VARCHAR(100) NOT NULL,
  PRIMARY KEY (deviceId, diskId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS vmware_virtual_machines (
  deviceId INT NOT NULL PRIMARY KEY,
  ipAddress VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bu_drive_status (
  DeviceId INT NOT NULL,
  mediaServer VARCHAR(255) NOT NULL,
  driveName VARCHAR(255) NOT NULL,
  status VARCHAR(16) NOT NULL,
  startTime BIGINT NOT NULL,
  endTime BIGINT NOT NULL,
  jobs TEXT,
  KEY (DeviceId, startTime)
) ENGINE=InnoDB;

-- Tab menu of the console pages (TabMenuMetaData)
CREATE TABLE IF NOT EXISTS tab_menu_os (
  os VARCHAR(128) NOT NULL PRIMARY KEY
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tab_menu_tabs (
  tabId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  os VARCHAR(128) NOT NULL,
  category VARCHAR(128) NOT NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  KEY idx_tab_menu_tabs_os (os)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tab_menu_links (
  tabId INT NOT NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  label VARCHAR(255) NOT NULL,
  link VARCHAR(1024) NOT NULL,
  target VARCHAR(64),
  PRIMARY KEY (tabId, label)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS agent_rt_stats (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  cpuPercent DOUBLE DEFAULT 0,
  memoryPercent DOUBLE DEFAULT 0,
  diskPercent DOUBLE DEFAULT 0,
  diskForecast VARCHAR(64),
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS collector_jobs (
  jobId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DeviceId INT,
  jobName VARCHAR(255),
  startTime BIGINT,
  endTime BIGINT,
  status VARCHAR(32),
  KEY (status, endTime)
) ENGINE=InnoDB;


CREATE TABLE IF NOT EXISTS lun_performance_current (
  DeviceId INT NOT NULL,
  lunName VARCHAR(255) NOT NULL,
  Time BIGINT NOT NULL,
  avgTotalIOPerSec DOUBLE DEFAULT 0,
  avgLatencyMs DOUBLE DEFAULT 0,
  avgReadIOPerSec DOUBLE DEFAULT 0,
  avgWriteIOPerSec DOUBLE DEFAULT 0,
  PRIMARY KEY (DeviceId, lunName)
) ENGINE=InnoDB;

-- policies, OS roles, rules, subscribers, group allocations, health status (h3b)
ALTER TABLE groups ADD COLUMN IF NOT EXISTS groupType VARCHAR(100);
ALTER TABLE groups ADD COLUMN IF NOT EXISTS SuperGroupId INT;
ALTER TABLE agent_types ADD COLUMN IF NOT EXISTS policyClassId INT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS sys_policy_classes (
  classId INT NOT NULL PRIMARY KEY,
  className VARCHAR(255) NOT NULL,
  rtuId INT NOT NULL DEFAULT 1
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_policy (
  policyId INT NOT NULL PRIMARY KEY,
  policyName VARCHAR(255) NOT NULL,
  classId INT NOT NULL,
  KEY (classId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_policy_rules (
  policyId INT NOT NULL,
  ruleId INT NOT NULL,
  PRIMARY KEY (policyId, ruleId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_policy_fileactions (
  policyId INT NOT NULL,
  deviceId INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  directoryPattern TEXT,
  volumeType INT NOT NULL DEFAULT 0,
  shareIp VARCHAR(100),
  KEY (policyId, volumeType)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_values (
  policyId INT NOT NULL,
  deviceId INT NOT NULL,
  paramId INT NOT NULL,
  policyValue TEXT,
  deviceValue TEXT,
  KEY (policyId, deviceId),
  KEY (deviceId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS remote_shares_assignment (
  deviceid INT NOT NULL,
  hostid INT NOT NULL,
  shareName VARCHAR(255) NOT NULL,
  shareLevel INT NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceid, hostid, shareName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_os_roles (
  roleId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  roleName VARCHAR(100) NOT NULL UNIQUE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_os_to_roles (
  os VARCHAR(100) NOT NULL,
  roleId INT NOT NULL,
  PRIMARY KEY (os, roleId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS subscribers (
  subscriberId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  subscriberName VARCHAR(255),
  emailAddress VARCHAR(255) NOT NULL,
  userId INT NOT NULL,
  KEY (userId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS health_collection_faults (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  message TEXT,
  KEY (DeviceId, Time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS health_status_config (
  component VARCHAR(100) NOT NULL PRIMARY KEY,
  allocatedMb BIGINT NOT NULL DEFAULT 0,
  maxMb BIGINT NOT NULL DEFAULT 0,
  usedMb BIGINT NOT NULL DEFAULT 0,
  tableCount INT NOT NULL DEFAULT 0,
  updateTime BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS storage_array_asset_current (
  DeviceId INT NOT NULL PRIMARY KEY,
  Time BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bssd_to_volume (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  bssdId VARCHAR(255) NOT NULL,
  volumeDeviceId INT,
  volumeName VARCHAR(255),
  KEY (DeviceId, Time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bssd_to_volume_current (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  bssdId VARCHAR(255) NOT NULL,
  volumeDeviceId INT,
  volumeName VARCHAR(255),
  KEY (DeviceId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS device_to_backupgroups (
  DeviceId INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, GroupId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS san_storage_allocation (
  DeviceId INT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  SanDeviceId INT NOT NULL,
  LunName VARCHAR(255),
  KEY (SanDeviceId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_rules (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255) NOT NULL,
  classId INT NOT NULL DEFAULT 0,
  typeId INT NOT NULL DEFAULT 0,
  schedule VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_criteria (
  criterionId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ruleId INT NOT NULL,
  KEY (ruleId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_conditions (
  conditionId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  criterionId INT NOT NULL,
  KEY (criterionId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_condition_values (
  conditionId INT NOT NULL,
  param VARCHAR(100) NOT NULL,
  value TEXT,
  KEY (conditionId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_consequences (
  consequenceId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ruleId INT NOT NULL,
  KEY (ruleId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sys_consequence_values (
  consequenceId INT NOT NULL,
  param VARCHAR(100) NOT NULL,
  value TEXT,
  KEY (consequenceId)
) ENGINE=InnoDB;

-- Saved report definitions (ReporterMetaData; quick reports have ids below 0) and favourites
CREATE TABLE IF NOT EXISTS reporter_reports (
  ReportId INT NOT NULL PRIMARY KEY,
  UserId INT NOT NULL DEFAULT 1,
  ReportPermission INT NOT NULL DEFAULT 1,
  ReportName VARCHAR(255) NOT NULL,
  TemplateId INT NOT NULL,
  SelectedFields TEXT,
  SortBy VARCHAR(255),
  filter TEXT,
  GroupByFieldId INT DEFAULT 0,
  numRows INT DEFAULT 0,
  access INT DEFAULT 0,
  TimeZone VARCHAR(64),
  description VARCHAR(512),
  os VARCHAR(128),
  KEY idx_reporter_reports_os (os)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS user_favorite_reports (
  userId INT NOT NULL,
  reportId INT NOT NULL,
  PRIMARY KEY (userId, reportId)
) ENGINE=InnoDB;

ALTER TABLE devices ADD COLUMN IF NOT EXISTS LastCollectTime BIGINT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS ent_host_disk_usage (
  DeviceId INT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL DEFAULT 'Raw',
  FreeMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  TotalMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, FileSystemId, Time, SummaryUnit)
) ENGINE=InnoDB;

-- rule types, rule setup and the rule type tables (rules)
CREATE TABLE IF NOT EXISTS sys_rule_types (
  typeId INT NOT NULL PRIMARY KEY,
  typeName VARCHAR(100) NOT NULL,
  adminOnly INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
INSERT IGNORE INTO sys_rule_types (typeId, typeName, adminOnly) VALUES
 (1, 'File Rule', 0), (2, 'Windows Event Log Rule', 0), (3, 'Threshold Rule', 0),
 (4, 'Directory Analysis Rule', 0), (5, 'Scheduled Script', 1), (6, 'Asset Change Rule', 0);
CREATE TABLE IF NOT EXISTS sys_rulesetup_section (
  sectionId INT NOT NULL PRIMARY KEY,
  sectionName VARCHAR(100) NOT NULL,
  rtuId INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rulesetup_category (
  categoryId INT NOT NULL,
  sectionId INT NOT NULL,
  categoryName VARCHAR(100) NOT NULL,
  classId INT NOT NULL DEFAULT 0,
  instanceTable VARCHAR(100),
  instanceColumn VARCHAR(100),
  PRIMARY KEY (categoryId, sectionId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rulesetup_field (
  fieldId INT NOT NULL PRIMARY KEY,
  sectionId INT NOT NULL,
  categoryId INT NOT NULL,
  fieldName VARCHAR(100) NOT NULL,
  fieldType INT NOT NULL DEFAULT 0,
  selectValue VARCHAR(255)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rules_threshold (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255),
  ruleFieldId INT, ruleSectionId INT, ruleCategoryId INT,
  operator VARCHAR(20), value VARCHAR(255), duration BIGINT NOT NULL DEFAULT 0,
  actionType INT, actionParam VARCHAR(255), classId INT
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rules_asset (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255),
  ruleSectionId INT, ruleCategoryId INT, ruleCategoryName VARCHAR(100), ruleFieldId INT, fieldType INT,
  actionType INT, actionParam VARCHAR(255), notify VARCHAR(100), classId INT
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rules_instances (
  ruleId INT NOT NULL,
  instance VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_rules_vms (
  ruleId INT NOT NULL,
  vmName VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS file_rules (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255), fileCount INT, limitType VARCHAR(50),
  minSize BIGINT, minAccess BIGINT, minModifiedAge BIGINT, maxSize BIGINT, maxAccess BIGINT, maxModifiedAge BIGINT,
  memSizeUnit VARCHAR(10), operatorSize VARCHAR(20), operatorAccess VARCHAR(20), operatorModified VARCHAR(20),
  filePathRegex VARCHAR(255), minCreatedAge BIGINT, maxCreatedAge BIGINT, operatorCreated VARCHAR(20)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS file_rules_types (
  ruleId INT NOT NULL,
  fileType VARCHAR(100) NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS file_rules_owners (
  ruleId INT NOT NULL,
  fileOwner VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS directory_rules (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255), limitType VARCHAR(50), limitSize BIGINT, DirCount BIGINT, FileCount BIGINT, TotalSize BIGINT,
  CurDirFileCount BIGINT, CurDirFileSize BIGINT, AgeAccessTime BIGINT, AgeModifiedTime BIGINT, Percentage BIGINT,
  PercentageCurrent BIGINT, Pattern VARCHAR(255), CurDirAgeAccessTime BIGINT, CurDirAgeModifiedTime BIGINT
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS wel_event_ids (
  eventLog VARCHAR(100) NOT NULL,
  eventSource VARCHAR(255) NOT NULL,
  eventId VARCHAR(20) NOT NULL,
  eventType VARCHAR(50),
  eventDesc VARCHAR(255),
  PRIMARY KEY (eventLog, eventSource, eventId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS wel_rules (
  ruleId INT NOT NULL PRIMARY KEY,
  ruleName VARCHAR(255), eventLog VARCHAR(100), eventSource VARCHAR(255), eventId VARCHAR(20), eventType VARCHAR(50),
  recordEventError INT NOT NULL DEFAULT 0, recordEventWarning INT NOT NULL DEFAULT 0, recordEventInfo INT NOT NULL DEFAULT 0,
  recordEventSuccessAudit INT NOT NULL DEFAULT 0, recordEventFailureAudit INT NOT NULL DEFAULT 0,
  notifyEventError INT NOT NULL DEFAULT 0, notifyEventWarning INT NOT NULL DEFAULT 0, notifyEventInfo INT NOT NULL DEFAULT 0,
  notifyEventSuccessAudit INT NOT NULL DEFAULT 0, notifyEventFailureAudit INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_scripts (
  scriptId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  scriptName VARCHAR(255) NOT NULL,
  description VARCHAR(255),
  fileName VARCHAR(255) NOT NULL,
  userId INT NOT NULL DEFAULT 0,
  lastUpdatedTime BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS drp_values (
  category VARCHAR(100) NOT NULL,
  type VARCHAR(100) NOT NULL,
  description VARCHAR(255),
  value INT NOT NULL DEFAULT 0,
  PRIMARY KEY (category, type)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_file_age_cat_current (
  deviceId INT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  targetType INT NOT NULL DEFAULT 0,
  addToFs INT NOT NULL DEFAULT 1,
  dirCount BIGINT,
  accessCount1 BIGINT, accessCount2 BIGINT, accessCount3 BIGINT, accessCount4 BIGINT, accessCount5 BIGINT, accessCount6 BIGINT,
  accessCat1 BIGINT, accessCat2 BIGINT, accessCat3 BIGINT, accessCat4 BIGINT, accessCat5 BIGINT, accessCat6 BIGINT,
  modCount1 BIGINT, modCount2 BIGINT, modCount3 BIGINT, modCount4 BIGINT, modCount5 BIGINT, modCount6 BIGINT,
  modCat1 BIGINT, modCat2 BIGINT, modCat3 BIGINT, modCat4 BIGINT, modCat5 BIGINT, modCat6 BIGINT,
  PRIMARY KEY (deviceId, FileSystemId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_user_file_analysis (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  dkFileSystemId VARCHAR(255),
  targetType INT NOT NULL DEFAULT 0,
  dkCommonName VARCHAR(255),
  dkFileTypeName VARCHAR(100),
  SizeBytes BIGINT NOT NULL DEFAULT 0,
  ProxyDeviceId INT
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_user_file_analysis_current (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  dkFileSystemId VARCHAR(255),
  dkCommonName VARCHAR(255),
  dkFileTypeName VARCHAR(100),
  SizeBytes BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS file_type_assignment (
  fileType VARCHAR(100) NOT NULL,
  GroupId INT NOT NULL DEFAULT 1
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_rules_files (
  DeviceId INT NOT NULL, os VARCHAR(100), ruleId INT NOT NULL, dkFileSystemId INT, absLink TEXT, Time BIGINT,
  FileName VARCHAR(255), sizeBytes BIGINT, relLink TEXT, tlDirName VARCHAR(255), lastAccessDate BIGINT,
  lastModifiedDate BIGINT, creationDate BIGINT, dkCommonName VARCHAR(255), dkFileTypeName VARCHAR(100),
  dkDomain VARCHAR(255), addToFS INT, ProxyDeviceId INT, fileIdent VARCHAR(255), actionResult INT NOT NULL DEFAULT 0,
  showCheckbox INT NOT NULL DEFAULT 1, actionStartTime BIGINT
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_rules_fileactions (
  DeviceId INT NOT NULL, os VARCHAR(100), ruleId INT NOT NULL, dkFileSystemId INT, absLink TEXT, Time BIGINT,
  FileName VARCHAR(255), sizeBytes BIGINT, relLink TEXT, tlDirName VARCHAR(255), lastAccessDate BIGINT,
  lastModifiedDate BIGINT, creationDate BIGINT, dkCommonName VARCHAR(255), dkFileTypeName VARCHAR(100),
  dkDomain VARCHAR(255), addToFS INT, ProxyDeviceId INT, actionResult INT, actionStartTime BIGINT, fileIdent VARCHAR(255)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS sys_dk_to_device (
  DeviceId INT NOT NULL,
  dkTypeId INT NOT NULL,
  dkId INT NOT NULL,
  lastCollect BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, dkTypeId, dkId)
) ENGINE=InnoDB;

-- correlation (maintenance)
CREATE TABLE IF NOT EXISTS correlation_list (
  deviceid INT NOT NULL,
  correlation_type INT NOT NULL,
  time BIGINT NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS device_correlation (
  deviceId INT NOT NULL,
  relatedDeviceId INT NOT NULL,
  correlation_type INT NOT NULL,
  time BIGINT NOT NULL,
  PRIMARY KEY (deviceId, relatedDeviceId, correlation_type)
) ENGINE=InnoDB;

-- report schedules (reports)
CREATE TABLE IF NOT EXISTS report_schedules (
  scheduleId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  userId INT NOT NULL,
  recipients TEXT,
  email INT NOT NULL DEFAULT 0,
  publish INT NOT NULL DEFAULT 0,
  fkFarepositoryId INT NOT NULL DEFAULT -1,
  shareCifs INT NOT NULL DEFAULT 0,
  nextRunTime BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS scheduled_reports (
  scheduledReportId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  scheduledReportName VARCHAR(255), scheduleId INT NOT NULL, reportId INT NOT NULL, reportName VARCHAR(255),
  timePeriodIndex INT NOT NULL DEFAULT 0, fieldsToChart VARCHAR(255), format VARCHAR(20), data VARCHAR(20),
  selectedGroup VARCHAR(255), selectedHosts TEXT, maxRows INT NOT NULL DEFAULT 0, timeZone VARCHAR(100),
  sendChartsOnly INT NOT NULL DEFAULT 0, numberOfCharts INT NOT NULL DEFAULT 1, executionOrder INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS scheduled_report_options (
  scheduledReportId INT NOT NULL,
  optionName VARCHAR(255) NOT NULL,
  optionValue TEXT
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS user_gui_values (
  userId INT NOT NULL,
  guiKey INT NOT NULL,
  guiValue INT NOT NULL,
  PRIMARY KEY (userId, guiKey)
) ENGINE=InnoDB;

-- Data key values (file systems, common names, ...) and the file analysis / NAS share data read by ReporterMetaData
CREATE TABLE IF NOT EXISTS sys_dk_values (
  dkId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dkTypeId INT NOT NULL,
  dkValue VARCHAR(255) NOT NULL,
  KEY idx_sys_dk_values_type (dkTypeId, dkValue)
) ENGINE=InnoDB;

ALTER TABLE ent_user_file_analysis_current ADD COLUMN IF NOT EXISTS sharePath VARCHAR(1024);

CREATE TABLE IF NOT EXISTS ent_nas_shares_usage_current (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  sharePath VARCHAR(1024),
  SizeBytes BIGINT NOT NULL DEFAULT 0,
  FileTypes INT NOT NULL DEFAULT 0,
  FileTypeCount BIGINT NOT NULL DEFAULT 0,
  CommonNames INT NOT NULL DEFAULT 0,
  addToFS TINYINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- NetApp filers and VMware infrastructure (h3c: NetAppMetaData, VCMetaData)
CREATE TABLE IF NOT EXISTS netapp_dfm_filers (
  dfmDeviceId INT NOT NULL,
  DeviceId INT NOT NULL,
  PRIMARY KEY (dfmDeviceId, DeviceId),
  KEY (DeviceId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_tree_quotas (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  VolumeName VARCHAR(255) NOT NULL,
  TreeName VARCHAR(255) NOT NULL,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  LimitMB DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, VolumeName, TreeName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_luns_current (
  DeviceId INT NOT NULL,
  LunPath VARCHAR(255) NOT NULL,
  SizeMB DOUBLE NOT NULL DEFAULT 0,
  UsedMB DOUBLE NOT NULL DEFAULT 0,
  Mapped INT NOT NULL DEFAULT 0,
  Online INT NOT NULL DEFAULT 0,
  Time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, LunPath)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS netapp_igroups_current (
  DeviceId INT NOT NULL,
  IGroupName VARCHAR(255) NOT NULL,
  IGroupType VARCHAR(32) NOT NULL,
  OsType VARCHAR(64),
  InitiatorCount INT NOT NULL DEFAULT 0,
  LunCount INT NOT NULL DEFAULT 0,
  Time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, IGroupName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_asset_info (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  processorCount BIGINT NOT NULL DEFAULT 0,
  processorType VARCHAR(255),
  physicalMemoryMB BIGINT NOT NULL DEFAULT 0,
  swapSpaceMB BIGINT NOT NULL DEFAULT 0,
  osVersion VARCHAR(255),
  systemModel VARCHAR(255),
  manufacturer VARCHAR(255),
  serialNumber VARCHAR(255),
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS vmware_relationships (
  fromId INT NOT NULL,
  toId INT NOT NULL,
  type INT NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (fromId, toId, type),
  KEY (toId, type)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS vmware_datastore_current (
  dataStoreId INT NOT NULL PRIMARY KEY,
  Name VARCHAR(255) NOT NULL,
  capacity_in_bytes BIGINT NOT NULL DEFAULT 0,
  freespace_in_bytes BIGINT NOT NULL DEFAULT 0,
  usedSpace_in_Bytes BIGINT NOT NULL DEFAULT 0,
  uncommited_in_bytes BIGINT,
  Time BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS vmware_datastore_file_info (
  datastoreid INT NOT NULL,
  virtualmachineid INT NOT NULL,
  file_name VARCHAR(512) NOT NULL,
  file_size_in_bytes BIGINT NOT NULL DEFAULT 0,
  isThin INT NOT NULL DEFAULT 0,
  access_time BIGINT,
  KEY (virtualmachineid),
  KEY (datastoreid)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS vmware_stats_host_current (
  deviceId INT NOT NULL PRIMARY KEY,
  numCpu INT NOT NULL DEFAULT 0,
  cpuMhz BIGINT NOT NULL DEFAULT 0,
  cpuUsageMhz BIGINT NOT NULL DEFAULT 0,
  memoryMB BIGINT NOT NULL DEFAULT 0,
  memoryUsageMB BIGINT NOT NULL DEFAULT 0,
  overallStatus VARCHAR(16),
  Time BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS guestOs VARCHAR(255);
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS numCpu INT NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS memoryMB BIGINT NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS committed_in_bytes BIGINT NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS uncommitted_in_bytes BIGINT NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS cpuUsagePercent DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS memUsagePercent DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE vmware_virtual_machines ADD COLUMN IF NOT EXISTS overallStatus VARCHAR(16);
CREATE TABLE IF NOT EXISTS vmware_age_category_relationship (
  virtualMachineId INT NOT NULL PRIMARY KEY,
  deviceId INT NOT NULL,
  categoryId INT NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS vmware_age_category_access_time (
  virtualMachineId INT NOT NULL PRIMARY KEY,
  deviceId INT NOT NULL,
  categoryId INT NOT NULL
) ENGINE=InnoDB;

-- agent setup, push list, NAS shares, correlation map, fibre channel, storage groups, backups (h2b)
ALTER TABLE sp_agent_values ADD UNIQUE INDEX IF NOT EXISTS uk_sp_agent_values (policyId, deviceId, paramId);

CREATE TABLE IF NOT EXISTS sp_agent_setup (
  asIndex INT NOT NULL PRIMARY KEY,
  asName VARCHAR(100) NOT NULL,
  asSection VARCHAR(100) NOT NULL,
  asDisplayName VARCHAR(255),
  asDescription TEXT,
  asInputType VARCHAR(32) NOT NULL DEFAULT 'text',
  asDataType VARCHAR(32) NOT NULL DEFAULT 'String',
  asDefaultNames TEXT,
  asDefaultValues TEXT,
  asValue TEXT,
  asUnits VARCHAR(50) NOT NULL DEFAULT '',
  asExposed VARCHAR(8) NOT NULL DEFAULT 'yes',
  asJavascript TEXT,
  asDisplayRow INT NOT NULL DEFAULT 0,
  asEncrypted TINYINT NOT NULL DEFAULT 0,
  KEY (asSection)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_setup_sections (
  asSection VARCHAR(100) NOT NULL PRIMARY KEY,
  asSectionDescription VARCHAR(255),
  displayOrder INT NOT NULL DEFAULT 0,
  adminOnly TINYINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_setup_to_agent_types (
  asIndex INT NOT NULL,
  agentTypeId INT NOT NULL,
  PRIMARY KEY (asIndex, agentTypeId),
  KEY (agentTypeId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_setup_os (
  asIndex INT NOT NULL,
  os VARCHAR(100) NOT NULL,
  asValue TEXT,
  asDescription TEXT,
  PRIMARY KEY (asIndex, os)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_push (
  deviceId INT NOT NULL,
  type INT NOT NULL,
  id INT NOT NULL,
  asName VARCHAR(255),
  asTimeScheduled BIGINT NOT NULL,
  asLastAttemptTime BIGINT NOT NULL DEFAULT 0,
  attempts INT NOT NULL DEFAULT 0,
  description VARCHAR(255),
  status VARCHAR(255),
  PRIMARY KEY (deviceId, type, id, asTimeScheduled)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_agent_pushhistory (
  deviceId INT NOT NULL,
  type INT NOT NULL,
  id INT NOT NULL,
  asName VARCHAR(255),
  asTimeScheduled BIGINT NOT NULL,
  asLastAttemptTime BIGINT NOT NULL DEFAULT 0,
  attempts INT NOT NULL DEFAULT 0,
  description VARCHAR(255),
  status VARCHAR(255),
  result INT NOT NULL DEFAULT 0,
  completedTime BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceId, type, id, asTimeScheduled)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS nas_shares (
  DeviceID INT NOT NULL,
  ShareName VARCHAR(255) NOT NULL,
  SharePath VARCHAR(1024) NOT NULL DEFAULT '',
  ShareType VARCHAR(32) NOT NULL DEFAULT 'CIFS',
  preselected TINYINT NOT NULL DEFAULT 0,
  KEY (DeviceID, ShareName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS corelation_nodes (
  os VARCHAR(100) NOT NULL PRIMARY KEY,
  iconName VARCHAR(255) NOT NULL,
  urlLink VARCHAR(1024) NOT NULL
) ENGINE=InnoDB;
-- how the components map draws the hosts of each OS: icon name and the console it links to
INSERT IGNORE INTO corelation_nodes (os, iconName, urlLink) VALUES
 ('Linux', 'host', 'ConsoleHostFrameServlet?DeviceId=<<DEVICE_ID>>'), ('Windows', 'host', 'ConsoleHostFrameServlet?DeviceId=<<DEVICE_ID>>'),
 ('Solaris', 'host', 'ConsoleHostFrameServlet?DeviceId=<<DEVICE_ID>>'), ('AIX', 'host', 'ConsoleHostFrameServlet?DeviceId=<<DEVICE_ID>>'),
 ('HP-UX', 'host', 'ConsoleHostFrameServlet?DeviceId=<<DEVICE_ID>>');

CREATE TABLE IF NOT EXISTS strg_array_endpoints (
  DeviceId INT NOT NULL,
  endpointName VARCHAR(255) NOT NULL,
  endpointWWN VARCHAR(64),
  protocol VARCHAR(16) NOT NULL DEFAULT 'SAN',
  PRIMARY KEY (DeviceId, endpointName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS strg_endpoint_initiators (
  DeviceId INT NOT NULL,
  endpointName VARCHAR(255) NOT NULL,
  initiatorWWN VARCHAR(64) NOT NULL,
  PRIMARY KEY (DeviceId, endpointName, initiatorWWN)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS vmware_datastore_endpoints (
  virtualCenter VARCHAR(128) NOT NULL,
  dataCenter VARCHAR(128) NOT NULL,
  host VARCHAR(128) NOT NULL,
  datastore VARCHAR(128) NOT NULL,
  DeviceId INT NOT NULL,
  endpointName VARCHAR(128) NOT NULL,
  PRIMARY KEY (virtualCenter, dataCenter, host, datastore, DeviceId, endpointName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fc_connunit (
  deviceID INT NOT NULL,
  connUnitId VARCHAR(64) NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  connUnitName VARCHAR(255),
  connUnitProduct VARCHAR(255),
  connUnitSn VARCHAR(100),
  connUnitType VARCHAR(64),
  connUnitState VARCHAR(32),
  connUnitStatus VARCHAR(32),
  connUnitNumports INT NOT NULL DEFAULT 0,
  connUnitUpTime BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceID, connUnitId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fc_connunit_port (
  deviceID INT NOT NULL,
  connUnitId VARCHAR(64) NOT NULL,
  connUnitPortIndex INT NOT NULL,
  connUnitPortName VARCHAR(255),
  connUnitPortType VARCHAR(64),
  connUnitPortState VARCHAR(32),
  connUnitPortStatus VARCHAR(32),
  connUnitPortWwn VARCHAR(64),
  connUnitPortSpeed BIGINT NOT NULL DEFAULT 0,
  vsanID INT NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceID, connUnitId, connUnitPortIndex)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fc_port_allocation (
  deviceID INT NOT NULL,
  connUnitId VARCHAR(64) NOT NULL,
  connUnitPortIndex INT NOT NULL,
  groupId INT NOT NULL,
  PRIMARY KEY (deviceID, connUnitId, connUnitPortIndex),
  KEY (groupId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fc_vsans (
  deviceID INT NOT NULL,
  vsanID INT NOT NULL,
  vsanName VARCHAR(255),
  vsanState VARCHAR(32),
  PRIMARY KEY (deviceID, vsanID)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fc_sum_custat (
  deviceID INT NOT NULL,
  connUnitPortStatUnitId VARCHAR(64) NOT NULL,
  connUnitPortStatIndex INT NOT NULL DEFAULT 0,
  vsanID INT NOT NULL DEFAULT 0,
  time BIGINT NOT NULL,
  summaryUnit VARCHAR(16) NOT NULL,
  connUnitPortStatCountTxObjectsPerSec DOUBLE NOT NULL DEFAULT 0,
  connUnitPortStatCountRxObjectsPerSec DOUBLE NOT NULL DEFAULT 0,
  connUnitPortStatCountTxElementsPerSec DOUBLE NOT NULL DEFAULT 0,
  connUnitPortStatCountRxElementsPerSec DOUBLE NOT NULL DEFAULT 0,
  KEY (deviceID, time)
) ENGINE=InnoDB;

ALTER TABLE groups ADD COLUMN IF NOT EXISTS chargeBack BIGINT DEFAULT 0;

CREATE TABLE IF NOT EXISTS filesystems_allocation (
  DeviceId INT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  GroupId INT NOT NULL DEFAULT 0,
  SanDeviceId INT NOT NULL DEFAULT 0,
  KEY (DeviceId, FileSystemId),
  KEY (GroupId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS shares_allocation (
  DeviceId INT NOT NULL,
  ShareName VARCHAR(255) NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, ShareName, GroupId),
  KEY (GroupId)
) ENGINE=InnoDB;

ALTER TABLE ent_bu_client_summary ADD COLUMN IF NOT EXISTS backupType VARCHAR(32);

CREATE TABLE IF NOT EXISTS bu_jobs (
  DeviceId INT NOT NULL,
  jobId VARCHAR(64) NOT NULL,
  ClientDevId INT NOT NULL DEFAULT 0,
  clientName VARCHAR(255),
  groupName VARCHAR(255),
  scheduleName VARCHAR(255),
  backupType VARCHAR(32),
  status VARCHAR(16) NOT NULL DEFAULT 'Queued',
  exitCode INT NOT NULL DEFAULT 0,
  startTime BIGINT NOT NULL DEFAULT 0,
  endTime BIGINT NOT NULL DEFAULT 0,
  kilobytes DOUBLE NOT NULL DEFAULT 0,
  files BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, jobId),
  KEY (startTime)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bu_activity_thresholds (
  DeviceId INT NOT NULL,
  hourOfDay INT NOT NULL,
  minJobs INT NOT NULL DEFAULT 0,
  maxJobs INT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, hourOfDay)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS legato_devices (
  DeviceId INT NOT NULL,
  deviceName VARCHAR(255) NOT NULL,
  mediaType VARCHAR(64),
  enabled VARCHAR(8) NOT NULL DEFAULT 'Yes',
  cleaningRequired TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, deviceName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS legato_volumes (
  DeviceId INT NOT NULL,
  volumeName VARCHAR(255) NOT NULL,
  pool VARCHAR(255),
  location VARCHAR(255),
  mediaType VARCHAR(64),
  status VARCHAR(32),
  PRIMARY KEY (DeviceId, volumeName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS legato_savesets (
  DeviceId INT NOT NULL,
  ssid VARCHAR(64) NOT NULL,
  clientName VARCHAR(255),
  saveSetName VARCHAR(1024),
  level VARCHAR(16),
  status VARCHAR(32),
  sizeKB DOUBLE NOT NULL DEFAULT 0,
  files BIGINT NOT NULL DEFAULT 0,
  saveTime BIGINT NOT NULL DEFAULT 0,
  completedTime BIGINT NOT NULL DEFAULT 0,
  volume VARCHAR(255),
  pool VARCHAR(255),
  PRIMARY KEY (DeviceId, ssid),
  KEY (completedTime)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tsm_nodes (
  DeviceId INT NOT NULL,
  nodeName VARCHAR(255) NOT NULL,
  nodeType VARCHAR(8) NOT NULL DEFAULT 'FS',
  PRIMARY KEY (DeviceId, nodeName)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tsm_node_associations (
  DeviceId INT NOT NULL,
  dbNode VARCHAR(255) NOT NULL,
  fsNode VARCHAR(255) NOT NULL,
  PRIMARY KEY (DeviceId, dbNode)
) ENGINE=InnoDB;

-- device groups and sub groups (GroupsManager, s1)
ALTER TABLE groups ADD COLUMN IF NOT EXISTS description VARCHAR(255);
ALTER TABLE groups ADD COLUMN IF NOT EXISTS backupWindowStartTime VARCHAR(16);
ALTER TABLE groups ADD COLUMN IF NOT EXISTS backupWindowEndTime VARCHAR(16);
ALTER TABLE groups ADD COLUMN IF NOT EXISTS backupWindowTimeZoneId VARCHAR(100);
ALTER TABLE groups ADD COLUMN IF NOT EXISTS clientBackupFrequency BIGINT DEFAULT 0;

-- device setup parameters and their values (s4)
CREATE TABLE IF NOT EXISTS sp_device_setup (
  dsIndex INT NOT NULL PRIMARY KEY,
  dsName VARCHAR(100) NOT NULL,
  dsDisplayName VARCHAR(255),
  dsSectionIndex VARCHAR(100),
  dsSectionName VARCHAR(100),
  dsDataType VARCHAR(32) NOT NULL DEFAULT 'String',
  dsInputType VARCHAR(32) NOT NULL DEFAULT 'text',
  dsOptionValues TEXT,
  dsOptionNames TEXT,
  dsAllowNull VARCHAR(8) NOT NULL DEFAULT '1',
  dsExposed VARCHAR(8) NOT NULL DEFAULT 'yes',
  dsJavascript TEXT,
  dsDescription TEXT,
  dsLevel VARCHAR(16) NOT NULL DEFAULT '',
  dsEncrypted VARCHAR(8) NOT NULL DEFAULT '0',
  dsValueType VARCHAR(8) NOT NULL DEFAULT '0'
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_device_setup_to_agent_types (
  agentTypeId INT NOT NULL,
  dsIndex INT NOT NULL,
  PRIMARY KEY (agentTypeId, dsIndex)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_device_setup_agent_options (
  agentTypeId INT NOT NULL,
  dsIndex INT NOT NULL,
  optionType INT NOT NULL,
  value TEXT,
  PRIMARY KEY (agentTypeId, dsIndex, optionType)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS sp_device_values (
  deviceId INT NOT NULL,
  dsIndex INT NOT NULL,
  value TEXT,
  PRIMARY KEY (deviceId, dsIndex)
) ENGINE=InnoDB;

-- Orion integration: the Orion server this server is integrated with (row id 'Orion') and the
-- key values shared with it (sharedEncryptionKey: base64 DESede key of the stored password)
CREATE TABLE IF NOT EXISTS orion_integration_config (
  id VARCHAR(50) NOT NULL PRIMARY KEY,
  orionHostnameOrSwisUrl VARCHAR(255),
  orionLoginName VARCHAR(255),
  orionPassword VARCHAR(512)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS orion_integration_dk_values (
  dkName VARCHAR(100) NOT NULL PRIMARY KEY,
  dkValue VARCHAR(512)
) ENGINE=InnoDB;

-- events (traps) and their definitions
CREATE TABLE IF NOT EXISTS trapsinfo (
  trapEntryId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  trapID INT NOT NULL DEFAULT 0,
  deviceId INT,
  hostName VARCHAR(255),
  enterpriseOID VARCHAR(255),
  enterpriseName VARCHAR(255),
  genTrapType INT NOT NULL DEFAULT 6,
  spTrapType INT NOT NULL DEFAULT 0,
  trapName VARCHAR(255),
  severity INT NOT NULL DEFAULT 4,
  description TEXT,
  detailedDesc TEXT,
  suggCorrectiveAction TEXT,
  takenCorrectiveAction TEXT,
  overrideSnmptrapsDef TINYINT(1) NOT NULL DEFAULT 0,
  varBindings TEXT,
  originalTrap TEXT,
  trapsummary BLOB,
  eventSource VARCHAR(255),
  generatingAgentIP VARCHAR(100),
  sendingAgentIP VARCHAR(100),
  status INT NOT NULL DEFAULT 0,
  counter INT NOT NULL DEFAULT 1,
  firstTimeStamp BIGINT NOT NULL DEFAULT 0,
  lastTimeStamp BIGINT NOT NULL DEFAULT 0,
  ackTimeStamp BIGINT,
  clearedBy VARCHAR(255),
  clearedTimeStamp BIGINT,
  clearComment TEXT,
  KEY (deviceId),
  KEY (severity)
) ENGINE=InnoDB;

-- cleared events
CREATE TABLE IF NOT EXISTS trapsinfo_history LIKE trapsinfo;

CREATE TABLE IF NOT EXISTS trapsenterprise (
  enterpriseEntryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  enterpriseOID VARCHAR(255) NOT NULL,
  enterpriseName VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS snmptraps (
  trapID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  enterpriseEntryID INT NOT NULL,
  genTrapType INT NOT NULL,
  spTrapType INT NOT NULL,
  trapName VARCHAR(255),
  severity INT NOT NULL DEFAULT 4,
  description TEXT,
  detailedDesc TEXT,
  suggCorrectiveAction TEXT,
  KEY (enterpriseEntryID, genTrapType, spTrapType)
) ENGINE=InnoDB;

-- the server's own enterprise and the trap it raises when an agent push did not happen within 24 hours
INSERT IGNORE INTO trapsenterprise (enterpriseEntryID, enterpriseOID, enterpriseName) VALUES (1, '1.3.6.1.4.1.10089.5', 'Profiler');
INSERT IGNORE INTO snmptraps (trapID, enterpriseEntryID, genTrapType, spTrapType, trapName, severity, description, detailedDesc, suggCorrectiveAction)
  VALUES (1, 1, 6, 19, 'agentPushFailed', 2, 'Agent push failed', 'The push to the agent was not done within 24 hours and was dropped.', 'Check that the agent is running and reachable, then push again.');

-- Module status of each agent as last reported (AgentStatusMetaData; name 'NA' marks an agent that could not be reached)
CREATE TABLE IF NOT EXISTS sys_agent_modstatus (
  deviceId INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  status TEXT,
  time BIGINT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  versionId VARCHAR(100),
  buildTime BIGINT,
  builtBy VARCHAR(255),
  PRIMARY KEY (deviceId, name)
) ENGINE=InnoDB;

-- collection status: kinds of collected data and the status of each device for them
CREATE TABLE IF NOT EXISTS sys_collection_status_config (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  tableName VARCHAR(100) NOT NULL,
  timeColumn VARCHAR(100) NOT NULL,
  lateMinutes INT NOT NULL DEFAULT 1440
) ENGINE=InnoDB;
INSERT IGNORE INTO sys_collection_status_config (id, name, tableName, timeColumn, lateMinutes) VALUES (1, 'Host disk usage', 'ent_host_disk_usage', 'Time', 1440);

CREATE TABLE IF NOT EXISTS device_collection_status (
  deviceId INT NOT NULL,
  configId INT NOT NULL,
  status INT NOT NULL DEFAULT 0,
  statusMsg VARCHAR(1024),
  lastUpdated BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceId, configId)
) ENGINE=InnoDB;

-- agent modules the server can push (s4)
CREATE TABLE IF NOT EXISTS sys_modules (
  moduleId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  displayName VARCHAR(255) NOT NULL,
  type INT NOT NULL DEFAULT 0,
  version VARCHAR(100),
  filePath VARCHAR(1024),
  KEY (name),
  KEY (displayName)
) ENGINE=InnoDB;

-- versions the database schema was brought to (about page, server version web service)
CREATE TABLE IF NOT EXISTS db_version (
  version VARCHAR(100) NOT NULL PRIMARY KEY,
  versionTime BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
INSERT IGNORE INTO db_version (version, versionTime) VALUES ('1.0', UNIX_TIMESTAMP() * 1000);
-- qtrees and LUNs allocated to device groups (GroupsManager, s1)
CREATE TABLE IF NOT EXISTS qtrees_allocation (
  DeviceId INT NOT NULL,
  QtreeName VARCHAR(255) NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, QtreeName, GroupId),
  KEY (GroupId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS luns_allocation (
  DeviceId INT NOT NULL,
  LunName VARCHAR(255) NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, LunName, GroupId),
  KEY (GroupId)
) ENGINE=InnoDB;
ALTER TABLE lun_performance_current ADD COLUMN IF NOT EXISTS lunId INT NOT NULL AUTO_INCREMENT UNIQUE;
-- subscribers' output types and notification subscriptions (UserManager, s1)
ALTER TABLE subscribers ADD COLUMN IF NOT EXISTS outputId INT NOT NULL DEFAULT 1;
CREATE TABLE IF NOT EXISTS subscriber_output_types (
  outputId INT NOT NULL PRIMARY KEY,
  outputName VARCHAR(100) NOT NULL
) ENGINE=InnoDB;
INSERT IGNORE INTO subscriber_output_types (outputId, outputName) VALUES (1, 'HTML e-mail'), (2, 'Plain text e-mail'), (3, 'Short text (pager, SMS)');
CREATE TABLE IF NOT EXISTS subscriptions (
  subscriptionId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL,
  deviceId INT NOT NULL DEFAULT 0,
  groupId INT NOT NULL DEFAULT 0,
  KEY (userId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS subscription_subscribers (
  subscriptionId INT NOT NULL,
  subscriberId INT NOT NULL,
  PRIMARY KEY (subscriptionId, subscriberId),
  KEY (subscriberId)
) ENGINE=InnoDB;

-- maintenance: purge settings, summary time slots, NAS share usage history, NAS OS role
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (170, 'stDeleteOutputHrs', '24', 'Maintenance', 'Hours between purges of the output folder'),
 (171, 'stDeleteLogDays', '14', 'Maintenance', 'Days collector log files are kept (0 keeps them)'),
 (172, 'stDeletePublishHrs', '24', 'Maintenance', 'Hours published files are kept');
CREATE TABLE IF NOT EXISTS enum_times (
  summaryUnit VARCHAR(20) NOT NULL,
  time BIGINT NOT NULL,
  PRIMARY KEY (summaryUnit, time)
) ENGINE=InnoDB;
ALTER TABLE ent_user_file_analysis_current ADD COLUMN IF NOT EXISTS fileTypeCount BIGINT NOT NULL DEFAULT 0;
ALTER TABLE ent_user_file_analysis_current ADD COLUMN IF NOT EXISTS addToFS TINYINT NOT NULL DEFAULT 0;
CREATE TABLE IF NOT EXISTS ent_nas_shares_usage (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  FileSystemId VARCHAR(255) NOT NULL,
  sharePath VARCHAR(1024),
  SizeBytes BIGINT NOT NULL DEFAULT 0,
  FileTypes INT NOT NULL DEFAULT 0,
  FileTypeCount BIGINT NOT NULL DEFAULT 0,
  CommonNames INT NOT NULL DEFAULT 0,
  addToFS TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, FileSystemId, Time)
) ENGINE=InnoDB;
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralNas');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'NetApp' AS os UNION SELECT 'IBM System Storage N Series' UNION SELECT 'ONStor'
 UNION SELECT 'EMC Isilon' UNION SELECT 'EMC Celerra' UNION SELECT 'EMC Data Mover' UNION SELECT 'EMC Virtual Data Mover') o
 WHERE r.roleName = 'osRoleGeneralNas';

-- host discovery and targeted discovery (s4)
CREATE TABLE IF NOT EXISTS host_discovery_config (
  ipAddress VARCHAR(100) NOT NULL,
  include TINYINT(1) NOT NULL,
  PRIMARY KEY (ipAddress, include)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS host_discovery (
  ipAddress VARCHAR(100) NOT NULL,
  lastPingTime BIGINT NOT NULL,
  KEY (ipAddress)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS discovery_configurations (
  ipAddress VARCHAR(100) NOT NULL PRIMARY KEY,
  type VARCHAR(100),
  userName VARCHAR(255),
  password VARCHAR(512),
  params TEXT,
  time BIGINT NOT NULL DEFAULT 0,
  KEY (type)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS discovery_nodes (
  nodeId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  providerIp VARCHAR(100),
  agentTypeId INT NOT NULL DEFAULT 0,
  type VARCHAR(100),
  configParams TEXT,
  availableInOrion INT NOT NULL DEFAULT 0,
  discoveredTime BIGINT NOT NULL DEFAULT 0,
  KEY (providerIp),
  KEY (type)
) ENGINE=InnoDB;

-- charts: chart image file extension, backup end time of the server summary rows
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (160, 'stChartImageFormat', '.png', 'General', 'File extension of the chart images');
ALTER TABLE ent_bu_server_summary ADD COLUMN IF NOT EXISTS backupEndTime BIGINT NOT NULL DEFAULT 0;

-- storage arrays the integrated Orion server licenses in SRM, as it records them
CREATE TABLE IF NOT EXISTS orion_srm_licensed_arrays (
  serialNumber VARCHAR(255) NOT NULL,
  identifier VARCHAR(255) NOT NULL,
  name VARCHAR(255),
  diskCount INT NOT NULL DEFAULT 0,
  PRIMARY KEY (serialNumber, identifier)
) ENGINE=InnoDB;

-- capacity of the LUNs (LUN groups, s4)
ALTER TABLE lun_performance_current ADD COLUMN IF NOT EXISTS capacityMB DOUBLE NOT NULL DEFAULT 0;
ALTER TABLE lun_performance_current ADD COLUMN IF NOT EXISTS usedMB DOUBLE NOT NULL DEFAULT 0;

-- file type groups (s4); FTGroupMetaData inserts file_type_assignment rows as (GroupId, fileType, dkId)
CREATE TABLE IF NOT EXISTS file_type_groups (
  GroupId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  GroupName VARCHAR(255) NOT NULL,
  UserDefined TINYINT NOT NULL DEFAULT 1,
  UNIQUE KEY (GroupName)
) ENGINE=InnoDB;
INSERT IGNORE INTO file_type_groups (GroupId, GroupName, UserDefined) VALUES (1, 'Unassigned', 0);
ALTER TABLE file_type_assignment MODIFY COLUMN GroupId INT NOT NULL DEFAULT 1 FIRST;
ALTER TABLE file_type_assignment ADD COLUMN IF NOT EXISTS dkId INT NOT NULL DEFAULT 0;

-- file analysis status of the shares a host analyses (cleared when a share assignment is removed)
CREATE TABLE IF NOT EXISTS ent_fa_stats (
  deviceID INT NOT NULL,
  deviceIDPerformingFA INT NOT NULL,
  VolumeId VARCHAR(1024) NOT NULL,
  KEY (deviceID, deviceIDPerformingFA)
) ENGINE=InnoDB;

-- VMs whose shares a proxy agent discovers (s4)
CREATE TABLE IF NOT EXISTS host_shares_discovery_assignment (
  fkDeviceId INT NOT NULL PRIMARY KEY,
  hostName VARCHAR(255),
  ipAddress VARCHAR(100),
  fkDeviceId_Proxy INT NOT NULL,
  KEY (fkDeviceId_Proxy)
) ENGINE=InnoDB;

-- local paths of hosts and which of them their agents analyse (s4)
CREATE TABLE IF NOT EXISTS ent_fa_local_paths_assignment (
  deviceID INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  basePath VARCHAR(1024),
  level INT NOT NULL DEFAULT 0,
  selected TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (deviceID, name)
) ENGINE=InnoDB;
-- host agents: the servers folder of the tree menu and the getting started server count (frame, b6)
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralHost'), ('osRoleGettingStartedServers');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Windows' AS os UNION SELECT 'Linux' UNION SELECT 'Solaris' UNION SELECT 'AIX'
 UNION SELECT 'HP-UX') o
 WHERE r.roleName IN ('osRoleGeneralHost', 'osRoleGettingStartedServers');
-- the other getting started counts: applications, virtualization (ESX hosts), backup servers, FC switches
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGettingStartedApps'), ('osRoleGettingStartedVm'), ('osRoleGettingStartedBackups'),
 ('osRoleGettingStartedFc');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Oracle' AS os, 'osRoleGettingStartedApps' AS role UNION SELECT 'SQL Server', 'osRoleGettingStartedApps'
 UNION SELECT 'Exchange 2003', 'osRoleGettingStartedApps' UNION SELECT 'Exchange 2007', 'osRoleGettingStartedApps' UNION SELECT 'VMware ESX', 'osRoleGettingStartedVm'
 UNION SELECT 'NetBackup', 'osRoleGettingStartedBackups' UNION SELECT 'Legato', 'osRoleGettingStartedBackups' UNION SELECT 'Backup Exec', 'osRoleGettingStartedBackups'
 UNION SELECT 'ARCserve', 'osRoleGettingStartedBackups' UNION SELECT 'BackupExpress', 'osRoleGettingStartedBackups'
 UNION SELECT 'CommVault Galaxy', 'osRoleGettingStartedBackups' UNION SELECT 'TSM', 'osRoleGettingStartedBackups'
 UNION SELECT 'FibreChannel', 'osRoleGettingStartedFc' UNION SELECT 'Cisco MDS', 'osRoleGettingStartedFc') o
 WHERE r.roleName = o.role;

-- users, settings and database admin: the settings page's flags, the sender of the
-- server's e-mail, and the tables each data retention category covers (DatabaseAdmin's DRP check)
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType) VALUES
 (20, 'stEmailFrom', 'profiler@localhost', 'E-mail', 'Sender address of the e-mail the server sends', 'text', 'string'),
 (21, 'naNasSharesPreSelection', '0', 'NAS', 'Select new NAS shares for analysis (1) or not (0)', 'text', 'int'),
 (22, 'hostDiscoveryConfig', '0', 'Discovery', 'Discover hosts on the configured networks (1) or not (0)', 'text', 'int');
CREATE TABLE IF NOT EXISTS drp_cat_to_tab (
  category VARCHAR(100) NOT NULL,
  tableName VARCHAR(100) NOT NULL,
  PRIMARY KEY (category, tableName),
  KEY (tableName)
) ENGINE=InnoDB;

-- file action repositories (FARepMetaData), the varbindings of received events and the
-- per-rule overrides of trap definitions (TrapDefinitionDBManager)
CREATE TABLE IF NOT EXISTS faRepository (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ipaddress VARCHAR(100),
  name VARCHAR(255) NOT NULL,
  shareName VARCHAR(255),
  exportName VARCHAR(255),
  path VARCHAR(1024)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS trapsvarbindings (
  trapEntryID INT NOT NULL,
  varBindingName VARCHAR(255) NOT NULL,
  varBindingValue VARCHAR(1024),
  KEY (trapEntryID),
  KEY (varBindingName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS user_defined_snmptraps (
  trapID INT NOT NULL,
  ruleId INT NOT NULL,
  genTrapType INT NOT NULL,
  spTrapType INT NOT NULL,
  enterpriseEntryID INT NOT NULL,
  trapName VARCHAR(255),
  severity INT NOT NULL DEFAULT 4,
  description TEXT,
  detailedDesc TEXT,
  suggCorrectiveAction TEXT,
  KEY (enterpriseEntryID, genTrapType, spTrapType, ruleId)
) ENGINE=InnoDB;
-- the rule setup threshold and asset change rules are built on (sections by RTU id, categories
-- with the class id of their rules, fields typed 1 number or 2 text as thresholdFieldType reads them)
INSERT IGNORE INTO sys_rulesetup_section (sectionId, sectionName, rtuId) VALUES (1, 'System', 1), (700, 'Virtualization', 4);
INSERT IGNORE INTO sys_rulesetup_category (categoryId, sectionId, categoryName, classId, instanceTable, instanceColumn) VALUES
 (100, 1, 'CPU', 1, NULL, NULL),
 (101, 1, 'Disk', 1, 'ent_host_disk_usage_current', 'FileSystemId'),
 (7500, 700, 'Virtual Server', 4, NULL, NULL);
INSERT IGNORE INTO sys_rulesetup_field (fieldId, sectionId, categoryId, fieldName, fieldType, selectValue) VALUES
 (1000, 1, 100, 'CPU Utilization (%)', 1, NULL),
 (1010, 1, 101, 'Disk Used (%)', 1, NULL),
 (1011, 1, 101, 'Free Space (MB)', 1, NULL),
 (75000, 700, 7500, 'CPU Usage (%)', 1, NULL);
-- well known Windows event log entries the event log rules can watch
INSERT IGNORE INTO wel_event_ids (eventLog, eventSource, eventId, eventType, eventDesc) VALUES
 ('System', 'EventLog', '6005', 'Information', 'The Event log service was started.'),
 ('System', 'EventLog', '6006', 'Information', 'The Event log service was stopped.'),
 ('System', 'EventLog', '6008', 'Error', 'The previous system shutdown was unexpected.'),
 ('Application', 'Application Error', '1000', 'Error', 'A faulting application was reported.'),
 ('Security', 'Microsoft-Windows-Security-Auditing', '4625', 'Failure Audit', 'An account failed to log on.');
-- data retention policy: days the data of each category and type is kept
INSERT IGNORE INTO drp_values (category, type, description, value) VALUES
 ('events', 'history', 'Cleared events', 30),
 ('summary', 'raw', 'Raw collected data', 7),
 ('summary', 'daily', 'Daily summaries', 365),
 ('orion', 'audittrial', 'Orion integration audit trail', 30);
-- OS roles of the group categories, share discovery and assignment pages
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGroupTypeHostGroups'), ('osRoleGroupTypeFcPortGroups'), ('osRoleGroupTypeSanGroups'),
 ('osRoleGeneralVmwareGroups'), ('osRoleGeneralVmwareESXGroups'), ('osRoleGeneralStorageArray'), ('osRoleCanHaveLocalShares'),
 ('osRoleCanDiscoverCifsShares'), ('osRoleCanDiscoverNfsShares'), ('osRoleNetAppProxyAgent'), ('osRoleGettingStartedStorageArrays');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Windows' AS os UNION SELECT 'Linux' UNION SELECT 'Solaris' UNION SELECT 'AIX' UNION SELECT 'HP-UX') o
 WHERE r.roleName IN ('osRoleGroupTypeHostGroups', 'osRoleCanHaveLocalShares');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Linux' AS os UNION SELECT 'Solaris' UNION SELECT 'AIX' UNION SELECT 'HP-UX') o
 WHERE r.roleName = 'osRoleCanDiscoverNfsShares';
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT 'Windows', r.roleId FROM sys_os_roles r WHERE r.roleName IN ('osRoleCanDiscoverCifsShares', 'osRoleNetAppProxyAgent');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'FibreChannel' AS os UNION SELECT 'Cisco MDS') o WHERE r.roleName = 'osRoleGroupTypeFcPortGroups';
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Storage Array EMC VNX/CLARiiON' AS os UNION SELECT 'Generic SAN' UNION SELECT 'Xiotech'
 UNION SELECT 'FibreChannel' UNION SELECT 'Cisco MDS') o WHERE r.roleName = 'osRoleGroupTypeSanGroups';
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT 'Storage Array EMC VNX/CLARiiON', r.roleId FROM sys_os_roles r WHERE r.roleName = 'osRoleGeneralStorageArray';
-- Generic SAN and Xiotech have consoles of their own, which the storage array role would hide
DELETE t FROM sys_os_to_roles t JOIN sys_os_roles r ON r.roleId = t.roleId
 WHERE r.roleName = 'osRoleGeneralStorageArray' AND t.os IN ('Generic SAN', 'Xiotech');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Storage Array EMC VNX/CLARiiON' AS os UNION SELECT 'Generic SAN' UNION SELECT 'Xiotech'
 UNION SELECT 'Storage Array HDS' UNION SELECT 'Storage Array HP XP' UNION SELECT 'Emprise 5000' UNION SELECT 'Emprise 7000'
 UNION SELECT 'Magnitude 3D 3000' UNION SELECT 'Magnitude 3D 3100' UNION SELECT 'Magnitude 3D 4000' UNION SELECT 'Magnitude 750') o
 WHERE r.roleName = 'osRoleGettingStartedStorageArrays';
INSERT IGNORE INTO sys_os_to_roles (os, roleId) SELECT 'VMware VM', r.roleId FROM sys_os_roles r WHERE r.roleName = 'osRoleGeneralVmwareGroups';
INSERT IGNORE INTO sys_os_to_roles (os, roleId) SELECT 'VMware ESX', r.roleId FROM sys_os_roles r WHERE r.roleName = 'osRoleGeneralVmwareESXGroups';
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralSan');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'FibreChannel' AS os UNION SELECT 'Cisco MDS') o WHERE r.roleName = 'osRoleGeneralSan';

-- devices and agents: agent types, the device setup parameters each uses (level 101:
-- kept in the devices column dsName names; option 1 default value, 3 "1" for a value no two
-- devices share) and an agent setup section with its parameter
INSERT IGNORE INTO agent_types (AgentTypeId, AgentName) VALUES
 (102, 'Linux'), (103, 'Windows'), (108, 'Solaris'), (110, 'AIX'), (111, 'HP-UX'), (301, 'SNMP');
INSERT IGNORE INTO sp_device_setup (dsIndex, dsName, dsDisplayName, dsSectionIndex, dsSectionName, dsDataType, dsInputType, dsAllowNull, dsExposed,
 dsDescription, dsLevel) VALUES
 (101, 'DeviceIPAddress', 'IP address', 'General', 'General', 'String', 'text', '0', 'yes', 'Address the server reaches the resource at', '101'),
 (102, 'DeviceHostName', 'Name', 'General', 'General', 'String', 'text', '0', 'yes', 'Name the pages show for the resource', '101'),
 (103, 'RMAgentport', 'Agent port', 'General', 'General', 'int', 'text', '0', 'yes', 'Port the resource''s agent listens on', '101'),
 (104, 'ReadCommunityString', 'Community string', 'General', 'General', 'String', 'text', '0', 'yes', 'SNMP read community', '101'),
 (105, 'SNMPPort', 'SNMP port', 'General', 'General', 'int', 'text', '0', 'yes', 'Port of the SNMP service', '101'),
 (106, 'DeviceDescription', 'Description', 'General', 'General', 'String', 'text', '1', 'yes', 'Free text about the resource', '101');
INSERT IGNORE INTO sp_device_setup_to_agent_types (agentTypeId, dsIndex)
 SELECT a.AgentTypeId, s.dsIndex FROM agent_types a, sp_device_setup s
 WHERE a.AgentTypeId IN (102, 103, 108, 110, 111) AND s.dsIndex IN (101, 102, 103, 106)
 OR a.AgentTypeId = 301 AND s.dsIndex IN (101, 102, 104, 105, 106);
INSERT IGNORE INTO sp_device_setup_agent_options (agentTypeId, dsIndex, optionType, value)
 SELECT AgentTypeId, 101, 3, '1' FROM agent_types WHERE AgentTypeId IN (102, 103, 108, 110, 111, 301)
 UNION ALL SELECT AgentTypeId, 103, 1, '8888' FROM agent_types WHERE AgentTypeId IN (102, 103, 108, 110, 111)
 UNION ALL SELECT 301, 104, 1, 'public' UNION ALL SELECT 301, 105, 1, '161';
INSERT IGNORE INTO sp_agent_setup_sections (asSection, asSectionDescription, displayOrder, adminOnly) VALUES ('Collection', 'Collection settings', 1, 0);
INSERT IGNORE INTO sp_agent_setup (asIndex, asName, asSection, asDisplayName, asDescription, asInputType, asDataType, asValue, asUnits, asExposed,
 asDisplayRow) VALUES (201, 'collectionInterval', 'Collection', 'Collection interval', 'Minutes between two collections', 'text', 'Int', '60', 'minutes',
 'yes', 1);
INSERT IGNORE INTO sp_agent_setup_to_agent_types (asIndex, agentTypeId) SELECT 201, AgentTypeId FROM agent_types WHERE AgentTypeId IN (102, 103, 108, 110, 111);

-- storage device consoles: the NetApp filers and their clones
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralNetappOrClone');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'NetApp' AS os UNION SELECT 'IBM System Storage N Series') o
 WHERE r.roleName = 'osRoleGeneralNetappOrClone';
-- the SMI-S provider of an array: the parameters the provider checks, targeted discovery
-- and the discovery results read (3104 is kept encrypted)
INSERT IGNORE INTO sp_agent_setup_sections (asSection, asSectionDescription, displayOrder, adminOnly) VALUES ('SMI-S', 'SMI-S provider', 2, 0);
INSERT IGNORE INTO sp_agent_setup (asIndex, asName, asSection, asDisplayName, asDescription, asInputType, asDataType, asValue, asExposed, asDisplayRow,
 asEncrypted) VALUES
 (3102, 'cimNamespace', 'SMI-S', 'CIM namespace', 'Namespace of the provider''s array classes', 'text', 'String', '/interop', 'yes', 2, 0),
 (3103, 'providerUser', 'SMI-S', 'Provider user', 'User the agent logs in to the provider with', 'text', 'String', '', 'yes', 3, 0),
 (3104, 'providerPassword', 'SMI-S', 'Provider password', 'Password of the provider user', 'password', 'String', '', 'yes', 4, 1),
 (3105, 'providerIp', 'SMI-S', 'Provider IP address', 'Address of the SMI-S provider', 'text', 'String', '', 'yes', 1, 0),
 (3106, 'providerHttpPort', 'SMI-S', 'Provider HTTP port', 'HTTP port of the provider', 'text', 'Int', '5988', 'yes', 5, 0),
 (3107, 'providerHttpsPort', 'SMI-S', 'Provider HTTPS port', 'HTTPS port of the provider', 'text', 'Int', '5989', 'yes', 6, 0),
 (3108, 'providerIdentifier', 'SMI-S', 'Array identifier', 'Identifier of the array at the provider', 'text', 'String', '', 'no', 7, 0);
-- the server setup page masks and encrypts the LDAP manager password
UPDATE server_setup SET ssInputType = 'password' WHERE ssName = 'ldapServerManagerPassword';

-- backup monitoring pages: the default backup window (military time, e.g. 2000 = 20:00),
-- the refresh time the enterprise backup summary sets, and the NetBackup status codes the job
-- monitors explain exit codes with
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType) VALUES
 (110, 'backupStartTime', '2000', 'Backup', 'Start of the backup window (military time)', 'text', 'int'),
 (111, 'backupEndTime', '600', 'Backup', 'End of the backup window (military time)', 'text', 'int');
ALTER TABLE server_refresh_times ADD COLUMN IF NOT EXISTS external_monitor_refresh_time BIGINT NOT NULL DEFAULT 0;
INSERT IGNORE INTO nbu_status_codes (exitCode, message, action) VALUES
 (0, 'the requested operation was successfully completed', 'None.'),
 (1, 'the requested operation was partially successful', 'Check the job details for the files that were not backed up.'),
 (13, 'file read failed', 'Check the client for disk or network errors and retry the backup.'),
 (71, 'none of the files in the file list exist', 'Correct the backup selection list of the policy.'),
 (96, 'unable to allocate new media for backup, storage unit has none available', 'Add media to the volume pool of the storage unit.'),
 (150, 'termination requested by administrator', 'None: the job was cancelled by an administrator.'),
 (196, 'client backup was not attempted because backup window closed', 'Lengthen the backup window of the schedule or rerun the backup.');
-- the file age category boundaries (days) of the file analysis consoles and summaries
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (180, 'stFileAgeCategories', '30,90,180,365,730', 'File Analysis', 'File age categories (days)');
-- the backup server OSes: backup summaries and charts count only these servers
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralBackup');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'NetBackup' AS os UNION SELECT 'Legato' UNION SELECT 'Backup Exec' UNION SELECT 'ARCserve'
 UNION SELECT 'BackupExpress' UNION SELECT 'CommVault Galaxy' UNION SELECT 'TSM') o
 WHERE r.roleName = 'osRoleGeneralBackup';
-- the agent setup pages print a parameter's option names after its field: none for these
UPDATE sp_agent_setup SET asDefaultNames = '', asDefaultValues = '' WHERE asIndex IN (201, 3102, 3103, 3104, 3105, 3106, 3107, 3108) AND asDefaultNames IS NULL;
-- VM group console: buckets of the distributions (CPUs, memory MB, storage GB) and the heat map thresholds (% load)
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (190, 'vmGroupCpuDist', '1,2,4,8', 'VMware', 'VM group console: CPU count buckets'),
 (191, 'vmGroupMemDist', '512,1024,2048,4096,8192', 'VMware', 'VM group console: memory buckets (MB)'),
 (192, 'vmGroupStrgDist', '10,50,100,500', 'VMware', 'VM group console: storage buckets (GB)'),
 (193, 'vmGroupHeatMap', '70,90', 'VMware', 'VM group console: warning and critical load (%)');
-- VM age categories (days): since the host first reported the VM, and since its files were last accessed
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription) VALUES
 (194, 'vmAgeCategories', '30,90,180,365,730', 'VMware', 'VM age categories (days)'),
 (195, 'vmAgeCategoriesByLastAccessTime', '30,90,180,365,730', 'VMware', 'VM age categories by last access time (days)');
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralNetappOrClone');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'NetApp' AS os UNION SELECT 'IBM System Storage N Series') o WHERE r.roleName = 'osRoleGeneralNetappOrClone';
-- the server setup page keeps the file age categories at index 106 (ServerSetupController)
UPDATE server_setup SET ssIndex = 106 WHERE ssName = 'stFileAgeCategories';

-- the run frequency of a report schedule (Daily|Weekly|Monthly-days-HH:MM)
ALTER TABLE report_schedules ADD COLUMN IF NOT EXISTS frequency VARCHAR(255);
-- external pages: snmp and fibre channel devices count as monitored once polled or
-- trapped; the host agent types are OS category 1 (hosts); the NetApp OS role
ALTER TABLE devices ADD COLUMN IF NOT EXISTS LastPollTime BIGINT NOT NULL DEFAULT 0;
ALTER TABLE devices ADD COLUMN IF NOT EXISTS LastTrapTime BIGINT NOT NULL DEFAULT 0;
UPDATE agent_types SET OsCategory = 1 WHERE AgentTypeId IN (102, 103, 108, 110, 111) AND OsCategory = 0;
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralNetApp');
INSERT IGNORE INTO sys_os_to_roles (os, roleId) SELECT 'NetApp', roleId FROM sys_os_roles WHERE roleName = 'osRoleGeneralNetApp';

-- consoles and monitors: the percent usage color coding ("warning,critical") the health
-- status overview and the usage bars read
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType) VALUES
 (170, 'percentUsageColorCoding', '80,90', 'General', 'Percent usage color coding: warning,critical', 'text', 'string');
-- database server consoles (DatabaseMetaData): hourly performance summaries, usage, the databases
-- of each server with their growth slope, their tables and objects, the latest SGA sample and asset
CREATE TABLE IF NOT EXISTS db_sum_performance (
  deviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL DEFAULT 'Hourly',
  cpuBusy DOUBLE DEFAULT 0,
  ioBusy DOUBLE DEFAULT 0,
  totalIOsPerSec DOUBLE DEFAULT 0,
  overallHitRatio DOUBLE DEFAULT 0,
  usedMemory DOUBLE DEFAULT 0,
  serverFreeMemory DOUBLE DEFAULT 0,
  PRIMARY KEY (deviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS db_usage (
  deviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  dbName VARCHAR(255) NOT NULL DEFAULT '',
  totalMbUsed DOUBLE DEFAULT 0,
  freeMb DOUBLE DEFAULT 0,
  PRIMARY KEY (deviceId, Time, dbName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS db_general (
  deviceId INT NOT NULL,
  dbName VARCHAR(255) NOT NULL,
  time BIGINT NOT NULL DEFAULT 0,
  dbid INT DEFAULT 0,
  status VARCHAR(255),
  status2 VARCHAR(255),
  crdate BIGINT DEFAULT 0,
  category INT DEFAULT 0,
  cmptlevel INT DEFAULT 0,
  previousVersion VARCHAR(64),
  currentVersion VARCHAR(64),
  sizeMb DOUBLE,
  notUsedMb DOUBLE,
  usedMb DOUBLE,
  PRIMARY KEY (deviceId, dbName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS lr_coeff (
  deviceId INT NOT NULL,
  fieldValue VARCHAR(255) NOT NULL,
  Slope DOUBLE,
  PRIMARY KEY (deviceId, fieldValue)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS db_tables (
  deviceId INT NOT NULL,
  dbName VARCHAR(255) NOT NULL,
  Time BIGINT NOT NULL,
  tableName VARCHAR(255) NOT NULL,
  `rows` DOUBLE DEFAULT 0,
  reserved DOUBLE DEFAULT 0,
  data DOUBLE DEFAULT 0,
  indexSize DOUBLE DEFAULT 0,
  unused DOUBLE DEFAULT 0,
  PRIMARY KEY (deviceId, dbName, Time, tableName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS mssql_objects (
  deviceId INT NOT NULL,
  dbName VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  type VARCHAR(64),
  KEY (deviceId, dbName)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS db_performance (
  deviceId INT NOT NULL,
  time BIGINT NOT NULL,
  serverFreeMemory BIGINT DEFAULT 0,
  sqlArea BIGINT DEFAULT 0,
  PRIMARY KEY (deviceId, time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS db_asset_info (
  deviceId INT NOT NULL PRIMARY KEY,
  cpuCount INT DEFAULT 0,
  cpuCores INT DEFAULT 0,
  physicalMemory BIGINT DEFAULT 0
) ENGINE=InnoDB;
-- the processes the agents watch for, per OS (ProcessMetaData)
CREATE TABLE IF NOT EXISTS processes_list (
  processId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  os VARCHAR(100) NOT NULL,
  processName VARCHAR(255) NOT NULL,
  description VARCHAR(255)
) ENGINE=InnoDB;
-- latest check of each monitored internet service (ServicesMetaData)
CREATE TABLE IF NOT EXISTS services_monitor (
  deviceId INT NOT NULL PRIMARY KEY,
  Time BIGINT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 0,
  message VARCHAR(255),
  responseTime BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
-- up and down time summaries of systems and DNS servers (uptime bar charts, UptimeMetaData)
CREATE TABLE IF NOT EXISTS ent_sum_uptime (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  upTime BIGINT NOT NULL DEFAULT 0,
  downTime BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS dns_sum_monitor (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  upTime BIGINT NOT NULL DEFAULT 0,
  downTime BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, SummaryUnit)
) ENGINE=InnoDB;
-- Quantum DXi / DX status and SMI-S block storage statistics (device consoles)
CREATE TABLE IF NOT EXISTS qntm_status_perf_dxi (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  ElementType VARCHAR(32) NOT NULL,
  UsedSpaceInBytes BIGINT DEFAULT 0,
  DedupPercent DOUBLE DEFAULT 0,
  TotalSentInBytes BIGINT DEFAULT 0,
  TotalReceivedInBytes BIGINT DEFAULT 0,
  AverageMBSentPerSecond DOUBLE DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, ElementType)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS qntm_status_library_dx (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  UsedInBytes BIGINT DEFAULT 0,
  PRIMARY KEY (DeviceId, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tt_cim_block_storage_statistical_data_sum (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  ElementType INT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  TotalIOsPerSec DOUBLE DEFAULT 0,
  KBytesTransferredPerSec DOUBLE DEFAULT 0,
  PRIMARY KEY (DeviceId, Time, ElementType, SummaryUnit)
) ENGINE=InnoDB;
-- Exchange servers (ExchangeMetaData): stores, mailbox statistics, attachments, statistics files
CREATE TABLE IF NOT EXISTS ent_mailserver_stores (
  deviceId INT NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  timeInDays INT NOT NULL,
  storageGroupName VARCHAR(255) NOT NULL,
  storeName VARCHAR(255) NOT NULL,
  type VARCHAR(64) NOT NULL,
  value VARCHAR(64) NOT NULL DEFAULT '',
  size BIGINT NOT NULL DEFAULT 0,
  KEY (deviceId, timeInDays)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_mailserver_storage_stats_current (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  storageGroupName VARCHAR(255),
  storeName VARCHAR(255),
  displayName VARCHAR(255) NOT NULL,
  type VARCHAR(64),
  mailboxSizeBytes BIGINT DEFAULT 0,
  noOfAttachmnts INT DEFAULT 0,
  sizeBytes BIGINT DEFAULT 0,
  storageLimitBytes BIGINT DEFAULT 0,
  KEY (DeviceId, displayName, Time)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ent_mailserver_attachments_current (
  deviceId INT NOT NULL,
  storageGroupName VARCHAR(255),
  storeName VARCHAR(255),
  type VARCHAR(64),
  fileTypeName VARCHAR(64),
  sizeBytes BIGINT DEFAULT 0,
  KEY (deviceId)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ms_exchange_stats (
  HostName VARCHAR(255) NOT NULL,
  FileName VARCHAR(255) NOT NULL,
  PRIMARY KEY (HostName, FileName)
) ENGINE=InnoDB;

-- reports: how many series the report charts show (top 5 or 10)
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType) VALUES
 (215, 'stChartTopXSeries', '5', 'Reports', 'Number of series the report charts show (5 or 10)', 'text', 'int');

-- reports: enterprise report templates and their fields (EnterpriseReportMetaData)
CREATE TABLE IF NOT EXISTS reporter_ent_templates (
  TemplateId INT NOT NULL PRIMARY KEY,
  TemplateName VARCHAR(255) NOT NULL,
  Icon VARCHAR(255),
  TableName TEXT NOT NULL,
  GroupBy VARCHAR(255),
  DefaultOrderBy VARCHAR(255),
  JoinStatement TEXT,
  GroupJoinStatement TEXT,
  Links TEXT,
  Views TEXT,
  Filters TEXT,
  SummaryUnit VARCHAR(16)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS reporter_ent_fields (
  FieldId INT NOT NULL PRIMARY KEY,
  TemplateId INT NOT NULL,
  ActualName TEXT NOT NULL,
  DisplayName VARCHAR(255) NOT NULL,
  DataType VARCHAR(32),
  align VARCHAR(16),
  link TEXT,
  Selected INT NOT NULL DEFAULT 1,
  linkField VARCHAR(255),
  fieldOrder INT NOT NULL DEFAULT 0,
  summaryOperation VARCHAR(32),
  KEY (TemplateId)
) ENGINE=InnoDB;
-- OS roles the consoles route by: DNS servers, database and e-mail servers, internet
-- services, hosts whose processes are watched or that can be virtualized, VMware devices, Xiotech
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralDNS'), ('osRoleGeneralDatabase'), ('osRoleGeneralEmail'),
 ('osRoleGeneralIService'), ('osRoleGeneralHasProcesses'), ('osRoleGeneralDas'), ('osRoleGeneralVmwareDevices'), ('osRoleGeneralXiotechMagnitude');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'DNS' AS os, 'osRoleGeneralDNS' AS role UNION SELECT 'Oracle', 'osRoleGeneralDatabase'
 UNION SELECT 'SQL Server', 'osRoleGeneralDatabase' UNION SELECT 'Exchange 2003', 'osRoleGeneralEmail' UNION SELECT 'Exchange 2007', 'osRoleGeneralEmail'
 UNION SELECT 'Internet Services', 'osRoleGeneralIService' UNION SELECT 'VMware VC', 'osRoleGeneralVmwareDevices'
 UNION SELECT 'VMware DC', 'osRoleGeneralVmwareDevices' UNION SELECT 'VMware CLUSTER', 'osRoleGeneralVmwareDevices'
 UNION SELECT 'VMware ESX', 'osRoleGeneralVmwareDevices' UNION SELECT 'VMware VM', 'osRoleGeneralVmwareDevices'
 UNION SELECT 'Magnitude 3D 3000', 'osRoleGeneralXiotechMagnitude' UNION SELECT 'Magnitude 3D 3100', 'osRoleGeneralXiotechMagnitude'
 UNION SELECT 'Magnitude 3D 4000', 'osRoleGeneralXiotechMagnitude' UNION SELECT 'Magnitude 750', 'osRoleGeneralXiotechMagnitude'
 UNION SELECT 'Emprise 5000', 'osRoleGeneralXiotechMagnitude' UNION SELECT 'Emprise 7000', 'osRoleGeneralXiotechMagnitude') o
 WHERE r.roleName = o.role;
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Windows' AS os UNION SELECT 'Linux' UNION SELECT 'Solaris' UNION SELECT 'AIX'
 UNION SELECT 'HP-UX') o
 WHERE r.roleName IN ('osRoleGeneralHasProcesses', 'osRoleGeneralDas');
-- the agent's SSL check box (default 0) and its password (encrypted, may stay empty) that DeviceEditServlet
-- reads for the agent types of the osRoleGeneralDas role, and the collection type and host console roles
INSERT IGNORE INTO sp_device_setup (dsIndex, dsName, dsDisplayName, dsSectionIndex, dsSectionName, dsDataType, dsInputType, dsAllowNull, dsExposed,
 dsDescription, dsEncrypted) VALUES
 (1273526168, 'sslEnabled', 'SSL', 'General', 'General', 'String', 'checkbox', '1', 'yes', 'Reach the agent over HTTPS', '0'),
 (1273510748, 'agentPassword', 'Agent password', 'General', 'General', 'String', 'password', '1', 'yes', 'Password of the agent''s admin user over HTTPS', '1');
INSERT IGNORE INTO sp_device_setup_to_agent_types (agentTypeId, dsIndex)
 SELECT a.AgentTypeId, s.dsIndex FROM agent_types a INNER JOIN sys_os_to_roles o ON o.os = a.AgentName INNER JOIN sys_os_roles r ON r.roleId = o.roleId,
 sp_device_setup s WHERE r.roleName = 'osRoleGeneralDas' AND s.dsIndex IN (1273526168, 1273510748);
INSERT IGNORE INTO sp_device_setup_agent_options (agentTypeId, dsIndex, optionType, value)
 SELECT agentTypeId, dsIndex, 1, '0' FROM sp_device_setup_to_agent_types WHERE dsIndex = 1273526168;
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleCollectionTypeSmis'), ('osRoleCollectionTypeSnmp'), ('osRoleGuiHasHostConsole');
INSERT IGNORE INTO sys_os_to_roles (os, roleId)
 SELECT o.os, r.roleId FROM sys_os_roles r, (SELECT 'Storage Array EMC VNX/CLARiiON' AS os, 'osRoleCollectionTypeSmis' AS role
 UNION SELECT 'Storage Array HDS', 'osRoleCollectionTypeSmis' UNION SELECT 'Storage Array HP XP', 'osRoleCollectionTypeSmis'
 UNION SELECT 'SNMP', 'osRoleCollectionTypeSnmp' UNION SELECT 'FibreChannel', 'osRoleCollectionTypeSnmp' UNION SELECT 'Cisco MDS', 'osRoleCollectionTypeSnmp'
 UNION SELECT 'Windows', 'osRoleGuiHasHostConsole' UNION SELECT 'Linux', 'osRoleGuiHasHostConsole' UNION SELECT 'Solaris', 'osRoleGuiHasHostConsole'
 UNION SELECT 'AIX', 'osRoleGuiHasHostConsole' UNION SELECT 'HP-UX', 'osRoleGuiHasHostConsole') o
 WHERE r.roleName = o.role;
INSERT IGNORE INTO server_setup (ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType) VALUES
 (216, 'stMaxReportRows', '1000', 'Reports', 'Most rows a report shows', 'text', 'int'),
 (217, 'stMaxChartPoints', '500', 'Reports', 'Most points a report chart draws per series', 'text', 'int');
ALTER TABLE reporter_ent_templates MODIFY GroupBy VARCHAR(255) NOT NULL DEFAULT '', MODIFY JoinStatement TEXT NOT NULL DEFAULT '',
  MODIFY GroupJoinStatement TEXT NOT NULL DEFAULT '', MODIFY Filters TEXT NOT NULL DEFAULT '', MODIFY SummaryUnit VARCHAR(16) NOT NULL DEFAULT '',
  MODIFY DefaultOrderBy VARCHAR(255) NOT NULL DEFAULT '1';

-- reports: report schedules, in the table the code's SQL names (FARepMetaData, ReportScheduleMetaData)
CREATE TABLE IF NOT EXISTS reporter_schedules (
  scheduleId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  userId INT NOT NULL,
  recipients TEXT,
  email INT NOT NULL DEFAULT 0,
  publish INT NOT NULL DEFAULT 0,
  fkFarepositoryId INT NOT NULL DEFAULT -1,
  shareCifs INT NOT NULL DEFAULT 0,
  nextRunTime BIGINT NOT NULL DEFAULT 0,
  frequency VARCHAR(255)
) ENGINE=InnoDB;
-- the physical data mover of each Celerra virtual data mover (EMCMetaData)
CREATE TABLE IF NOT EXISTS celerra_vdm_to_dm_current (
  vdmDeviceId INT NOT NULL PRIMARY KEY,
  dmDeviceId INT NOT NULL,
  Time BIGINT NOT NULL DEFAULT 0,
  KEY (dmDeviceId)
) ENGINE=InnoDB;

-- reports: the enterprise reports the code names by id (EnterpriseReportServlet's default 1; 1, 2 and 4
-- charted by EnterpriseReportMetaData.generateChart; 4 skips the AllDevices group; 51-55 the host detail reports,
-- over a filer's vFilers), on the latest disk usage; Filters are "_"-separated conditions
INSERT IGNORE INTO reporter_ent_templates (TemplateId, TemplateName, TableName, GroupBy, DefaultOrderBy, JoinStatement, GroupJoinStatement, Filters, SummaryUnit) VALUES
 (1, 'Disk Usage by OS', 'ent_host_disk_usage_current ent', 'ent.DeviceId, d.DeviceHostName, ent.os', 'd.DeviceHostName', '', '', 'ent.spType = ''FS''', ''),
 (2, 'Disk Usage by Host', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''FS''', ''),
 (4, 'Disk Usage by Group', 'ent_host_disk_usage_current ent', 'grp.GroupId, g.groupName', 'g.groupName',
  'inner join devicetogroups grp on ent.DeviceId = grp.DeviceId inner join groups g on grp.GroupId = g.groupId', '', 'ent.spType = ''FS''', ''),
 (51, 'Host File Systems', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''FS''', ''),
 (52, 'Host Shares', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''Share''', ''),
 (53, 'Host SAN Volumes', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''SAN''', ''),
 (54, 'Host SAN Groups', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''SANGroup''', ''),
 (55, 'Host Aggregates', 'ent_host_disk_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', 'ent.spType = ''Aggregate''', '');
INSERT IGNORE INTO reporter_ent_fields (FieldId, TemplateId, ActualName, DisplayName, DataType, align, Selected, fieldOrder, summaryOperation) VALUES
 (101, 1, 'd.DeviceHostName', 'Host', 'String', 'left', 1, 1, 'countUnique'),
 (102, 1, 'ent.os', 'OS', 'String', 'left', 1, 2, 'countUnique'),
 (103, 1, 'SUM(ent.TotalMB)', 'Total MB', 'Float', 'right', 1, 3, 'sum'),
 (104, 1, 'SUM(ent.UsedMB)', 'Used MB', 'Float', 'right', 1, 4, 'sum'),
 (105, 1, 'SUM(ent.FreeMB)', 'Free MB', 'Float', 'right', 1, 5, 'sum'),
 (106, 1, 'SUM(ent.UsedMB)/SUM(ent.TotalMB) * 100', '% Used', 'Float', 'right', 1, 6, 'calculatedPercent'),
 (401, 4, 'g.groupName', 'Group', 'String', 'left', 1, 1, 'countUnique'),
 (402, 4, 'COUNT(DISTINCT ent.DeviceId)', 'Hosts', 'Int', 'right', 1, 2, 'sum'),
 (403, 4, 'SUM(ent.TotalMB)', 'Total MB', 'Float', 'right', 1, 3, 'sum'),
 (404, 4, 'SUM(ent.UsedMB)', 'Used MB', 'Float', 'right', 1, 4, 'sum'),
 (405, 4, 'SUM(ent.FreeMB)', 'Free MB', 'Float', 'right', 1, 5, 'sum'),
 (406, 4, 'SUM(ent.UsedMB)/SUM(ent.TotalMB) * 100', '% Used', 'Float', 'right', 1, 6, 'calculatedPercent');
INSERT IGNORE INTO reporter_ent_fields (FieldId, TemplateId, ActualName, DisplayName, DataType, align, Selected, fieldOrder, summaryOperation)
 SELECT t.TemplateId * 100 + f.n, t.TemplateId, f.ActualName, IF(f.n = 2, t.nameLabel, f.DisplayName), f.DataType, f.align, 1, f.n, f.op
 FROM (SELECT 2 AS TemplateId, 'File System' AS nameLabel UNION SELECT 51, 'File System' UNION SELECT 52, 'Share'
  UNION SELECT 53, 'SAN Volume' UNION SELECT 54, 'SAN Group' UNION SELECT 55, 'Aggregate') t,
 (SELECT 1 AS n, 'd.DeviceHostName' AS ActualName, 'Host' AS DisplayName, 'String' AS DataType, 'left' AS align, 'countUnique' AS op
  UNION SELECT 2, 'ent.FileSystemId', '', 'String', 'left', 'countUnique'
  UNION SELECT 3, 'ent.TotalMB', 'Total MB', 'Float', 'right', 'sum'
  UNION SELECT 4, 'ent.UsedMB', 'Used MB', 'Float', 'right', 'sum'
  UNION SELECT 5, 'ent.FreeMB', 'Free MB', 'Float', 'right', 'sum'
  UNION SELECT 6, 'ent.UsedMB/ent.TotalMB * 100', '% Used', 'Float', 'right', 'calculatedPercent') f;
-- reports: the tables a reporter template links to and their fields (ReportMetaData.getTable)
CREATE TABLE IF NOT EXISTS reporter_tables (
  tableId INT NOT NULL PRIMARY KEY,
  tableName VARCHAR(255) NOT NULL,
  alias VARCHAR(64)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS reporter_table_fields (
  fieldId INT NOT NULL PRIMARY KEY,
  tableId INT NOT NULL,
  actualName VARCHAR(255),
  displayName VARCHAR(255),
  type INT,
  KEY (tableId)
) ENGINE=InnoDB;
-- the disk usage history carries the host's OS, as the latest disk usage does (EnterpriseReportMetaData.generateChart)
ALTER TABLE ent_host_disk_usage ADD COLUMN IF NOT EXISTS os VARCHAR(64) AFTER DeviceId;
-- the templates the code opens by a fixed id: 1 the file systems of a host over time (the usage forecast tables'
-- links pick one with value=), the status consoles of the Quantum libraries (ConsoleServlet) over quantum_status, the
-- HP P4000 node's cluster asset (1249072385); enterprise 46 the shares of a Generic NAS or EMC virtual data mover
INSERT IGNORE INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, DefaultFieldToChart,
 DefaultTimeRange, timeField, chartingSeries, deviceString, description) VALUES
 ('', 'File System Usage', 1, 'Storage', 'ent_host_disk_usage u JOIN devices b ON b.DeviceId = u.DeviceId',
  'ent_host_disk_usage u JOIN devices b ON b.DeviceId = u.DeviceId', 2, 't', '', 102, 1, 'u.Time', 'u.FileSystemId', 'u.DeviceId', 'Used, free and total MB of each file system'),
 ('Quantum PX720', 'Quantum PX720 Status', 619, 'Status', 'quantum_status', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Status of the library'),
 ('Quantum PX500', 'Quantum PX500 Status', 640, 'Status', 'quantum_status', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Status of the library'),
 ('Quantum SC50', 'Quantum SC50 Status', 1192525974, 'Status', 'quantum_status', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Status of the library'),
 ('', 'Quantum Status', 1176231054, 'Status', 'quantum_status', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Status of the library'),
 ('Quantum Scalar i2000', 'Quantum Scalar i2000 Status', 1178817250, 'Status', 'quantum_status', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Status of the library'),
 ('', 'HP P4000 Cluster Asset', 1249072385, 'Asset', 'hp_cluster_asset', '', 0, 'f', '', NULL, 1, 'Time', '', 'DeviceId', 'Asset of the storage cluster');
INSERT IGNORE INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Units, ConversionMethod, Chartable, SortOrder) VALUES
 (101, 1, 'u.FileSystemId', 'File System', '1', '', 0, 0, 1), (102, 1, 'u.UsedMB', 'Used MB', '1', 'MB', 0, 1, 2),
 (103, 1, 'u.FreeMB', 'Free MB', '1', 'MB', 0, 1, 3), (104, 1, 'u.TotalMB', 'Total MB', '1', 'MB', 0, 1, 4), (105, 1, 'u.Time', 'Time', '1', '', 1, 0, 0);
UPDATE reporter_templates SET TimeRangeIndexes = '1,2,3,4,5,6,7' WHERE TemplateId = 1 AND TimeRangeIndexes IS NULL;
INSERT IGNORE INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Units, ConversionMethod, Chartable, SortOrder)
 SELECT t.base + f.n, t.TemplateId, f.ActualName, f.DisplayName, '1', '', IF(f.n = 1, 1, 0), 0, f.n
 FROM (SELECT 619 AS TemplateId, 61900 AS base UNION SELECT 640, 64000 UNION SELECT 1192525974, 64100 UNION SELECT 1176231054, 64200
  UNION SELECT 1178817250, 64300) t,
 (SELECT 1 AS n, 'Time' AS ActualName, 'Time' AS DisplayName UNION SELECT 2, 'model', 'Model' UNION SELECT 3, 'serialNumber', 'Serial Number'
  UNION SELECT 4, 'softwareRevision', 'Software Revision' UNION SELECT 5, 'status', 'Status') f;
INSERT IGNORE INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Units, ConversionMethod, Chartable, SortOrder) VALUES
 (64401, 1249072385, 'Time', 'Time', '1', '', 1, 0, 1), (64402, 1249072385, 'ClusterName', 'Cluster', '1', '', 0, 0, 2),
 (64403, 1249072385, 'VirtualIpAddress', 'Virtual IP Address', '1', '', 0, 0, 3), (64404, 1249072385, 'StorageNodeCount', 'Storage Nodes', '1', '', 0, 0, 4),
 (64405, 1249072385, 'VolumeCount', 'Volumes', '1', '', 0, 0, 5), (64406, 1249072385, 'TotalMB', 'Total MB', '1', 'MB', 0, 0, 6),
 (64407, 1249072385, 'UsedMB', 'Used MB', '1', 'MB', 0, 0, 7);
INSERT IGNORE INTO sys_os_roles (roleName) VALUES ('osRoleGeneralQuantumSmis');
INSERT IGNORE INTO sys_os_to_roles (os, roleId) SELECT 'Quantum Scalar i2000', roleId FROM sys_os_roles WHERE roleName = 'osRoleGeneralQuantumSmis';
INSERT IGNORE INTO reporter_ent_templates (TemplateId, TemplateName, TableName, GroupBy, DefaultOrderBy, JoinStatement, GroupJoinStatement, Filters, SummaryUnit) VALUES
 (46, 'Shares', 'ent_nas_shares_usage_current ent', '', 'd.DeviceHostName, ent.FileSystemId', '', '', '', '');
INSERT IGNORE INTO reporter_ent_fields (FieldId, TemplateId, ActualName, DisplayName, DataType, align, Selected, fieldOrder, summaryOperation) VALUES
 (4601, 46, 'd.DeviceHostName', 'Host', 'String', 'left', 1, 1, 'countUnique'), (4602, 46, 'ent.FileSystemId', 'Share', 'String', 'left', 1, 2, 'countUnique'),
 (4603, 46, 'ent.sharePath', 'Path', 'String', 'left', 1, 3, 'countUnique'), (4604, 46, 'ent.SizeBytes / 1048576', 'Used MB', 'Float', 'right', 1, 4, 'sum'),
 (4605, 46, 'ent.FileTypeCount', 'Files', 'Int', 'right', 1, 5, 'sum');
