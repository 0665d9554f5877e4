package com.valmeto.identity.service.model;

/**
 * Audit fields shared by response types; times are kept as strings, not parsed dates.
 */
public interface ResponseBase {
    public abstract String getCreatedById();

    /**
     * The parameter name differs from the property, but this sets the createdById value.
     */
    public abstract void setCreatedById(String createdBy);

    public abstract String getUpdatedById();

    /**
     * Sets updatedById despite the parameter name.
     */
    public abstract void setUpdatedById(String updatedBy);

    public abstract String getCreateTime();

    public abstract void setCreateTime(String createDate);

    public abstract String getUpdateTime();

    public abstract void setUpdateTime(String updateDate);

    public abstract String getCreatedBy();

    public abstract void setCreatedBy(String createdBy);

    public abstract String getUpdatedBy();

    public abstract void setUpdatedBy(String updatedBy);
}
