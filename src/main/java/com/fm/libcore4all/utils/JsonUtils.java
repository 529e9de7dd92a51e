package com.fm.libcore4all.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getName();

    public static JSONObject EMPTY_JSON_OBJECT = new JSONObject("{}");

    private static volatile JsonUtils jsonUtils = null;

    public static JsonUtils getInstance() {
        if (jsonUtils == null) {
            jsonUtils = new JsonUtils();
        }
        return jsonUtils;
    }

    public static JsonUtils reset() {
        // Always returns null; the next getInstance call builds a new instance.
        jsonUtils = null;
        return jsonUtils;
    }

    /**
     * @param object (Required) - object for checking on null
     * @return return boolean flag - true or false (null)
     */
    public boolean isNull(Object object) {
        // The library's JSON null sentinel counts as null, the same as Java null.
        return (object == null || JSONObject.NULL.equals(object));
    }

    /**
     * @param jsonObject (Required)
     * @return return flag - true or false for given json object
     */
    public boolean isNotNullAndNotEmptyJsonObject(JSONObject jsonObject) {
        // Emptiness is judged by comparing serialized forms against "{}", so the whole object is
        // serialized on every call.
        return (!isNull(jsonObject) && !EMPTY_JSON_OBJECT.toString().equals(jsonObject.toString()));
    }

    /**
     * Search value in {@link JSONObject} by field value.
     * Very useful if dev can't know what the type of json value
     * or just want to search by any json key and get value.
     *
     * @param jsonObject (Required) - json object
     * @param jsonKeyFieldName (Required) - any json key for searching
     * @return return json value
     */
    public Object getValueFromJsonByName(JSONObject jsonObject, String jsonKeyFieldName) {
        Object jsonKeyValue = null;

        if (jsonObject != null && !StringUtils.isEmpty(jsonKeyFieldName)) {
            Set<String> jsonKeysList = jsonObject.keySet();

            if (!CollectionUtilsFm.isEmpty(jsonKeysList)) {
                jsonKeyFieldName = jsonKeyFieldName.toLowerCase();

                for (String curJsonKey : jsonKeysList) {
                    // Keys are compared case-insensitively and the first hit in key-set order
                    // wins. With keys "Id" and "ID", either value may be returned.
                    if (!StringUtils.isEmpty(curJsonKey) && jsonKeyFieldName.equals(curJsonKey.toLowerCase())) {
                        jsonKeyValue = jsonObject.get(curJsonKey);
                        break;
                    }
                }
            }
        }

        // A stored JSON null is mapped to Java null, so an explicit null and a missing key look
        // the same to the caller.
        if (JsonUtils.getInstance().isNull(jsonKeyValue)) {
            jsonKeyValue = null;
        }

        return jsonKeyValue;
    }

    /**
     * @param jsonObject (Required) - json object
     * @param jsonFieldName (Required) - json field name
     * @param jsonFieldReturnClass (Required) - class type of json field for returning
     * @param <T> - generic type for returning
     * @return return json-field value
     */
    public <T> T getValueFromJsonByNameForClass(
            JSONObject jsonObject, String jsonFieldName, Class jsonFieldReturnClass) {
        T jsonValue = null;

        if (!isNull(jsonObject) && !StringUtils.isEmpty(jsonFieldName)
                && jsonFieldReturnClass != null && jsonObject.has(jsonFieldName)) {
            Object jsonKeyValue = jsonObject.get(jsonFieldName);

            // Types must match by exact runtime class name, so subclasses and numeric widening
            // never match. A value stored as Integer but requested with Long.class yields null.
            // The key lookup here is case-sensitive, unlike getValueFromJsonByName.
            if (!isNull(jsonKeyValue) && ObjectUtils.nullSafeEquals(jsonKeyValue.getClass().getCanonicalName(),
                    jsonFieldReturnClass.getCanonicalName())) {
                // Unchecked cast to the T inferred at the call site. If T disagrees with
                // jsonFieldReturnClass, the ClassCastException appears only where the caller uses
                // the result.
                jsonValue = (T) jsonKeyValue;
            }
        }

        return jsonValue;
    }

    /**
     * @param jsonAsStr (Required) - json as string value
     * @param appLogger (Required) - {@link IAppLogger} implemented instance
     * @return return {@link JSONObject}
     */
    public JSONObject createJSONObjectByStrAsSafe(String jsonAsStr, IAppLogger appLogger) {
        JSONObject jsonObject = null;

        try {
            // Any parse failure is logged and becomes a null result instead of an exception.
            jsonObject = new JSONObject(jsonAsStr);
        } catch (Throwable t) {
            appLogger.logError(TAG, "", t);
        }

        return jsonObject;
    }

    /**
     * @param jsonArray - json array, may be null
     * @return return some {@link JSONArray} even if parameter is null
     */
    public JSONArray convertNullToJSONArray(JSONArray jsonArray) {
        if (isNull(jsonArray)) {
            // A new array is created on each call, so callers can add to the result without
            // sharing state.
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * @param jsonObject (Required)
     * @return return string value for given {@link JSONObject} instance
     */
    public String convertJsonToStr(JSONObject jsonObject) {
        // Null or JSON null input yields an empty string, not "null".
        String jsonObjectAsStr = "";

        if (!isNull(jsonObject)) {
            jsonObjectAsStr = jsonObject.toString();
        }

        return jsonObjectAsStr;
    }

    /**
     * Get value from json by field name with some default value which returned
     * if specified field name not found or its value has another type. Most useful for logic
     * when field name is optional and you do not want to check it by if-else.
     *
     * @param jsonObject (Required) - {@link JSONObject} instance for searching value inside
     * @param jsonFieldName (Required) - name of field
     * @param jsonFieldReturnClass (Required) - type of class which needs for determine valid response
     * @param defaultReturnValue (Required) - default value which returned if search return "something wrong"
     * @param <T> any class type
     * @return return value or default value
     */
    public <T> T getValueFromJsonByNameForClassFtDefault(
            JSONObject jsonObject, String jsonFieldName, Class jsonFieldReturnClass, Object defaultReturnValue) {

        // The default is returned when the object or key is missing, the value is JSON null, or
        // its class does not match exactly. The default itself is cast to T unchecked.
        T jsonValue = (T) defaultReturnValue;

        if (!isNull(jsonObject) && !StringUtils.isEmpty(jsonFieldName)
                && jsonFieldReturnClass != null && jsonObject.has(jsonFieldName)) {
            Object jsonKeyValue = jsonObject.get(jsonFieldName);

            if (!isNull(jsonKeyValue) && ObjectUtils.nullSafeEquals(jsonKeyValue.getClass().getCanonicalName(),
                    jsonFieldReturnClass.getCanonicalName())) {
                jsonValue = (T) jsonKeyValue;
            }
        }

        return jsonValue;
    }

    /**
     * @param jsonArray (Required) - json array object
     * @param <T> generic type
     * @return return {@link List} based on given json value representation
     */
    public <T> List<T> convertJsonArrayToList(JSONArray jsonArray) {
        List<T> objects = new ArrayList<>();

        if (jsonArray != null) {
            List<Object> listOfObjects = jsonArray.toList();

            for (Object curObj : listOfObjects) {
                // Elements are cast unchecked, so a mismatch with T shows up only when the caller
                // reads an element. A null array gives an empty list.
                objects.add((T) curObj);
            }
        }

        return objects;
    }

    /**
     * @param intValue - {@link Integer} value, may be null
     * @return return the value or {@link JSONObject#NULL} when it is null
     */
    public Object getIntegerValueOrJsonNull(Integer intValue) {
        Object result = JSONObject.NULL;

        if (intValue != null) {
            result = intValue;
        }

        return result;
    }

    /**
     * @param objectMapper (Required) - {@link ObjectMapper} instance
     * @param objectToConvert (Required) - any object for converting
     * @param <T> generic type
     * @return return {@link JSONObject} instance
     * @throws Throwable specific exception
     */
    public <T> JSONObject convertToJsonObject(ObjectMapper objectMapper, T objectToConvert) throws Throwable {
        JSONObject jsonObj = null;

        // A null object yields null. Serialization and parse errors propagate to the caller.
        if (objectToConvert != null) {
            String jsonObjectAsStr = objectMapper.writeValueAsString(objectToConvert);
            jsonObj = new JSONObject(jsonObjectAsStr);
        }

        return jsonObj;
    }

    /**
     * @param objectMapper (Required) - {@link ObjectMapper} instance
     * @param jsonObject (Required) - {@link JSONObject} instance
     * @param clazzToParse (Required) - class for parsing
     * @param <T> generic type
     * @return return parsed object
     * @throws Throwable instance of {@link Throwable} or childes
     */
    public <T> T createByJson(ObjectMapper objectMapper, JSONObject jsonObject, Class<T> clazzToParse) throws Throwable {
        T object = null;

        // An empty "{}" object returns null rather than an instance with default fields. The
        // String overload, by contrast, passes "{}" to Jackson.
        if (isNotNullAndNotEmptyJsonObject(jsonObject)) {
            object = objectMapper.readValue(jsonObject.toString(), clazzToParse);
        }

        return object;
    }

    /**
     * @param objectMapper (Required) - {@link ObjectMapper} instance
     * @param jsonObjectAsStr (Required) - json as string
     * @param clazzToParse (Required) - class for parsing
     * @param <T> generic type
     * @return return parsed object
     * @throws Throwable instance of {@link Throwable} or childes
     */
    public <T> T createByJson(ObjectMapper objectMapper, String jsonObjectAsStr, Class<T> clazzToParse) throws Throwable {
        T object = null;

        // Only input that StringUtils treats as empty returns null here. "{}" and malformed text
        // reach Jackson, which builds an object or throws.
        if (!StringUtils.isEmpty(jsonObjectAsStr)) {
            object = objectMapper.readValue(jsonObjectAsStr, clazzToParse);
        }

        return object;
    }

    /**
     * @param jsonObject (Required) - json object as fine string output
     * @return return fine formatted json data works mostly for not null && not empty json object.
     * Rest of logic returns empty builder in this case
     */
    public StringBuilder convertJsonObjectToFineStr(JSONObject jsonObject) {
        StringBuilder result = new StringBuilder();

        if (isNotNullAndNotEmptyJsonObject(jsonObject)) {
            // Indents by 3 spaces per level. A null or "{}" object leaves the builder empty.
            result.append(jsonObject.toString(3));
        }

        return result;
    }

}
