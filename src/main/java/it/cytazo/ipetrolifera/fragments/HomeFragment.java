/*
 * Builds the home screen: a carousel of promotion images from the session's homepage promotion
 * list, one indicator dot per promotion, a centre pager whose pages depend on login state, and a
 * six-digit winnings counter loaded from the network. Page changes flow from the
 * CircularViewPagerHandler into the inner listener, which stores the position in
 * mViewPagerCurrentPosition and moves the highlighted dot. A tap on the carousel reads that stored
 * position to pick a promotion and route by its action fields. Two runnables share mHandler: one
 * advances the carousel every five seconds between onStart and onStop, the other refetches the
 * counter eleven minutes after each successful response.
 */
package it.cytazo.ipetrolifera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.CircularViewPagerAdapter;
import it.cytazo.ipetrolifera.adapters.HomeCenterPagerAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetCounterWinningRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetCounterWinningResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.ui.CustomViewPager;
import it.cytazo.ipetrolifera.ui.listener.GestureDetectorLayout;
import it.cytazo.ipetrolifera.utils.GoalRetriever;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class HomeFragment extends PageFragment implements ImagePagerFragment.OnImageSelectedCallback {

	public static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Milliseconds between automatic carousel advances; also the pause before auto-advance resumes
	 * once a user drag has settled.
	 */
	private static final long WAITING_TIME = 5000;
	/**
	 * Delay before the counter is refetched; it is scheduled only after a successful response
	 * reaches an attached fragment, so a failed call ends the refresh chain.
	 */
	private static final long WAITING_TIME_FOR_GET_COUNT_WINNERS = 660000;//11 min

	private ViewPager mViewPager;
	/**
	 * Indicator dots, built in the same order as the image URLs and mServicesPromoList, so one
	 * carousel position indexes all three lists.
	 */
	private ArrayList<View> mArrayListCircle;
	/**
	 * Last accepted position from onPageSelected, read by the carousel tap handler; it starts at 0
	 * until a page is selected.
	 */
	private int mViewPagerCurrentPosition;
	private CustomViewPager mCenterViewPager;
	/**
	 * The six counter digits: mCounter1 holds the most significant digit and mCounter6 the units.
	 */
	private TextView mCounter1;
	private TextView mCounter2;
	private TextView mCounter3;
	private TextView mCounter4;
	private TextView mCounter5;
	private TextView mCounter6;
	private View mPromoView;
	private TextView mBuoniVintiPlay;
	private List<Service> mServicesPromoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Login state read once here decides centre pager paging and content; the tap handler
		// reads it again at tap time.
		final boolean isLogged = SessionDataManager.getInstance().isLogged();
		final GestureDetectorLayout viewPagerGestureDetector = (GestureDetectorLayout) view.findViewById(R.id.viewPager_container_gesture_detector);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager_home_fragment);
		final View mapFragment = view.findViewById(R.id.home_fragment_map);
		mCounter1 = (TextView) view.findViewById(R.id.textView_buoni_vinti_1);
		mCounter2 = (TextView) view.findViewById(R.id.textView_buoni_vinti_2);
		mCounter3 = (TextView) view.findViewById(R.id.textView_buoni_vinti_3);
		mCounter4 = (TextView) view.findViewById(R.id.textView_buoni_vinti_4);
		mCounter5 = (TextView) view.findViewById(R.id.textView_buoni_vinti_5);
		mCounter6 = (TextView) view.findViewById(R.id.textView_buoni_vinti_6);

		mPromoView = view.findViewById(R.id.home_fragment_banner_promo);
		mBuoniVintiPlay = (TextView) view.findViewById(R.id.textView_buoni_vinti_play);
		// Html.fromHtml is needed so the bold tag is rendered rather than shown as text.
		mBuoniVintiPlay.setText(Html.fromHtml("GIOCA IL <b>CODICE PROMOZIONALE</b>"));
		View promotionalCode = view.findViewById(R.id.home_fragment_insert_promotional_code);

		promotionalCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.switchToPromoCodeFragment();
			}
		});

		mServicesPromoList = SessionDataManager.getInstance()
				.getServicesPromotionsInHomepage();

		final LinearLayout containerCircle = (LinearLayout) view.findViewById(R.id.linearLayout_container_circle);
		LayoutInflater inflaterCircle = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final List<String> urlList = new LinkedList<>();
		mArrayListCircle = new ArrayList<>();
		// Drops any children the container already holds, leaving exactly one dot per promotion
		// after the loop.
		containerCircle.removeAllViews();
		for (Service service : mServicesPromoList) {
			urlList.add(Constants.IPPREMIA_URL + service.getImgANDROID());
			// The dot is inflated without a parent, so its layout params are set explicitly; the
			// left margin spaces neighbouring dots.
			View layout = inflaterCircle.inflate(R.layout.image_circle_page, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.viewpager_indicator_margin), 0, 0, 0);
			layout.setLayoutParams(layoutParams);
			containerCircle.addView(layout);
			mArrayListCircle.add(layout);
		}

		mViewPager.setAdapter(new CircularViewPagerAdapter(getChildFragmentManager(), urlList, R.drawable.placeholder_h));
		// Keeps as many pages on each side alive as there are images, so swiping does not rebuild
		// image pages.
		mViewPager.setOffscreenPageLimit(urlList.size());
		// The handler wraps the pager; the listener given to it receives the page callbacks used
		// below.
		CircularViewPagerHandler circularViewPagerHandler = new CircularViewPagerHandler(mViewPager);
		circularViewPagerHandler.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			private boolean dragged;
			private int previousState;

			@Override
			public void onPageSelected(int position) {
				// Guards the indicator index: a negative position or one equal to the promotion
				// count is skipped. For example, with 3 promotions a reported 3 leaves the dot and
				// the stored position unchanged.
				if (position != urlList.size() && position >= 0) {
					Utils.d(TAG, "viewPager position: " + position);
					updatePagerIndicator(position);
					mViewPagerCurrentPosition = position;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A user drag starting from idle cancels the pending auto-advance, so the carousel
				// does not jump during the gesture.
				if (previousState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_DRAGGING) {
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
				// The previous state is kept because only transitions between states are acted on.
				previousState = state;
			}
		});
		circularViewPagerHandler.onPageSelected(1);
		// Registers the handler as the pager's listener, so page changes reach the inner listener
		// through it.
		mViewPager.setOnPageChangeListener(circularViewPagerHandler);

		viewPagerGestureDetector.setCustomOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the position stored by onPageSelected, which is also the index into
				// mServicesPromoList.
				final int position = mViewPagerCurrentPosition;
				// with no promotion listed the carousel is empty and a tap does nothing
				if (mServicesPromoList.isEmpty()) return;
				final Service item = mServicesPromoList.get(position);
				// Every promotion must carry both "action" and "actionLogged" extra fields, since
				// getValue() is called on each lookup result.
				String action = item.getExtraFields().get("action").getValue();
				String actionLogged = item.getExtraFields().get("actionLogged").getValue();
				Utils.hardLong("TITLE " + item.getName());
				Utils.hardLong("ACTION " + action);
				Utils.hardLong("ACTIONLOGGED " + actionLogged);


				final boolean isLogged = SessionDataManager.getInstance().isLogged();
				// Logged-in users are routed by actionLogged and others by action; an empty, null
				// or unrecognised value makes the tap do nothing. "Dettaglio" opens this
				// promotion's detail in both cases.
				if (isLogged) {
					if (actionLogged != null && !actionLogged.isEmpty()) {
						switch (actionLogged) {
							case "Dettaglio":
								mActivityCallback.switchToItemDetailFragment(mServicesPromoList.get(position));
								break;
							case "Area Riservata":
								mActivityCallback.switchToPrivateAreaFragment(0);
								break;
						}
					}
				} else {
					if (action != null && !action.isEmpty()) {
						switch (action) {
							case "Dettaglio":
								mActivityCallback.switchToItemDetailFragment(mServicesPromoList.get(position));
								break;
							case "Scopri Di Piu":
								mActivityCallback.switchToDiscoverMoreFragment(0);
								break;
							case "Pagina Benvenuto":
								mActivityCallback.switchToWelcomeFragment();
								break;
						}
					}
				}
			}
		});

		mCenterViewPager = (CustomViewPager) view.findViewById(R.id.home_fragment_ip_premia);
		// Only logged-in users can page the centre pager; logged-out users stay on its first page.
		mCenterViewPager.setPagingEnabled(isLogged);
		if (isLogged) {
			// Goals load asynchronously, and the centre pager has no adapter until onGoalsLoaded
			// supplies both responses.
			GoalRetriever.getInstance().getGoals(new GoalRetriever.OnGoalsLoadListener() {
					@Override
					public void onGoalsLoaded(GetCardBalancesResponse getCardBalancesResponse, GetSelfGoalResponse getSelfGoalResponse) {
						mCenterViewPager.setAdapter(new HomeCenterPagerAdapter(getChildFragmentManager(), true, getCardBalancesResponse, getSelfGoalResponse));
					}
				}, true, mActivityCallback, mHandler, getFragmentManager());
		} else {
			// Logged-out adapter: the flag is false and there are no balance or goal responses.
			mCenterViewPager.setAdapter(new HomeCenterPagerAdapter(getChildFragmentManager(), false, null, null));
		}

		// Highlights the first dot at start; the size check keeps an empty promotion list from
		// failing here.
		if (mArrayListCircle.size() > 0)
			mArrayListCircle.get(0).setBackgroundResource(R.drawable.btn_scrolling_white);

		mapFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.switchToPOIFragment();
			}
		});

		// Starts the counter chain; later fetches come from periodicGetCountWinners.
		getCounterWinnings();
	}

	/**
	 * Sends the session's customer id and token. On success it schedules the next fetch and
	 * renders the digits on the handler. The expired-token, no-network and failure callbacks do
	 * nothing, which leaves the counter as it was and schedules no further fetch.
	 */
	private void getCounterWinnings() {
		GetCounterWinningRequest getCounterWinningRequest = new GetCounterWinningRequest();
		getCounterWinningRequest.setCustomerId(SessionDataManager.getInstance().getCustomerId());
		getCounterWinningRequest.setToken(SessionDataManager.getInstance().getToken());
		NetworkService.getInstance().getCounterWinning(getCounterWinningRequest, new NetworkServiceListener(mHandler) {
			@Override
			public void getCounterWinningPerformed(final GetCounterWinningResponse getCounterWinningResponse) {

				// A response that arrives after the fragment is detached is dropped and not
				// rescheduled, which ends the refresh chain.
				if (isAdded() == false) return;

				mHandler.postDelayed(periodicGetCountWinners, WAITING_TIME_FOR_GET_COUNT_WINNERS);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("test_", "getCounterWinningResponse " + getCounterWinningResponse.toString());
						// The total arrives as a string and must parse as an int.
						int total = Integer.parseInt(getCounterWinningResponse.getTotWinnings());
						LinkedList<String> digits = new LinkedList<>();
						// Each loop takes the units digit and pushes it to the head, so the list
						// ends most significant first and pollLast yields units first. For
						// example, 1234 gives [1,2,3,4] and shows 001234. A zero or negative total
						// shows 000000, and 1234567 shows only its low six digits, 234567.
						while (total > 0) {
							String digit = String.valueOf((total % 10));
							digits.push(digit);
							total = total / 10;
						}
						int digitsLength = digits.size();
						mCounter6.setText(digitsLength > 0 ? digits.pollLast() : "0");
						mCounter5.setText(digitsLength > 1 ? digits.pollLast() : "0");
						mCounter4.setText(digitsLength > 2 ? digits.pollLast() : "0");
						mCounter3.setText(digitsLength > 3 ? digits.pollLast() : "0");
						mCounter2.setText(digitsLength > 4 ? digits.pollLast() : "0");
						mCounter1.setText(digitsLength > 5 ? digits.pollLast() : "0");
					}
				});
			}

			@Override
			public void getCounterWinningTokenExpired() {
			}

			@Override
			public void getCounterWinningNetworkNotAvailable() {
			}

			@Override
			public void getCounterWinningFailed(String wsErrorCode) {
			}

			@Override
			public void getCounterWinningFailed(int httpStatus) {
			}

			@Override
			public void getCounterWinningFailed(Throwable t) {
			}
		});
	}

	/**
	 * Clears every dot and then highlights one; the position must be below the number of dots.
	 */
	private void updatePagerIndicator(int position) {
		for (View view : mArrayListCircle) {
			view.setBackgroundResource(R.drawable.btn_scolling_transparent);
		}
		mArrayListCircle.get(position).setBackgroundResource(R.drawable.btn_scrolling_white);
	}

	/**
	 * Moves one page forward and reposts itself, so one post starts a chain that runs until
	 * removeCallbacks or until the fragment is detached.
	 */
	private Runnable periodicPageChange = new Runnable() {
		@Override
		public void run() {
			if (isAdded() == false) return;
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			if (mHandler != null) {
				mHandler.postDelayed(this, WAITING_TIME);
			}
		}
	};

	/**
	 * Only refetches; the next run is scheduled inside the success callback of getCounterWinnings.
	 */
	private Runnable periodicGetCountWinners = new Runnable() {
		@Override
		public void run() {
			if (isAdded() == false) return;
			getCounterWinnings();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Starts the auto-advance chain; onStop removes it, so a restart does not run two chains.
		// The counter runnable is not removed there and instead checks isAdded.
		mHandler.postDelayed(periodicPageChange, WAITING_TIME);
	}

	@Override
	public void onStop() {
		mHandler.removeCallbacks(periodicPageChange);
		super.onStop();
	}

	/**
	 * Action bar setup for the home page: the Facebook button, drawer indicator and header are
	 * shown, and reload, search, directions and preferences are hidden.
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
		return true;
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
		return true;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_home);
	}

	@Override
	public void onConnectivityAcquired() {
	}

	@Override
	public void onConnectivityLost() {
	}

	/**
	 * Page tracking is on, with screen name "Home" and a null page name.
	 */
	@Override
	protected boolean trackPage() {
		return true;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected String getScreenName() {
		return "Home";
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	public void onReplace() {

	}

	@Override
	public int getMenuIndex() {
		return Constants.SECTION_HOME;
	}

	/**
	 * A selected carousel image opens the detail of the service it carries.
	 */
	@Override
	public void onImageSelected(Service item) {
		mActivityCallback.switchToItemDetailFragment(item);
	}

	@Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}
}
