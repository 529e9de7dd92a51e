/*
 * Provides null-tolerant conversions between strings, numbers, booleans, dates, collections and
 * throwables, reached through one lazily created shared instance. Most methods turn null or empty
 * input into a default value, such as an empty string, zero, false or an empty list, instead of
 * throwing. The "AsSafe" variants and convertStringToFloat catch parse failures, log them through
 * the given IAppLogger and return null. Date parsing goes through Joda-Time formatters while
 * formatting uses SimpleDateFormat, and both fall back to DATE_PATTERN when no pattern is given.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ConvertUtils {       

    private static final String TAG = ConvertUtils.class.getName();

    public static final String DATE_PATTERN_BY_POSTGRESS = "yyyy-MM-dd HH:mm:ss.SSSSSS";
    public static final String DATE_PATTERN_RU_EXACTLY = "dd.MM.yyyy HH:mm:ss.SSS";
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_ONLY = "dd.MM.yyyy";
    public static final String TIME_ONLY = "HH:mm";
    public static final String DATE_ONLY_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_ONLY_DD_MM_YY  = "dd.MM.yy";
    public static final String DATE_YYYMMDD = "yyyyMMdd";
    public static final String DATE_PATTERN_WO_MS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN_WITH_T = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_PATTERN_WITH_T_WO_MS = "yyyy-MM-dd'T'HH:mm:ss";
    /** SimpleDateFormat is not thread-safe, so each thread formats with its own. */
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat(DATE_PATTERN));
    /**
     * "2012-06-23T05:30:52.928Z" format string
     */
    public static final String DATE_PATTERN_FOLDERS_OR_PLAYLISTS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";    
    /**
     * Binary units: ONE_KB is 1024, ONE_MB is 1024 * 1024 and ONE_GB is 1024 * 1024 * 1024.
     */
    public static final long ONE_GB = 1073741824L;
    public static final long ONE_MB = 1048576L;
    public static final long ONE_KB = 1024L; 
    
    /**
     * The pattern groups digits by threes, and the separator comes from the default locale's
     * symbols.
     */
    public static final DecimalFormat DECIMAL_FORMAT_THOUSANDS_FT_SPACES = new DecimalFormat("#,###");

    private static volatile ConvertUtils convertUtils = null;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static ConvertUtils getInstance() {
        if (convertUtils == null) {
            convertUtils = new ConvertUtils();
        }
        return convertUtils;
    }
    
    public String convertNullToEmptyString(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }    
    
    public StringBuilder convertNullToEmptyStringBuilder(StringBuilder value) {
        if (value == null) {
            value = new StringBuilder("");
        }
        return value;
    }

    public Long convertNullToZeroLong(Long value) {
        if (value == null) {
            value = 0L;
        }
        return value;
    }   

    /**
     * Only strictly positive values give true, so null, 0 and negative numbers all give false.
     */
    public boolean convertIntegerToBoolean(Integer value) {
        boolean result = false;
        if ((value != null) && (value.intValue() > 0)) {
            result = true;
        }
        return result;
    }

    public int convertBooleanToInt( boolean value) {
        int result = 0;
        if ( value) {
            result = 1;
        }
        return result;
    }

    
    /**
     * A non-null list is returned as the same object, so changes to the result affect the caller's
     * list; only null is replaced by a new empty ArrayList.
     */
    public <T> List<T> convertNullToEmptyCollection(List<T> list) {
        if (list == null) {
            list = new ArrayList<>(1);
        }
        return list;
    }   
    

    /**
     * Always returns a new mutable ArrayList; a null or empty array gives an empty list, and null
     * elements are copied in their order.
     */
    public <T> List<T> convertArrayToList(T[] array) {
        List<T> result = new ArrayList<>();
        if ((array != null) && (array.length > 0)) {
            for (T elem : array) {
                result.add(elem);
            }
        }
        return result;
    }

    /**
     * Calling this with no arguments, or with a null array, gives an empty list.
     */
    public <T> List<T> convertElementsToList(T... array) {
        List<T> result = new ArrayList<>();
        if ((array != null) && (array.length > 0)) {
            for (T elem : array) {
                result.add(elem);
            }
        }
        return result;
    }    
    
    /**
     * Copies the elements in the collection's iteration order into a new list, so later changes to
     * either one do not reach the other.
     */
    public <T> List<T> convertCollectionToList(Collection<T> collection) {
        List<T> result = new ArrayList<>();
        if ((collection != null) && (collection.size() > 0)) {
            for (T elem : collection) {
                result.add(elem);
            }
        }
        return result;
    }
    
    /**
     * Java picks this overload over the List one by the argument's static type.
     */
    public <T> HashSet<T> convertNullToEmptyCollection(HashSet<T> list) {
        if (list == null) {
            list = new HashSet<T>(1);
        }
        return list;
    }    
    
    /**
     * Captures the whole trace that printStackTrace writes, causes included, and a null throwable
     * gives an empty string. Both writers are closed in finally even if printing throws.
     */
    public String convertThrowableToString(Throwable ex) {
        String result = "";
        if (ex != null) {            
            StringWriter stringWriter = null;
            PrintWriter printWriter = null;
            try {
                stringWriter = new StringWriter();
                printWriter = new PrintWriter(stringWriter);
                ex.printStackTrace(printWriter);
                result = stringWriter.toString();
            } finally {                
                FilesUtilsAll.getInstance().safeCloseCloseable(stringWriter, printWriter);                    
            }
        }
        return result;
    }

    /**
     * A null or empty string returns null, and an empty pattern falls back to DATE_PATTERN. Text
     * that does not match the pattern makes Joda throw IllegalArgumentException, which is not
     * caught here.
     */
    public Date convertStrToDate(String dateAsStr, String datePattern)  {
        Date date = null;
        if (!StringUtils.isEmpty(dateAsStr)) {
            if (StringUtils.isEmpty(datePattern)) {
                datePattern = DATE_PATTERN;
            }
            DateTimeFormatter dtf = DateTimeFormat.forPattern(datePattern);
            DateTime dateTime = dtf.parseDateTime(dateAsStr);
            date = dateTime.toDate();            
        }
        return date;
    } 
    
    /**
     * Any parse failure is logged with an empty message and turned into null. appLogger is used
     * only when parsing throws, so it must be non-null in that case.
     */
    public Date convertStrToDateAsSafe(String dateAsStr, String datePattern, IAppLogger appLogger) {
        Date date = null;
        try {
            date = convertStrToDate(dateAsStr, datePattern);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        };
        return date;
    }
    
    /**
     * Each thread uses its own SimpleDateFormat from DEFAULT_DATE_FORMAT, and a null date gives
     * "".
     */
    public String convertDateToStr(Date date) {
        String dateAsStr = "";
        if (date != null) {
            dateAsStr = DEFAULT_DATE_FORMAT.get().format(date);
        }
        return dateAsStr;
    }    
    
    public String convertDateToStr(Date date, String dateFormat) {
        String dateAsStr = "";
        if (date != null) {
            if (!StringUtils.isEmpty(dateFormat)) {
                // A custom pattern builds a new formatter on every call; an invalid pattern throws
                // IllegalArgumentException.
                dateAsStr = new SimpleDateFormat(dateFormat).format(date);
            } else {
                dateAsStr = DEFAULT_DATE_FORMAT.get().format(date);
            }
        }
        return dateAsStr;
    }        

    /**
     * This is the boxed overload: a null Boolean counts as false and gives 0. Java chooses this
     * one for Boolean arguments and the int version for primitive boolean.
     */
    public Integer convertBooleanToInt(Boolean value) {
        Integer result = 0;
        if ((value != null) && (value.booleanValue())) {
            result = 1;
        }
        return result;
    }
    
    public boolean convertIntToBoolean(Integer value) {
        boolean result = false;
        if ((value != null) && (value.intValue() > 0)) {
            result = true;
        }
        return result;
    }    
    

    /**
     * Input is trimmed and lower-cased, so only text equal to "true" after that gives true. For
     * example, " TRUE " gives true, while "yes", "1" and null give false.
     */
    public boolean convertStrToBoolean(String value) {
        boolean result = false;
        value = convertNullToEmptyString(value).trim().toLowerCase();

        if (!StringUtils.isEmpty(value)) {
            result = Boolean.parseBoolean(value);
        }
        return result;
    }

    /**
     * A comma is turned into a dot, so "3,5" parses as 3.5. Null or blank input returns null
     * without logging. A value such as "1,000.5" becomes "1.000.5", fails to parse, is logged and
     * gives null.
     */
    public Float convertStringToFloat(String value, IAppLogger appLogger) {
        Float result = null;
        try {
            value = convertNullToEmptyString(value).trim().toLowerCase();
            value = value.replace(",", ".");
            if (!StringUtils.isEmpty(value)) {
                result = Float.valueOf(value);
            }
        } catch (Exception ex) {
            appLogger.logError(TAG, "", ex);
        }
        return result;
    }    
    
    /**
     * Collects absolute paths in iteration order; a null or empty collection gives an empty list.
     */
    public List<String> convertFilesToListOfString(Collection<File> files) {
        List<String> result = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(files)) {
            for (File file : files) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    public List<String> convertFilesToListOfString(File[] files) {
        List<String> result = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(files)) {
            for (File file : files) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Long.valueOf never returns null here, because a null or malformed string throws
     * NumberFormatException instead. That exception is caught, logged only when appLogger is
     * non-null, and gives null.
     */
    public Long convertStrToLongAsSafe(IAppLogger appLogger, String numAsStr) {
        Long result = null;
        try {
            Long val = Long.valueOf(numAsStr);
            if (val != null) {
                result = val;
            }
        } catch (Throwable ex) {
            if (appLogger != null) {
                appLogger.logError(TAG, "", ex);
            }
        }
        ;
        return result;
    }

    /**
     * Splits the value into hours, minutes and seconds, with hours wrapping at 24. For example,
     * 3725000 ms gives "1:02:05", and 65000 ms has zero hours and gives "01:05".
     */
    public String formatMillis(long millis) {
        long s = (millis / 1000) % 60;
        long m = (millis / 1000 / 60) % 60;
        long h = (millis / 1000 / 3600) % 24;

        if (h==0) {
            return String.format("%02d:%02d", m, s);
        }
        return String.format("%d:%02d:%02d", h, m, s);
    }    

    /**
     * Inserts the default locale's grouping separators; for example, 1234567 gives "1,234,567"
     * with English symbols.
     */
    public String convertNanosToFineStr(long someNanos) {        
        String formatted = String.format("%,d", someNanos);
        return formatted;
    }

    public String getExceptionWithoutStack(String message, Throwable t) {
        return message + "\nThrowable: " + getExceptionMessage(t);
    }
    
    /**
     * Returns fixed text when the throwable is null or StringUtils.isEmpty reports its localized
     * message empty.
     */
    public String getExceptionMessage(Throwable t) {
        if (t == null) {
            return "Throwable is null";
        }
        if (StringUtils.isEmpty(t.getLocalizedMessage())) {
            return "Throwable message is empty";
        }
        return t.getLocalizedMessage();
    }
    
    public String convertNumToStrFtSpaces(long anyNumber) {
        String result = DECIMAL_FORMAT_THOUSANDS_FT_SPACES.format(anyNumber);
        return result;
    }          


    /**
     * Builds the pattern "#0" followed by a dot and n zeros. For n = 2 the pattern is "#0.00", so
     * 3.14159 gives "3.14" and 0.5 gives "0.50". An n of zero or less gives a whole number.
     */
    public String showXDigitsAfterComma(double src, int countDigitsAfterComma) {        
        StringBuilder sb = new StringBuilder("#0");
        if (countDigitsAfterComma>0) {
            sb.append(".");
            for (int i=0; i<countDigitsAfterComma; i++) {
                sb.append("0");
            }
        }            
        String formattedDouble = new DecimalFormat(sb.toString()).format(src);        
        return formattedDouble;
    }     

}
