package com.melnoto.maintenance;

import com.melnoto.db.DatabaseMonitor;
import com.melnoto.domain.HealthStatusMetadata;
import com.melnoto.domain.HealthStatusMetadataWithSigar;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.ServerSetupParameter;
import com.melnoto.domain.healthStatus.DatabaseStatusConfigRunnable;
import com.melnoto.domain.module.InvalidPackageException;
import com.melnoto.domain.module.UploadPackage;
import com.melnoto.domain.reportScheduling.ReportScheduleRunnable;
import com.melnoto.maintenance.collectionStatus.CollectionStatusRunnable;
import com.melnoto.maintenance.correlation.CorrelationListDigestor;
import com.melnoto.maintenance.correlation.CorrelationWorkerFactory;
import com.melnoto.maintenance.push.PushListDigestor;
import com.melnoto.maintenance.push.PushWorkerFactory;
import com.melnoto.maintenance.support.SummaryRunnable;
import com.melnoto.maintenance.udlg.UDLGRunnable;
import com.melnoto.profiler.managers.ModuleManager;
import com.melnoto.profiler.web.support.OrionSRMVerbInvoker;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ClockDaemon;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ServerLicenseCountHandler;
import com.melnoto.utils.UploadException;
import com.melnoto.utils.license.LicenseUpdateHandler;
import com.melnoto.utils.license.LicenseUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet context listener that sets up licensing, the database monitor, the purge timers and the
 * periodic worker threads when the web application starts.
 */
public class MaintenanceContextListener implements ServletContextListener {

	private static final Log LOG = LogFactory
			.getLog("profiler");

	private static final String FIRST_RUN_FILE = "startup";

	// what contextInitialized starts, for contextDestroyed to stop
	private DatabaseMonitor dbm;
	private PurgeOutputFiles p;
	private PublishFilesPurge pfp;
	private PushListDigestor m_PushListDigestor;
	private CorrelationListDigestor m_CorListDigestor;
	private ClockDaemon timer4, timer7, timer8, timer9, timer10;

	/**
	 * This method is called when the application runs for the first time to
	 * check and add all the packages. It reads all the package files (.pkg) in
	 * the package upload location and calls addModuleFromPackage for every
	 * package that is not a duplicate.
	 */
	private static void checkAndLoadPackages() {

		/*
		 * Get a Java File Object
		 */

		File fStartup = new File(PathUtils.getRealPath() + FIRST_RUN_FILE);
		String uploadDir = PathUtils.getPackageUploadPath();
		String pkgFileWPath = null;
		UploadPackage pkg = null;
		// The marker file is created only after the loop finishes. Any start without it repeats
		// the whole load, including deleting all existing modules.
		if (!fStartup.exists()) {

			LOG.info("Starting up for the first time - check and load modules");
			ModuleManager moduleManager = (ModuleManager) SpringApplicationContext
					.getBean("moduleManager");

			try {
				LOG.info("Delete all the existing modules.");
				// A failure here is logged, and loading still goes ahead over whatever modules
				// remain.
				moduleManager.deleteAllModules();
			} catch (Exception e) {
				LOG.error("Unknown error while deleting all the old modules!", e);
			}

			File fPackages = new File(PathUtils.getPackageUploadPath());
			String[] files = fPackages.list();

			// list() returns null when the upload path is not a readable directory. Returning here
			// skips creating the marker, so the next start tries again. An empty directory does
			// not return and still creates the marker.
			if (files == null) {
				LOG
						.info("No Packages found in "
								+ PathUtils.getPackageUploadPath()
								+ ". Not preloading any modules");
				return;
			}

			// If packages are found, but no agents folder, create agents folder
			File rtest = new File(PathUtils.getAgentUploadPath());
			if (!rtest.exists()) {
				// mkdir creates only the last path level, and its result is not checked.
				rtest.mkdir();
			}

			for (int i = 0; i < files.length; i++) {
				String packageFile = files[i];
				if (packageFile.endsWith(".pkg")) {
					pkgFileWPath = PathUtils.getPackageUploadPath()
							+ packageFile;

					try {
						// A package that fails to parse is logged and skipped; the remaining
						// packages still load.
						pkg = new UploadPackage(pkgFileWPath, uploadDir);
					} catch (InvalidPackageException ipe) {
						LOG.error(ipe);
						continue;
					}

					try {
						if (!moduleManager.checkForDuplicate(pkg)) {
							String agentUploadPath = PathUtils
									.getAgentUploadPath();
							String parserPath = PathUtils.getParserPath();
							String dbScriptsPath = PathUtils.getDbScriptsPath();
							// Files are published before the database insert, so they stay
							// published even when the insert fails.
							pkg.publishPackageFiles(agentUploadPath,
									parserPath, dbScriptsPath);
							// Uploaded files are removed only when at least one row was added;
							// otherwise the .pkg stays in the upload folder.
							if (moduleManager.addModuleFromPackage(pkg) > 0)
								pkg.deleteUploadedFiles();
						}

					} catch (UploadException up) {
						LOG.error(up);
					} catch (InvalidPackageException ipe) {
						LOG.error(ipe);
					} catch (SQLException sqle) {
						LOG.error(sqle);
					} catch (com.melnoto.utils.DuplicateException de) {
						LOG.info("Duplicate exception while preloading module!"
								+ packageFile);

					}
				}
			}

			try {
				// If the marker cannot be created, the next start deletes and reloads all modules
				// again.
				fStartup.createNewFile();
			} catch (IOException ioe) {
				LOG.info("Unable to create startup file!");				
			}
		}
	}

