/*
 * Shows a loyalty account's transaction statement as a list, with a drop-down filter list above it
 * that expands and collapses. On activity creation the fragment reads its mode from the arguments,
 * asks the network service for the logged-in customer's transactions and wires the filter list.
 * The network listener fills the list adapter, enables the filter header and sends taps on some
 * rows to voucher or prize detail screens. Picking a filter narrows the stored transactions by
 * operation code, or shows the no-operations panel when none match. The open and animating flags
 * and the shadow view are shared by the expand and collapse animations, the filter list's scroll
 * listener and the transaction list's touch listener.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.animation.ObjectAnimator;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.FilterSpinnerAdapter;
import it.cytazo.ipetrolifera.adapters.TransactionsListAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetTransactionsRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse.Transaction;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Estratto Conto.
 */

public class EstrattoContoFragment extends PageFragment {

    /**
     * Bundle key under which newInstance stores the mode that onActivityCreated reads back.
     */
    private static final String KEY_MODE = ".key_mode";
    /**
     * Fade time in milliseconds for the shadow under the filter list, used both when it fades in
     * after expanding and when it fades out on scrolling to the end.
     */
    private static final int ALPHA_DURATION = 300;

    private ListView mListView;
    private View mView;
    /**
     * Mode string sent with the transactions request. A case-insensitive match with "SELF" picks
     * the SELF filter codes and labels; any other value picks the SERVITO ones.
     */
    private String mMode;
    private RecyclerView mFilterSpinner;
    private View mFilterSpinnerShadow;
    /**
     * True from the start of expandSpinner until collapseSpinner runs; the header click and the
     * list touch listener read it to decide whether to close the list.
     */
    private boolean mFilterSpinnerOpen;
    /**
     * True while an expand or collapse animation has not reached its last frame; the scroll
     * listener skips its shadow fade-out while this is set.
     */
    private boolean mFilterSpinnerAnimating;
    private TextView mFilterSpinnerSelectedTv;
    /**
     * Null until a load returns at least one transaction; the item click listener and the filter
     * callbacks rely on it being set by then.
     */
    private TransactionsListAdapter mAdapter;
    /**
     * Full, unfiltered result of the last load. Null before any load completes. The filters always
     * read from this list, so switching from one filter to another never narrows an
     * already-filtered result.
     */
    private List<Transaction> mTransactions;
    private ImageView mFilterSpinnerArrowUp;

