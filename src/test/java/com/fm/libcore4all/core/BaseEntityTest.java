/*
 * Checks the static list helpers and identity rules of BaseEntity: lookup, removal and id
 * collection by id, equality and hash code based only on id, and the helpers for empty ids,
 * incrementing and null guards.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class BaseEntityTest {

    @Test
    void findsRemovesAndCollectsEntitiesById() {
        // Id 1 appears twice and one entity has a null id, so the list covers duplicates and
        // nulls; ArrayList is used because removal changes it.
        List<BaseEntity> entities = new ArrayList<>(Arrays.asList(
                new BaseEntity(1L), new BaseEntity(2L), new BaseEntity(1L), new BaseEntity(null)));

        assertEquals(Arrays.asList(1L, 2L, 1L, null), BaseEntity.getIds(entities));
        assertSame(entities.get(1), BaseEntity.getEntityById(2L, entities));
        assertNull(BaseEntity.getEntityById(3L, entities));
        assertNull(BaseEntity.getEntityById(null, entities));
        assertTrue(BaseEntity.isPresentEntityInListById(new BaseEntity(2L), entities));
        // An entity made with no id is still expected to be found in this list.
        assertTrue(BaseEntity.isPresentEntityInListById(new BaseEntity(), entities));
        assertFalse(BaseEntity.isPresentEntityInListById(null, entities));

        // Removing by id 1 drops both entries with that id, leaving ids 2 and null.
        BaseEntity.removeEntityInListById(new BaseEntity(1L), entities);
        assertEquals(Arrays.asList(2L, null), BaseEntity.getIds(entities));
        assertTrue(BaseEntity.getIds(Collections.emptyList()).isEmpty());
    }

    @Test
    void comparesByIdOnly() {
        // An anonymous subclass with the same id must be equal and hash alike, so equality does
        // not depend on the exact class.
        BaseEntity subclass = new BaseEntity(5L) { };
        assertEquals(new BaseEntity(5L), subclass);
        assertEquals(new BaseEntity(5L).hashCode(), subclass.hashCode());
        assertNotEquals(new BaseEntity(5L), new BaseEntity(6L));
        assertEquals(new BaseEntity(), new BaseEntity());
    }

    @Test
    void idRules() throws Throwable {
        assertTrue(BaseEntity.isEmptyId(0L));
        assertTrue(BaseEntity.isEmptyId((Integer) null));
        assertFalse(BaseEntity.isEmptyId(7L));
        assertEquals(1L, BaseEntity.increaseId(null));
        assertEquals(6L, BaseEntity.increaseId(5L));
        // With no arguments there is nothing to reject, so the call returns normally.
        BaseEntity.throwIfBaseEntityIsNull();
        assertThrows(Exception.class, () -> BaseEntity.throwIfBaseEntityIsNull(new BaseEntity(), null));
    }
}
