/*
 * Wraps a single value, null included, in a new one-element list.
 */
package it.cytazo.ipetrolifera.utils;

import java.util.LinkedList;
import java.util.List;

public class ListUtils {

    public static <T> List<T> normalize(T object) {
        List<T> list = new LinkedList<>();
        list.add(object);
        return list;
    }

}
