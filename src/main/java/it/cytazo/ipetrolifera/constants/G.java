/*
 * Holds one shared ServiceComparator; the comparator has no fields, so a single instance can serve
 * every sort.
 */
package it.cytazo.ipetrolifera.constants;

import it.cytazo.ipetrolifera.comparator.ServiceComparator;

public class G {
    public static final ServiceComparator SERVICE_COMPARATOR = new ServiceComparator();
}
