/*
 * Checks the JSON helpers built on org.json. The cases cover lookup by name, typed reads with
 * defaults, null and emptiness checks, string and indented output, and array conversion. They also
 * cover conversion between plain objects and JSONObject through the snake-case mapper.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.libcore4all.TestCaller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

class JsonUtilsTest {
    private final JsonUtils jsonUtils = JsonUtils.getInstance();

    static class Person {
        private String firstName;
        private int age;
    }

    @Test
    void readsValuesByName() {
        JSONObject json = new JSONObject("{\"Name\":\"ann\",\"age\":30,\"gone\":null}");
        // The plain lookup ignores case, so nAME finds the Name key. A JSON null and a missing key
        // both come back as null.
        assertEquals("ann", jsonUtils.getValueFromJsonByName(json, "nAME"));
        assertNull(jsonUtils.getValueFromJsonByName(json, "gone"));
        assertNull(jsonUtils.getValueFromJsonByName(json, "missing"));

        Integer age = jsonUtils.getValueFromJsonByNameForClass(json, "age", Integer.class);
        assertEquals(30, age);
        // org.json stores 30 as an Integer. A typed read asking for Long therefore gets null
        // rather than a converted value.
        assertNull(jsonUtils.getValueFromJsonByNameForClass(json, "age", Long.class));
        // The typed read is case-sensitive, unlike the plain lookup, so name does not find Name
        // even though its value is a String.
        assertNull(jsonUtils.getValueFromJsonByNameForClass(json, "name", String.class));
        // The default is returned when the stored value has another class. The stored value is
        // returned when the class matches.
        assertEquals("none", jsonUtils.getValueFromJsonByNameForClassFtDefault(json, "age", String.class, "none"));
        assertEquals(30, (Integer) jsonUtils.getValueFromJsonByNameForClassFtDefault(json, "age", Integer.class, 0));
    }

    @Test
    void checksAndConvertsObjectsAndArrays() {
        assertTrue(jsonUtils.isNull(JSONObject.NULL));
        assertFalse(jsonUtils.isNotNullAndNotEmptyJsonObject(new JSONObject("{}")));
        assertTrue(jsonUtils.isNotNullAndNotEmptyJsonObject(new JSONObject("{\"a\":1}")));
        assertNull(jsonUtils.createJSONObjectByStrAsSafe("{broken", TestCaller.LOGGER));
        assertEquals("", jsonUtils.convertJsonToStr(null));
        assertEquals("{\"a\":1}", jsonUtils.convertJsonToStr(jsonUtils.createJSONObjectByStrAsSafe("{\"a\":1}", TestCaller.LOGGER)));
        String fine = jsonUtils.convertJsonObjectToFineStr(new JSONObject("{\"a\":1,\"b\":2}")).toString();
        // The indented form puts each key on its own line with three spaces of indent and a space
        // after the colon. An empty object yields an empty builder, not {}.
        assertTrue(fine.contains("\n   \"a\": 1") && fine.contains("\n   \"b\": 2"));
        assertEquals(0, jsonUtils.convertJsonObjectToFineStr(new JSONObject("{}")).length());

        // Null becomes a new empty array that can be filled at once.
        JSONArray array = jsonUtils.convertNullToJSONArray(null);
        array.put("x").put(2);
        assertEquals(Arrays.asList("x", 2), jsonUtils.convertJsonArrayToList(array));
        assertTrue(jsonUtils.convertJsonArrayToList(null).isEmpty());
        // Null maps to JSONObject.NULL, so the value can be stored as an explicit JSON null.
        assertEquals(JSONObject.NULL, jsonUtils.getIntegerValueOrJsonNull(null));
        assertEquals(5, jsonUtils.getIntegerValueOrJsonNull(5));
    }

    @Test
    void convertsObjectsThroughJackson() throws Throwable {
        ObjectMapper mapper = JacksonMapper.createJacksonMapper();
        Person person = new Person();
        person.firstName = "ann";
        person.age = 30;

        JSONObject json = jsonUtils.convertToJsonObject(mapper, person);
        assertEquals("ann", json.getString("first_name"));
        Person back = jsonUtils.createByJson(mapper, json, Person.class);
        assertEquals("ann", back.firstName);
        assertEquals(30, back.age);
        // An empty JSONObject gives null, while the string {} gives an instance with default
        // fields. An empty string gives null.
        assertNull(jsonUtils.createByJson(mapper, new JSONObject("{}"), Person.class));
        assertNotNull(jsonUtils.createByJson(mapper, "{}", Person.class));
        assertNull(jsonUtils.createByJson(mapper, "", Person.class));
        assertNull(jsonUtils.convertToJsonObject(mapper, null));
    }
}
