/*
 * Wraps the XML reply of the station list, parsed by Simple XML; Status adds the optional code and
 * message. After parsing, normalize must be called, passing down from this reply to Data and then
 * to Stores.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseGetStores extends Status implements Normalizable, Serializable {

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
	 * strict = false lets Simple XML skip children of data other than stores.
	 */
	@Root(strict = false)
	public static class Data implements Normalizable, Serializable {

		private static final long serialVersionUID = 1L;

		@Element(name = "stores")
		private Stores stores;

		public Stores getStores() {
			return stores;
		}

		public void setStores(Stores stores) {
			this.stores = stores;
		}

		/**
		 * Fills the id lookup of the store list.
		 */
		@Override
		public void normalize() {
			stores.normalize();
		}
	}
}
