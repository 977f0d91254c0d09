package com.developer.odoc.utils;

/**
 * Checks of typed text: code lengths and the password policy (at least 8 characters, a lower
 * case and an upper case letter, a digit and a special character).
 */
public final class StringUtil {
    private static final int MINIMUM_PASSWORD_LENGTH = 8;

    private StringUtil() {
    }

    /**
     * True when text has exactly length characters, e.g. a complete 4-digit code.
     */
    public static boolean isValidLength(String text, int length) {
        return text != null && text.length() == length;
    }

    public static boolean checkMinimumCharacters(CharSequence text) {
        return text != null && text.length() >= MINIMUM_PASSWORD_LENGTH;
    }

    public static boolean checkLowerCase(CharSequence text) {
        return text != null && text.chars().anyMatch(Character::isLowerCase);
    }

    public static boolean checkUpperCase(CharSequence text) {
        return text != null && text.chars().anyMatch(Character::isUpperCase);
    }

    public static boolean checkNumbers(CharSequence text) {
        return text != null && text.chars().anyMatch(Character::isDigit);
    }

    /**
     * Anything that is neither a letter, a digit nor white space counts as special, e.g. "@" or "#".
     */
    public static boolean checkSpecialCharacters(CharSequence text) {
        return text != null && text.chars().anyMatch(c -> !Character.isLetterOrDigit(c) && !Character.isWhitespace(c));
    }
}
