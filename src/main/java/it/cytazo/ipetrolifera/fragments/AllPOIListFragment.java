/*
 * Lists every store held in the session data, using the base class's distance sort, with its own
 * empty-list message and action bar title; page tracking is off.
 */
package it.cytazo.ipetrolifera.fragments;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.net.model.Store;

import java.util.List;

public class AllPOIListFragment extends AbstractPOIListFragment
{
    public static AbstractPOIListFragment newInstance()
    {
        AllPOIListFragment fragment = new AllPOIListFragment();

        return fragment;
    }

    /**
     * Any exception while reading the session stores, such as a missing stores object, leaves the
     * result null.
     */
    @Override
    protected List<Store> getStores()
    {
        List<Store> stores = null;

        try
        {
            stores = SessionDataManager.getInstance().getStores().getStores();
        }
        catch( Exception ignored ) {}

        return stores;
    }

    @Override
    protected int getEmptyMessageId()
    {
        return R.string.no_poi;
    }

    @Override
    protected boolean trackPage()
    {
        return false;
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    public int getMenuIndex()
    {
        return -1;
    }


    @Override
    public String getActionBarTitle()
    {
        return getString( R.string.title_poi );
    }

    @Override
    public boolean isHeaderOnActionBarVisible()
    {
        return false;
    }
}
