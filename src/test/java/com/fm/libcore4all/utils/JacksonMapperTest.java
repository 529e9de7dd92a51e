/*
 * Checks the shared object mapper. It must write and read private fields that have no accessors
 * and name them in snake case. It must keep FxJsonObject content as a nested object, skip unknown
 * keys and tolerate an FxJsonObject given in the wrong JSON shape.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.lib.communication.json.FxJsonObject;

import org.junit.jupiter.api.Test;

import java.util.Collections;

class JacksonMapperTest {

    /**
     * Order has only private fields and no getters or setters, so the round trip works only if the
     * mapper accesses fields directly.
     */
    static class Order {
        private String userName;
        private int itemCount;
        private FxJsonObject extraData;
    }

    private final ObjectMapper mapper = JacksonMapper.createJacksonMapper();

    @Test
    void mapsToSnakeCaseJsonAndBack() throws Exception {
        Order order = new Order();
        order.userName = "ann";
        order.itemCount = 3;
        order.extraData = new FxJsonObject(Collections.singletonMap("colorCode", (Object) "red"));

        String json = mapper.writeValueAsString(order);
        // Snake case applies to Order's field names only. The colorCode key inside extraData keeps
        // its own spelling.
        assertEquals("{\"user_name\":\"ann\",\"item_count\":3,\"extra_data\":{\"colorCode\":\"red\"}}", json);

        Order back = mapper.readValue(json, Order.class);
        assertEquals("ann", back.userName);
        assertEquals(3, back.itemCount);
        assertEquals("red", back.extraData.getString("colorCode"));
    }

    @Test
    void ignoresUnknownKeysAndBadFxJsonObject() throws Exception {
        // The unknown key must be skipped without error. The array given for extra_data does not
        // fit FxJsonObject, and the mapper must give an empty object there instead of failing.
        Order order = mapper.readValue("{\"user_name\":\"bob\",\"unknown\":1,\"extra_data\":[1,2]}", Order.class);
        assertEquals("bob", order.userName);
        assertTrue(order.extraData.isEmpty());
    }
}
