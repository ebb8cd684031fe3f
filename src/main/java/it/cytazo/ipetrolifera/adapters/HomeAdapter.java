/*
 * Builds one ImagePagerFragment per service up front, each targeting the given HomeFragment with
 * request code 0. The pager then only reads that fixed list, so page count and order match the
 * input data.
 */
package it.cytazo.ipetrolifera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.cytazo.ipetrolifera.fragments.HomeFragment;
import it.cytazo.ipetrolifera.fragments.ImagePagerFragment;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentsList = new ArrayList<>();

    public HomeAdapter(final FragmentManager fm, List<Service> data, HomeFragment targetFragment) {
        super(fm);
        // Every fragment is created in the constructor; changing the services later needs a new
        // adapter.
        for (Service item : data) {
            Fragment f = ImagePagerFragment.newInstance(item);
            f.setTargetFragment(targetFragment, 0);
            mFragmentsList.add(f);
        }
    }


    @Override public int getCount() {
        return mFragmentsList.size();
    }

    @Override public Fragment getItem(int position) {
        return mFragmentsList.get(position);
    }
}
