/*
 * Checks ConvertUtils: dates formatted and parsed with its patterns, the same formatting from
 * several threads at once, lenient parsing of numbers and booleans, duration and decimal
 * formatting, and conversion of arrays, files and throwables to lists and strings.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ConvertUtilsTest {
    private final ConvertUtils convertUtils = ConvertUtils.getInstance();

    @Test
    void convertsDatesBothWays() {
        // GregorianCalendar months start at zero, so month 1 shows as 02; both sides use the
        // default time zone.
        Date date = new GregorianCalendar(2024, 1, 29, 13, 5, 9).getTime();
        assertEquals("2024-02-29 13:05:09.000", convertUtils.convertDateToStr(date));
        assertEquals("29.02.2024", convertUtils.convertDateToStr(date, ConvertUtils.DATE_ONLY));
        // A null pattern is expected to fall back to the default pattern used by convertDateToStr.
        assertEquals(date, convertUtils.convertStrToDate("2024-02-29 13:05:09.000", null));
        assertEquals(date, convertUtils.convertStrToDate("2024-02-29T13:05:09", ConvertUtils.DATE_PATTERN_WITH_T_WO_MS));
        assertEquals("", convertUtils.convertDateToStr(null));
        assertNull(convertUtils.convertStrToDateAsSafe("not a date", null, TestCaller.LOGGER));
    }

    @Test
    void convertsDatesOnSeveralThreadsAtOnce() throws Exception {
        List<String> wrong = new CopyOnWriteArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread starts 400 days (86,400,000 ms a day) after the previous one, so the
            // threads format different dates at the same time.
            final long offset = t * 86_400_000L * 400;
            threads.add(new Thread(() -> {
                // Each thread builds its own SimpleDateFormat, which must not be shared across
                // threads, to produce the text the shared helper has to match.
                SimpleDateFormat own = new SimpleDateFormat(ConvertUtils.DATE_PATTERN);
                for (int i = 0; i < 5000; i++) {
                    // Steps of an hour plus one millisecond make both the hour and the millisecond
                    // field change from one sample to the next.
                    Date date = new Date(offset + i * 3_600_001L);
                    if (!own.format(date).equals(convertUtils.convertDateToStr(date))) {
                        wrong.add(own.format(date));
                    }
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // The message supplier runs only on failure, so wrong.get(0) is never reached with an
        // empty list.
        assertEquals(0, wrong.size(), () -> "first wrong: " + wrong.get(0));
    }

    @Test
    void convertsNumbersAndBooleans() {
        // Surrounding spaces are ignored and a comma is accepted as the decimal mark.
        assertEquals(1.5f, convertUtils.convertStringToFloat(" 1,5 ", TestCaller.LOGGER));
        assertNull(convertUtils.convertStringToFloat("x", TestCaller.LOGGER));
        assertEquals(42L, convertUtils.convertStrToLongAsSafe(null, "42"));
        assertNull(convertUtils.convertStrToLongAsSafe(null, "4.2"));
        assertTrue(convertUtils.convertStrToBoolean(" TRUE "));
        assertFalse(convertUtils.convertStrToBoolean(null));
        // 2 converts to true while -1 converts to false, so the rule is not simply non-zero.
        assertTrue(convertUtils.convertIntToBoolean(2));
        assertFalse(convertUtils.convertIntegerToBoolean(-1));
        assertEquals(1, convertUtils.convertBooleanToInt(Boolean.TRUE));
        assertEquals(0, convertUtils.convertBooleanToInt(false));
        // Under an hour the format is mm:ss (65 s gives 01:05); from an hour on, unpadded hours
        // are added (7201 s gives 2:00:01).
        assertEquals("01:05", convertUtils.formatMillis(65_000));
        assertEquals("2:00:01", convertUtils.formatMillis(7_201_000));
        // The comma is replaced because the decimal mark follows the default locale.
        assertEquals("3.14", convertUtils.showXDigitsAfterComma(3.14159, 2).replace(',', '.'));
        assertEquals(0L, convertUtils.convertNullToZeroLong(null));
    }

    @Test
    void convertsCollectionsAndThrowables() {
        assertEquals(Arrays.asList("a", "b"), convertUtils.convertArrayToList(new String[]{"a", "b"}));
        assertTrue(convertUtils.convertArrayToList(null).isEmpty());
        assertEquals(Arrays.asList(1, 2), convertUtils.convertElementsToList(1, 2));
        assertTrue(convertUtils.convertNullToEmptyCollection((java.util.List<String>) null).isEmpty());
        File file = new File("x.txt");
        // Files become their absolute paths, so a relative name comes back resolved against the
        // working directory.
        assertEquals(Arrays.asList(file.getAbsolutePath()), convertUtils.convertFilesToListOfString(new File[]{file}));
        assertTrue(convertUtils.convertFilesToListOfString((File[]) null).isEmpty());

        String trace = convertUtils.convertThrowableToString(new IllegalStateException("bad"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: bad"));
        assertTrue(trace.contains("ConvertUtilsTest"));
        assertEquals("", convertUtils.convertThrowableToString(null));
        assertEquals("msg\nThrowable: bad", convertUtils.getExceptionWithoutStack("msg", new Exception("bad")));
        assertEquals("Throwable is null", convertUtils.getExceptionMessage(null));
    }
}
