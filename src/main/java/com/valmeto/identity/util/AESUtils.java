/*
 * Generates Base64 AES keys and IVs, and encrypts or decrypts UTF-8 text with AES in CBC mode.
 * Each encryption takes a fresh 16-byte IV from the shared SecureRandom, puts it in front of the
 * ciphertext and Base64-encodes the whole, using either the standard or the URL-safe alphabet.
 * Decryption splits the IV back off, so text must be decrypted with the same key and the same
 * alphabet variant that encrypted it. Keys are passed as standard Base64 strings and are decoded
 * again on every call.
 */
package com.valmeto.identity.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

/**
 * helper for AES Encryption / Decryption
 */
public class AESUtils {

    // Don't change these constants
    public static final int KEY_SIZE = 128;
    /**
     * CBC needs a 16-byte IV, and PKCS5 pads the plaintext up to the next multiple of 16 bytes,
     * adding a whole block when the length is already a multiple: 5 bytes become 16, and 16 bytes
     * become 32.
     */
    public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String UTF_8 = "UTF-8";
    private static final String AES = "AES";

    private static final SecureRandom secureRandom = new SecureRandom();

    // We should generate the key once and store it somewhere(database or document)
    public static String generateAESKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(AES);
        // 128 bits gives a 16-byte key, which Base64 turns into 24 characters ending in ==.
        keyGen.init(KEY_SIZE);
        SecretKey secretKey = keyGen.generateKey();
        byte[] keyBytes = secretKey.getEncoded();
        byte[] base64EncodedBytes = Base64.getEncoder().encode(keyBytes);
        return new String(base64EncodedBytes, UTF_8);
    }

    /**
     * Returns a fresh IV as Base64 for callers; the encrypt methods do not use it and draw their
     * own IV bytes instead.
     */
    public static String generateRandomIV() throws UnsupportedEncodingException {
        byte[] bytes = generateRandomIVBytes();
        byte[] base64EncodedBytes = Base64.getEncoder().encode(bytes);
        return new String(base64EncodedBytes, UTF_8);
    }

    private static byte[] generateRandomIVBytes() {
        // 16 bytes is the AES block size; an IV of any other length makes cipher.init throw
        // InvalidAlgorithmParameterException.
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    public static String generateAESKey(String inputKey) throws UnsupportedEncodingException {
        int keyLen = KEY_SIZE/8;
        String key = null;
        if (inputKey.length() >= keyLen) { // take the first 16 characters
            key = inputKey.substring(0, keyLen);
        }
        else {
            StringBuffer buf = new StringBuffer();
            buf.append(inputKey);
            for (int i = inputKey.length(); i < keyLen; i++) {
                buf.append("0");
            }
            key = buf.toString();
        }
        return new String(Base64.getEncoder().encode(key.getBytes(UTF_8)), UTF_8);
    }

    /**
     * The URL variant uses '-' and '_' in place of '+' and '/' and keeps the '=' padding; its
     * output must be read back with decryptUrlText.
     */
    public static String encryptUrlText(String base64EncodedKey, String text) throws UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return encryptHelper(base64EncodedKey, text, true);
    }

    public static String encryptText(String base64EncodedKey, String text) throws UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return encryptHelper(base64EncodedKey, text, false);
    }

    private static String encryptHelper(String base64EncodedKey, String text, boolean urlSafe) throws UnsupportedEncodingException, NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException {
        SecretKeySpec key = getKey(base64EncodedKey);

        // A new IV on each call means the same text and key give a different result every time.
        byte[] iv = generateRandomIVBytes();
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedContentBytes = cipher.doFinal(text.getBytes(UTF_8));

        // the IV is prepended to the cipher text
        byte[] encryptedBytes = ArrayUtils.addAll(iv, encryptedContentBytes);

        Base64.Encoder encoder = null;
        if(urlSafe) {
            encoder = Base64.getUrlEncoder();
        } else {
            encoder = Base64.getEncoder();
        }
        // Example: 5 bytes of text pad to 16 bytes of ciphertext, and adding the 16-byte IV gives
        // 32 bytes, which encode as 44 Base64 characters.
        byte[] encodedBytes = encoder.encode(encryptedBytes);
        return new String(encodedBytes, UTF_8);
    }

    public static String decryptUrlText(String base64EncodedKey, String base64EncodedEncryptedText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return decryptHelper(base64EncodedKey, base64EncodedEncryptedText, true);
    }

    public static String decryptText(String base64EncodedKey, String base64EncodedEncryptedText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return decryptHelper(base64EncodedKey, base64EncodedEncryptedText, false);
    }

    /**
     * Reverses encryptHelper: it decodes the Base64, takes the first 16 bytes as the IV and the
     * rest as ciphertext. Text containing '-' or '_' fails the standard decoder with
     * IllegalArgumentException, and text containing '+' or '/' fails the URL decoder the same way.
     */
    public static String decryptHelper(String base64EncodedKey, String base64EncodedEncryptedText, boolean urlSafe) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        Base64.Decoder decoder = null;
        if(urlSafe) {
            decoder = Base64.getUrlDecoder();
        } else {
            decoder = Base64.getDecoder();
        }
        byte[] bytes = decoder.decode(base64EncodedEncryptedText.getBytes(UTF_8));

        byte[] iv = ArrayUtils.subarray(bytes, 0, 16);
        byte[] encryptedContentBytes = ArrayUtils.subarray(bytes, 16, bytes.length);

        SecretKeySpec key = getKey(base64EncodedKey);
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
        // doFinal also strips the PKCS5 padding, so the result has the original plaintext length.
        byte[] decryptedContentBytes = cipher.doFinal(encryptedContentBytes);

        return new String(decryptedContentBytes, UTF_8);
    }

    /**
     * The key is always read with the standard decoder, even for the URL variants. 16 decoded
     * bytes select AES-128, and a length other than 16, 24 or 32 makes cipher.init throw
     * InvalidKeyException.
     */
    private static SecretKeySpec getKey(String base64EncodedKey) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey.getBytes(UTF_8));
        return new SecretKeySpec(bytes, AES);
    }

    private static Cipher getCipher(int cipherMode, SecretKey secretKeySpec, byte[] initVector) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        IvParameterSpec ivspec = new IvParameterSpec(initVector);
        // A new Cipher is built on each call because a Cipher holds state and cannot be shared
        // between threads.
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(cipherMode, secretKeySpec, ivspec);
        return cipher;
    }
}
