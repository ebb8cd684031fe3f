/*
 * Maps a search reply listing matching stores and, on normalize, swaps each parsed store for the
 * Store with the same id from the session's cached list.
 */
package it.cytazo.ipetrolifera.net.model;

import it.cytazo.ipetrolifera.SessionDataManager;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseSearch extends Status implements Normalizable, Serializable {

	private static final long serialVersionUID = 1L;

	@Element(name = "data", required=false)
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

		@Element(name = "stores")
		private Stores storesFiltered;

		public Stores getStores() {
			return storesFiltered;
		}

		public void setStores(Stores stores) {
			this.storesFiltered = stores;
		}

		@Override
		public void normalize() {
			// The session's store list must be loaded before this runs. Order is kept: results
			// with ids 7 then 3 become the cached stores 7 and 3, in that order.
			Stores allStores = SessionDataManager.getInstance().getStores();
			Stores storesTemp = new Stores();
			for (Store store : storesFiltered.getStores()) {
                storesTemp.getStores().add(allStores.getStore(store.getId()));
			}
			// Replaces the parsed list only after the loop, then normalizes the rebuilt list
			// rather than the parsed one.
			storesFiltered = storesTemp;
			storesFiltered.normalize();

		}

	}
}
