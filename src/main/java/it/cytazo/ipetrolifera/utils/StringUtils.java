/*
 * Null-tolerant string helpers for defaulting, emptiness checks, word capitalisation and joining
 * that skips empty parts.
 */
package it.cytazo.ipetrolifera.utils;

import java.util.List;

public class StringUtils {

    public static String defaultString(String in) {
        return in == null ? "" : in;
    }

    public static boolean isEmpty(String in) {
        return in == null || in.isEmpty();
    }

    /**
     * Splits on single spaces, upper-cases the first character of each word and adds a space after
     * every word. So "ab  cd" gives "Ab  Cd " with a trailing space, and null input throws.
     */
    public static String capitalize(String in) {
        StringBuffer res = new StringBuffer();

        String[] strArr = in.split(" ");
        for (String str : strArr) {
            char[] stringArray = str.trim().toCharArray();
            // consecutive spaces yield empty words
            if (stringArray.length > 0)
                stringArray[0] = Character.toUpperCase(stringArray[0]);
            str = new String(stringArray);

            res.append(str).append(" ");
        }

        return res.toString();
    }

    public static String join(String divider, List<String> stringList) {
        return join(divider, stringList.toArray(new String[0]));
    }

    /**
     * Skips null and empty entries without leaving extra dividers, so join(",", "a", "", "b")
     * gives "a,b"; a null array gives "".
     */
    public static String join(String divider, String... strings) {
        StringBuilder builder = new StringBuilder();

        if (strings != null) {
            boolean isFirst = true;

            for (String s : strings) {
                if (isEmpty(s)) {
                    continue;
                }

                if (!isFirst) {
                    builder.append(divider);
                }
                isFirst = false;

                builder.append(s);
            }
        }

        return builder.toString();
    }
}
