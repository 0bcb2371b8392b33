/*
 * Read-only code and display name pair; Store.isDTAvailable matches on the code alone.
 */
package com.jaldara.mena.common.bean;

/**
 * A store feature, such as "DT" for drive-through.
 */
public class Feature {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
