/*
 * A centre-pager page that shows the self-service fuel goal. newInstance stores a hide-indexes
 * flag and a serialisable GetSelfGoalResponse in the fragment arguments, and onViewCreated reads
 * them back. The view hides the index block if asked and fills current value, completion value and
 * fuel-state image from the goal picked by Utils.getSerbatoioIp. Tapping the page opens the
 * private area at index 0.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.net.model.Response.Goal;
import it.cytazo.ipetrolifera.utils.Utils;

/**
 * manage ipSelf in homepage
 */

public class IpSelfHomePagerItemFragment extends BaseFragment {

	/**
	 * Argument keys; newInstance writes them and onViewCreated reads them.
	 */
	private static final String KEY_HIDE_INDEXES = ".key_hide_indexes";
	private static final String KEY_SELF_GOAL_RESPONSE = ".key_self_goal_response";

	private TextView mCardValueCurrentView;
	private TextView mCardValueTotView;
	private ImageView mFuelStateImageView;
	private LinearLayout mIpSelfGoalContainer;
	private boolean mHideIndexes;
    private GetSelfGoalResponse mGetSelfGoalResponse;

    public static IpSelfHomePagerItemFragment newInstance(boolean hideIndexes, GetSelfGoalResponse getSelfGoalResponse) {
		IpSelfHomePagerItemFragment fragment = new IpSelfHomePagerItemFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_HIDE_INDEXES, hideIndexes);
        // Passing the response through arguments lets the system restore it when it re-creates the
        // fragment; a null response is allowed.
        args.putSerializable(KEY_SELF_GOAL_RESPONSE, getSelfGoalResponse);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ip_self_home_pager_item, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivityCallback.switchToPrivateAreaFragment(0);
			}
		});

		mIpSelfGoalContainer = (LinearLayout) view.findViewById(R.id.ip_self_goal_container);
		mCardValueCurrentView = (TextView) view.findViewById(R.id.card_value_current);
		mCardValueTotView = (TextView) view.findViewById(R.id.card_value_tot);
		mFuelStateImageView = (ImageView) view.findViewById(R.id.fuel_amount_state);


		Bundle args = getArguments();
		if (args != null) {
			mHideIndexes = args.getBoolean(KEY_HIDE_INDEXES);
			if (mHideIndexes) {
				// INVISIBLE hides the index block but keeps its space in the layout.
				view.findViewById(R.id.self_indexes).setVisibility(View.INVISIBLE);
			}
			mGetSelfGoalResponse = (GetSelfGoalResponse) args.getSerializable(KEY_SELF_GOAL_RESPONSE);


            // The goal container is made visible only here, when a response is present.
            if (mGetSelfGoalResponse != null) {
                // The goal to show is chosen by Utils from the response's goal list, and its
                // current and completion values go straight into the two text views.
                Goal serbatoioIp = Utils.getSerbatoioIp(mGetSelfGoalResponse.getGoals());
				mCardValueCurrentView.setText(serbatoioIp.getGoalCurrentValue());
				mCardValueTotView.setText(serbatoioIp.getGoalCompletionValue());
				// The fuel gauge image is the drawable that Utils maps from the goal's completion
				// percentage.
				mFuelStateImageView.setImageResource(Utils.getFuelStateResId(serbatoioIp.getGoalCompletionPercentage()));
				mIpSelfGoalContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
