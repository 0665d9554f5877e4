/*
 * Drives IDSClient against a fresh IdsStub server through the SAML, organization SSO, Salesforce,
 * Azure, suborganization, key-upload, message-upload and access-code calls. Each test checks the
 * values that come back and, for refusals, the ICSServiceException status and error message. Every
 * test starts from the empty server the base class builds and signs its calls with the admin
 * session id. Tests create their own orgs and users first through newOrg and newUser, and the
 * failing sign-ins use names that no created user has. The access-code test relies on the codes
 * seeded through accessCodes before the server starts.
 */
package com.valmeto.identity.service.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.identity.common.AccessCodeState;
import com.valmeto.identity.service.model.Org;
import com.valmeto.identity.service.model.OrgAuthenticator;
import com.valmeto.identity.service.model.OrgRequest;
import com.valmeto.identity.service.model.OrgStatus;
import com.valmeto.identity.service.model.SAMLIdPConfig;
import com.valmeto.identity.service.model.SAMLMetadata;
import com.valmeto.identity.service.model.SAMLSSOConfig;
import com.valmeto.identity.service.model.SAMLSSOConfigRequest;
import com.valmeto.identity.service.model.SSOConfigRequest;
import com.valmeto.identity.service.model.SuborgLinkRequest;

import idsstub.IdsStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpStatus;

/** Jobs 14 to 18 and 21 to 23: SAML, SSO, Salesforce, Azure, suborgs and uploads. */
class IDSClientSsoTest extends IdsStandInTestBase {

    @Override
    Map<String, AccessCodeState> accessCodes() {
        // The base class passes this map to the IdsStub constructor, so these codes exist before
        // any call: OPEN-1 should pass, OLD-1 should be refused as disabled, and any other code,
        // such as NOPE, is unknown.
        return Map.of("OPEN-1", AccessCodeState.Active, "OLD-1", AccessCodeState.Disabled);
    }

    /**
     * Creates the org with only a name, using the admin session, and keeps just the id the server
     * assigned, which later calls use as the org key.
     */
    private String newOrg(String name) {
        OrgRequest request = new OrgRequest();
        request.setName(name);
        return client.createOrg(admin, request).getId();
    }

