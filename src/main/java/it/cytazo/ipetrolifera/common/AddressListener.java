/*
 * Callback that receives a changed android.location.Address; it is registered through
 * ActivityCallback.addAddressListener.
 */
package it.cytazo.ipetrolifera.common;

import android.location.Address;

public interface AddressListener {
    void onAddressChanged(Address addr);
}
