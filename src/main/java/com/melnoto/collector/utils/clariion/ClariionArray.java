package com.melnoto.collector.utils.clariion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the Clariion array. Its properties are populated
 * by ClariionConfigMainParser
 * 
 * 
 */
public class ClariionArray
{
	public String ClarId;

	public String arrayname;

	public String model_num;

	public String model_type;

	public String uid;

	public long time;

	public long cache_page_size;

	public long db_sync_time;

	public long high_watermark;

	public long low_watermark;

	public long unassigned_cache;

	public int num_devs;

	public int num_disks;

	public int num_pdevs;

	public int num_rgs;

	public int num_sgs;

	public int num_sps;

	public int wr_cache_mirror;

	/**
	 * Starts empty, so addSPToList only returns false after setStorageProcessorList(null).
	 */
	private List storageProcessorList = new ArrayList();

	/**
	 * Keys must match declared field names of this class exactly, because ClariionDbUtils looks
	 * each one up by reflection to choose its SQL format. Fields left out of the map, such as
	 * arrayname, are not written.
	 */
	public void getDBInsertFields(Map insertFields)
	{
		// ClarId (and time) are resolved on the parser class, not here, so the parser's field type
		// decides how this value is rendered.
		insertFields.put("ClarId",ClarId);
		insertFields.put("model_num",model_num);
		insertFields.put("model_type", model_type);
		insertFields.put("uid", uid);
		// long fields must be boxed as Long, since the insert builder casts to Long; a negative
		// value makes it throw IllegalStateException.
		insertFields.put("cache_page_size", new Long(cache_page_size));
		insertFields.put("db_sync_time", new Long(db_sync_time));
		insertFields.put("high_watermark", new Long(high_watermark));
		insertFields.put("low_watermark", new Long(low_watermark));
		insertFields.put("unassigned_cache", new Long(unassigned_cache));
		// int fields must be boxed as Integer; unlike long values, they are written without a
		// negative check.
		insertFields.put("num_devs", new Integer(num_devs));
		insertFields.put("num_disks", new Integer(num_disks));
		insertFields.put("num_pdevs", new Integer(num_pdevs));
		insertFields.put("num_rgs", new Integer(num_rgs));
		insertFields.put("num_sgs", new Integer(num_sgs));
		insertFields.put("num_sps", new Integer(num_sps));
		insertFields.put("wr_cache_mirror", new Integer(wr_cache_mirror));
	}

	/**
	 * Adds a Clar Storage processor to the storage processor list
	 * 
	 * @param sp the storage processor to add
	 * @return true if the list exists and the processor was added
	 */
	public boolean addSPToList(ClariionStorageProcessor sp)
	{
		if (storageProcessorList != null)
		{
			storageProcessorList.add(sp);
			return true;
		}
		return false;
	}

	public List getStorageProcessorList()
	{
		return storageProcessorList;
	}

	/**
	 * Stores the caller's list itself, so later changes through either reference are shared.
	 */
	public void setStorageProcessorList(ArrayList arl)
	{
		this.storageProcessorList = arl;
	}

	public String getClarId()
	{
		return ClarId;
	}

	public void setClarId(String clarId)
	{
		ClarId = clarId;
	}

	public String getArrayname()
	{
		return arrayname;
	}

	public void setArrayname(String arrayname)
	{
		this.arrayname = arrayname;
	}

	public String getModel_num()
	{
		return model_num;
	}

	public void setModel_num(String modelNum)
	{
		model_num = modelNum;
	}

	public String getModel_type()
	{
		return model_type;
	}

	public void setModel_type(String modelType)
	{
		model_type = modelType;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public long getCache_page_size()
	{
		return cache_page_size;
	}

	public void setCache_page_size(long cachePageSize)
	{
		cache_page_size = cachePageSize;
	}

	public long getDb_sync_time()
	{
		return db_sync_time;
	}

	public void setDb_sync_time(long dbSyncTime)
	{
		db_sync_time = dbSyncTime;
	}

	public long getHigh_watermark()
	{
		return high_watermark;
	}

	public void setHigh_watermark(long highWatermark)
	{
		high_watermark = highWatermark;
	}

	public long getLow_watermark()
	{
		return low_watermark;
	}

	public void setLow_watermark(long lowWatermark)
	{
		low_watermark = lowWatermark;
	}

	public long getUnassigned_cache()
	{
		return unassigned_cache;
	}

	public void setUnassigned_cache(long unassignedCache)
	{
		unassigned_cache = unassignedCache;
	}

	public int getNum_devs()
	{
		return num_devs;
	}

	public void setNum_devs(int numDevs)
	{
		num_devs = numDevs;
	}

	public int getNum_disks()
	{
		return num_disks;
	}

	public void setNum_disks(int numDisks)
	{
		num_disks = numDisks;
	}

	public int getNum_pdevs()
	{
		return num_pdevs;
	}

	public void setNum_pdevs(int numPdevs)
	{
		num_pdevs = numPdevs;
	}

	public int getNum_rgs()
	{
		return num_rgs;
	}

	public void setNum_rgs(int numRgs)
	{
		num_rgs = numRgs;
	}

	public int getNum_sgs()
	{
		return num_sgs;
	}

	public void setNum_sgs(int numSgs)
	{
		num_sgs = numSgs;
	}

	public int getNum_sps()
	{
		return num_sps;
	}

	public void setNum_sps(int numSps)
	{
		num_sps = numSps;
	}

	public int getWr_cache_mirror()
	{
		return wr_cache_mirror;
	}

	public void setWr_cache_mirror(int wrCacheMirror)
	{
		wr_cache_mirror = wrCacheMirror;
	}

}
