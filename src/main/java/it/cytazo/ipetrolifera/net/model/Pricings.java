package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Price rows of a station (element pricings). No member is read, so its children are skipped.
 */
@Root(strict = false)
public class Pricings implements Serializable {

	private static final long serialVersionUID = 1L;
}
