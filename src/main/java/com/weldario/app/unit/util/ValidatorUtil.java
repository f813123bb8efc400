package com.weldario.app.unit.util;

import java.util.regex.Pattern;

/**
 * Checks on text the user gives.
 */
public class ValidatorUtil {
    private static final Pattern URL = Pattern.compile("^https?://[^\\s/?#.]+(\\.[^\\s/?#.]+)*(:\\d+)?([/?#]\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    /** An http or https address with a host and no spaces. */
    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }
}
