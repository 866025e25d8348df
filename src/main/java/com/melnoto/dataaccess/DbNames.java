package com.melnoto.dataaccess;

/**
 * Table and column names of the profiler database.
 */
public interface DbNames {

}
