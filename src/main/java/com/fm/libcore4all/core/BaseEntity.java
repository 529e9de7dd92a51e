/*
 * Base for entities identified by a Long id, with static helpers that collect ids, find, test and
 * remove entities in lists by id, and increment ids. Identity rests on the id alone: equals and
 * hashCode use only getId. Two entities of any subclasses with the same id are therefore equal,
 * and two entities with null ids are equal as well.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class BaseEntity implements Serializable {
    protected Long id;

    public BaseEntity() {
    }

    public BaseEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Zero counts as empty as well as null, so an id of 0 reads as unset here.
     */
    public static boolean isEmptyId(Integer idLoc) {
        return idLoc == null || idLoc == 0;
    }

    public static boolean isEmptyId(Long idLoc) {
        return idLoc == null || idLoc == 0;
    }

    /**
     * Returns a new list, empty for a null or empty input. Null ids are copied in as they are, so
     * the result has one entry per entity.
     */
    public static List<Long> getIds(Collection<? extends BaseEntity> entities) {
        List<Long> ids = new ArrayList<Long>();
        if (!CollectionUtilsFm.isEmpty(entities)) {
            entities.stream().forEach((entity) -> {
                ids.add(entity.getId());
            });
        }
        return ids;
    }

    public static <T extends BaseEntity> boolean isPresentEntityInListById(T entity, List<T> entities) {
        boolean presentEntityInList = false;
        if (!CollectionUtilsFm.isEmpty(entities)
                && entity != null) {
            for (T elem : entities) {
                if (ObjectUtils.nullSafeEquals(entity.getId(), elem.getId())) {
                    presentEntityInList = true;
                    break;
                }
            }
        }
        return presentEntityInList;
    }

    /**
     * Removes every element whose id matches, not only the first, by changing the given list
     * through its iterator, so the list must support removal. Returns that same list, so a null
     * input comes back as null.
     */
    public static <T extends BaseEntity> List<T> removeEntityInListById(T entity, List<T> entities) {
        if (!CollectionUtilsFm.isEmpty(entities)
                && entity != null) {
            Iterator<T> iterator = entities.iterator();
            while (iterator.hasNext()) {
                T elem = iterator.next();
                if (ObjectUtils.nullSafeEquals(entity.getId(), elem.getId())) {
                    iterator.remove();
                }
            }
        }
        return entities;
    }

    /**
     * The first match wins. A null id, an empty list or no match all give null.
     */
    public static <T extends BaseEntity> T getEntityById(Long id, List<T> entities) {
        T findedEntity = null;
        if (!CollectionUtilsFm.isEmpty(entities)
                && id != null) {
            for (T elem : entities) {
                if (ObjectUtils.nullSafeEquals(id, elem.getId())) {
                    findedEntity = elem;
                    break;
                }
            }
        }
        return findedEntity;
    }

    /**
     * Null starts the sequence at 1; 5 gives 6.
     */
    public static Long increaseId(Long id) {
        return id == null ? 1l : id + 1l;
    }

    /**
     * A null or empty array passes. Otherwise the first null element stops the check with an
     * Exception.
     */
    public static void throwIfBaseEntityIsNull(BaseEntity... baseEntities) throws Throwable {
        if (baseEntities != null
                && baseEntities.length > 0) {
            for (BaseEntity baseEntity : baseEntities) {
                if (baseEntity == null) {
                    throw new Exception("The element can not be null!!!");
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseEntity)) return false;
        BaseEntity that = (BaseEntity) o;
        return Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
