/*
 * Builds Jackson ObjectMappers for snake_case JSON bound straight to fields, with FxJsonObject
 * values written and read as embedded JSON objects. createJacksonMapper is the only public entry:
 * it applies the naming strategy, unknown-property tolerance, field-only visibility and the
 * FxJsonObject module, and each call returns a new mapper.
 */
package com.fm.libcore4all.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fm.lib.communication.json.FxJsonObject;

import java.io.IOException;
import java.util.Map;

public class JacksonMapper {

    private static final String TAG = JacksonMapper.class.getSimpleName();

    private JacksonMapper() {
    }

    public static ObjectMapper createJacksonMapper() {
        final ObjectMapper jacksonMapper = new ObjectMapper();
        // A Java field userName maps to the JSON key user_name, both when writing and when
        // reading.
        jacksonMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        // JSON keys with no matching field are skipped instead of failing the read.
        jacksonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        prepareVisibilityChecker(jacksonMapper);
        final SimpleModule simpleModule = createSimpleModule();
        jacksonMapper.registerModule(simpleModule);
        return jacksonMapper;
    }

    /**
     * Only fields, of any access level, are detected, while getters, setters and creators are
     * ignored, so a type's JSON shape follows its declared fields.
     */
    private static void prepareVisibilityChecker(ObjectMapper jacksonMapper) {
        final VisibilityChecker<?> checker = jacksonMapper.getSerializationConfig().getDefaultVisibilityChecker();
        jacksonMapper.setVisibilityChecker(
                checker
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
        );
    }

    private static SimpleModule createSimpleModule() {
        final SimpleModule module = new SimpleModule("org.json");
        module.addSerializer(FxJsonObject.class, createJsonSerializer());
        module.addDeserializer(FxJsonObject.class, createJsonDeserializer());
        return module;
    }

    private static JsonSerializer<FxJsonObject> createJsonSerializer() {
        return new JsonSerializer<FxJsonObject>() {
            @Override
            public void serialize(final FxJsonObject value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
                // The toString output is written unquoted as raw JSON, so it must already be valid
                // JSON text.
                jgen.writeRawValue(value.toString());
            }
        };
    }

    private static JsonDeserializer<FxJsonObject> createJsonDeserializer() {
        return new JsonDeserializer<FxJsonObject>() {
            @Override
            public FxJsonObject deserialize(
                    final JsonParser parser,
                    final DeserializationContext context
            ) throws IOException {
                // When the current token's text is empty, an empty FxJsonObject is returned
                // without reading further.
                if (StringUtils.isEmpty(parser.getText())) {
                    return new FxJsonObject();
                } else {
                    try {
                        // Reads the current value as a generic map and wraps it. If that read
                        // throws, the stack trace is printed and an empty FxJsonObject is
                        // returned, so a malformed value does not fail the outer read.
                        final Map<String, Object> bean = parser.readValueAs(new TypeReference<Map<String, Object>>(){});
                        return new FxJsonObject(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new FxJsonObject();
                    }
                }
            }
        };
    }
}
