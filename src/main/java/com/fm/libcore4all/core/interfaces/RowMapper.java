package com.fm.libcore4all.core.interfaces;

/**
 * Called once per cursor row. rowNum comes from the caller, and mapRow may throw any Throwable.
 */
public interface RowMapper<T> {
    /**
     * Implementations must implement this method to map each row of data
     * in the SQLITECursor. This method should not call {@code moveToNext()} on
     * the SQLITECursor; it is only supposed to map values of the current row.
     *
     * @param rs
     *            the SQLITECursor to map values to object
     * @param rowNum
     *            the number of the current row
     * @return the result object for the current row
     * 
     * @throws Throwable
     *             if an error is encountered getting column values
     */
    T mapRow(SQLITE.SQLITECursor rs, int rowNum) throws Throwable;
}
