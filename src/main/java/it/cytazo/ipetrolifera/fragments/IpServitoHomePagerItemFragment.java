/*
 * A centre-pager page that shows the total card balance. newInstance stores a hide-indexes flag
 * and a serialisable GetCardBalancesResponse in the arguments. onViewCreated hides the index block
 * if asked and displays the sum of all balance entries. Tapping the page opens the private area at
 * index 1.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;

/**
 * Manage card balances in homepage
 */
public class IpServitoHomePagerItemFragment extends BaseFragment {

	/**
	 * Argument key for the balances response; it is written by newInstance and read in
	 * onViewCreated.
	 */
	private static final String KEY_GET_CARD_BALANCES_RESPONSE = ".key_get_card_balances_response";
	private TextView mBalanceText;
	private boolean mHideIndexes;
    private GetCardBalancesResponse mGetCardBalancesResponse;

    private static final String KEY_HIDE_INDEXES = ".key_hide_indexes";

    public static IpServitoHomePagerItemFragment newInstance(boolean hideIndexes, GetCardBalancesResponse getCardBalancesResponse) {
		IpServitoHomePagerItemFragment fragment = new IpServitoHomePagerItemFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_HIDE_INDEXES, hideIndexes);
        args.putSerializable(KEY_GET_CARD_BALANCES_RESPONSE, getCardBalancesResponse);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ip_servito_home_pager_item, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBalanceText = (TextView) view.findViewById(R.id.ip_servito_home_pager_item_balance);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivityCallback.switchToPrivateAreaFragment(1);
			}
		});

		Bundle args = getArguments();
		if (args != null) {
			mHideIndexes = args.getBoolean(KEY_HIDE_INDEXES);
			// GONE hides the index block and also removes its space from the layout.
			if (mHideIndexes) {
				((LinearLayout) view.findViewById(R.id.serv_indexes)).setVisibility(View.GONE);
			}

            mGetCardBalancesResponse = (GetCardBalancesResponse) args.getSerializable(KEY_GET_CARD_BALANCES_RESPONSE);
            if (mGetCardBalancesResponse != null) {
                // Every entry value is parsed as an int and added up; for example, entries "10"
                // and "25" show 35. Null balances show 0, a null response leaves the text
                // untouched, and a non-integer value throws NumberFormatException.
                int sum = 0;
                if (mGetCardBalancesResponse.getBalances() != null) {
                    for (Entry entry : mGetCardBalancesResponse.getBalances().getEntry()) {
                        sum = sum + Integer.parseInt(entry.getValue());
                    }
                }

				mBalanceText.setText(String.valueOf(sum));
			}
		}
	}

}
