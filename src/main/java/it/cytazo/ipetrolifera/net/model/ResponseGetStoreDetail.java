/*
 * Maps an XML reply whose required data element wraps a single store detail, and passes normalize
 * down to that StoreDetail.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseGetStoreDetail extends Status implements Normalizable, Serializable {

	private static final long serialVersionUID = 1L;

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
			// storeDetail is a required element, so after parsing it is non-null; when Data is
			// built by hand it must be set before this runs.
			storeDetail.normalize();
		}
	}
}
