package com.melnoto.maintenance;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.FileUtils;
import com.melnoto.utils.PathUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/*
* Class to purge Publish Files 
* 
*/
public class PublishFilesPurge implements DbNames 
{
    private static final Log LOG = LogFactory.getLog("profiler");
    private Timer timer = null;
    
    public PublishFilesPurge()
    {
		LOG.info("Starting excecution of PublishFilesPurge.......");
		timer = new Timer();
		// Runs every hour
		timer.scheduleAtFixedRate(new RemindTask(), 0L, 3600000L);
	}

	/**
	 * Stops the periodic purge.
	 */
	public void cancel()
	{
		timer.cancel();
	}

	/**
	 * Timer task that purges the published files.
	 */
	class RemindTask extends TimerTask 
	{
	    
		/**
		 * Deletes the published files that are older than the configured
		 * retention time.
		 */
		@Override
		public void run() 
		{
			int cnt = 0;
			File allfiles = new File(PathUtils.getPublishPath());		   
			File[] allpublishfilelist = allfiles.listFiles();
			// Retention is read on every run, so a changed setting applies without a restart. If
			// the read throws, this run is skipped and the timer keeps its schedule.
			long deleteFreq;
			try
			{
				deleteFreq = getPublishDeleteTime();
			}
			catch (RuntimeException e)
			{
				LOG.error("Could not read publish file retention; skipping this purge run.", e);
				return;
			}
			
			if (allpublishfilelist != null && allpublishfilelist.length > 0) 
			{
			    for (int i = 0; i < allpublishfilelist.length; i++) 
			    {
					File f = allpublishfilelist[i];
					if ((System.currentTimeMillis()-f.lastModified()) > deleteFreq) 
					{			
						// Directories are removed with their contents; only entries actually removed are counted.
						if (f.isDirectory() ? FileUtils.removeDirectory(f) : f.delete())
						{
							cnt++;
						}
						else
						{
							LOG.warn("Could not purge published file " + f.getAbsolutePath());
						}
					}			
			    }
			    
			   LOG.info("Purged " +  cnt + " published file/s!!");	
			    
			}
			else
			{
			    LOG.info("No published files found!!");	
			}
			
		}
		
	} // End of Class RemindTask
	
	private long getPublishDeleteTime() 
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
		long pPublishMillis = 3600000L;
		String query = "select ssValue from server_setup where ssName = 'stDeletePublishHrs'";
		int pPublishHr = Integer.parseInt((String) jdbcTemplate.queryForObject(query, String.class));
		// The long factors keep this in long arithmetic; stDeletePublishHrs 24 gives 86,400,000
		// ms.
		pPublishMillis = pPublishHr * 60L * 60L * 1000L;
		
		return pPublishMillis;
	}
	
} // End of Class PublishFilesPurge
