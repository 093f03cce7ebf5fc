package com.norroro.engine.combean;

/**
 * Version of an engine library, filled by the native; ext names the model line
 * ("master", "general" or "snack").
 */
public class YYVersionBean {
    public int major;
    public int minor;
    public int patch;
    public String ext;

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + (ext == null || ext.isEmpty() ? "" : "-" + ext);
    }
}