    /**
     * Factory that stores the mode in the arguments bundle. onActivityCreated dereferences the
     * mode when it builds the filter labels, so the fragment depends on being created here.
     */
    public static EstrattoContoFragment newInstance(String mode) {
        EstrattoContoFragment estrattoContoFragment = new EstrattoContoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MODE, mode);
        estrattoContoFragment.setArguments(args);
        return estrattoContoFragment;
    }

    /**
     * Animates the arrow to an absolute rotation of 180 degrees over 200 ms. Because the target is
     * absolute, calling it twice does not turn the arrow further.
     */
    public void rotateArrawDown(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.mFilterSpinnerArrowUp, "rotation", 180f);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Counterpart of rotateArrawDown: it returns the arrow to 0 degrees over 200 ms.
     */
    public void rotateArrawUp(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.mFilterSpinnerArrowUp, "rotation", 0f);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Opens the filter list by growing its height from 0 to its natural height. At the last frame
     * the height is set to WRAP_CONTENT, so later changes to its content still size correctly.
     */
    private void expandSpinner() {

        this.rotateArrawDown();

        mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header_open);
        int padding = getResources().getDimensionPixelSize(R.dimen.little_margin);
        mFilterSpinnerSelectedTv.setPadding(padding, padding, padding, padding);

        mFilterSpinnerOpen = true;

        // The list is measured with no constraints to find the full height it wants before it is
        // shrunk to 0 for the first frame.
        mFilterSpinner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = mFilterSpinner.getMeasuredHeight();
        mFilterSpinner.getLayoutParams().height = 0;
        ((ViewGroup) mFilterSpinner.getParent()).setVisibility(View.VISIBLE);
        mFilterSpinner.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with a target height of 300 px and an interpolated time of 0.5, the
                // list is 150 px tall for that frame.
                mFilterSpinner.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                mFilterSpinner.requestLayout();

                //noinspection ConstantConditions
                if (interpolatedTime == 1 && ((LinearLayoutManager) mFilterSpinner.getLayoutManager()).findLastCompletelyVisibleItemPosition() != mFilterSpinner.getAdapter().getItemCount() - 1) {
                    mFilterSpinnerShadow.setAlpha(0f);
                    mFilterSpinnerShadow.animate().alpha(1f).setDuration(ALPHA_DURATION);
                } else {
                    mFilterSpinnerShadow.animate().cancel();
                    mFilterSpinnerShadow.setAlpha(0f);
                }

                mFilterSpinnerAnimating = interpolatedTime != 1;
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration in milliseconds equals the height in density-independent pixels. For
        // example, 480 px at density 3 takes 160 ms, so taller lists open more slowly at the same
        // speed.
        a.setDuration((int) (targetHeight / mFilterSpinner.getContext().getResources().getDisplayMetrics().density));
        mFilterSpinner.startAnimation(a);
    }

    /**
     * Closes the filter list by shrinking it from its current measured height to nothing, then
     * hides it and its parent. With immediately set, the duration is 0, so the animation goes
     * straight to its closed end state.
     */
    private void collapseSpinner(final boolean immediately) {

        this.rotateArrawUp();

        mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header);
        int padding = getResources().getDimensionPixelSize(R.dimen.little_margin);
        mFilterSpinnerSelectedTv.setPadding(padding, padding, padding, padding);

        mFilterSpinnerOpen = false;

        // The measured height from the last layout is the starting point. For example, with 300 px
        // and an interpolated time of 0.25, the frame height is 300 - 75 = 225 px.
        final int initialHeight = mFilterSpinner.getMeasuredHeight();
        mFilterSpinnerShadow.animate().cancel();
        mFilterSpinnerShadow.setAlpha(0f);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The last frame hides the views instead of setting the height to 0. The layout
                // height keeps its last in-between value, and expandSpinner resets it to 0 before
                // it opens the list again.
                if (interpolatedTime == 1) {
                    ((ViewGroup) mFilterSpinner.getParent()).setVisibility(View.GONE);
                    mFilterSpinner.setVisibility(View.GONE);
                } else {
                    mFilterSpinner.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    mFilterSpinner.requestLayout();
                }
                // The shadow is cancelled and cleared on every frame, so a fade-in started by an
                // earlier expand cannot reappear during the collapse.
                mFilterSpinnerShadow.animate().cancel();
                mFilterSpinnerShadow.setAlpha(0f);
                mFilterSpinnerAnimating = interpolatedTime != 1;
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (immediately) {
            a.setDuration(0);
        } else {
            a.setDuration((int) (initialHeight / mFilterSpinner.getContext().getResources().getDisplayMetrics().density));
        }
        mFilterSpinner.startAnimation(a);
    }

    /**
     * Sets up everything that depends on the arguments and the views inflated in onCreateView.
     * Loading starts first; the filter wiring below finishes before any posted network result
     * runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mMode = args.getString(KEY_MODE);
        }

        // Returns at once if no running activity callback is attached, in which case the list
        // stays empty and the filter stays disabled.
        injectTransactions(mMode);

        final LinearLayoutManager spinnerLayoutManager = new LinearLayoutManager(getActivity());
        mFilterSpinner.setLayoutManager(spinnerLayoutManager);
        final FilterSpinnerAdapter filterSpinnerAdapter = new FilterSpinnerAdapter(getActivity());
        filterSpinnerAdapter.setOnItemSelectedListener(new FilterSpinnerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String text) {

                // Positions 1, 2 and 3 map to refuelling, prize or voucher, and other-operation
                // codes. Every other position, 0 included, shows all stored transactions. When a
                // filter matches nothing, the list is hidden but the adapter keeps its previous
                // rows.
                switch(position){
                    case 1:
                        // For example, in SELF mode, position 1 keeps only the transactions whose
                        // operation code is in FILTER_CODES_SELF_RIFORNIMENTO.
                        List<Transaction> refilledFiltered = filterTransaction((mMode.equalsIgnoreCase("SELF")) ? Constants.FILTER_CODES_SELF_RIFORNIMENTO
                                : Constants.FILTER_CODES_SERVITO_RIFORNIMENTO);
                        if (refilledFiltered.size() > 0) {
                            mAdapter.filter(refilledFiltered);
                            hideNoOperationsPanel();
                        } else {
                            showNoOperationsPanel();
                        }
                        break;
                    case 3:
                        List<Transaction> othOperFiltered = filterTransaction((mMode.equalsIgnoreCase("SELF")) ? Constants.FILTER_CODES_SELF_OTHER_OPERATIONS
                                : Constants.FILTER_CODES_SERVITO_OTHER_OPERATIONS);
                        if (othOperFiltered.size() > 0) {
                            mAdapter.filter(othOperFiltered);
                            hideNoOperationsPanel();
                        } else {
                            showNoOperationsPanel();
                        }
                        break;
                    case 2:
                        List<Transaction> prizeFiltered = filterTransaction((mMode.equalsIgnoreCase("SELF")) ? Constants.FILTER_CODES_SELF_VOUCHER_PRIZE_RECEIVED
                                : Constants.FILTER_CODES_SERVITO_PRIZE_RECEIVED);
                        if (prizeFiltered.size() > 0) {
                            mAdapter.filter(prizeFiltered);
                            hideNoOperationsPanel();
                        } else {
                            showNoOperationsPanel();
                        }
                        break;
                    default:

                        List<Transaction> allFilteredList = mTransactions;
                        if (allFilteredList.size() > 0) {
                            mAdapter.filter(allFilteredList);
                            hideNoOperationsPanel();
                        } else {
                            showNoOperationsPanel();
                        }

                        break;
                }

                // The header shows the chosen label, and the list closes with an animation whether
                // or not any transactions matched.
                mFilterSpinnerSelectedTv.setText(text);
                collapseSpinner(false);
            }
        });
        // The three labels follow the order of the switch cases above. Only the middle label
        // depends on the mode.
        filterSpinnerAdapter.setSpinnerStringList(new LinkedList<>(Arrays.asList(getString(R.string.estratto_conto_rifornimenti),
                mMode.equalsIgnoreCase("SELF") ? getString(R.string.estratto_conto_voucher_e_premi) : getString(R.string.estratto_conto_premi_ricevuti),
                getString(R.string.estratto_conto_altre_operazioni))));
        filterSpinnerAdapter.notifyDataSetChanged();
        mFilterSpinner.setAdapter(filterSpinnerAdapter);

        // Keeps the shadow fully visible while there is more to scroll. When the last item becomes
        // fully visible outside an animation, the shadow fades out over ALPHA_DURATION.
        mFilterSpinner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!mFilterSpinnerAnimating && spinnerLayoutManager.findLastCompletelyVisibleItemPosition() == mFilterSpinner.getAdapter().getItemCount() - 1) {
                    mFilterSpinnerShadow.setAlpha(1f);
                    mFilterSpinnerShadow.animate().alpha(0f).setDuration(ALPHA_DURATION);
                } else {
                    mFilterSpinnerShadow.setAlpha(1f);
                }
            }
        });

        // Tapping the header toggles the list. Clicks only arrive while setPanelFiltersEnabled has
        // enabled the header.
        mFilterSpinnerSelectedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFilterSpinnerOpen) {
                    collapseSpinner(false);
                } else {
                    expandSpinner();
                }
            }
        });

        // The filter list starts closed, and disabled until transactions have loaded.
        collapseSpinner(true);
        // This must come after collapseSpinner(true), which sets the enabled header background.
        // The other order would leave a disabled header that looks enabled.
        setPanelFiltersEnabled(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_estratto_conto, container, false);

        mFilterSpinner = (RecyclerView) mView.findViewById(R.id.filter_spinner);
        mFilterSpinnerShadow = mView.findViewById(R.id.filter_spinner_shadow);
        mFilterSpinnerSelectedTv = (TextView) mView.findViewById(R.id.tv_selected_item);
        // Initial header text, shown until a filter item is picked.
        mFilterSpinnerSelectedTv.setText("TUTTI");
        mListView = (ListView) mView.findViewById(R.id.voucher_list);
        mFilterSpinnerArrowUp = (ImageView) mView.findViewById(R.id.iv_arrow);

        return mView;
    }

    /**
     * The empty-state text is made INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private void hideNoOperationsPanel() {
        mListView.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_no_operations).setVisibility(View.INVISIBLE);
    }

    private void showNoOperationsPanel() {
        mListView.setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.tv_no_operations).setVisibility(View.VISIBLE);
    }

    /**
     * This fragment shows none of the optional action bar items below, and it disables page
     * tracking by returning false with null screen and page names.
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
        // disable main drawer indicator
        return false;
    }

    /**
     * The header on the action bar is the only one of these switches turned on.
     */
    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_estratto_conto);
    }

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

    /**
     * Takes the index of "SECTION_LOYALTY_REGULATION" in the logged-in or logged-out section list
     * and adds 5. For example, an index of 2 gives 7; if the entry is absent, indexOf returns -1
     * and the result is 4.
     */
    @Override
    public int getMenuIndex() {
        return SessionDataManager.getInstance().isLogged() ? Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_REGULATION") + 5 :
                Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_REGULATION") + 5;
    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * The disabled background shows that the filter header can't be tapped. It is used when there
     * are no transactions, loaded or not.
     */
    private void setPanelFiltersEnabled(boolean enabled) {
        mFilterSpinnerSelectedTv.setEnabled(enabled);
        if(enabled) {
            mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header);
        } else {
            mFilterSpinnerSelectedTv.setBackgroundResource(R.drawable.shape_animated_spinner_header_disabled);
        }
    }

    /**
     * Requests the customer's transactions for the given mode, using the session's customer id and
     * token, and shows the progress wheel until a handler hides it. The listener handles success,
     * token expiry and each failure kind, and every branch first checks that the activity callback
     * is still running.
     */
    private void injectTransactions(final String mode) {

        if (mActivityCallback == null || !mActivityCallback.isRunning()) {
            return;
        }

        mActivityCallback.showProgressWheel();

        GetTransactionsRequest getTransactionsRequest = new GetTransactionsRequest();
        getTransactionsRequest.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        getTransactionsRequest.setToken(SessionDataManager.getInstance().getToken());
        getTransactionsRequest.setMode(mode);

        // The anonymous listener keeps the mode it captured, so a retry after automatic login asks
        // for the same mode.
        NetworkService.getInstance().getTransactions(getTransactionsRequest, new NetworkServiceListener(mHandler) {
            @Override
            public void getTransactionsPerformed(final GetTransactionsResponse getTransactionsResponse) {

                // If the activity has stopped running, the response is dropped before any view is
                // touched.
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            GetTransactionsResponse.Transaction trans = mAdapter.getItem(position);
                            String code = trans.getOperationCode();

                            // Rows with code P7 or P6 open the voucher detail, and rows with code
                            // P1 open the prize detail, each with the row's voucher code. Other
                            // codes do nothing on tap. The position indexes the adapter, so a
                            // filtered list resolves to the filtered row.
                            if ("P7".equals(code) || "P6".equals(code)) {
                                mActivityCallback.switchToVoucherDetail(trans.getVoucherCode());
                            } else if ("P1".equals(code)) {
                                mActivityCallback.switchToPrizeDetail(trans.getVoucherCode());
                            }

                        }
                    });
                } else {
                    return;
                }

                // View and adapter changes are posted to the fragment's handler so that they run
                // through it rather than inside the network callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mActivityCallback.hideProgressWheel();
                        mTransactions = getTransactionsResponse.getTransactions();
                        // An empty result keeps the filter header disabled, because there is
                        // nothing to filter.
                        if (mTransactions.isEmpty()) {
                            showNoOperationsPanel();
                            setPanelFiltersEnabled(false);
                        } else {
                            mAdapter = new TransactionsListAdapter(getActivity(), mTransactions);
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();

                            // Touching the list closes an open filter list. Returning false lets
                            // the list still scroll and deliver item clicks.
                            View.OnTouchListener listener = new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (mFilterSpinnerOpen) {
                                        collapseSpinner(false);
                                    }
                                    return false;
                                }
                            };

                            mListView.setOnTouchListener(listener);

                            setPanelFiltersEnabled(true);
                        }

                    }
                });

            }

            @Override
            public void getTransactionsTokenExpired() {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {

                    Log.d("test_", "getTransactions()");

                    // With automatic login on, the stored customer id and password are used to log
                    // in again, and a successful login repeats this same request. Without it, the
                    // token-expiry handling runs through the fragment manager on the handler.
                    if (Preferences.getInstance().isAutoLoginSet()) {
                        mActivityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                            @Override
                            public void onLogged() {
                                injectTransactions(mode);
                            }

                            @Override
                            public void onCallTerminated() {
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.manageTokenExpiredWithoutAutologin(getFragmentManager());
                            }
                        });
                    }
                }
            }

            @Override
            public void getTransactionsFailed(final String statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            GenericFailureAlertDialog.newInstance(CodeMessageMapping.getMessage(statusCode), null)
                                    .show(getFragmentManager(), "GenericFailureAlertDialog");
                        }
                    });
                }
            }

            @Override
            public void getTransactionsFailed(final Throwable reason) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            GenericFailureAlertDialog.newInstance(reason.getMessage(), null)
                                    .show(getFragmentManager(), "GenericFailureAlertDialog");
                        }
                    });
                }
            }

            @Override
            public void getTransactionsFailed(int statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String errorMessage = ApiApplication.getContext().getResources().getString(R.string.error_connection_label);
                            RemoteCallbackHelper.manageCallFailure(errorMessage, getFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }

            @Override
            public void getTransactionsNetworkNotAvailable() {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            GenericFailureAlertDialog.newInstance(getResources().getString(R.string.error_connection_label), null)
                                    .show(getFragmentManager(), "GenericFailureAlertDialog");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a new list of the stored transactions whose operation code is in filters, in their
     * original order. A null filters list gives an empty result. It reads mTransactions, which is
     * set whenever the enabled filter header can be used.
     */
    private List<Transaction> filterTransaction(List<String> filters) {
        List<Transaction> tmp = new ArrayList<Transaction>();
        for (Transaction t : mTransactions) {
            if (filters != null && filters.contains(t.getOperationCode())) {
                tmp.add(t);
            }
        }
        return tmp;
    }
}
