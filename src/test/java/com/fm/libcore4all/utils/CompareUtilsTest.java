/*
 * Checks CompareUtils on collections compared with and without order, on maps of extra values, and
 * on strings with optional case folding.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

class CompareUtilsTest {
    private final CompareUtils compareUtils = CompareUtils.getInstance();

    @Test
    void comparesCollectionsWithAndWithoutOrder() {
        // The unordered check counts duplicates: "a","a" against "a","b" fails, while the same
        // elements in another order pass.
        assertTrue(compareUtils.isContainsExactlyRecsInTwoList(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        assertFalse(compareUtils.isContainsExactlyRecsInTwoList(Arrays.asList("a", "b"), Arrays.asList("a", "c")));
        assertFalse(compareUtils.isContainsExactlyRecsInTwoList(Arrays.asList("a"), Arrays.asList("a", "b")));
        // Null and an empty list are treated as the same content.
        assertTrue(compareUtils.isContainsExactlyRecsInTwoList(null, Collections.emptyList()));
        assertFalse(compareUtils.isContainsExactlyRecsInTwoList(Arrays.asList("a", "a"), Arrays.asList("a", "b")));
        assertTrue(compareUtils.isContainsExactlyRecsInTwoList(Arrays.asList("a", "b", "a"), Arrays.asList("b", "a", "a")));

        // The ordered check accepts nulls in matching positions.
        assertTrue(compareUtils.isContainsExactlyRecsInTwoListUsingOrder(Arrays.asList("a", null), Arrays.asList("a", null)));
        assertFalse(compareUtils.isContainsExactlyRecsInTwoListUsingOrder(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        // Two nulls are not "not null with equal size", so this gives false even though the
        // unordered check treats null as empty.
        assertFalse(compareUtils.isCollectionsNotNullAndHaveEqualsSize(null, null));
    }

    @Test
    void comparesMaps() {
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("k", "v");
        HashMap<String, String> map2 = new HashMap<>(map1);
        assertTrue(compareUtils.isContentAdditionalsEquals(map1, map2));
        // Two null maps compare equal, but one null and one filled map do not.
        assertTrue(compareUtils.isContentAdditionalsEquals(null, null));
        map2.put("k", "other");
        assertFalse(compareUtils.isContentAdditionalsEquals(map1, map2));
        assertFalse(compareUtils.isContentAdditionalsEquals(map1, null));
    }

    @Test
    void comparesStrings() {
        assertTrue(compareUtils.equalsTwoStrings("Abc", "aBC", true));
        assertFalse(compareUtils.equalsTwoStrings("Abc", "aBC", false));
        // Null and "" compare equal even with case folding off.
        assertTrue(compareUtils.equalsTwoStrings(null, "", false));
    }
}
