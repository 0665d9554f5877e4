package com.valmeto.cloud.service.security.util;

/**
 * Stand-in for the maker's security library: creates optional classes by name.
 */
public class HelperUtil {
    /**
     * Creates the class with its no-argument constructor; null when the class is not there or
     * can't be created.
     */
    public static Object createInstanceNonBlocking(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