    private static String samlResponse(String nameId) {
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
            + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml:Assertion><saml:Subject>"
            + "<saml:NameID>" + nameId + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void samlSignInAndConfig() {
        // Jill must exist in this org before loginSAML, because the SAML sign-in looks her up by
        // the NameID.
        String orgId = newOrg("Acme");
        newUser("jill@acme.test", "pw", orgId);
        SAMLMetadata idp = new SAMLMetadata();
        // The certificate text carries spaces on both sides, and the SingleLogoutService comes
        // before the SingleSignOnService, so the extraction has to pick each element by its type
        // rather than by position.
        idp.setMetadata("<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
            + " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"https://idp.test/meta\"><md:IDPSSODescriptor>"
            + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate> MIIBcert </ds:X509Certificate>"
            + "</ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
            + "<md:SingleLogoutService Binding=\"urn:b:redirect\" Location=\"https://idp.test/slo\"/>"
            + "<md:SingleSignOnService Binding=\"urn:b:post\" Location=\"https://idp.test/sso\"/>"
            + "</md:IDPSSODescriptor></md:EntityDescriptor>");
        SAMLIdPConfig extracted = client.extractSAMLIdPConfig(admin, idp);
        assertEquals("https://idp.test/meta", extracted.getIssuer());
        assertEquals("https://idp.test/sso", extracted.getSsoSvcUrl());
        assertEquals("urn:b:redirect", extracted.getSloSvcBinding());
        // The surrounding spaces are gone: " MIIBcert " is read back as "MIIBcert", so extraction
        // trims the certificate text.
        assertEquals("MIIBcert", extracted.getSigningCertificate());

        // Only the issuer and SSO URL are copied from the extracted config. The three flags are
        // set to true, true and false so that each one can be told apart when the config is read
        // back.
        SAMLSSOConfigRequest request = new SAMLSSOConfigRequest();
        request.setIssuer(extracted.getIssuer());
        request.setSsoSvcUrl(extracted.getSsoSvcUrl());
        request.setSignAuthRequest(true);
        request.setAutoProvisionDisabled(true);
        request.setEncryptNameID(false);
        SAMLSSOConfig stored = client.createOrUpdateSAMLConfig(admin, orgId, request);
        // The login URL the server builds for the org carries the org id.
        assertTrue(stored.getLoginUrl().contains(orgId));
        SAMLSSOConfig read = client.getSAMLConfig(admin, orgId);
        assertEquals(orgId, read.getOrgId());
        assertTrue(read.isSignAuthRequest());
        assertTrue(read.isAutoProvisionDisabled());
        assertFalse(read.isEncryptNameID());
        // The service-provider metadata names the server itself as entityID, so it starts with the
        // stub's base URL.
        assertTrue(client.getSAMLSPMetadata(admin, orgId).getMetadata().contains("entityID=\"" + ids.getBaseUrl()));

        // The user returned is found by the NameID. A NameID with no matching user, as in the next
        // line, is refused with an exception instead of creating a user.
        IUserInfo jill = client.loginSAML(orgId, samlResponse("jill@acme.test"), "127.0.0.1");
        assertEquals("jill@acme.test", jill.getName());
        assertThrows(ICSServiceException.class, () -> client.loginSAML(orgId, samlResponse("nobody"), "127.0.0.1"));

        // Deleting reports true, and after that a read is a 404 whose message quotes the org id.
        assertTrue(client.deleteSAMLConfig(admin, orgId));
        ICSServiceException deleted = assertThrows(ICSServiceException.class, () -> client.getSAMLConfig(admin, orgId));
        assertEquals(HttpStatus.NOT_FOUND, deleted.getStatus());
        assertEquals("SAML config of org " + orgId + " not found", deleted.getErrorInfo().getError().getMessage());
    }

    @Test
    void metadataThatIsNotXmlIsRefused() {
        SAMLMetadata idp = new SAMLMetadata();
        idp.setMetadata("{ not xml }");
        ICSServiceException refused = assertThrows(ICSServiceException.class, () -> client.extractSAMLIdPConfig(admin, idp));
        assertEquals(HttpStatus.BAD_REQUEST, refused.getStatus());
        assertTrue(refused.getErrorInfo().getError().getMessage().startsWith("Metadata is not XML"));
    }

    @Test
    void orgAuthenticatorsAndSsoConfigs() {
        String orgId = newOrg("Acme");
        SSOConfigRequest request = new SSOConfigRequest();
        request.setAutoProvisionDisabled(true);
        request.setDefaultRoleId("r1");
        // Azure is configured before SAML, yet the authenticator list below reads [Native, SAML,
        // Azure]. So the list follows a fixed order rather than the order of creation, and Native
        // is listed even though it was never configured.
        client.createOrUpdateOrgSSOConfig(admin, orgId, "Azure", request);
        // An empty SAML request is enough to make SAML show up among the org's authenticators.
        client.createOrUpdateSAMLConfig(admin, orgId, new SAMLSSOConfigRequest());

        assertEquals("[Native, SAML, Azure]", Arrays.toString(Arrays.stream(client.getOrgAuthenticators(admin, orgId))
            .map(OrgAuthenticator::getName).toArray()));
        assertTrue(client.getOrgSSOConfig(admin, orgId, "Azure").isAutoProvisionDisabled());
        // getOrgSSOConfigs holds the Azure config at index 0 and does not list SAML: after Azure
        // is deleted, the array is empty even though the SAML config is still there.
        assertEquals("Azure", client.getOrgSSOConfigs(admin, orgId)[0].getAuthenticator());
        assertTrue(client.deleteOrgSSOConfig(admin, orgId, "Azure"));
        assertEquals(0, client.getOrgSSOConfigs(admin, orgId).length);
        assertThrows(ICSServiceException.class, () -> client.getOrgSSOConfig(admin, orgId, "Azure"));
    }

    @Test
    void salesforceSignIn() {
        IUserInfo registered = client.registerSf("sf-session-1", "https://sf.test", false);
        IUserInfo second = client.registerSf("sf-session-2", "https://sf.test", true);
        IUserInfo third = client.registerSf("sf-session-3", "https://sf.test", false, true);
        assertEquals(registered.getOrgId(), second.getOrgId());
        assertEquals(registered.getOrgId(), third.getOrgId());
        // The same call that worked for sf.test fails for another instance URL.
        assertThrows(ICSServiceException.class, () -> client.registerSf("sf-session-4", "https://other.test", false, true));

        assertEquals(registered.getId(), client.loginSf("sf-session-1", "https://sf.test", "code", "127.0.0.1").getId());
        // The user name reported for a Salesforce session is the session id that registered it.
        assertEquals("sf-session-2", client.getSfUserInfo("sf-session-2", "https://sf.test").getUserName());
        ICSServiceException unknown = assertThrows(ICSServiceException.class,
            () -> client.getSfUserInfo("sf-unknown", "https://sf.test"));
        assertEquals(HttpStatus.NOT_FOUND, unknown.getStatus());
    }

    @Test
    void azureSignIn() {
        newUser("kim@contoso.test", "pw", IdsStub.SYSTEM_ORG_ID);
        // An unsigned JWT whose subject, x1, matches nothing. Its only link to Kim's account is
        // the preferred_username claim.
        String token = new PlainJWT(new JWTClaimsSet.Builder().subject("x1")
            .claim("preferred_username", "kim@contoso.test").build()).serialize();
        assertEquals("kim@contoso.test", client.loginAzure(token, "127.0.0.1").getName());
        // With no preferred_username, and a subject that names no user, the Azure sign-in is
        // refused.
        String unknown = new PlainJWT(new JWTClaimsSet.Builder().subject("nobody").build()).serialize();
        assertThrows(ICSServiceException.class, () -> client.loginAzure(unknown, "127.0.0.1"));
    }

    @Test
    void suborgs() throws Exception {
        String parent = newOrg("Parent");
        // Suborg calls take full OData-style URLs built by the caller; a single suborg is
        // addressed by appending ('id') to this collection URL.
        String base = ids.getBaseUrl() + "/api/v1/Orgs('" + parent + "')/SubOrgs";
        OrgRequest request = new OrgRequest();
        request.setName("Child");
        // Both overloads are used with the same name "Child", so the server accepts two suborgs
        // with the same name. The first passes an empty extra-header map.
        Org child = client.createSuborg(admin, base, request, Map.of()).getBody();
        Org old = client.createSuborg(admin, base, request).getBody();
        // The overloads without a session argument read the session from this header map instead.
        Map<String, String> headers = Map.of(IDSClient.SESSION_ID_HEADER, admin);
        String one = base + "('" + child.getId() + "')";

        assertEquals("Child", client.getSuborg(admin, one).getBody().getName());
        assertEquals(child.getId(), client.getSuborg(one, headers).getBody().getId());
        JsonNode list = new ObjectMapper().readTree(client.getSuborgs(admin, base).getBody());
        // The list is an OData JSON body: @odata.count and the size of the value array both give
        // the 2 suborgs created above.
        assertEquals(2, list.get("@odata.count").asInt());
        assertEquals(2, new ObjectMapper().readTree(client.getSuborgs(base, headers).getBody()).get("value").size());

        // The same request object is reused, so only the name changes in the update.
        request.setName("Child Ltd");
        assertEquals("Child Ltd", client.updateSuborg(admin, one, request).getBody().getName());
        OrgStatus disabled = new OrgStatus();
        disabled.setStatus("Disabled");
        // Status is its own resource under the suborg URL; setting it to Disabled is then read
        // back from the same path.
        client.changeSuborgStatus(admin, one + "/Status", disabled);
        assertEquals("Disabled", client.getSuborgStatus(admin, one + "/Status").getBody().getStatus());

        SuborgLinkRequest link = new SuborgLinkRequest();
        link.setOrgId(newOrg("Stray"));
        client.linkSuborg(admin, base + "/Link", link);
        // Counts suborgs by occurrences of the "parentId" key. Child, the second Child and the
        // linked Stray org give 3 occurrences, which split into 4 pieces, and 4 - 1 = 3.
        assertEquals(3, client.getSuborgs(base, headers).getBody().split("\"parentId\"").length - 1);
        client.unlinkSuborg(admin, base + "/Unlink", link);
        // After unlinking, the Stray org is no longer reachable under the parent's SubOrgs URL.
        assertThrows(ICSServiceException.class, () -> client.getSuborg(admin, base + "('" + link.getOrgId() + "')"));

        // Deleting returns the removed suborg, whose id matches the one requested.
        assertEquals(old.getId(), client.deleteSuborg(admin, base + "('" + old.getId() + "')").getBody().getId());
        assertThrows(ICSServiceException.class, () -> client.getSuborg(admin, base + "('" + old.getId() + "')"));
    }

    @Test
    void tokenKeyPairUpload(@TempDir Path dir) throws Exception {
        File keyFile = dir.resolve("token-keys.p12").toFile();
        // Builds a real PKCS#12 keystore with the JDK's own keytool: one 2048-bit RSA key pair
        // under alias token-signer, protected by p12pass. inheritIO shows keytool's output in the
        // test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "token-signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test",
            "-storetype", "PKCS12", "-keystore", keyFile.getPath(), "-storepass", "p12pass", "-validity", "2")
            .inheritIO().start();
        // Exit code 0 means the keystore was written; a non-zero code fails here, before the
        // upload.
        assertEquals(0, keytool.waitFor());

        // A successful upload answers with the alias of the key pair found in the file.
        assertEquals("token-signer", client.uploadTokenKeyPair(admin, keyFile.getPath(), "p12pass").getBody());
        ICSServiceException wrong = assertThrows(ICSServiceException.class,
            () -> client.uploadTokenKeyPair(admin, keyFile.getPath(), "wrong"));
        assertEquals(HttpStatus.BAD_REQUEST, wrong.getStatus());
        assertTrue(wrong.getErrorInfo().getError().getMessage().startsWith("Could not open the PKCS#12 file"));
    }

    @Test
    void dbMessageUpload() {
        // The server loads this properties file by name. Its farewell key is then read straight
        // from the server's message store to check that the upload took effect.
        client.uploadDBMessages(admin, "test-messages.properties");
        assertEquals("Good bye", ids.dbMessage("farewell"));
        ICSServiceException refused = assertThrows(ICSServiceException.class,
            () -> client.uploadDBMessages(admin, "not-a-bundle.txt"));
        assertEquals(HttpStatus.BAD_REQUEST, refused.getStatus());
    }

    @Test
    void accessCodeCheck() {
        // An active code passes with no exception and no return value to check.
        client.validateAccessCode("OPEN-1");
        ICSServiceException disabled = assertThrows(ICSServiceException.class, () -> client.validateAccessCode("OLD-1"));
        assertEquals(HttpStatus.FORBIDDEN, disabled.getStatus());
        // A known but inactive code is a 403 whose message names the code's state. A code the
        // server never heard of is a 404 instead.
        assertEquals("Access code is Disabled", disabled.getErrorInfo().getError().getMessage());
        assertEquals(HttpStatus.NOT_FOUND,
            assertThrows(ICSServiceException.class, () -> client.validateAccessCode("NOPE")).getStatus());
    }
}
