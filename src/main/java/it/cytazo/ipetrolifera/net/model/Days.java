package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Opening days of a station (element days). No member is read, so its children are skipped.
 */
@Root(strict = false)
public class Days implements Serializable {

	private static final long serialVersionUID = 1L;
}
