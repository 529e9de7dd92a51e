/*
 * Static guard methods that each throw a plain Exception with a descriptive message when a value
 * breaks an expected condition, so a caller can stop on bad state with a single call. A separate
 * helper reads a throwable's text to recognise one JavaFX GStreamer media error. The guards keep
 * no state of their own; the Android check asks the OSValidator singleton, and the media-error
 * check uses the ConvertUtils singleton.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class AnyValueCheckers {

    private static final String TAG = AnyValueCheckers.class.getName();

    /**
     * Both parts must appear in the throwable's text, compared case-insensitively, for
     * isGstMediaPlayerError to report true.
     */
    private static final String GST_MEDIA_ERR_PART1 =
            "com.sun.media.jfxmediaimpl.platform.gstreamer.GSTMediaPlayer";
    private static final String GST_MEDIA_ERR_PART2 = "ERROR_MEDIA_INVALID";

    /**
     * Consults OSValidator on every call, so the result follows whatever platform that singleton
     * reports.
     */
    public static void throwIfAndroidNow() throws Exception {
        if (OSValidator.getInstance().isAndroid()) {
            throw new Exception("Current System is Android! It is unwaitting system!! Something wrong!");
        }
    }

    public static void throwIfStringIsEmpty(String str) throws Exception {
        if (StringUtils.isEmpty(str)) {
            throw new Exception("value is empty! Something wrong!");
        }
    }

    /**
     * A null caller or etalon throws NullPointerException before the comparison, so the formatted
     * message path only ever sees two non-null strings.
     */
    public static void throwIfClassCallerNoEqualsToEtalon(String caller, String etalon)
            throws Exception {
        Objects.requireNonNull(caller);
        Objects.requireNonNull(etalon);
        if (!ObjectUtils.nullSafeEquals(caller, etalon)) {
            String message =
                    String.format(
                            "Values is not equals! Something wrong! caller = %s, etalon = %s",
                            caller, etalon);
            throw new Exception(message);
        }
    }

    /**
     * Throws when the sizes are equal, not when they differ: (3, 3) throws, while (3, 4) returns
     * normally.
     */
    public static void throwIfSizesIsEquals(int size1, int size2)
            throws Exception {
        if (size1 == size2) {
            String message =
                    String.format("size1 (%s) == size2 (%s). Something wrong ...", size1, size2);
            throw new Exception(message);
        }
    }

    public static void throwIfTrue(boolean value) throws Exception {
        if (value == true) {
            String message =
                    String.format("value = %s. Something wrong ...", value);
            throw new Exception(message);
        }
    }

    public static void throwIfFalse(boolean value) throws Exception {
        if (value == false) {
            String message =
                    String.format("value = %s. Something wrong ...", value);
            throw new Exception(message);
        }
    }

    /**
     * A List argument binds to this generic overload as the more specific one; both overloads
     * reject a null or empty collection via CollectionUtilsFm.isEmpty.
     */
    public static <T extends List> void throwIfCollectionIsEmpty(T tracks) throws Exception {
        if (CollectionUtilsFm.isEmpty(tracks)) {
            throw new Exception("Tracks is empty! Something wrong!");
        }
    }

    public static void throwIfCollectionIsEmpty(Collection collection) throws Exception {
        if (CollectionUtilsFm.isEmpty(collection)) {
            throw new Exception("Tracks is empty! Something wrong!");
        }
    }

    /**
     * Bounds are inclusive: for [0..1], both 0.0 and 1.0 pass and 1.01 throws. A NaN val makes
     * both comparisons false, so it passes.
     */
    public static void throwIfValueNotInRange(float val, float availableMin, float availableMax)
            throws Exception {
        if ((val < availableMin) || (val > availableMax)) {
            String message =
                    String.format("The val = %s not in range [%s..%s]. Somthing wrong!!!", val, availableMin, availableMax);
            throw new Exception(message);
        }
    }

    public static void throwIfValueNotIn0to1(float val) throws Exception {
        throwIfValueNotInRange(val, 0.0f, 1.0f);
    }

    /**
     * Integer counterpart with the same inclusive bounds: 5 in [1..5] passes, and 6 throws.
     */
    public static void throwIfValueNotInRangeForInt(int val, int availableMin, int availableMax)
            throws Exception {
        if ((val < availableMin) || (val > availableMax)) {
            String message =
                    String.format("The val = %s not in range [%s..%s]. Somthing wrong!!!", val, availableMin, availableMax);
            throw new Exception(message);
        }
    }

    public static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Converts the throwable to text through ConvertUtils, lower-cases both the text and the
     * markers, and requires both markers; text containing only one marker gives false.
     */
    public static boolean isGstMediaPlayerError(Throwable ex) {
        boolean hasGstMediaErr = false;
        String errAsStr = getConvertUtils().convertThrowableToString(ex);
        errAsStr = errAsStr.toLowerCase();
        boolean containsPart1 = errAsStr.contains(GST_MEDIA_ERR_PART1.toLowerCase());
        boolean containsPart2 = errAsStr.contains(GST_MEDIA_ERR_PART2.toLowerCase());
        if ((containsPart1) && (containsPart2)) {
            hasGstMediaErr = true;
        }
        return hasGstMediaErr;
    }
}
