/*
 * Keeps the store list read from XML and an index by id that normalize() rebuilds, skipping null
 * entries; getStore returns null until then.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Stores implements Normalizable, Serializable {

	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, required = false, type = Store.class)
	private ArrayList<Store> stores = new ArrayList<Store>();

	private HashMap<String, Store> StoreById = new HashMap<String, Store>();


	public ArrayList<Store> getStores() {
		return stores;
	}

	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}

	public Store getStore(String id){
		return StoreById.get(id);
	}


	@Override
	public void normalize() {

		// Clearing first drops ids from an earlier list; with duplicate ids the later store in the
		// list wins.
		StoreById.clear();
		for(Store store : stores){
			if(store != null){
				StoreById.put(store.getId(),store);
			}
		}
	}
}
