/*
 * Maps an XML reply whose required data element wraps a store detail; only the inner Data is
 * Normalizable, not the outer class.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseGetStorePrices extends Status implements Serializable {

	private static final long serialVersionUID = 1L;

	@Element(name = "data")
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	@Root(strict = false)
	public static class Data implements Normalizable {

		@Element(name = "storedetails")
		private StoreDetail storeDetail;

		public StoreDetail getStoreDetail() {
			return storeDetail;
		}

		public void setStoreDetail(StoreDetail storeDetail) {
			this.storeDetail = storeDetail;
		}

		@Override
		public void normalize() {
			// Delegates to StoreDetail; nothing in this class calls it, so the holder of the
			// response has to call getData().normalize() itself.
			storeDetail.normalize();
		}
	}
}
