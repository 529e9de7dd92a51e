/*
 * Copies Serializable objects deeply, either through Java object serialization (serialize writes
 * an object graph to a byte array, deserialize reads it back) or through a Jackson JSON round trip
 * using the mapper built once per instance. clone picks the route by its flag, then compares the
 * copy with the source by equals and throws when they differ. cloneCollection and cloneArray apply
 * clone to each element in iteration order and gather the copies in a new ArrayList. The AsSafe
 * variants catch any Throwable, log it through the given logger and return null instead.
 */
package com.fm.libcore4all.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class SerializationUtils {

    private static final String TAG = SerializationUtils.class.getName();
    
    private static volatile SerializationUtils serializationUtils = null;

    /**
     * Creates one shared instance on the first call, and later calls return that same object; the
     * public constructor still allows other, separate instances.
     */
    public static SerializationUtils getInstance(){
        if (serializationUtils == null) {
            serializationUtils = new SerializationUtils();
        }
        return serializationUtils;
    }
    
    private ObjectMapper jacksonMapper = null;    

    public SerializationUtils() {
        this.jacksonMapper = JacksonMapper.createJacksonMapper();
    
    }

    protected static FilesUtilsAll getFilesUtilsAll(){
        return FilesUtilsAll.getInstance();
    }

    protected ObjectMapper getJacksonMapper() {
        return jacksonMapper;
    }
    
    
    /**
     * A null object returns null without opening any stream. The object stream is closed before
     * toByteArray so its buffered data is flushed into serialObj first. Any failure, such as a
     * member that is not Serializable, propagates after both streams are passed to
     * safeCloseCloseable.
     */
    public byte[] serialize(Serializable object) throws Throwable {
        byte[] result = null;
        if (object != null) {
            ByteArrayOutputStream serialObj = null;
            ObjectOutputStream objStream = null;            
            
            try {
                serialObj = new ByteArrayOutputStream();
                objStream = new ObjectOutputStream(serialObj);
                objStream.writeObject(object);
                objStream.close();
                result = serialObj.toByteArray();    
            } catch (Throwable ex) {
                throw ex;
            } finally {                
                getFilesUtilsAll().safeCloseCloseable(objStream, serialObj);
            }
        }
        return result;
    }

    /**
     * Reverses serialize: null bytes return null, otherwise exactly one object is read. The cast
     * to T is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
     * assigns the result, not here.
     */
    public <T> T deserialize(byte[] bytes) throws Throwable {
        T result = null;
        if (bytes != null) {
            ByteArrayInputStream serialObj = null;
            ObjectInputStream objStream = null;
        
            try {
                serialObj = new ByteArrayInputStream(bytes);
                objStream = new ObjectInputStream(serialObj);
                result = (T)(objStream.readObject());                                                
            } catch (Throwable ex) {
                throw ex;
            } finally {
                getFilesUtilsAll().safeCloseCloseable(objStream, serialObj);
            }
        }
        return result;
    }

    /**
     * Never throws: any failure, including the equality check in clone, is logged and yields null,
     * so null means either a null source or a failed copy.
     */
    public <T extends Serializable> T cloneAsSafe(IAppLogger appLogger, T object, boolean useJacksonMapper) {
        T result = null;        
        try {
            result = clone(object, useJacksonMapper);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
        return result;
    }
    
    /**
     * Deep copy of the object; throws if the copy is not equal to the source.
     */
    public <T extends Serializable> T clone(T objectSource, boolean useJacksonMapper) throws Throwable {        
        T result = null;
        if (objectSource != null) {
            Model<Object> model = new Model<>(objectSource);
            synchronized (model) {
            final Object objectForSerializable = model.getObject();
                if (useJacksonMapper) {
                    String jsonStr = getJacksonMapper().writeValueAsString(objectForSerializable);
                    result = (T)getJacksonMapper().readValue(jsonStr, objectForSerializable.getClass());                 
                } else {
                    byte[] bytes = serialize((Serializable)objectForSerializable);
                    result = deserialize(bytes);                                    
                }
                
                // The check relies on T's equals; a type that keeps Object's identity equals can
                // never match its fresh copy, so clone throws for it on both routes. On a mismatch
                // both objects are written as JSON into the exception message.
                boolean equals = result.equals(objectForSerializable);
                if (!equals) {
                    String jsonStrSource = getJacksonMapper().writeValueAsString(objectForSerializable);
                    String jsonStrResult = getJacksonMapper().writeValueAsString(result);
                    String message = "OOPS! Cloning is wrong !!..." + String.format("\n jsonStrSource = %s\n jsonStrResult = %s", jsonStrSource, jsonStrResult);
                    throw new Exception(message);
                }
            }         
        }       
        return result;
    }


    public <T extends Serializable> List<T> cloneCollection(Collection<T> collection, boolean useJacksonMapper) throws Throwable {        
        List<T> result = new ArrayList<T>();
        // Null or empty input yields an empty list, not null. A null element is copied as null,
        // and one element whose clone throws aborts the whole call with no partial list returned.
        if (!CollectionUtilsFm.isEmpty(collection)) {
            Model<Collection<T>> model = new Model<>(collection);
            synchronized (model) {
            Collection<T> collectionOnHold = model.getObject();
                for (T elem : collectionOnHold) {
                    T elemDouble = clone(elem, useJacksonMapper);
                    result.add(elemDouble);
                }
            }
        }
        return result;
    }
    
    public <T extends Serializable> List<T> cloneCollectionAsSafe(IAppLogger appLogger, Collection<T> collection, boolean useJacksonMapper) {
        List<T> result = null;        
        try {
            // cloneCollection never returns null, so a null result here signals a caught failure.
            Objects.requireNonNull(appLogger);
            result = cloneCollection(collection, useJacksonMapper);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
        return result;
    }

    
    public <T extends Serializable> List<T> cloneArray(T[] arrayToClone, boolean useJacksonMapper) throws Throwable {        
        List<T> result = new ArrayList<T>();
        // Works like cloneCollection for arrays: null or zero length gives an empty list, the
        // copies keep array order, and null elements become null entries.
        if (arrayToClone != null && arrayToClone.length > 0) {
            Model<T[]> model = new Model<>(arrayToClone);
            synchronized (model){
                T[] arrayOnHold = model.getObject();
                for (T elem : arrayOnHold) {
                    T elemDouble = clone(elem, useJacksonMapper);
                    result.add(elemDouble);
                }
            }
        }
        return result;
    }
}