	public MaintenanceContextListener() {
	}

	/**
	 * On context destruction, it stops the license threads and what contextInitialized started:
	 * the database monitor, the purge timers, the push and correlation digestors and the timers.
	 */
	public void contextDestroyed(ServletContextEvent sce) {		
		LOG.info("STM Web Server application preparing to shutdown; stopping License threads");
		LicenseUtils.shutdown();
		dbm.stopDatabaseMonitorThread();
		p.cancel();
		pfp.cancel();
		m_PushListDigestor.halt();
		m_CorListDigestor.halt();
		timer4.shutDown();
		timer7.shutDown();
		timer8.shutDown();
		timer9.shutDown();
		timer10.shutDown();
	}

	/**
	 * This method adds License Update Handlers
	 */
	private void initializeLicensing() {
		LicenseUtils.setLicenseCountHandler(new ServerLicenseCountHandler());
		
		String[] licensedProducts = {"STM","BU1","BU2"};
		for (String productKey : licensedProducts) {
			// Sync handlers are added only for products whose license is present. A product
			// rejected with IllegalArgumentException is logged, and the other products still get
			// their handlers.
			if (LicenseUtils.isLicensePresent(productKey)) {
				try { 
					LicenseUtils.addLicenseSyncHandlerForProduct(productKey);
				} catch (IllegalArgumentException exception) {
					LOG.error("Failed to add License Update Handler for \""+productKey+"\" because " + exception.getMessage(),exception);
				}
			}
		}

		
		// This is null when STM has no license or its handler could not be added. In that case the
		// verb invoker is not registered for license events.
		LicenseUpdateHandler stmLicenseHandler = LicenseUtils.getLicenseSyncHandlerForProduct("STM");
		if (stmLicenseHandler != null) {
			OrionSRMVerbInvoker orionSRMVerbInvoker = (OrionSRMVerbInvoker)SpringApplicationContext.getBean("orionSRMVerbInvoker");
			if (orionSRMVerbInvoker != null)
				stmLicenseHandler.addLicenseEventListener(orionSRMVerbInvoker);
		}
	}
	
	/**
	 * On context initialization, this method starts all the timers, starts the
	 * Push Engine, Correlation Engine as well as loads/publishes all the packages
	 * that are residing in the package upload folder.
	 */

