/*
 * SSO configuration request body that omits null fields when serialized.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SSOConfigRequest extends SSOConfigBase {
}
