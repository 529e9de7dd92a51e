/*
 * Checks deep copying by Java serialization and through the JSON mapper, and copying of
 * collections and arrays. It covers the equality check that rejects an unequal copy and the AsSafe
 * variants that log the failure and return null. It also covers raw serialize and deserialize with
 * null handling.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.BaseEntity;

import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class SerializationUtilsTest {
    private final SerializationUtils serializationUtils = SerializationUtils.getInstance();

    /**
     * Item is Serializable, has a no-argument constructor and compares by name and tags. Both copy
     * routes can rebuild it, and assertEquals can compare copies by value.
     */
    static class Item implements Serializable {
        private String name;
        private List<String> tags = new ArrayList<>();

        Item() {
        }

        Item(String name, String... tags) {
            this.name = name;
            this.tags.addAll(Arrays.asList(tags));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && Objects.equals(name, ((Item) o).name) && Objects.equals(tags, ((Item) o).tags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, tags);
        }
    }

    @Test
    void deepCopiesBySerializationAndByJson() throws Throwable {
        Item source = new Item("box", "red", "big");
        // Each copy route, flag false then true, runs on the same source. The copy must equal the
        // source yet share neither the object nor its tags list, which shows the copy is deep.
        for (boolean useJackson : new boolean[]{false, true}) {
            Item copy = serializationUtils.clone(source, useJackson);
            assertEquals(source, copy);
            assertNotSame(source, copy);
            assertNotSame(source.tags, copy.tags);
        }
    }

    @Test
    void copiesCollectionsAndArrays() throws Throwable {
        // The null element must stay null in the copy, while each non-null item is a new object.
        List<Item> items = Arrays.asList(new Item("a"), null, new Item("b", "x"));
        List<Item> copy = serializationUtils.cloneCollection(items, false);
        assertEquals(items, copy);
        assertNotSame(items.get(0), copy.get(0));
        // The array copy, taken with the flag set, must hold the same items in the same order,
        // including the null.
        assertEquals(items, serializationUtils.cloneArray(items.toArray(new Item[0]), true));
        // A null collection gives an empty list, not null.
        assertTrue(serializationUtils.cloneCollection(null, true).isEmpty());
    }

    @Test
    void copyThatIsNotEqualFailsAndSafeVersionGivesNull() {
        // An equals based on identity makes every copy unequal to its source. clone must then
        // throw, because it requires the copy to equal the source.
        BaseEntity entity = new BaseEntity(7L) {
            @Override
            public boolean equals(Object o) {
                return this == o;
            }
        };
        assertThrows(Exception.class, () -> serializationUtils.clone(entity, false));
        // The AsSafe variants turn that failure into null. For a collection, one such element
        // makes the whole result null.
        assertNull(serializationUtils.cloneAsSafe(TestCaller.LOGGER, entity, false));
        assertNull(serializationUtils.cloneCollectionAsSafe(TestCaller.LOGGER, Arrays.asList(entity), false));
    }

    @Test
    void serializesToBytesAndBack() throws Throwable {
        byte[] bytes = serializationUtils.serialize(new Item("z"));
        assertEquals(new Item("z"), serializationUtils.deserialize(bytes));
        // Null yields null in both directions.
        assertNull(serializationUtils.serialize(null));
        assertNull(serializationUtils.deserialize(null));
    }
}
