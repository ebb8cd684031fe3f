/*
 * Shows the loyalty prizes that can be redeemed with card points, lets the user narrow them by
 * brand and by a point range, and sends a redemption for the selected prize once the user
 * confirms. onCreateView inflates and wires the views and starts the balance fetch.
 * onActivityCreated builds the list adapter over the shared prize list, then loads the prizes. It
 * fills the brand drop-down and the range bar from what came back. The brand, minimum and maximum
 * filter fields are shared by the selection listeners, the filter icon and the indicator chips.
 * askPriceCall runs the redemption and handles each network outcome, including a retry after
 * automatic re-login.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.AskPricesAdapter;
import it.cytazo.ipetrolifera.adapters.FilterSpinnerAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.AskPricesDatasource;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.YesNoDialog;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.MakeRedemptionRequest;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.MakeRedemptionResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.ui.RangeSeekBar;
import it.cytazo.ipetrolifera.utils.GoalRetriever;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;
import it.open.androidlab.android_cache.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends PageFragment, from which mHandler and mActivityCallback are inherited; most UI updates
 * are posted through mHandler or runOnUiThread because the data callbacks may arrive on other
 * threads.
 */
public class AskPricesFragment extends PageFragment {

    /**
     * Milliseconds for the fade of the shadow under the brand drop-down, in both directions.
     */
    private static final int ALPHA_DURATION = 300;
    /**
     * Created in onCreate and handed to the adapter's constructor. The load callback clears and
     * refills this same instance instead of assigning a new list, so the reference the adapter was
     * given stays the one that changes.
     */
    private List<AskPricesDatasource.PriceToAsk> mPriceToAsks;
    /**
     * Null until onActivityCreated finds the activity running, which is why the balance callback
     * and notifyDataSetChanged test it before use.
     */
    private AskPricesAdapter mAskPricesAdapter;
    private TextView mBalanceTextView;
    private View mView;
    /**
     * Also passed to the adapter; it is disabled at creation and nothing else in this class
     * enables it.
     */
    private Button mAskPriceBtn;

    //filters
    private ImageView mFilterBtn, mFilterSpinnerArrowUp;
    /**
     * Shown and hidden by the filter icon; the root click handler only collapses the drop-down
     * while this is visible.
     */
    private ViewGroup mFilterContainer;
    /**
     * Chips that describe an active brand or point filter, each with its own close button; both
     * start hidden.
     */
    private ViewGroup mFilterIndicatorPoints, mFilterIndicatorBrand;
    /**
     * RecyclerView used as an expanding drop-down of brands. Its adapter stays null until the
     * prizes load, and until then the filter icon does nothing.
     */
    private RecyclerView mFilterSpinner;
    private TextView mFilterSpinnerSelectedTv;
    private RangeSeekBar mFilterSeekBar;
    /**
     * True from expandSpinner until collapseSpinner. Taps on the list, the root, the ask button
     * and the header check it so that a tap with the drop-down open only closes it.
     */
    private boolean mFilterSpinnerOpen;
    /**
     * Standard points balance parsed from the card balance response and handed to the adapter.
     */
    private int mSaldoPunti;
    private ListView mListView;

    //expanding spinner
    private View mFilterSpinnerShadow;
    /**
     * Row last chosen in the brand drop-down; updateFilterBtn counts index 0 as no brand filter,
     * and the brand chip's close button selects row 0.
     */
    private int mFilterSpinnerSelectedIndex;

    /**
     * True while an expand or collapse animation is between frames; the scroll listener leaves the
     * shadow fully visible during that time instead of fading it.
     */
    private boolean mFilterSpinnerAnimating;
    /**
     * The default maximum of 8000 holds only until prizes load, when it becomes the highest
     * prize's points; the current min and max start equal to the defaults and are compared against
     * them to decide whether a point filter is active.
     */
    private int mFilterSeekBarDefaultMin = 0;
    private int mFilterSeekBarDefaultMax = 8000;
    private int mFilterSeekBarMin = mFilterSeekBarDefaultMin;
    private int mFilterSeekBarMax = mFilterSeekBarDefaultMax;


