package com.fm.libcore4all.utils;

import java.util.Collection;
import java.util.HashMap;

public class CompareUtils {

    /**
     * Created on the first getInstance call. reset clears it and returns null, and the next
     * getInstance builds a new instance.
     */
    public static CompareUtils compareUtils = null;

    public static CompareUtils getInstance() {
        if (compareUtils == null) {
            compareUtils = new CompareUtils();
        }
        return compareUtils;
    }

    public static CompareUtils reset() {
        compareUtils = null;
        return compareUtils;
    }

    /** Проверяет, что обе коллекции не нулевые (не null) и имеют одинаковый размер. */
    public boolean isCollectionsNotNullAndHaveEqualsSize(Collection list1, Collection list2) {
        // Two nulls give false here, unlike the empty checks in the list comparisons.
        boolean result = false;
        if ((list1 != null) && (list2 != null) && (list1.size() == list2.size())) {
            result = true;
        }
        return result;
    }

    /**
     * Сравнение списков на равенство объектов в них (объект сравнить с объектом). Сравнение не по
     * порядку.
     *
     * @return {@code true} - список содержат одинаковые объекты {@code false} - хотя бы 1 элемент
     *         различается
     */
    public boolean isContainsExactlyRecsInTwoList(Collection<?> list1, Collection<?> list2) {

        boolean equals = false;

        // When both are empty by CollectionUtilsFm.isEmpty, the result is true without a size
        // check.
        if (CollectionUtilsFm.isEmpty(list1) && CollectionUtilsFm.isEmpty(list2)) {
            equals = true;
        }
        else if (isCollectionsNotNullAndHaveEqualsSize(list1, list2)) {
            // Each element of list1 is paired with one equal, not yet paired element of list2, so
            // duplicates count once each. The result is true when every element found its pair:
            // [a,b] against [b,a] gives 2, [a,a] against [a,b] gives 1.
            int countEquals = 0;
            boolean[] paired = new boolean[list2.size()];

            for (Object elem1 : list1) {
                int j = -1;
                for (Object elem2 : list2) {
                    j++;
                    if (!paired[j] && ObjectUtils.nullSafeEquals(elem1, elem2)) {
                        paired[j] = true;
                        countEquals++;
                        break;
                    }
                }
            }

            if (countEquals == list1.size()) {
                equals = true;
            }

        }

        return equals;
    }

    /**
     * Сравнение списков на равенство объектов в них (объект сравнить с объектом). Сравниваются
     * элементы, стоящие на одинаковых позициях.
     *
     * @return {@code true} - список содержат одинаковые объекты {@code false} - хотя бы 1 элемент
     *         различается
     */
    public boolean isContainsExactlyRecsInTwoListUsingOrder(
            Collection<?> list1, Collection<?> list2) {

        boolean equals = false;

        if (CollectionUtilsFm.isEmpty(list1) && CollectionUtilsFm.isEmpty(list2)) {
            equals = true;
        }
        else if (isCollectionsNotNullAndHaveEqualsSize(list1, list2)) {
            int countEquals = 0;

            // i and j track positions because Collection has no index access. The inner loop walks
            // up to position i, so the work grows quadratically with size.
            int i = -1;
            for (Object elem1 : list1) {
                i++;
                int j = -1;
                for (Object elem2 : list2) {
                    j++;
                    if (i == j) {
                        if (ObjectUtils.nullSafeEquals(elem1, elem2)) {
                            countEquals++;
                        }
                        break;
                    }
                }
            }

            if (countEquals == list1.size()) {
                equals = true;
            }

        }
        return equals;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    public boolean equalsTwoStrings(String value1, String value2, boolean ignoreCase) {
        boolean equals = false;

        // Null becomes an empty string first, so null and "" compare equal and toLowerCase below
        // gets a non-null value.
        value1 = getConvertUtils().convertNullToEmptyString(value1);
        value2 = getConvertUtils().convertNullToEmptyString(value2);

        if (ignoreCase) {
            // toLowerCase uses the default locale, so case folding can differ between locales.
            equals =
                    ObjectUtils.nullSafeEquals(value1.toLowerCase(),
                            value2.toLowerCase());
        }
        else {
            equals = ObjectUtils.nullSafeEquals(value1, value2);
        }

        return equals;
    }

    public boolean isContentAdditionalsEquals(
            HashMap<String, String> map1,
            HashMap<String, String> map2) {

        boolean equals = false;

        // Two null maps are equal. One null map, or maps of different sizes, give false.
        if ((map1 == null) && (map2 == null)) {
            equals = true;
        }
        else if ((map1 != null) && (map2 != null) && (map1.size() == map2.size())) {
            int countEquals = 0;

            // Each key of map1 is found by scanning map2's keys. The result is true when every
            // value matches: {k:v} against {k:v} gives a count of 1.
            for (String key1 : map1.keySet()) {
                String val1 = map1.get(key1);

                for (String key2 : map2.keySet()) {
                    if (ObjectUtils.nullSafeEquals(key1, key2)) {
                        String val2 = map2.get(key2);

                        if (ObjectUtils.nullSafeEquals(val1, val2)) {
                            countEquals++;
                        }
                    }
                }
            }

            if (countEquals == map1.size()) {
                equals = true;
            }

        }
        return equals;
    }

}
