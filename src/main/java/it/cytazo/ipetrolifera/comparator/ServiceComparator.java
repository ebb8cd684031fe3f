/*
 * Orders Service objects ascending by display order: each value goes through Utils.normalizeInt
 * and the difference is returned, so orders 2 and 5 give -3 and the first service sorts earlier.
 */
package it.cytazo.ipetrolifera.comparator;

import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Comparator;

public class ServiceComparator implements Comparator<Service> {
    @Override
    public int compare(Service left, Service right) {
        return Utils.normalizeInt(left.getDisplayOrder()) - Utils.normalizeInt(right.getDisplayOrder());
    }
}
