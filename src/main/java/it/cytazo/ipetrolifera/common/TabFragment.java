/*
 * Lets a tab report whether it is enabled and give the int id of its title.
 */
package it.cytazo.ipetrolifera.common;

public interface TabFragment {
    boolean isEnabled();

    int getTitleId();
}
