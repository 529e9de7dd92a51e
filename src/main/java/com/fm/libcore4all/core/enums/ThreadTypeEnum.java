/*
 * Two thread kinds, each with an id, a display name and a flag; only VISUAL reports true from
 * isVisualThread.
 */
package com.fm.libcore4all.core.enums;

public enum ThreadTypeEnum {
    VISUAL(0, "Visual-thread", true),
    BACKGROUND(1, "Background-thread", false);

    private ThreadTypeEnum(Integer id, String name, boolean visualThread) {
        this.id = id;
        this.name = name;
        this.visualThread = visualThread;
    }

    /**
     * The id is a boxed Integer, so getId returns an Integer object rather than an int.
     */
    private Integer id;
    private String  name;
    private boolean visualThread;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisualThread() {
        return visualThread;
    }
}
