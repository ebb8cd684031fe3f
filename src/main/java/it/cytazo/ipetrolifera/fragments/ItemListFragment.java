/*
 * Base for pages that list services. Subclasses supply the services and the empty-list message id,
 * and the final onCreateView builds the list with an adapter that also receives the page's menu
 * index. Tapping a row opens the detail page only for services marked as having one. The action
 * bar flags are fixed and final, except for the Facebook button and onReplace.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.adapters.ItemListAdapter;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.List;

/**
 * Layout for item list
 */
abstract class ItemListFragment extends PageFragment {

    public ItemListFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_item_list, container, false);

		final ListView listView = (ListView) view.findViewById(R.id.item_list);
		final TextView noItems = (TextView) view.findViewById(R.id.item_list_no_items);

		final List<Service> services = getServices();
		// When the list is empty, the message is shown and the empty adapter is still set.
		if (services.isEmpty()) {
			noItems.setText(getNoServicesMessageId());
		}
		// The menu index from getMenuIndex is passed so the adapter can tell which section it is
		// listing.
		ListAdapter adapter = new ItemListAdapter(getActivity(), services, getMenuIndex());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the same list that was given to the adapter; no
				// header views are added here.
				Service service = services.get(position);
				if (service.isDetail()) {
					mActivityCallback.switchToItemDetailFragment(service);
				}
			}
		});
		return view;
	}

    /**
     * Must not return null, since onCreateView calls isEmpty on the result.
     */
    protected abstract List<Service> getServices();

    /**
     * A string resource id, passed to setText when there are no services.
     */
    protected abstract int getNoServicesMessageId();

	@Override
	public final boolean isReloadPositionVisible() {
		return false;
	}

	@Override
	public final boolean isSearchVisible() {
		return false;
	}

	@Override
	public final boolean isDirectionsVisible() {
		return false;
	}

	@Override
	public final boolean isPreferencesVisible() {
		return false;
	}

	@Override
	public final boolean isDrawerIndicatorEnabled() {
		return true;
	}

	@Override
	public final void onConnectivityAcquired() {
	}

	@Override
	public final void onConnectivityLost() {
	}

	@Override
	protected final boolean trackPage() {
		return true;
	}

	@Override
	protected final String getPageName() {
		return null;
	}

	@Override
	public void onReplace() {
	}

	@Override
	public boolean isFacebookVisible() {
		return false;
	}

}
