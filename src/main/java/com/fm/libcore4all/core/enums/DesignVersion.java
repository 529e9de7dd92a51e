/*
 * Fixed design variants, each tied to an integer id so that a stored number can be turned back
 * into a constant.
 */
package com.fm.libcore4all.core.enums;

public enum DesignVersion {
    NET_CLIENTS(0), SIMPLE_DESIGN_1(1), NO_NET_CLIENTS(2);

    private int id;

    private DesignVersion(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans all constants and returns the first one with a matching id, or null when none has it
     * (for example, 5).
     */
    public static DesignVersion createById(int id) {
        DesignVersion result = null;
        for (DesignVersion designVersion : DesignVersion.values()) {
            if (designVersion.getId() == id) {
                result = designVersion;
                break;
            }
        }
        return result;
    }
}
