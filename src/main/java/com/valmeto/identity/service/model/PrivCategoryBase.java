package com.valmeto.identity.service.model;

/**
 * Writable privilege category fields; value is the numeric category code.
 */
public class PrivCategoryBase {
    private String name;
    /**
     * A boxed Integer, so it can be null when unset, unlike int, which defaults to 0.
     */
    private Integer value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
