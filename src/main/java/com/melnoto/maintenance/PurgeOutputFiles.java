package com.melnoto.maintenance;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class PurgeOutputFiles implements DbNames
{

  private static final Log LOG = LogFactory.getLog("profiler");
  private Timer timer = null;
  private String outputPath = null;
  private String logPath = null;

  /**
   * Starts the periodic purge of the output folder and the old log files.
   * @param outputPath
   * @param logPath
   */

  public PurgeOutputFiles(String outputPath, String logPath)
  {
	  if (outputPath == null)
		  throw new NullPointerException("Output path cannot be null");

	  if (logPath == null)
		  throw new NullPointerException("Log path cannot be null");

	  this.outputPath = outputPath;
	  this.logPath = logPath;
	  timer = new Timer();
	  // This returns seconds, not hours. The period is a long: 24 hours gives 86,400 s and
	  // 86,400,000 ms. A zero or negative period makes
	  // scheduleAtFixedRate throw.
	  int seconds = getDeleteOutputOlderThanHrs();
	  // Zero delay empties the output folder as soon as the object is built. The setting is only
	  // the interval; files are removed regardless of age.
	  timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000L);
  }

  /**
   * Stops the periodic purge.
   */
  public void cancel()
  {
	  timer.cancel();
  }

  /**
   * Timer task that purges the output folder and the old log files.
   */
  class RemindTask extends TimerTask
  {
    /**
     * Deletes everything in the output folder, then purges the old log files.
     */
    @Override
    public void run()
    {
      File allFiles = new File(outputPath);
      String[] allOutputFileList = allFiles.list();

      if (allOutputFileList != null && allOutputFileList.length > 0)
      {
        for (int i = 0; i < allOutputFileList.length; i++)
        {
          File f = new File(allFiles, allOutputFileList[i]);
          if (f.isDirectory())
          {
            // If Directory we purge the directory!!
            FileUtils.removeDirectory(f);
          }
          else
          {
            f.delete();
          }
        }

      }
      LOG.info("Purged all the o/p files!!");
	  try {
		// Log-purge failures are caught here so the output purge keeps running on later ticks.
		purgeLog();
	} catch (Exception e) {
		LOG.error(e.getMessage(), e);
	}
    }
  }

  public void purgeLog() throws Exception{
	  int pLogFreq = getDeleteLogOlderThanDays();
	  // 0 turns log purging off. A negative value moves the cut-off into the future, so every
	  // matching log is deleted.
	  if(pLogFreq != 0){
		  File allfiles = new File(logPath);
		  File[] allfilelist = allfiles.listFiles();

		  Calendar calendar = Calendar.getInstance();
		  calendar.add(Calendar.DATE, -pLogFreq);

		  Date rangeDate = calendar.getTime();
		  long beforeTime = rangeDate.getTime();
		  if (allfilelist!=null && allfilelist.length>0){
		      for (int i=0; i<allfilelist.length; i++) {
					File f = allfilelist[i];
					// Only names ending in "log" with one of the three prefixes below are deleted,
					// and only if modified before now minus the set days, e.g. 14 days back.
					if (f.getName().endsWith("log") && f.lastModified()<beforeTime) {
						if(f.getName().startsWith("sp_collector") || f.getName().startsWith("sp_trapsreceiver") || f.getName().startsWith("sp_poller"))
							f.delete();
					}
				}
		  }
	  }

  }

  private static int getDeleteLogOlderThanDays() {

	int pLogDays = 14;
	JdbcTemplate 				jdbcTemplate 	= SpringApplicationContext.createJdbcTemplate();
	String query = "select ssValue from server_setup where ssName = 'stDeleteLogDays'";
	// The starting 14 is always overwritten; a missing or non-numeric setting throws rather than
	// falling back to it.
	pLogDays =  Integer.parseInt((String) jdbcTemplate.queryForObject(query, String.class));

	return pLogDays;
}

  private static int getDeleteOutputOlderThanHrs() {

	int pOutputSecs = 60 * 60;

	JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
	String query = "select ssValue from server_setup where ssName = 'stDeleteOutputHrs'";
	int pOutputHr =  Integer.parseInt((String) jdbcTemplate.queryForObject(query, String.class));

	pOutputSecs = pOutputHr * 60 * 60;

	return pOutputSecs;

}

} // End of Class PurgeOutputFiles
