/*
 * A generic JSON list envelope that holds an array of items with an "@odata.context" string and an
 * "@odata.count" number. On output the fields are written in the order context, count, then value.
 * Each concrete list type only fixes the item type.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "@odata.context", "@odata.count", "value" })
public abstract class Objects<T> {
    @JsonProperty("value")
    private T[] values;
    @JsonProperty("@odata.context")
    private String odataContext;
    @JsonProperty("@odata.count")
    private int odataCount;

    public T[] getValues() {
        return this.values;
    }

    public void setValues(T[] values) {
        this.values = values;
    }

    public String getOdataContext() {
        return this.odataContext;
    }

    public void setOdataContext(String odataContext) {
        this.odataContext = odataContext;
    }

    public int getOdataCount() {
        return this.odataCount;
    }

    public void setOdataCount(int odataCount) {
        this.odataCount = odataCount;
    }
}
