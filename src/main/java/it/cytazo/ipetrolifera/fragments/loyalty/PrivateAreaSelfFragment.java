/*
 * Shows the customer's self goals as a pager with a dot indicator and title line, plus buttons
 * that switch to the promo code, voucher and estratto conto fragments. onActivityCreated attaches
 * a PrivateAreaPagerAdapter to the item list made in onCreate, shows the progress wheel and asks
 * GoalRetriever for the goals. On success it orders the goals and labels each as previous,
 * numbered current or future by comparing its end month with today's. It adds one page item per
 * goal and starts one prize lookup per goal, which later fills that page's images, then picks the
 * opening page. On an empty result or a failure it hides the pager and shows an error. The
 * adapter's tick runs only between onStart and onStop.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.adapters.PagerIndicatorAdapter;
import it.cytazo.ipetrolifera.adapters.PrivateAreaPagerAdapter;
import it.cytazo.ipetrolifera.datasources.PrizesDatasource;
import it.cytazo.ipetrolifera.fragments.BaseFragment;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.net.model.Response.Goal;
import it.cytazo.ipetrolifera.net.model.Response.Prize;
import it.cytazo.ipetrolifera.ui.LinearListView;
import it.cytazo.ipetrolifera.utils.GoalRetriever;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PrivateAreaSelfFragment extends BaseFragment {
	public static final String TAG = PrivateAreaSelfFragment.class.getSimpleName();
	/**
	 * Number of leading characters compared to recognise a numbered current-offer title; the
	 * current-offer template must be at least this long, or substring throws.
	 */
	public static final int PREFIX_SIZE = 12;
	
	private TextView mTitleOfferTextView;
	
	private LinearListView mIndicatorContainerView;
	private ViewPager mViewPager;
	private View mBtnPromoCodeView;
	private ImageView mBtnMyCouponView;
	private ImageView mBtnEstrattoContoView;
	private PagerIndicatorAdapter mIndicatorContainerAdapter;
	private PrivateAreaPagerAdapter mViewPagerAdapter;
	/**
	 * Page items handed to the pager adapter: created once in onCreate and appended to in the goal
	 * callback.
	 */
	private LinkedList<PrivateAreaPagerAdapter.PrivateAreaPagerItem> mPagerElemList;
	private LinearLayout mErrorContainer;
	private TextView mErrorTextView;
	
	/* Current list of titles on the pager's entries. */
	private List<String> mTitleStringList;
	/* Current list of icons on the pager's entries. */
	private List<String> mIconStatusStringList;

	public static PrivateAreaSelfFragment newInstance() {
		return new PrivateAreaSelfFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creo e instanzio la lista di elementi del ViewPager
		mPagerElemList = new LinkedList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_private_area_self, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIndicatorContainerView = (LinearListView) view.findViewById(R.id.indicator_container);
		mViewPager = (ViewPager) view.findViewById(R.id.reserved_area_ip_self_pager);
		mBtnPromoCodeView = view.findViewById(R.id.btn_promo_code);
		mBtnMyCouponView = (ImageView) view.findViewById(R.id.btn_my_coupon);
		mBtnEstrattoContoView = (ImageView) view.findViewById(R.id.btn_estratto_conto);
		mErrorContainer = (LinearLayout) view.findViewById(R.id.error_container);
		mErrorTextView = (TextView) view.findViewById(R.id.error_message_tv);
		mTitleOfferTextView = (TextView) view.findViewById(R.id.pager_title_offer);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Creo la PagerAdapter del pager
		mViewPagerAdapter = new PrivateAreaPagerAdapter(getActivity(), mPagerElemList, mActivityCallback);
		mViewPager.setAdapter(mViewPagerAdapter);

		mActivityCallback.showProgressWheel();

		// Titles are read here, while the fragment is attached, and the callback captures them as
		// finals.
		final String TITLE_PREVIOUS_OFFER = getString(R.string.pager_title_previous_offer);
		final String TITLE_CURRENT_OFFER = getString(R.string.pager_title_current_offer);
		final String TITLE_FUTURE_OFFER = getString(R.string.pager_title_future_offer);

		GoalRetriever.getInstance().getSelfGoal(new GoalRetriever.OnSelfGoalLoadListener() {
			@Override
			public void onSelfGoalLoaded(final GetSelfGoalResponse getSelfGoalResponse) {
				// No goals: the empty case swaps the pager for the error panel and stops the
				// progress wheel, on the handler.
				if (getSelfGoalResponse.getGoals().isEmpty()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mViewPager.setVisibility(View.GONE);
							mErrorContainer.setVisibility(View.VISIBLE);
							mErrorTextView.setText(getResources().getString(R.string.no_goal_message));
							mActivityCallback.hideProgressWheel();
						}
					});

				} else {
					getSelfGoalResponse.orderGoals();
					// Inizilizzo la lista dei titoli e quella delle icone
					mTitleStringList = new ArrayList<>(getSelfGoalResponse.getGoals().size());
					mIconStatusStringList = new ArrayList<>(getSelfGoalResponse.getGoals().size());
					// -1 means no page chosen yet; the first current or future goal claims it.
					int firstPageToShow = -1;
					Date date = new Date();
					Calendar today = Calendar.getInstance();
					today.setTime(date);
					// Counting months as year*12+month lets whole months be compared. If today is
					// January of year Y, the value is Y*12+0. A goal ending in December of Y-1
					// gives (Y-1)*12+11, one less, so it is labelled previous.
					long mesiToday = today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH);

					for (int i = 0, counter=0;
						 i < getSelfGoalResponse.getGoals().size();
						 i++) {
						Goal tempGoal = getSelfGoalResponse.getGoals().get(i);
						// Setto il titolo del pager
						String titleString;
						Calendar endDate = Calendar.getInstance();
						// The end date is in seconds; multiplying by 1000L gives milliseconds as a
						// long.
						endDate.setTimeInMillis(tempGoal.getGoalEndDate() * 1000L);
						long mesiEndCounter = endDate.get(Calendar.YEAR) * 12 + endDate.get(Calendar.MONTH);
						if (mesiEndCounter < mesiToday) {
							titleString = TITLE_PREVIOUS_OFFER;
						} else if (mesiEndCounter == mesiToday) {
							// Current goals are numbered in order: the first becomes the template
							// formatted with 1, the next with 2.
							titleString = String.format(TITLE_CURRENT_OFFER, ++counter);
							if (firstPageToShow == -1) {
								firstPageToShow = i;
							}
						} else {
							titleString = TITLE_FUTURE_OFFER;
							if (firstPageToShow == -1) {
								firstPageToShow = i;
							}
						}

						mTitleStringList.add(titleString);

						// Setto le icone della pagina
						String iconStatusString = "unlocked";
						// Comparing only the first PREFIX_SIZE characters matches every numbered
						// current title, whatever its number.
						if (titleString.startsWith(TITLE_CURRENT_OFFER.substring(0, PREFIX_SIZE)) || titleString.equals(TITLE_PREVIOUS_OFFER)) {
							// A finished goal that was chosen as the opening page hands that role
							// to the next goal, if there is one. For previous, current (complete),
							// current, future: i=1 claims it, then moves it to 2.
							if (tempGoal.getGoalCompletionPercentage() == 1) {
								if (firstPageToShow == i && i+1 < getSelfGoalResponse.getGoals().size()) {
									firstPageToShow = i+1;
								}
							} else if (i > 0  && mTitleStringList.get(i-1).startsWith(titleString.substring(0,PREFIX_SIZE)) &&
									mIconStatusStringList.get(i-1).equals("unlocked")) {
								iconStatusString = "unlocked";
							} else {
								iconStatusString = "unlocked";
							}
						}

						mIconStatusStringList.add(iconStatusString);

						// Imposto opacità sfondo pagine
						float alpha;
						// Future goals, and any page marked "locked", are drawn at half opacity;
						// the rest are opaque.
						if (iconStatusString.equals("locked") || titleString.equals(TITLE_FUTURE_OFFER)) {
							alpha = 0.5f;
						} else {
							alpha = 1f;
						}

						// Current and completion values must be integer strings, or parseInt
						// throws NumberFormatException. Images start as an empty list until the
						// prize lookup returns.
						mPagerElemList.add(new PrivateAreaPagerAdapter.PrivateAreaPagerItem(
								Integer.parseInt(getSelfGoalResponse.getGoals().get(i).getGoalCurrentValue()),
								Integer.parseInt(getSelfGoalResponse.getGoals().get(i).getGoalCompletionValue()),
								new LinkedList(),
								getSelfGoalResponse.getGoals().get(i).getGoalCompletionPercentage(),
								alpha, iconStatusString));

						// A final copy of i, so each prize callback writes to its own goal's page.
						final int index = i;
						PrizesDatasource.getInstance().getTargetPrices(tempGoal.getGoalPrizes(),
								getFragmentManager(), mActivityCallback, mHandler,
								new PrizesDatasource.OnTargetPricesLoadListener() {
							@Override
							public void onTargetPricesLoaded(List<Prize> list) {
								if (mPagerElemList.size() < index) {
									Utils.d(PrivateAreaServitoFragment.TAG,
											"Si è verificato un problema nel popolamento" +
													"dei Prize della pagina n°" + index + " del pager di SELF");
								} else {
									final List<Prize> targetPrizes = list;
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// This page's prize images are filled on the handler
											// thread, then the adapter is refreshed; the progress
											// wheel is hidden after each prize result.
											mPagerElemList.get(index).imgList = targetPrizes;
											mViewPagerAdapter.notifyDataSetChanged();
											mActivityCallback.hideProgressWheel();
										}
									});
								}
							}
						});
					}
					// When every goal is previous, the pager opens on the last one.
					if (firstPageToShow == -1) {
						firstPageToShow = getSelfGoalResponse.getGoals().size()-1;
					}
					mViewPagerAdapter.notifyDataSetChanged();
					// The limit is set to the goal count, so every goal page stays alive off
					// screen.
					mViewPager.setOffscreenPageLimit(getSelfGoalResponse.getGoals().size());
					// This creates mIndicatorContainerAdapter, so it must come before the
					// setCurrentCheck call below.
					setupPagerIndicator(getSelfGoalResponse.getGoals().size());
					// The pager, its dots and its title open on the chosen goal.
					mIndicatorContainerAdapter.setCurrentCheck(firstPageToShow);
				}
			}

			@Override
			public void onSelfGoalFailed(final String msg) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failure shows the retriever's message in place of the pager.
						mViewPager.setVisibility(View.GONE);
						mErrorContainer.setVisibility(View.VISIBLE);
						mErrorTextView.setText(msg);
					}
				});
			}

		}, false, false, mActivityCallback, mHandler, getFragmentManager());

		mBtnPromoCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.switchToPromoCodeFragment();
			}
		});
		mBtnMyCouponView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.switchToVoucherFragment();
			}
		});
		mBtnEstrattoContoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.switchToEstrattoContoFragment("SELF");
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter exists here because onActivityCreated runs before onStart; the tick is
		// paired with stopTick in onStop.
		mViewPagerAdapter.startTick();
	}

	@Override
	public void onStop() {
		super.onStop();
		mViewPagerAdapter.stopTick();
	}

	/**
	 * Setup dell'indicatore
	 * @param pageNumber numero di pagine da disegnare
     */
	private void setupPagerIndicator(final int pageNumber) {
		mIndicatorContainerAdapter = new PagerIndicatorAdapter(
				getActivity(),
				mViewPager,
				mTitleOfferTextView,
				new ArrayList<Boolean>(),
				mTitleStringList,
				R.drawable.btn_scrolling_orange,
				R.drawable.btn_scrolling_white,
				R.dimen.private_area_indicator_elem_margin,
				null);
		// The dots appear only with more than one page, but the adapter is built either way, so
		// setCurrentCheck still works for a single goal.
		if (pageNumber > 1) {
			mIndicatorContainerView.setAdapter(mIndicatorContainerAdapter);
		} else {
			mIndicatorContainerView.setVisibility(View.GONE);
		}

		// Tapping a dot makes its page current through the indicator adapter.
		mIndicatorContainerView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				mIndicatorContainerAdapter.setCurrentCheck(position);
			}
		});
	}
}
