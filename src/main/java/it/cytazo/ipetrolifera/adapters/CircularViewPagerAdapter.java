/*
 * Pager adapter for a circular view pager that turns each image URL into an ImageItemFragment, all
 * sharing one placeholder resource.
 */
package it.cytazo.ipetrolifera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tobishiba.circularviewpager.library.BaseCircularViewPagerAdapter;

import it.cytazo.ipetrolifera.fragments.ImageItemFragment;

import java.util.List;

public class CircularViewPagerAdapter extends BaseCircularViewPagerAdapter<String> {

    private final int mPlaceholderResId;


    public CircularViewPagerAdapter(FragmentManager fm, List<String> objList, int placeholderId) {
        super(fm, objList);
        mPlaceholderResId = placeholderId;
    }

    @Override
    protected Fragment getFragmentForItem(String url) {
        return ImageItemFragment.newInstance(url, mPlaceholderResId);
    }
}
