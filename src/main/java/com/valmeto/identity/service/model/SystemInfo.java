package com.valmeto.identity.service.model;

/**
 * Read side of the IDS system info.
 */
public class SystemInfo extends SystemInfoBase {
}