    /**
     * Toggles the filter panel, but only once the drop-down has an adapter, which means the prizes
     * have loaded.
     */
    private View.OnClickListener mSwitchFilterViewVisibility = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mFilterSpinner.getAdapter() != null) {
                if (mFilterContainer.getVisibility() == View.VISIBLE) {
                    // An open drop-down is closed with no animation before the panel disappears,
                    // so it is not still expanded when the panel is shown again.
                    if (mFilterSpinnerOpen)
                        collapseSpinner(true);
                    mFilterContainer.setVisibility(View.GONE);
                } else {
                    mFilterContainer.setVisibility(View.VISIBLE);
                }
            }
        }

    };


    /**
     * Takes no arguments and sets no bundle; all data is loaded after the view exists.
     */
    public static AskPricesFragment newInstance() {
        AskPricesFragment frag = new AskPricesFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView and onActivityCreated run, so the adapter built there gets a
        // non-null list.
        mPriceToAsks = new LinkedList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_ask_prices, container, false);

        //collapse the open spinner when tapping outside of it
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on empty page area collapses the drop-down with animation, and only when
                // the panel is showing and the drop-down is open.
                if (mFilterContainer.getVisibility() == View.VISIBLE) {
                    if (mFilterSpinnerOpen)
                        collapseSpinner(false);
                }
            }
        });

        mBalanceTextView = (TextView) mView.findViewById(R.id.balance_tv);
        mAskPriceBtn = (Button) mView.findViewById(R.id.ask_prices_btn);
        mFilterBtn = (ImageView) mView.findViewById(R.id.prices_to_ask_filter);
        mFilterContainer = (ViewGroup) mView.findViewById(R.id.item_prices_filter_container);
        mFilterIndicatorBrand = (ViewGroup) mView.findViewById(R.id.prices_filter_indicator_brand);
        mFilterIndicatorPoints = (ViewGroup) mView.findViewById(R.id.prices_filter_indicator_points);
        mListView = (ListView) mView.findViewById(R.id.prices_to_ask_list);
        mFilterSpinner = (RecyclerView) mView.findViewById(R.id.filter_spinner);
        mFilterSpinnerShadow = mView.findViewById(R.id.filter_spinner_shadow);
        mFilterSeekBar = (RangeSeekBar) mView.findViewById(R.id.filter_seekbar);
        mFilterSpinnerSelectedTv = (TextView) mView.findViewById(R.id.tv_selected_item);
        // Initial label of the drop-down header before any brand has been chosen.
        mFilterSpinnerSelectedTv.setText("TUTTI");
        mFilterSpinnerArrowUp = (ImageView) mView.findViewById(R.id.iv_arrow);

        // Both chips stay hidden until a filter moves away from its default.
        mFilterIndicatorBrand.setVisibility(View.GONE);
        mFilterIndicatorPoints.setVisibility(View.GONE);

        View header = inflater.inflate(R.layout.part_ask_price_list_header, null);
        TextView headerLabel = (TextView) header.findViewById(R.id.header_label);
        // The header row is added here, before onActivityCreated sets the adapter; older ListView
        // versions require headers to be added before setAdapter.
        mListView.addHeaderView(header);

        // Runs before the adapter exists; its result applies only if the adapter has been created
        // by the time the posted runnable runs.
        updateCardBalance();
        setupListeners();

        // A zero-length collapse hides the drop-down and its parent, clears mFilterSpinnerOpen and
        // turns the arrow to 0 degrees, so the page starts closed.
        collapseSpinner(true);

        // The button and the filter panel start disabled and hidden.
        mAskPriceBtn.setEnabled(false);
        mFilterContainer.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Requests the card balances from GoalRetriever, scans the entries for two keys, and shows the
     * standard points. It also parses them into mSaldoPunti and passes them to the adapter. It is
     * called when the view is created and again after each successful redemption.
     */
    private void updateCardBalance() {
        GoalRetriever.getInstance().getCardBalances(new GoalRetriever.OnCardBalancesLoadListener() {
            @Override
            public void onCardBalancesLoaded(final GetCardBalancesResponse getCardBalancesResponse) {
                // Posted to mHandler, so the text view and adapter are updated there and not on
                // the thread that delivered the response.
                // A page already left, or one that made no adapter, drops the balance.
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || mAskPricesAdapter == null) {
                            return;
                        }
                        // Both values default to "0", so a null response, null balances or a
                        // missing key still parses; a response holding only the other key shows 0
                        // and sets the balance to 0.
                        String standardPoint = "0";
                        String qualificationPoint = "0";
                        if (getCardBalancesResponse != null && getCardBalancesResponse.getBalances() != null) {
                            for (Entry entry : getCardBalancesResponse.getBalances().getEntry()) {
                                if ("PNT_STN".equals(entry.getKey())) {
                                    standardPoint = entry.getValue();
                                } else if ("PNT_QLF".equals(entry.getKey())) {
                                    qualificationPoint = entry.getValue();
                                }
                            }
                        }

                        mBalanceTextView.setText(standardPoint);
                        // A value such as "1500" gives 1500; a null, empty or decimal value makes
                        // Integer.parseInt throw NumberFormatException on the handler's thread.
                        mSaldoPunti = Integer.parseInt(standardPoint);
                        mAskPricesAdapter.setBalance(mSaldoPunti);

                        // Goes through the private notifyDataSetChanged, which refreshes both
                        // adapters on the UI thread.
                        notifyDataSetChanged();

                    }
                });

            }

            @Override
            public void onCardBalancesFailed(String msg) {

            }
        }, false, mActivityCallback, mHandler, getFragmentManager());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the activity is not running, no adapter is created and no prizes are requested, so
        // the list stays empty.
        if (mActivityCallback != null && mActivityCallback.isRunning()) {

            mAskPricesAdapter = new AskPricesAdapter(getActivity(), mPriceToAsks, mAskPriceBtn);

            mListView.setAdapter(mAskPricesAdapter);

            notifyDataSetChanged();

            // Touching the prize list closes an open drop-down; returning false lets the list
            // still handle the scroll or tap.
            View.OnTouchListener collapseSpinnerListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mFilterSpinnerOpen)
                        collapseSpinner(false);
                    return false;
                }
            };

            mListView.setOnTouchListener(collapseSpinnerListener);

            // The loading indicator shown here is hidden inside the load callback, and only when
            // the activity is still running then.
            showCustomLoading();
            AskPricesDatasource.getInstance()
                    .getAskablePrices(getFragmentManager(), mActivityCallback, mHandler, new AskPricesDatasource.OnPriceToAskLoadListener() {
                        @Override
                        public void onPriceToAskLoaded(List<AskPricesDatasource.PriceToAsk> priceToAsks) {
                            if (mActivityCallback != null && mActivityCallback.isRunning()) {

                                Log.d("test_", priceToAsks.toString());

                                final List<String> brands = new ArrayList<>();
                                float maxPoints = 0;

                                // One pass collects distinct brands in first-seen order and the
                                // highest point cost. Prizes A/100, B/300 and A/250 give brands
                                // [A, B] and maxPoints 300; an empty list gives no brands and a
                                // maximum of 0, so the range bar spans 0 to 0.
                                for (AskPricesDatasource.PriceToAsk price : priceToAsks) {
                                    if (!brands.contains(price.getBrand()))
                                        brands.add(price.getBrand());
                                    maxPoints = Math.max(maxPoints, price.getPoints());
                                }

                                // The cast drops any fraction, so a top prize of 2499.9 points
                                // sets the maximum to 2499.
                                mFilterSeekBarDefaultMax = (int) maxPoints;
                                // The bar goes back to its full range below, and so does its max.
                                mFilterSeekBarMax = mFilterSeekBarDefaultMax;
                                mActivityCallback.hideCustomLoading();

                                // The load callback is not assumed to be on the UI thread, so all
                                // view and adapter setup, and the list the adapter reads, is pushed
                                // to it.
                                // A page left by then drops the prizes.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // Contents are replaced in place so that the adapter's
                                        // list reference sees the loaded prizes.
                                        mPriceToAsks.clear();
                                        mPriceToAsks.addAll(priceToAsks);

                                        final LinearLayoutManager spinnerLayoutManager = new LinearLayoutManager(getActivity());

                                        mFilterSpinner.setLayoutManager(spinnerLayoutManager);
                                        FilterSpinnerAdapter filterSpinnerAdapter = new FilterSpinnerAdapter(getActivity());
                                        // On a pick, the brand string comes from the drop-down
                                        // adapter at that position, while the header shows the
                                        // text passed to the listener; a null brand hides the
                                        // brand chip.
                                        filterSpinnerAdapter.setOnItemSelectedListener(new FilterSpinnerAdapter.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(int position, String text) {
                                                String brand = ((FilterSpinnerAdapter) mFilterSpinner.getAdapter()).getSpinnerItem(position);
                                                mFilterSpinnerSelectedIndex = position;
                                                mAskPricesAdapter.filterByBrand(brand);
                                                notifyDataSetChanged();

                                                mFilterSpinnerSelectedTv.setText(text);
                                                // The index is stored before updateFilterBtn runs,
                                                // because that method reads it to choose the icon.
                                                collapseSpinner(false);
                                                updateFilterBtn();
                                                if (brand != null)
                                                    updateIndicatorBrand(text);
                                                else updateIndicatorBrand(null);

                                            }
                                        });
                                        // The brand list gathered above becomes the drop-down's
                                        // content; the adapter is set after its listener and items
                                        // are in place.
                                        filterSpinnerAdapter.setSpinnerStringList(brands);
                                        mFilterSpinner.setAdapter(filterSpinnerAdapter);
                                        notifyDataSetChanged();


                                        // When scrolling reaches the last row and no expand or
                                        // collapse is in progress, the shadow fades out from full
                                        // opacity; otherwise it is held fully visible to show
                                        // there are more rows.
                                        mFilterSpinner.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);

                                                // With no rows, getItemCount() - 1 is -1 and
                                                // findLastCompletelyVisibleItemPosition returns
                                                // NO_POSITION, also -1, so the shadow fades.
                                                if (!mFilterSpinnerAnimating && spinnerLayoutManager.findLastCompletelyVisibleItemPosition() == mFilterSpinner.getAdapter().getItemCount() - 1) {
                                                    mFilterSpinnerShadow.setAlpha(1);
                                                    mFilterSpinnerShadow.animate().alpha(0).setDuration(ALPHA_DURATION);
                                                } else {
                                                    mFilterSpinnerShadow.setAlpha(1);
                                                }

                                            }
                                        });

                                        // Each load resets the adapter's range filter and the bar
                                        // to the full span from the defaults; the change listener
                                        // is attached only after the selected values are set, so
                                        // this reset does not go through it.
                                        mAskPricesAdapter.filterByRange(mFilterSeekBarDefaultMin, mFilterSeekBarDefaultMax);
                                        mFilterSeekBar.setRangeValues(mFilterSeekBarDefaultMin, mFilterSeekBarDefaultMax);
                                        mFilterSeekBar.setSelectedMinValue(mFilterSeekBarDefaultMin);
                                        mFilterSeekBar.setSelectedMaxValue(mFilterSeekBarDefaultMax);
                                        mFilterSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                                            @Override
                                            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                                                // The bounds are stored as ints for the chip text
                                                // and the icon check, while the adapter receives
                                                // them as floats.
                                                mFilterSeekBarMin = minValue.intValue();
                                                mFilterSeekBarMax = maxValue.intValue();
                                                mAskPricesAdapter.filterByRange(minValue.floatValue(), maxValue.floatValue());
                                                notifyDataSetChanged();
                                                updateFilterBtn();
                                                updateIndicatorPoints();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Wires the ask button, the filter icon and the drop-down header; it is called from
     * onCreateView, before the adapter exists.
     */
    private void setupListeners() {
        mAskPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the drop-down open, a press only closes it. Otherwise a confirmation dialog
                // opens, and only when the adapter reports a selected position of 0 or more.
                if (mFilterSpinnerOpen)
                    collapseSpinner(false);
                else if (mAskPricesAdapter.getSelectedPosition() >= 0) {

                    YesNoDialog yesNoDialog = YesNoDialog
                            .newInstance(
                                    AskPricesFragment.this,
                                    getResources().getString(R.string.dialog_redemption),
                                    getResources().getString(R.string.dialog_redemption_label),
                                    new YesNoDialog.YesNoListener() {
                                        // YesNoListener requires the Parcelable methods; this one
                                        // writes no fields.
                                        @Override
                                        public int describeContents() {
                                            return 0;
                                        }

                                        @Override
                                        public void writeToParcel(Parcel parcel, int flags) {
                                        }

                                        @Override
                                        public void onConfirmed() {
                                            // The selected position is read at confirmation time,
                                            // not when the button was pressed, and indexes the
                                            // adapter's getItems() list.
                                            askPriceCall(mAskPricesAdapter.getItems().get(mAskPricesAdapter.getSelectedPosition()));
                                        }
                                    }
                            );

                    yesNoDialog.show(getFragmentManager(), YesNoDialog.TAG);


                }
            }
        });

        mFilterBtn.setOnClickListener(mSwitchFilterViewVisibility);

        // Tapping the header toggles the drop-down between expanded and collapsed.
        mFilterSpinnerSelectedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFilterSpinnerOpen)
                    collapseSpinner(false);
                else
                    expandSpinner();
            }
        });



    }

    /**
     * Builds a redemption request from the prize's codes and the session's token, customer and
     * card, then sends it through NetworkService. Each outcome hides the loading indicator on
     * mHandler. Success also shows a message, clears the selection and reloads the balance. Each
     * failure type shows a dialog with its own message, and an expired token leads to re-login and
     * a retry. Nothing is sent unless the activity is running.
     */
    private void askPriceCall(final AskPricesDatasource.PriceToAsk priceToAsk) {
        if (mActivityCallback != null && mActivityCallback.isRunning()) {
            // The loading variant with a title and message; every listener branch below hides it
            // again, provided the activity is still running.
            showCustomLoadingConverting();
            final MakeRedemptionRequest req = new MakeRedemptionRequest();
            // The campaign code is a fixed value, while the prize and catalog codes come from the
            // chosen prize.
            req.setCampaignCode("105");
            req.setPrizeCode(priceToAsk.getPrizeCode());
            req.setToken(SessionDataManager.getInstance().getToken());
            req.setCatalogCode(priceToAsk.getCatalogCode());
            req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
            // Uses the first card of the login response; a customer with no cards makes get(0)
            // throw IndexOutOfBoundsException before the request is sent.
            req.setCardNumber(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().get(0).getCardNumber());

            NetworkService.getInstance().makeRedemption(req, new NetworkServiceListener() {

                @Override
                public void makeRedemptionPerformed(MakeRedemptionResponse makeRedemptionCardResponse) {
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionPerformed -> bean = "
                                + makeRedemptionCardResponse.toString());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                RemoteCallbackHelper.manageCallSuccess(getString(R.string.success_operation_message), getString(R.string.ask_prize_ok_text), getActivity().getSupportFragmentManager(), null);
                                mAskPricesAdapter.clearSelection();
                                notifyDataSetChanged();
                            }
                        });
                        // Called outside the posted runnable; updateCardBalance posts its own UI
                        // work through mHandler.
                        updateCardBalance();
                    }
                }

                @Override
                public void makeRedemptionFailed(Throwable reason) {
                    // A Throwable failure shows the generic error text, an int status shows the
                    // service error text, and a String code is mapped to a message through
                    // CodeMessageMapping.
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionFailed -> reason = "
                                + reason.getMessage());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(
                                        getString(R.string.failure_operation_message),
                                        Constants.GENERIC_ERROR_MSG).show(
                                        getFragmentManager(), "GenericFailureAlertDialog");
                            }
                        });
                    }
                }

                @Override
                public void makeRedemptionFailed(int statusCode) {
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionFailed -> statusCode=" + statusCode);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(
                                        getString(R.string.failure_operation_message),
                                        Constants.SERVICE_ERROR_MSG).show(
                                        getFragmentManager(), "GenericFailureAlertDialog");
                            }
                        });
                    }
                }

                @Override
                public void makeRedemptionTokenExpired() {
                    // On an expired token, the loading indicator is hidden and then either the
                    // stored credentials are used to log in again or the fixed failure code is
                    // handed to RemoteCallbackHelper.
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionTokenExpired");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                            }
                        });
                        if (Preferences.getInstance().isAutoLoginSet()) {
                            mActivityCallback.login(false, SessionDataManager.getInstance()
                                    .getCustomerId(), Preferences.getInstance().getLoggedPassword(),
                                    new ActivityCallback.OnLoginPerformed() {

                                        @Override
                                        public void onLogged() {
                                            // The retry calls askPriceCall again with the same
                                            // prize, so a new request is built and the token is
                                            // read again from SessionDataManager after the login;
                                            // onCallTerminated does nothing, so a failed login
                                            // ends with no retry.
                                            askPriceCall(priceToAsk);
                                        }

                                        @Override
                                        public void onCallTerminated() {

                                        }
                                    });
                        } else {
                            RemoteCallbackHelper.manageCallFailureByCode("1104", getFragmentManager(), mHandler, mActivityCallback);
                        }
                    }
                }

                @Override
                public void makeRedemptionFailed(final String statusCode) {
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionFailed -> statusCode=" + statusCode);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(
                                        getString(R.string.failure_operation_message),
                                        CodeMessageMapping.getMessage(statusCode)).show(
                                        getFragmentManager(), "GenericFailureAlertDialog");
                            }
                        });
                    }
                }

                @Override
                public void makeRedemptionNetworkNotAvailable() {
                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                        Utils.hardLong("makeRedemptionNetworkNotAvailable");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(
                                        getString(R.string.failure_operation_message),
                                        Constants.NO_CONNECTION_ERROR_MSG)
                                        .show(getFragmentManager(),
                                                "GenericFailureAlertDialog");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Loading indicator with the redemption title and message, used while a request is in flight.
     */
    private void showCustomLoadingConverting() {
        mActivityCallback.showCustomLoading(getString(R.string.loading_title),
                getString(R.string.loading_message));
    }

    /**
     * Plain loading indicator, used while the prize list loads.
     */
    private void showCustomLoading() {
        mActivityCallback.showCustomLoading();
    }


    /**
     * This page returns false for the reload, search, Facebook, directions and preferences flags
     * and for the drawer indicator.
     */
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

    /**
     * Tracking is off, and the screen and page names are null to match.
     */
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
    public String getActionBarTitle() {
        // The action bar title comes from a string resource, so it follows the device locale.
        return getResources().getString(R.string.loyalty_section_ask_prices);
    }

    @Override
    public int getMenuIndex() {
        // Menu index 0 is the value this page reports to PageFragment.
        return 0;
    }

    /**
     * Replacement, connectivity changes and back stack changes need no handling on this page.
     */
    @Override
    public void onReplace() {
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

    @Override
    public boolean isHeaderOnActionBarVisible() {
        // This is the one flag in this group that returns true.
        return true;
    }

    /**
     * Animates the arrow to an absolute 180 degrees over 200 ms from whatever angle it has, so
     * repeated calls leave it at 180; rotateArrawUp does the same toward 0.
     */
    public void rotateArrawDown() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mFilterSpinnerArrowUp, "rotation", 180f);
        rotation.setDuration(200);
        rotation.start();
    }

    public void rotateArrawUp() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mFilterSpinnerArrowUp, "rotation", 0f);
        rotation.setDuration(200);
        rotation.start();
    }

    /**
     * Opens the drop-down. It measures the list's full height, shows it at height 0 under the
     * header, and then grows it frame by frame. At the end it sets WRAP_CONTENT and decides
     * whether to fade in the shadow.
     */
    private void expandSpinner() {

        rotateArrawDown();

        mFilterSpinnerOpen = true;
        mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header_open);
        int pad = getResources().getDimensionPixelSize(R.dimen.little_margin);
        mFilterSpinnerSelectedTv.setPadding(pad, pad, pad, pad);

        // Measure height to expand to
        mFilterSpinner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = mFilterSpinner.getMeasuredHeight();

        // Set initial height
        mFilterSpinner.getLayoutParams().height = 0;
        ((ViewGroup) mFilterSpinner.getParent()).setVisibility(View.VISIBLE);
        mFilterSpinner.setVisibility(View.VISIBLE);

        // The parent's top margin puts the list just below the header: a panel top of 400 px, a
        // header top of 20 px and a header height of 60 px give a margin of 480 px.
        int distance = mFilterContainer.getTop() + mFilterSpinnerSelectedTv.getTop() + mFilterSpinnerSelectedTv.getHeight();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((ViewGroup) mFilterSpinner.getParent()).getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.generic_side_margin), distance, getResources().getDimensionPixelSize(R.dimen.generic_side_margin), getResources().getDimensionPixelSize(R.dimen.generic_side_margin));
        ((ViewGroup) mFilterSpinner.getParent()).setLayoutParams(params);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Expansion complete?
                mFilterSpinner.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                mFilterSpinner.requestLayout();

                // When the expansion ends with the last row not fully visible, the shadow fades in
                // to signal more rows; in every other frame it is held at 0.
                if (interpolatedTime == 1 && (((LinearLayoutManager) mFilterSpinner.getLayoutManager()).findLastCompletelyVisibleItemPosition() != mFilterSpinner.getAdapter().getItemCount() - 1)) {
                    mFilterSpinnerShadow.setAlpha(0);
                    mFilterSpinnerShadow.animate().alpha(1).setDuration(ALPHA_DURATION);
                } else {
                    mFilterSpinnerShadow.animate().cancel();
                    mFilterSpinnerShadow.setAlpha(0);
                }

                // Becomes false only on the final frame, at interpolatedTime 1.
                mFilterSpinnerAnimating = interpolatedTime != 1;
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / mFilterSpinner.getContext().getResources().getDisplayMetrics().density));
        mFilterSpinner.startAnimation(a);
    }

    /**
     * Closes the drop-down by shrinking it from its last measured height to 0 and hiding it and
     * its parent on the final frame. With immediately set, the duration is 0 and the list is
     * hidden at once.
     */
    private void collapseSpinner(boolean immediately) {
        rotateArrawUp();

        mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header);
        int pad = getResources().getDimensionPixelSize(R.dimen.little_margin);
        mFilterSpinnerSelectedTv.setPadding(pad, pad, pad, pad);

        mFilterSpinnerOpen = false;
        // This is the height from the last layout pass; if the list has never been laid out it is
        // 0, and every frame sets height 0.
        final int initialHeight = mFilterSpinner.getMeasuredHeight();

        mFilterSpinnerShadow.animate().cancel();
        mFilterSpinnerShadow.setAlpha(0);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The height is not restored after hiding; expandSpinner sets it again each time
                // it opens.
                if (interpolatedTime == 1) {
                    ((ViewGroup) mFilterSpinner.getParent()).setVisibility(View.GONE);
                    mFilterSpinner.setVisibility(View.GONE);
                } else {
                    mFilterSpinner.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    mFilterSpinner.requestLayout();
                }

                // The shadow is held at 0 throughout, cancelling any fade started by the scroll
                // listener.
                mFilterSpinnerShadow.animate().cancel();
                mFilterSpinnerShadow.setAlpha(0);
                mFilterSpinnerAnimating = interpolatedTime != 1;
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        if (immediately)
            a.setDuration(0);
        else a.setDuration((int) (initialHeight / mFilterSpinner.getContext().getResources().getDisplayMetrics().density));
        mFilterSpinner.startAnimation(a);
    }

    /**
     * Shows the filled filter icon when any filter is active: a brand row other than 0, a minimum
     * other than 0, or a maximum other than the loaded default. Row 0 with a range of 0 to
     * maxPoints shows the plain icon.
     */
    private void updateFilterBtn() {
        if (mFilterSpinnerSelectedIndex == 0 && mFilterSeekBarMin == 0 && mFilterSeekBarMax == mFilterSeekBarDefaultMax)
            mFilterBtn.setImageResource(R.drawable.filtro);
        else mFilterBtn.setImageResource(R.drawable.filtro_pieno);
    }

    /**
     * A non-null brand puts the name on the chip and makes its close button ask the drop-down
     * adapter to select row 0; null hides the chip.
     */
    private void updateIndicatorBrand(String brand) {
        if (brand != null) {
            ((TextView) mFilterIndicatorBrand.findViewById(R.id.part_prices_filter_indicator_text)).setText(brand);
            mFilterIndicatorBrand.findViewById(R.id.part_prices_filter_indicator_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FilterSpinnerAdapter) (mFilterSpinner.getAdapter())).select(0);
                }
            });

            mFilterIndicatorBrand.setVisibility(View.VISIBLE);
        } else
            mFilterIndicatorBrand.setVisibility(View.GONE);

    }

    /**
     * The chip hides when the range is back at 0 to the default maximum, and otherwise shows both
     * bounds, for example "200 - 1500". Its close button puts the bar's selected values back to
     * the defaults.
     */
    private void updateIndicatorPoints() {
        if (mFilterSeekBarMin == 0 && mFilterSeekBarMax == mFilterSeekBarDefaultMax) {
            mFilterIndicatorPoints.setVisibility(View.GONE);
        } else {
            String points = mFilterSeekBarMin + " - " + mFilterSeekBarMax;
            ((TextView) mFilterIndicatorPoints.findViewById(R.id.part_prices_filter_indicator_text)).setText(points);
            mFilterIndicatorPoints.findViewById(R.id.part_prices_filter_indicator_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterSeekBar.setSelectedMinValue(mFilterSeekBarDefaultMin);
                    mFilterSeekBar.setSelectedMaxValue(mFilterSeekBarDefaultMax);
                }
            });

            mFilterIndicatorPoints.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes both adapters on the UI thread. Each adapter is checked for null because this runs
     * from the balance callback and the load callback, possibly before the list adapter or the
     * drop-down adapter exists; getActivity() must be non-null when it is called.
     */
    private void notifyDataSetChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAskPricesAdapter != null)
                    mAskPricesAdapter.notifyDataSetChanged();
                if (mFilterSpinner != null && mFilterSpinner.getAdapter() != null)
                    mFilterSpinner.getAdapter().notifyDataSetChanged();
            }
        });
    }


}
