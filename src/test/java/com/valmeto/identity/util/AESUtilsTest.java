/*
 * Round-trips text through AESUtils with two kinds of key, one derived from a passphrase and one
 * generated at random, in both the plain and the URL-safe forms. It also checks that a ciphertext
 * decrypted under a different key fails.
 */
package com.valmeto.identity.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

class AESUtilsTest {

    @Test
    void keysFromTextAndGeneratedKeysEncryptAndDecryptPlainAndUrlSafe() throws Exception {
        // The query characters ?, & and =, the slash, the plus sign and a non-ASCII letter all
        // have to survive both encodings unchanged.
        String text = "user?id=42&name=Zoë/with+signs";
        for (String key : new String[] { AESUtils.generateAESKey("my secret"), AESUtils.generateAESKey() }) {
            String encrypted = AESUtils.encryptText(key, text);
            // Two encryptions of the same text under the same key differ, so each call adds fresh
            // randomness, yet both decrypt to the same text.
            assertNotEquals(encrypted, AESUtils.encryptText(key, text));
            assertEquals(text, AESUtils.decryptText(key, encrypted));

            String urlEncrypted = AESUtils.encryptUrlText(key, text);
            assertEquals(text, AESUtils.decryptUrlText(key, urlEncrypted));
        }
        assertEquals(24, AESUtils.generateRandomIV().length());
    }

    @Test
    void decryptingWithAnotherKeyFails() throws Exception {
        String encrypted = AESUtils.encryptText(AESUtils.generateAESKey("first key"), "some text to hide");
        String otherKey = AESUtils.generateAESKey("second key");
        // A wrong key gives a GeneralSecurityException rather than wrong text.
        assertThrows(GeneralSecurityException.class, () -> AESUtils.decryptText(otherKey, encrypted));
    }
}
