package com.valmeto.cloud.service.security.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stand-in for the maker's security library: a one-way hash, so that secrets can be logged
 * without being shown.
 */
public class HashUtils {
    /**
     * SHA-256 of the UTF-8 text as hex; null gives null.
     */
    public static String getHash(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
