/*
 * Shows the session customer's loyalty balance, either as one total or split into two counts, and
 * sends button taps to other screens through mActivityCallback. onViewCreated binds the views and
 * disables the statement button when the customer has no cards. onActivityCreated then hides the
 * content, puts the panel in its collapsed state, wires the listeners and, last of all, starts the
 * balance request. A successful reply fills mFuelPoints and mPrizePoints, which both the labels
 * and the gift button read. A failed reply replaces the points panel with the error text.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.fragments.BaseFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.WebViewInfoSplittedPointsDialog;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.utils.GoalRetriever;

public class PrivateAreaServitoFragment extends BaseFragment {

    public static final String TAG = PrivateAreaServitoFragment.class.getSimpleName();

    private LinearLayout mContainer;
    private FrameLayout mServedMainContainer;
    private TextView mErrorMessageTextView;

    private ImageView mPlusBtn;
    private ImageView mMinusBtn;

    private View mGiftBtnCollapsed;

    private View mGiftBtnExpanded;

    private FrameLayout mClosedFrame;

    private View mPointsAggregatedContainer;

    private TextView mPointAggregatedValue;

    private View mPointsSplittedContainer;

    private TextView mPointSplittedPrizeValue;

    private View mBtnInfoPointSplittedPrize;

    private TextView mPointSplittedFuelValue;

    private View mBtnInfoPointSplittedFuel;

    private ImageView mPricesBtn;
    private ImageView mEstrattoContoBtn;

    private View mBtnPanelContainer;

    /**
     * Parsed balances, zero until the first successful load; the gift listener reads them at click
     * time, so a tap before the reply arrives passes 0 and 0.
     */
    private int mPrizePoints;
    private int mFuelPoints;

    public PrivateAreaServitoFragment() {
    }

    public static PrivateAreaServitoFragment newInstance() {
        PrivateAreaServitoFragment fragment = new PrivateAreaServitoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_area_servito, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = (LinearLayout) view.findViewById(R.id.private_serv_area_container);
        mServedMainContainer = (FrameLayout) view.findViewById(R.id.served_main_container);
        mErrorMessageTextView = (TextView) view.findViewById(R.id.error_message_tv);
        mPlusBtn = (ImageView) view.findViewById(R.id.plus_btn);
        mMinusBtn = (ImageView) view.findViewById(R.id.minus_btn);
        mGiftBtnCollapsed = view.findViewById(R.id.gift_btn_collapsed);
        mGiftBtnExpanded = view.findViewById(R.id.gift_btn_expanded);

        mClosedFrame = (FrameLayout) view.findViewById(R.id.served_closed_frame);
        mPointsAggregatedContainer = view.findViewById(R.id.points_aggregated_container);
        mPointAggregatedValue = (TextView) view.findViewById(R.id.points_aggregated_values);

        mPointsSplittedContainer = view.findViewById(R.id.points_splitted_container);
        mPointSplittedPrizeValue = (TextView) view.findViewById(R.id.points_prize_values);
        mBtnInfoPointSplittedPrize = view.findViewById(R.id.btn_info_point_prize);
        mPointSplittedFuelValue = (TextView) view.findViewById(R.id.points_fuel_values);
        mBtnInfoPointSplittedFuel = view.findViewById(R.id.btn_info_point_fuel);

        mPricesBtn = (ImageView) view.findViewById(R.id.btn_premi);
        mEstrattoContoBtn = (ImageView) view.findViewById(R.id.btn_estratto_conto);
        // The chain expects the session to hold a login response with a customer; with an empty
        // card list the statement button is disabled, so taps on it do not reach the listener set
        // in onActivityCreated.
        if(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().size()==0){
            mEstrattoContoBtn.setEnabled(false);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content stays hidden until the balance request ends; the success and failure paths
        // both make mContainer visible again.
        mContainer.setVisibility(View.GONE);
        // Starts collapsed: the total is shown, the split counts are hidden, and the closed frame
        // is visible.
        minusBtnPressed();

        mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusBtnPressed();
            }
        });

        mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusBtnPressed();
            }
        });

        mBtnInfoPointSplittedPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string passed to the dialog picks which info page it shows; the fuel button
                // below uses the same dialog and tag with a different key.
                WebViewInfoSplittedPointsDialog.newInstance("punti-premio")
                        .show(getActivity().getSupportFragmentManager(), WebViewInfoSplittedPointsDialog.TAG);
            }
        });

        mBtnInfoPointSplittedFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewInfoSplittedPointsDialog.newInstance("punti-carburante")
                        .show(getActivity().getSupportFragmentManager(), WebViewInfoSplittedPointsDialog.TAG);
            }
        });

        mPricesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToPricesAndCatalogueFragment();
            }
        });
        mEstrattoContoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToEstrattoContoFragment("SERV");
            }
        });

        // One listener is shared by both gift buttons, so the collapsed and expanded states lead
        // to the same screen with the same counts.
        View.OnClickListener onClickOnGift = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToSendPointsFragment(mFuelPoints, mPrizePoints);
            }
        };

        mGiftBtnCollapsed.setOnClickListener(onClickOnGift);
        mGiftBtnExpanded.setOnClickListener(onClickOnGift);

        getCardBalances();
    }


    /**
     * Expanded state, the reverse of minusBtnPressed: split counts shown, total and closed frame
     * hidden.
     */
    private void plusBtnPressed() {

        mPointsAggregatedContainer.setVisibility(View.GONE);
        mPointsSplittedContainer.setVisibility(View.VISIBLE);

        mClosedFrame.setVisibility(View.GONE);
    }

    private void minusBtnPressed() {

        mClosedFrame.setVisibility(View.VISIBLE);
        mPointsAggregatedContainer.setVisibility(View.VISIBLE);

        mPointsSplittedContainer.setVisibility(View.GONE);

    }

    private void getCardBalances() {
        GoalRetriever.getInstance().getCardBalances(new GoalRetriever.OnCardBalancesLoadListener() {
            @Override
            public void onCardBalancesLoaded(final GetCardBalancesResponse getCardBalancesResponse) {

                // The view updates are posted through mHandler rather than done directly inside
                // the loader callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mContainer.setVisibility(View.VISIBLE);

                        mServedMainContainer.setVisibility(View.VISIBLE);
                        mErrorMessageTextView.setVisibility(View.GONE);


                        // Both counts default to "0", so a null balance list or a missing key
                        // leaves that count at zero. If a key occurs twice, the later entry wins.
                        // Example: entries PNT_STN=120 and PNT_QLF=30 give prize 120 and fuel 30.
                        String standardPoint = "0";
                        String qualifyingPoint = "0";
                        if (getCardBalancesResponse.getBalances() != null) {
                            for (Entry entry : getCardBalancesResponse.getBalances().getEntry()) {
                                if ("PNT_STN".equals(entry.getKey())) {
                                    standardPoint = entry.getValue();
                                } else if ("PNT_QLF".equals(entry.getKey())) {
                                    qualifyingPoint = entry.getValue();
                                }
                            }
                        }

                        // PNT_QLF feeds the fuel count and PNT_STN feeds the prize count.
                        // Integer.parseInt needs plain integer text and throws
                        // NumberFormatException on anything else, such as "12.5" or a null value.
                        mFuelPoints = Integer.parseInt(qualifyingPoint);
                        mPrizePoints = Integer.parseInt(standardPoint);

                        updatePoints(mFuelPoints, mPrizePoints);
                    }
                });

            }

            @Override
            public void onCardBalancesFailed(String msg) {
                manageGetCardBalancesFailure(msg);
            }
        }, false, mActivityCallback, mHandler, getFragmentManager());
    }

    /**
     * Runs on the activity's UI thread, hides the progress wheel, and shows the message in place
     * of the served panel while keeping the outer container visible.
     */
    private void manageGetCardBalancesFailure(final String message) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivityCallback.hideProgressWheel();

                mServedMainContainer.setVisibility(View.GONE);
                mErrorMessageTextView.setVisibility(View.VISIBLE);
                mErrorMessageTextView.setText(message);
                mContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The total is the sum of the two counts, e.g. fuel 30 and prize 120 show 150 collapsed, and
     * 30 and 120 in the split view.
     */
    private void updatePoints(int fuelPoints, int prizePoints) {
        int tot = fuelPoints + prizePoints;
        mPointAggregatedValue.setText(tot + "");

        mPointSplittedFuelValue.setText(fuelPoints + "");
        mPointSplittedPrizeValue.setText(prizePoints + "");
    }
}
