/*
 * Contract for records that carry audit data: who created and who last updated them, by ID and by
 * name, and when. The times are held as strings, so nothing here parses or checks their format.
 */
package com.valmeto.identity.service.model;

public interface ResponseBase {
    public abstract String getCreatedById();

    public abstract void setCreatedById(String createdById);

    public abstract String getUpdatedById();

    public abstract void setUpdatedById(String updatedById);

    public abstract String getCreateTime();

    public abstract void setCreateTime(String createTime);

    public abstract String getUpdateTime();

    public abstract void setUpdateTime(String updateTime);

    public abstract String getCreatedBy();

    public abstract void setCreatedBy(String createdBy);

    public abstract String getUpdatedBy();

    public abstract void setUpdatedBy(String updatedBy);
}
