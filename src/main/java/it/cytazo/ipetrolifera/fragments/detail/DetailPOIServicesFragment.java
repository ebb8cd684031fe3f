/*
 * Shows a station's services tab: an address line plus one grid per service group. The StoreDetail
 * comes from the fragment arguments, and its id selects the matching Store in the session-wide
 * Stores to build the address. The detail's services, grouped by key, are rendered in sorted key
 * order into a vertical container. Views are looked up in onCreateView and filled in
 * onViewCreated, so that order is required.
 */
package it.cytazo.ipetrolifera.fragments.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.NewServicesListAdapter;
import it.cytazo.ipetrolifera.common.TabFragment;
import it.cytazo.ipetrolifera.fragments.BaseFragment;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.net.model.Stores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DetailPOIServicesFragment extends BaseFragment implements TabFragment {

    private TextView mAddressTextView;
    private LinearLayout mLinearLayoutContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_poi_services, container, false);

        mAddressTextView = (TextView) view.findViewById(R.id.address);
        mLinearLayoutContainer = (LinearLayout) view.findViewById(R.id.linearLayout_gridView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs arguments holding a StoreDetail under KEY_STORE_DETAIL, and a session store with
        // the same id, because loadAddress reads fields from that store directly.
        SessionDataManager sessionDataManager = SessionDataManager.getInstance();
        Stores stores = sessionDataManager.getStores();
        StoreDetail storeDetail = getStoreDetail();
        String id = storeDetail.getId();
        Store store = stores.getStore(id);
        loadAddress(store);

        Map<String, List<Service>> ordered = storeDetail.getServices().getServicesOrderByGroup();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The keys are copied and sorted so groups appear in natural string order, whatever order
        // the map iterates in; for example, keys "b" and "a" give the "a" grid first.
        List<String> listKey = new ArrayList<>(ordered.keySet());
        Collections.sort(listKey);
        for (String group : listKey) {

            // Inflated with no parent, so the row's root layout attributes are not applied;
            // addView gives it the container's default layout parameters instead.
            LinearLayout inflatedLayout = (LinearLayout) inflater.inflate(R.layout.grid_view_services, null, false);
            mLinearLayoutContainer.addView(inflatedLayout);

            GridView grid = (GridView) inflatedLayout.findViewById(R.id.gridView_grid_view_services);
            TextView title = (TextView) inflatedLayout.findViewById(R.id.textView_grid_view_services);

            NewServicesListAdapter adapter = new NewServicesListAdapter(getActivity(), ordered.get(group),
                    mActivityCallback);
            grid.setAdapter(adapter);
            // The title is hidden for every group, so the grids follow one another without
            // headings.
            title.setVisibility(View.GONE);
        }
    }

    private void loadAddress(Store store) {
        String streetNumber = store.getStreetNumber();
        String zipCode = store.getZipCode();
        String city = store.getCity();
        String street = store.getStreet();

        // Each part that is present is followed by a space, then " - " and the city are always
        // appended. For example, "Via Roma", "10", "00100" and "Roma" give "Via Roma 10 00100  -
        // Roma", and with the first three parts null the result is " - Roma".
        String address = (street != null ? street + " " : "") +
                (streetNumber != null ? streetNumber + " " : "") +
                (zipCode != null ? zipCode + " " : "") + " - " + city;
        mAddressTextView.setText(address);
    }

    @Override
    public int getTitleId() {
        return R.string.services;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Reads the serialized StoreDetail stored under "KEY_STORE_DETAIL"; the cast expects the
     * caller to have put exactly that type there.
     */
    private StoreDetail getStoreDetail() {
        return (StoreDetail) getArguments().getSerializable("KEY_STORE_DETAIL");
    }
}
