/*
 * Pairs the list of available time zones with the default zone.
 */
package com.valmeto.identity.service.model;

import com.valmeto.identity.common.IDSTimeZone;

public class TimeZoneInfo {

    private IDSTimeZone[] zones;
    private IDSTimeZone defaultZone;

    /**
     * Returns the stored array itself, so changes made through it alter this object.
     */
    public IDSTimeZone[] getZones() {
        return zones;
    }

    public void setZones(IDSTimeZone[] zones) {
        this.zones = zones;
    }

    public IDSTimeZone getDefaultZone() {
        return defaultZone;
    }

    /**
     * Nothing checks that the default zone is one of the listed zones.
     */
    public void setDefaultZone(IDSTimeZone defaultZone) {
        this.defaultZone = defaultZone;
    }

}
