/*
 * Abstraction over an SQLite database, grouped as nested interfaces. A helper opens a named,
 * versioned database and hands out readable or writable handles. Those handles compile statements,
 * run SQL, manage transactions and return cursors that are read one row at a time. Schema changes
 * go through an updater that receives the database with its old and new version numbers.
 */
package com.fm.libcore4all.core.interfaces;

import java.io.Closeable;
import java.io.File;

public interface SQLITE {
    /**
     * Cursor over query rows, positioned by moveToNext and read by column index, which
     * getColumnIndex resolves from a column name.
     */
    public interface SQLITECursor extends Closeable {
        int getPosition();

        boolean moveToNext();

        boolean isFirst();

        boolean isLast();

        boolean isBeforeFirst();

        boolean isAfterLast();

        int getColumnIndex(String columnName);

        String getColumnName(int columnIndex);

        int getColumnCount();

        byte[] getBlob(int columnIndex);

        String getString(int columnIndex);

        short getShort(int columnIndex);

        int getInt(int columnIndex);

        long getLong(int columnIndex);

        float getFloat(int columnIndex);

        double getDouble(int columnIndex);

        boolean isNull(int columnIndex);

        /**
         * Redeclared without throws IOException, so callers can close a cursor, including in
         * try-with-resources, without catching a checked exception.
         */
        @Override
        void close();

        boolean isClosed();
    }

    /**
     * Prepared statement: values are bound by index, can be cleared with clearBindings, and then
     * execute runs it.
     */
    public interface SQLITEStatement {
        void clearBindings();

        void bindNull(int index);

        void bindLong(int index, long value);

        void bindDouble(int index, double value);

        void bindString(int index, String value);

        void bindBlob(int index, byte[] value);

        void execute();
    }

    public interface SQLITEDatabase {
        boolean isReadOnly();

        boolean isOpen();

        int getVersion();

        void setVersion(int version);

        void beginTransaction();

        void commitTransaction();

        void rollbackTransaction();

        SQLITE.SQLITEStatement compileStatement(String sql);

        void execSQL(String sql);

        SQLITE.SQLITECursor rawQuery(String sql);

        void close();

    }

    /**
     * Called with the handle and both version numbers, so one implementation can step through each
     * schema change between them.
     */
    public interface SQLITEDatabaseUpdater {
        void upgrade(SQLITE.SQLITEDatabase db, int oldVersion, int newVersion);
    }

    public interface SQLITEDatabaseHelper {
        void init(String name, int version, SQLITEDatabaseUpdater databaseUpdater);

        String getDatabaseName();

        SQLITEDatabase getWritableDatabase();

        SQLITEDatabase getReadableDatabase();

        void close();

        boolean databaseExists(String name);

        File getFullPathToDatabase();
    }
}
