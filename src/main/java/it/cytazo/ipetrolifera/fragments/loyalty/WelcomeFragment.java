/*
 * Shows a welcome carousel built from the session's welcome items, with a row of dot indicators
 * and login and registration buttons. Tapping the carousel opens a section chosen by the current
 * item's action field. onViewCreated builds one image URL and one indicator per item and sets up a
 * circular pager with its page listener, and onActivityCreated then wires the two buttons. A
 * self-rescheduling runnable advances the pager between onStart and onStop; dragging pauses it,
 * and it resumes once a drag settles. The selected position, kept in mViewPagerCurrentPosition,
 * indexes both the indicators and mItems.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.CircularViewPagerAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.ui.listener.GestureDetectorLayout;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WelcomeFragment extends PageFragment {

    public final static String TAG = WelcomeFragment.class.getSimpleName();


    private ViewPager mViewPager;
    private ImageView mLoginBtn;
    private ImageView mRegistrationBtn;
    private List<GenericImageDatasourceResponse.Item> mItems;
    /**
     * Index of the shown page into mItems and mArrayListCircle; starts at 0 until a page is
     * selected.
     */
    private int mViewPagerCurrentPosition;
    private GestureDetectorLayout mViewPagerGestureDetector;

    /**
     * One indicator view per welcome item, in the same order as mItems.
     */
    private ArrayList<View> mArrayListCircle;

    /**
     * Milliseconds between automatic page moves, also used as the pause before auto-advance
     * resumes after a drag.
     */
    private static final long WAITING_TIME = 4000;





    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         return inflater.inflate(R.layout.fragment_new_welcome, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPagerGestureDetector = (GestureDetectorLayout) view.findViewById(R.id.viewPager_container_gesture_detector);
        mViewPager = (ViewPager) view.findViewById(R.id.welcom_page_pager);
        mLoginBtn = (ImageView) view.findViewById(R.id.login_btn);
        mRegistrationBtn = (ImageView) view.findViewById(R.id.register_btn);

        LinearLayout containerCircle = (LinearLayout) view.findViewById(R.id.linearLayout_container_circle);

        // The order of this list sets both the page order and the indicator order.
        mItems = SessionDataManager.getInstance().getWelcomeImages();

        List<String> urlList = new LinkedList<>();

        mArrayListCircle = new ArrayList<>();

        // Clears any indicators left from an earlier view creation, so the count of dots always
        // equals the count of items.
        containerCircle.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (GenericImageDatasourceResponse.Item item : mItems) {
            // The page URL is the IPPREMIA_URL prefix plus the image that Utils extracts from the
            // item's extra field keyed by the whatImg string resource.
            urlList.add(Constants.IPPREMIA_URL + Utils.getHtmlAttributeImage(item.getHashMapExtraFields().get(getString(R.string.whatImg)).getValue()));

            View layout = inflater.inflate(R.layout.image_circle_page, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a left margin is set, which spaces the dots apart in the row.
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.viewpager_indicator_margin), 0, 0, 0);
            layout.setLayoutParams(layoutParams);

            
            containerCircle.addView(layout);
            mArrayListCircle.add(layout);
        }





        mViewPager.setAdapter(new CircularViewPagerAdapter(getChildFragmentManager(), urlList, R.drawable.placeholder_h));
        // The offscreen limit equals the page count, so every page stays loaded while the carousel
        // cycles.
        mViewPager.setOffscreenPageLimit(urlList.size());
        CircularViewPagerHandler circularViewPagerHandler = new CircularViewPagerHandler(mViewPager);

        circularViewPagerHandler.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int previousState;
            private boolean dragged;

            public void onPageSelected(int position) {
                // A position equal to the list size, or a negative one, is ignored, so the
                // indicator and item lookups stay in range; with three images, position 3 is
                // skipped.
                if (position != urlList.size() && position >= 0) {
                    Utils.d(TAG, "viewPager position: " + position);
                    updatePagerIndicator(position);
                    mViewPagerCurrentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Auto-advance is cancelled when the user starts dragging, even mid-move. It is
                // re-posted only when the pager settles to idle after a drag, so automatic page
                // moves do not queue an extra runnable.
                if (previousState != state && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(periodicPageChange);
                } else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    if (dragged) {
                        mHandler.postDelayed(periodicPageChange, WAITING_TIME);
                        dragged = false;
                    }
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragged = true;
                }

                previousState = state;
            }
        });
        // Calls the handler's page-selected path once for position 1, before the handler is
        // registered with the pager.
        circularViewPagerHandler.onPageSelected(1);
        mViewPager.setOnPageChangeListener(circularViewPagerHandler);


        // A tap reads the action field of the item at the current position. An empty action, or
        // one matching none of the four constants, does nothing. ACTION_SELF opens discover-more
        // at 0, and ACTION_SERVITO opens it at 1.
        mViewPagerGestureDetector.setCustomOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericImageDatasourceResponse.Item item = mItems.get(mViewPagerCurrentPosition);
                String action = item.getHashMapExtraFields().get(Constants.ACTION_WELCOME).getValue();

                // Logs the tapped item's title and action through Utils.hardLong before
                // dispatching.
                Utils.hardLong("TITLE " + item.getTitle());
                Utils.hardLong("ACTION " + action);

                if (action != null && !action.isEmpty()) {
                    if (action.equals(Constants.ACTION_SELF)) {
                        mActivityCallback.switchToDiscoverMoreFragment(0);
                    } else if (action.equals(Constants.ACTION_SERVITO)) {
                        mActivityCallback.switchToDiscoverMoreFragment(1);
                    } else if (action.equals(Constants.ACTION_OFFERTE_IN_CORSO)) {
                        mActivityCallback.switchToDealsFragment();
                    } else if (action.equals(Constants.ACTION_REGISTRAZIONE)) {
                        mActivityCallback.switchToRegisterFragment();
                    }
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons are wired here, after onViewCreated has looked them up, because the fragment
        // lifecycle calls onViewCreated first.
        setupListeners();
    }

    private void updatePagerIndicator(int position) {
        for (View view : mArrayListCircle) {
            view.setBackgroundResource(R.drawable.btn_scolling_transparent);
        }

        // Every dot is reset before the selected one is whitened; for example, position 2 leaves
        // only the third dot white.
        mArrayListCircle.get(position).setBackgroundResource(R.drawable.btn_scrolling_white);
    }

    private void setupListeners() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToLoginFragment(true);
            }
        });

        mRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToRegisterFragment();
            }
        });
    }

    /**
     * Moves the pager forward one page, then re-posts itself, so a single post keeps the cycle
     * running. The isAdded check stops it from touching the pager once the fragment is detached.
     */
    private Runnable periodicPageChange = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                if (mHandler != null) {
                    mHandler.postDelayed(this, WAITING_TIME);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Starts the cycle each time the fragment becomes visible; onStop removes it, so no page
        // moves are queued while stopped.
        mHandler.postDelayed(periodicPageChange, WAITING_TIME);
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(periodicPageChange);
        super.onStop();
    }

    /**
     * This page hides reload, search, Facebook, directions, preferences and the drawer indicator,
     * and shows only the header on the action bar.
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

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_welcome);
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

    /**
     * Page tracking is off, so the screen and page names are left null.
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
    public int getMenuIndex() {
        return 0;
    }

    @Override
    public void onBackStackChanged() {

    }
}
