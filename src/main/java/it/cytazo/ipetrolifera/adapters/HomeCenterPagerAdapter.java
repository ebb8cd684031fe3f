/*
 * Sets up the home pager's pages from two optional responses. A logged-out user always gets a
 * single banner page. A logged-in user gets a self-goal page when goals exist and a balances page
 * when balances exist, in that order. Each page fragment is told whether it is the only page
 * (mCount == 1).
 */
package it.cytazo.ipetrolifera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.fragments.BaseFragment;
import it.cytazo.ipetrolifera.fragments.ImageFragment;
import it.cytazo.ipetrolifera.fragments.IpSelfHomePagerItemFragment;
import it.cytazo.ipetrolifera.fragments.IpServitoHomePagerItemFragment;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;

public class HomeCenterPagerAdapter extends FragmentPagerAdapter {

    private int mCount;
    private boolean mIsLogged;
    private final GetCardBalancesResponse mGetCardBalancesResponse;
    private final GetSelfGoalResponse mGetSelfGoalResponse;

    public HomeCenterPagerAdapter(FragmentManager fm, boolean isLogged, GetCardBalancesResponse balance, GetSelfGoalResponse selfGoal) {
        super(fm);
        mIsLogged = isLogged;
        mGetCardBalancesResponse = balance;
        mGetSelfGoalResponse = selfGoal;
        // Starts at two possible pages and loses one for each missing part. With no goals but
        // balances present, the count is 1; with both missing it is 0, and no page is ever
        // requested.
        mCount = 2;



        if(mGetSelfGoalResponse == null || mGetSelfGoalResponse.getGoals() == null || mGetSelfGoalResponse.getGoals().size() <= 0)
            mCount--;

        if(mGetCardBalancesResponse == null || mGetCardBalancesResponse.getBalances() == null)
            mCount--;
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment f = null;

        // The login state takes priority: the banner is shown even when data is present, and
        // getCount returns 1 in this case.
        if (!mIsLogged) {
            f = ImageFragment.newInstance(R.drawable.banner_home);
        } else {

            // With goals present, position 0 is the goal page and position 1 the balances page.
            // With goals present but no balances, the count is 1, so only position 0 is asked for.
            if(mGetSelfGoalResponse != null && mGetSelfGoalResponse.getGoals() != null && mGetSelfGoalResponse.getGoals().size() > 0) {
                if (position == 0) {
                    f = IpSelfHomePagerItemFragment.newInstance((mCount == 1), mGetSelfGoalResponse);
                } else if (position == 1 && mGetCardBalancesResponse != null && mGetCardBalancesResponse.getBalances() != null) {
                    f = IpServitoHomePagerItemFragment.newInstance((mCount == 1), mGetCardBalancesResponse);
                }
            }
            else if(mGetCardBalancesResponse != null && mGetCardBalancesResponse.getBalances() != null) {
                f = IpServitoHomePagerItemFragment.newInstance((mCount == 1), mGetCardBalancesResponse);
            }
        }
        // Stays null only for a combination getCount never exposes.
        return f;
    }

    @Override
    public int getCount() {
        return !mIsLogged ? 1 : mCount;
    }
}
