package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Opening time slots of a station (element timeSlots). No member is read, so its children are skipped.
 */
@Root(strict = false)
public class TimeSlots implements Serializable {

	private static final long serialVersionUID = 1L;
}
