package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

class ConvertUtilsTest {
    private final ConvertUtils convertUtils = ConvertUtils.getInstance();

    @Test
    void convertsDatesBothWays() {
        Date date = new GregorianCalendar(2024, 1, 29, 13, 5, 9).getTime();
        assertEquals("2024-02-29 13:05:09.000", convertUtils.convertDateToStr(date));
        assertEquals("29.02.2024", convertUtils.convertDateToStr(date, ConvertUtils.DATE_ONLY));
        assertEquals(date, convertUtils.convertStrToDate("2024-02-29 13:05:09.000", null));
        assertEquals(date, convertUtils.convertStrToDate("2024-02-29T13:05:09", ConvertUtils.DATE_PATTERN_WITH_T_WO_MS));
        assertEquals("", convertUtils.convertDateToStr(null));
        assertNull(convertUtils.convertStrToDateAsSafe("not a date", null, TestCaller.LOGGER));
    }

    @Test
    void convertsNumbersAndBooleans() {
        assertEquals(1.5f, convertUtils.convertStringToFloat(" 1,5 ", TestCaller.LOGGER));
        assertNull(convertUtils.convertStringToFloat("x", TestCaller.LOGGER));
        assertEquals(42L, convertUtils.convertStrToLongAsSafe(null, "42"));
        assertNull(convertUtils.convertStrToLongAsSafe(null, "4.2"));
        assertTrue(convertUtils.convertStrToBoolean(" TRUE "));
        assertFalse(convertUtils.convertStrToBoolean(null));
        assertTrue(convertUtils.convertIntToBoolean(2));
        assertFalse(convertUtils.convertIntegerToBoolean(-1));
        assertEquals(1, convertUtils.convertBooleanToInt(Boolean.TRUE));
        assertEquals(0, convertUtils.convertBooleanToInt(false));
        assertEquals("01:05", convertUtils.formatMillis(65_000));
        assertEquals("2:00:01", convertUtils.formatMillis(7_201_000));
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