	public void contextInitialized(ServletContextEvent sce) {
		
		initializeLicensing();		

		dbm = new DatabaseMonitor(900000L);
		dbm.startDatabaseMonitorThread();

		// Load modules if we are running for the first time.

		checkAndLoadPackages();

		// Purge output folder at regular intervals
		p = new PurgeOutputFiles(PathUtils.getOutputPath(),
				PathUtils.getLogPath());
		// The purge objects are kept and logged here; their constructors have already started their
		// timers and read settings from the database. A missing or non-numeric setting throws out
		// of contextInitialized, and none of the later timers start.
		LOG.info(p);

		// Purge Published Files - Continuous Mode
		pfp = new PublishFilesPurge();
		LOG.info(pfp);

		// First Time we are running save server name
		String serverName = ServerSetupMetaData.getSSPValue("serverName");
		// The host name is looked up only while no non-empty serverName is stored. Once saved, it
		// is reused on every start.
		if (serverName == null || serverName.equals("")) {
			try {
				// Find the host name
				InetAddress localHost = InetAddress.getLocalHost();
				serverName = localHost.getCanonicalHostName();
				
				// On multi-homed systems prefer a fully qualified host name.
				InetAddress[] allIps = InetAddress.getAllByName(localHost.getHostName());
				// The last address whose canonical name has a dot after its first character wins.
				// If none has one, the local host's canonical name is kept.
				for (int i = 0; i < allIps.length; i++) {
					InetAddress currentIp = allIps[i];
					if (currentIp.getCanonicalHostName().indexOf(".") > 0) {
						serverName = currentIp.getCanonicalHostName();
					}
				}

				// Write it to the database
				ServerSetupParameter ssp = new ServerSetupParameter();
				ssp.setSsName("serverName");
				ssp.setSsValue(serverName) ;
				ServerSetupMetaData.updateServerSetupParameter(ssp);
			} catch (UnknownHostException e) {
				// Nothing is stored on failure, so the lookup is retried on the next start.
				LOG.error("Unable to look up Host Name " + e.getMessage());
			}
		}

		timer4 = new ClockDaemon();

		ReportScheduleRunnable reportScheduleRunnable = new ReportScheduleRunnable();
		// 600000 ms is 10 minutes.
		timer4.executePeriodically(600000L,
				reportScheduleRunnable, true);

		// Start MAC push engine
		LOG.info("Starting MAC Push Engine");
		int pushListFreq = 10000;
		PushWorkerFactory pushFactory;
		pushFactory = PushWorkerFactory.getInstance();
		m_PushListDigestor = new PushListDigestor(pushFactory,
				pushListFreq);
		LOG.info(m_PushListDigestor);

		// Start the Correlation Engine
		LOG.info("Starting Correlation Engine");

		long correlationFreq = 10000;
		CorrelationWorkerFactory corFactory;
		corFactory = CorrelationWorkerFactory.getInstance();
		m_CorListDigestor = new CorrelationListDigestor(
				corFactory, correlationFreq);
		LOG.info(m_CorListDigestor);

		// populate TIMES data

		LOG.info("Starting TIMES data population");
		timer7 = new ClockDaemon();
		SummaryRunnable summaryRunnable = new SummaryRunnable();
		// 604800000 ms is 7 days.
		timer7.executePeriodically(604800000L, summaryRunnable, true);

		LOG.info("Starting Device Collection Status Thread");
		timer8 = new ClockDaemon();
		CollectionStatusRunnable collectionStatusRunnable = new CollectionStatusRunnable();
		// 600000 ms is 10 minutes.
		timer8.executePeriodically(
				600000L,
				collectionStatusRunnable, true);
		
		LOG.info("Starting Database Status Config Thread");
		timer9 = new ClockDaemon();
		DatabaseStatusConfigRunnable databaseStatusRunnable = new DatabaseStatusConfigRunnable();
		timer9.executePeriodically(
				43200000L, // 12 hours
				databaseStatusRunnable, true);				
		
		LOG.info("Starting populateAllocatedMemoryForDatabase");
		// Memory figures are gathered once at startup, not on a timer.
		HealthStatusMetadata.populateAllocatedMemoryForWebServer("webserver");
		HealthStatusMetadataWithSigar.populateAllocatedMemoryForDatabase();
		
		LOG.info("Starting UDLG Thread");
		timer10 = new ClockDaemon();
		UDLGRunnable udlgRunnable = new UDLGRunnable();
		// 900000 ms is 15 minutes.
		timer10.executePeriodically(
				900000L, udlgRunnable, true);
		
	}
}
