/*
 * Checks the static lookups of several code types, each of which gives a name for a known code and
 * null for an unknown code or an unmatched string.
 */
package com.valmeto.identity.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CodeLookupTest {

    @Test
    void lookupsFindKnownCodesAndGiveNullForUnknownOnes() {
        assertEquals("Active", AccessCodeState.getName(1));
        assertNull(AccessCodeState.getName(9));
        assertEquals("SFOAuth", Authenticator.getName(1000));
        assertNull(Authenticator.getName(4));
        // fromString matches the lowercase "saml" to SAML, and gives null both for an unknown name
        // and for null input instead of throwing.
        assertEquals(Authenticator.SAML, Authenticator.fromString("saml"));
        assertNull(Authenticator.fromString("kerberos"));
        assertNull(Authenticator.fromString(null));
        assertEquals("Disabled", IdentityState.getName(0));
        assertNull(IdentityState.getName(-1));
        assertEquals("UI", LoginMode.getName(2));
        assertEquals("SF_USER_ACTIVATION", TokenType.getName(7));
        assertNull(TokenType.getName(0));
        assertEquals("Sandbox", OrganizationEnvironmentType.getName((byte) 3));
        assertEquals("TOTAL", OrgAggregateEnum.AggregatePeriod.getName(2));
        assertNull(OrgAggregateEnum.AggregateType.getName(2));
        // getDelimiter matches the word "pipe" and not the character itself, so "|" gives null.
        assertEquals(Delimiter.PIPE, Delimiter.getDelimiter("pipe"));
        assertNull(Delimiter.getDelimiter("|"));
    }
}
