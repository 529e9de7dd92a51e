/*
 * Checks the guard helpers of AnyValueCheckers: each throws with a message naming the offending
 * values when its condition fails and returns quietly otherwise, including at the edges of ranges.
 * It also checks that a media player error is recognised by its message text.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;

class AnyValueCheckersTest {

    @Test
    void throwsWithValuesInMessage() throws Exception {
        // The message texts are compared exactly or by substring, so rewording them breaks these
        // assertions.
        assertEquals("size1 (3) == size2 (3). Something wrong ...",
                assertThrows(Exception.class, () -> AnyValueCheckers.throwIfSizesIsEquals(3, 3)).getMessage());
        AnyValueCheckers.throwIfSizesIsEquals(3, 4);
        assertEquals("The val = 1.5 not in range [0.0..1.0]. Somthing wrong!!!",
                assertThrows(Exception.class, () -> AnyValueCheckers.throwIfValueNotIn0to1(1.5f)).getMessage());
        // 1.0 passes, so the top of the 0 to 1 range is inclusive; likewise 5 passes below for
        // [1..5].
        AnyValueCheckers.throwIfValueNotIn0to1(1.0f);
        assertTrue(assertThrows(Exception.class, () -> AnyValueCheckers.throwIfValueNotInRangeForInt(0, 1, 5))
                .getMessage().contains("val = 0 not in range [1..5]"));
        AnyValueCheckers.throwIfValueNotInRangeForInt(5, 1, 5);
        assertTrue(assertThrows(Exception.class, () -> AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon("a", "b"))
                .getMessage().contains("caller = a, etalon = b"));
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon("a", "a");
    }

    @Test
    void guardsEmptinessAndFlags() throws Exception {
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfStringIsEmpty(""));
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfStringIsEmpty(null));
        // A single space passes, so only null and "" count as empty here.
        AnyValueCheckers.throwIfStringIsEmpty(" ");
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfCollectionIsEmpty(new ArrayList<>()));
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfCollectionIsEmpty(Collections.emptySet()));
        AnyValueCheckers.throwIfCollectionIsEmpty(Collections.singletonList(1));
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfTrue(true));
        assertThrows(Exception.class, () -> AnyValueCheckers.throwIfFalse(false));
        AnyValueCheckers.throwIfTrue(false);
        AnyValueCheckers.throwIfFalse(true);
        AnyValueCheckers.throwIfAndroidNow();
    }

    @Test
    void recognisesGstMediaPlayerError() {
        assertTrue(AnyValueCheckers.isGstMediaPlayerError(new Exception(
                "com.sun.media.jfxmediaimpl.platform.gstreamer.GSTMediaPlayer: error_media_invalid")));
        // A message with only the error code, in upper case and without the player class name, is
        // not recognised.
        assertFalse(AnyValueCheckers.isGstMediaPlayerError(new Exception("ERROR_MEDIA_INVALID")));
    }
}
