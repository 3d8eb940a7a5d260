package com.jalbevio.commons.util;

import java.security.SecureRandom;

public final class StringUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A string of {@code length} characters, each picked at random from {@code characters}.
     */
    public static String generateRandomString(String characters, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(characters.charAt(random.nextInt(characters.length())));
        }
        return builder.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
