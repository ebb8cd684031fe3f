/*
 * Shows a grid of the promotion services that apply to the store given in the arguments, as a tab
 * of the detail pager. isEnabled does more than answer a question: it filters the session's
 * promotion services down to those whose pvCompetenza contains the store id, stores them in
 * mServicesList, and reports whether any matched. The pager adapter calls isEnabled when it builds
 * the tab and again on each refresh, so the list is already filled when onViewCreated hands it to
 * the grid adapter.
 */
package it.cytazo.ipetrolifera.fragments.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.PLAdapter;
import it.cytazo.ipetrolifera.common.TabFragment;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.StoreDetail;

import java.util.LinkedList;

public class DetailPOIPromotionsFragment extends PageFragment implements TabFragment {

    private LinkedList<Service> mServicesList;

    public DetailPOIPromotionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_poi_promotions, container, false);
    }

    @Override
    public int getTitleId() {
        return R.string.offers;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initialize view and pass data to adapter
        GridView gridview = (GridView) view.findViewById(R.id.pl_grid_view);
        // mServicesList comes from the most recent isEnabled call. If isEnabled has never run, it
        // is still null here.
        PLAdapter adapter = new PLAdapter(getActivity(), mServicesList, mActivityCallback);
        gridview.setAdapter(adapter);
    }

    @Override
    public boolean isEnabled() {
        boolean isEnabled = false;
        StoreDetail storeDetail = getStoreDetail();
        final String id = storeDetail.getId();
        //Select promotion services
        mServicesList = new LinkedList<Service>();
        for (Service service : SessionDataManager.getInstance().getPromotionServices()) {
            // Services without pvCompetenza are skipped. contains is called on whatever
            // pvCompetenza returns and is given the store id, so each match depends on how that
            // value implements contains.
            if (service.getPvCompetenza() != null && service.getPvCompetenza().contains(id)) {
                isEnabled = true;
                mServicesList.add(service);
            }
        }
        return isEnabled;
    }

    /**
     * Reads the same "KEY_STORE_DETAIL" argument the detail fragment's adapter puts in the Bundle
     * it shares with each tab.
     */
    private StoreDetail getStoreDetail() {
        return (StoreDetail) getArguments().getSerializable("KEY_STORE_DETAIL");
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    @Override
    public boolean isReloadPositionVisible() {
        return false;
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public boolean isFacebookVisible() {
        return false;
    }

    @Override
    public boolean isDirectionsVisible() {
        return false;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean trackPage() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public int getMenuIndex() {
        return -1;
    }

    @Override
    public void onReplace() {
        // do nothing
    }

    @Override
    public void onConnectivityAcquired() {

    }

    @Override
    public void onConnectivityLost() {

    }

    @Override
    public void onBackStackChanged() {

    }
}
