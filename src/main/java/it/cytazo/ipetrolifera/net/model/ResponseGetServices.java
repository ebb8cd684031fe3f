/*
 * Wraps the XML reply of the service catalogue, parsed by Simple XML; Status adds the optional
 * code and message. After parsing, normalize must be called to build the lookups, and it passes
 * down from this reply to Data and then to Services.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseGetServices extends Status implements Normalizable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Required by default in Simple XML, so a reply without a data element fails to parse.
	 */
	@Element(name = "data")
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	@Override
	public void normalize() {
		if (data != null) {
			data.normalize();
		}
	}

	/**
	 * strict = false lets Simple XML skip children of data other than services.
	 */
	@Root(strict = false)
	public static class Data implements Normalizable, Serializable {

		private static final long serialVersionUID = 1L;

		@Element(name = "services")
		private Services services;

		public Services getServices() {
			return services;
		}

		public void setServices(Services services) {
			this.services = services;
		}

		/**
		 * Builds the lookups and ordered lists of the service catalogue.
		 */
		@Override
		public void normalize() {
			services.normalize();
		}
	}
}
