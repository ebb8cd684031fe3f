/*
 * Contract for objects that adjust their own state in place through normalize.
 */
package it.cytazo.ipetrolifera.net.model;

public interface Normalizable {

	public void normalize();
}
