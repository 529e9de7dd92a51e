/*
 * Feeds in-memory JSON to BigJsonConverter and checks the parsed object, the counted input size
 * and the single info line, plus the outcomes for a null stream and for input that is an array.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

class BigJsonConverterTest {

    @Test
    void parsesWholeObjectCountingSizeAndLoggingTime() throws Exception {
        String json = "{\"name\":\"Ünal\",\"items\":[1,2,3],\"inner\":{\"a\":true}}";
        BigJsonConverter converter = new BigJsonConverter(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        TestCaller.RecordingLogger logger = new TestCaller.RecordingLogger();

        // Passing true is expected to produce exactly one info message, checked below.
        JSONObject result = converter.convertToJSONObject(logger, true);

        assertEquals("Ünal", result.getString("name"));
        assertEquals(3, result.getJSONArray("items").length());
        assertTrue(result.getJSONObject("inner").getBoolean("a"));
        assertEquals(json.length(), converter.getInputStreamSize().longValue());
        assertEquals(1, logger.infos.size());
        assertTrue(logger.infos.get(0).contains("inputStream size = " + json.length() + " bytes"));
    }

    @Test
    void nullStreamGivesNullAndBadJsonThrows() throws Exception {
        assertNull(new BigJsonConverter(null).convertToJSONObject(null, false));
        // A top-level array is not an object, so conversion is expected to throw.
        BigJsonConverter broken = new BigJsonConverter(new ByteArrayInputStream("[1,2]".getBytes()));
        assertThrows(Exception.class, () -> broken.convertToJSONObject(null, false));
    }
}
