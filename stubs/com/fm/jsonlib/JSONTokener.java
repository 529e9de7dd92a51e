/*
 * Stand-in for the maker's own JSON library (com.fm.jsonlib), which no registry serves. It hands
 * the work on to org.json, with the members that libcore4all calls.
 */
package com.fm.jsonlib;

import java.io.Reader;

public class JSONTokener extends org.json.JSONTokener {

    public JSONTokener(Reader reader) {
        super(reader);
    }
}
