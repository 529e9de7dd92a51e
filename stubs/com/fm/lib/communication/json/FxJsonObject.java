/*
 * Stand-in for the maker's communication library (com.fm.lib.communication.json), which no
 * registry serves. It hands the work on to org.json; toString() gives the object's JSON text.
 */
package com.fm.lib.communication.json;

import java.util.Map;

public class FxJsonObject extends org.json.JSONObject {

    public FxJsonObject() {
        super();
    }

    public FxJsonObject(Map<String, Object> map) {
        super(map);
    }
}
