/*
 * Main activity that hosts a side drawer and one content container, and serves as the
 * ActivityCallback that pages and dialogs use to navigate, log in, show dialogs and receive
 * addresses. Each switch method puts a new page into R.id.main_container and then calls
 * updateActionBar, which posts a runnable that reads the current page to set the title, menu items
 * and drawer lock. Network, push-message and menu-refresh receivers and the Google API client
 * connection are attached in onStart and detached in onStop. Addresses reach the registered
 * AddressListener objects from three places: a geocoded search, the choice dialog and
 * refreshPosition. At startup the activity may auto-login, and it registers for GCM; the resulting
 * subscription request is sent only when it differs from the last one stored.
 */
package it.cytazo.ipetrolifera;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationServices;

import it.cytazo.ipetrolifera.adapters.CouponListAdapter;
import it.cytazo.ipetrolifera.adapters.RequirePricesAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.common.AddressListener;
import it.cytazo.ipetrolifera.common.NetworkStatusListener;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.fragments.BuoniIPFragment;
import it.cytazo.ipetrolifera.fragments.HomeFragment;
import it.cytazo.ipetrolifera.fragments.LoadingFragment;
import it.cytazo.ipetrolifera.fragments.NewItemDetailFragment;
import it.cytazo.ipetrolifera.fragments.POIFragment;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.PreferredPOIListFragment;
import it.cytazo.ipetrolifera.fragments.PromotionsFragment;
import it.cytazo.ipetrolifera.fragments.ServicesFragment;
import it.cytazo.ipetrolifera.fragments.SettingsFragment;
import it.cytazo.ipetrolifera.fragments.SidebarFragment;
import it.cytazo.ipetrolifera.fragments.detail.DetailPOIFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.BarcodeDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.BaseDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.EnableGeolocationDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.LoadingDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.ProgressWheelDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.RatingDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.SendGiftDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.WebViewInfoVoucherDialog;
import it.cytazo.ipetrolifera.fragments.loyalty.AmazonFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.AreaDivertimentoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.AskMailFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.AskPricesFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.ContactsFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.CultureFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.DealsFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.DiscoverMoreFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.EliteFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.EstrattoContoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.GiftCardFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.LoginFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.MillemigliaFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PersonalDataFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrivacyFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrizesAndCatalogueFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PromoCodeFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RecoverCredentialsFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RegisterFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RegulationFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RequiredPrizesFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.SendPointsFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.SigmaFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.VoucherFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.WelcomeFragment;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.LoginRequest;
import it.cytazo.ipetrolifera.net.model.Request.PushNotificationSubscriptionRequest;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.net.model.Response.PushNotificationSubscriptionResponse;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.parser.JsonParserManager;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.receiver.NetworkStatusBroadcastReceiver;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Besides navigation, the activity receives Google API client connection events and connectivity
 * changes from NetworkStatusBroadcastReceiver, and forwards the connectivity changes to the
 * current page.
 */
@SuppressWarnings("serial")
public class Api extends BaseActivity implements ActivityCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, NetworkStatusListener {

	/**
	 * Request code passed to startResolutionForResult when the Google API client reports a failure
	 * that has a resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1;

	/**
	 * Seeded in onStart from the active network, then changed by onConnectivityAcquired and
	 * onConnectivityLost; isConnected returns it.
	 */
	private boolean mConnected;
	/**
	 * A new receiver is built in each onStart and unregistered in the matching onStop.
	 */
	private BroadcastReceiver mNetworkReceiver;
	private DrawerLayout mDrawer;
	/**
	 * Non-null exactly while the loading dialog created by showCustomLoading is showing; the null
	 * check there keeps a second dialog from opening.
	 */
	private LoadingDialog mLoading;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Created first in onCreate because checkPlayServices, updateActionBar, showErrorDialog and
	 * the login callbacks all post to it.
	 */
	private Handler mHandler;
	/**
	 * Null until onCreateOptionsMenu runs; until then updateActionBar sets only the drawer lock
	 * mode and skips the title and menu items.
	 */
	private Menu mMenu;
	/*
	 * Stores all address listeners
	 */
	private List<AddressListener> mAddressListeners = new LinkedList<AddressListener>();
	/**
	 * Assigned in onCreate after setContentView; refreshActionBar and showOrHideActionBarHeader
	 * need both header views to be non-null.
	 */
	private TextView mLoggedNameTextView;
	private LinearLayout mActionBarLoggedHeader;
	private GoogleApiClient mGoogleApiClient;
	private ProgressWheelDialogFragment mProgressWheel;
	/**
	 * One-shot listener, run by the drawer toggle on the next drawer close and then cleared.
	 */
	private OnMenuClosedListener mOnMenuClosedListener;

	/**
	 * Shared by the local push receiver and handleIntent, so a message shows the same way whether
	 * it arrives as a broadcast or as an activity intent.
	 */
	private void showPushMessageDialog(String message) {
		new AlertDialog.Builder(Api.this)
				.setTitle(R.string.push_notification_dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Runs when the ".EVENT_REFRESH_MENU" local broadcast arrives. When the session is logged, it
	 * needs a login response with a customer in order to read the name shown in the header.
	 */
	private void refreshActionBar() {
		boolean logged = SessionDataManager.getInstance().isLogged();
		if (logged) {
			mActionBarLoggedHeader.setVisibility(View.VISIBLE);
			mLoggedNameTextView.setText(SessionDataManager.getInstance()
					.getLoginResponse().getCustomer().getName());
		} else {
			mActionBarLoggedHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public void showOrHideActionBarHeader(boolean show) {
		boolean logged = SessionDataManager.getInstance().isLogged();
		if (show && logged)
			mActionBarLoggedHeader.setVisibility(View.VISIBLE);
		else
			mActionBarLoggedHeader.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		// Handle intent
		Intent intent = getIntent();
		// Covers a launch that carries a search or push-message intent; later intents arrive
		// through onNewIntent.
		handleIntent(intent);

		// Restore state or restart.
		restoreOrRestart(savedInstanceState);

		setContentView(R.layout.activity_api);

		mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);

		// Enable drawer.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		manageActionBar();

		// Check device for Play Services APK.
		checkPlayServices();

		// The activity itself is registered as the connection and failure callback, so
		// onConnectionFailed may start a Play services resolution screen.
		this.mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// The client connects here and again in onStart after each stop. getLastLocation depends on
		// it being connected.
		this.mGoogleApiClient.connect();

		// ActionBar Update
		mActionBarLoggedHeader = (LinearLayout) findViewById(R.id.action_bar_logged_header);
		mLoggedNameTextView = (TextView) findViewById(R.id.action_bar_logged_name_tv);

		// Side menu static fragment
		performAddTransaction(new SidebarFragment(), R.id.main_side_menu);

		// Let's see if we have recorded credentials, and make login if yes :)
		Log.d("test_", "Api autologin"
				+ Preferences.getInstance().isAutoLoginSet());
		// Both the success and failure paths of login call onCallTerminated, so the home page is
		// shown whatever the login outcome, provided the activity is still running. onLogged is
		// left empty.
		if (Preferences.getInstance().isAutoLoginSet()) {
			login(true, Preferences.getInstance().getCustomerId(),
					Preferences.getInstance().getLoggedPassword(),
					new ActivityCallback.OnLoginPerformed() {

						@Override
						public void onLogged() {
						}

						@Override
						public void onCallTerminated() {
							if (isRunning()) {
								switchToHomeFragment();
							}
						}
					});
		} else {
			switchToHomeFragment();
		}

		// Shows the enable-geolocation dialog only when neither the GPS nor the network provider
		// is enabled.
		checkLocationProvider();

		initSocials(savedInstanceState);

		initNotificationService();

		// Removed again in onDestroy; on each change it forwards to the page then current.
		getSupportFragmentManager().addOnBackStackChangedListener(
				onBackStackChangedListener);
	}

	@Override
	public boolean isRunning() {
		// Returns the inherited active flag. Login and the geocoding callback check it before
		// touching the UI.
		return active;
	}

	@Deprecated
	private void initSocials(Bundle savedInstanceState) {
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Check if network is connected and setup receiver.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		mConnected = activeNetwork != null && activeNetwork.isConnected();
		mNetworkReceiver = new NetworkStatusBroadcastReceiver(manager, this);
		IntentFilter intentFilter = NetworkStatusBroadcastReceiver
				.createIntentFilter();
		registerReceiver(mNetworkReceiver, intentFilter);

		// A local broadcast with this action makes the activity re-read the login state into the
		// action bar header.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter(".EVENT_REFRESH_MENU"));

		registerPushNotificationsReceiver();

		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));

		// Reconnects the client that onStop disconnected.
		this.mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		// Unregister network broadcast.
		unregisterReceiver(mNetworkReceiver);

		unregisterPushNotificationsReceiver();

		// LocalBroadcaster
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);

		// The disconnect is paired with the connect in onStart.
		this.mGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the listener added in onCreate, so that no callback reaches a page after the
		// activity is destroyed.
		getSupportFragmentManager().removeOnBackStackChangedListener(
				onBackStackChangedListener);
		super.onDestroy();
	}

	/**
	 * Registered only between onStart and onStop, so a push message broadcast while the activity
	 * is stopped doesn't reach this receiver.
	 */
	private final BroadcastReceiver pushNotificationsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("EXTRA_MESSAGE");
			showPushMessageDialog(message);
		}
	};

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshActionBar();
		}
	};

	/**
	 * Listens on the same action string that handleIntent checks, so both routes call
	 * showPushMessageDialog.
	 */
	private void registerPushNotificationsReceiver() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter(
				"it.cytazo.ipetrolifera.HANDLE_MESSAGE");
		manager.registerReceiver(pushNotificationsReceiver, filter);
	}

	private void unregisterPushNotificationsReceiver() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(pushNotificationsReceiver);
	}

	private void checkLocationProvider() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			BaseDialogFragment dialog = EnableGeolocationDialogFragment
					.newInstance();
			showDialog(dialog);
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {

		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Raw screen coordinates minus the view's screen origin give a point relative to the
			// view; adding getLeft or getTop moves it into parent coordinates, which are compared
			// with the view's bounds. Example: left 20, right 220, screen x 100, raw x 350 gives
			// 350 + 20 − 100 = 270, which is at least 220, so the point is outside.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only on ACTION_UP with the point outside the view's bounds; a
			// down or move event never hides it.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
							|| y < w.getTop() || y > w.getBottom()))
				hideKeyboard();
		}
		return ret;
	}

	private final void hideKeyboard() {
		// Does nothing when no view has focus, because there is no window token to pass.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	private void manageActionBar() {
		// The logged-user header is placed as a custom action bar view, aligned right and centred
		// vertically. The drawer toggle built here drives the drawer and the nested back arrow.
		final ActionBar actionBar = getActionBar();

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		View customNav = LayoutInflater.from(this).inflate(
				R.layout.action_bar_logged_header, null);
		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer,
				R.drawable.selector_ico_menu, 0, 0) {

			@Override
			public void onDrawerClosed(View view) {
				if (mOnMenuClosedListener != null) {
					mOnMenuClosedListener.onMenuClosed();
				}
				mOnMenuClosedListener = null;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				/*
				 * In case a nested back arrow is pressed.
				 */
				if (!isDrawerIndicatorEnabled() && item.getTitle() != null
						&& item.getTitle().equals(actionBar.getTitle())) {
					onBackPressed();
				}
				return super.onOptionsItemSelected(item);
			}
		};

		mDrawer.setDrawerListener(mDrawerToggle);
		// The home icon must be enabled for the toggle to receive its clicks through
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mMenu = menu;

		getMenuInflater().inflate(R.menu.menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) menu
				.findItem(R.id.menu_search).getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getString(R.string.search_address));

		// Replaces the SearchView's default icons and hint. This must come after the searchable
		// info and query hint are set, because the reflective hint below overrides the plain hint.
		customizeSearchView(searchView);

		/*
		 * Refresh position.
		 */
		MenuItem menuReload = menu.findItem(R.id.menu_reload_position);
		menuReload
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						refreshPosition();
						return true;
					}
				});

		/*
		 * Menu fb
		 */
		MenuItem menuFB = menu.findItem(R.id.menu_fb);
		menuFB.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.facebook.com/ExamplePage"));
				startActivity(i);

				return true;
			}
		});

		boolean consumed = super.onCreateOptionsMenu(menu);
		updateActionBar();
		return consumed;
	}

	/**
	 * Reaches the SearchView's internal button and text views by framework resource names through
	 * getIdentifier, then restyles them.
	 */
	private void customizeSearchView(final SearchView searchView) {

		/* Retrieve search and close buttons. */
		Resources resources = searchView.getContext().getResources();
		int searchButtonId = resources.getIdentifier("android:id/search_button", null, null);
		int searchCloseButtonId = resources.getIdentifier("android:id/search_close_btn", null, null);
		final ImageView searchButton = (ImageView) searchView.findViewById(searchButtonId);
		final ImageView searchCloseButton = (ImageView) searchView.findViewById(searchCloseButtonId);

		searchButton.setImageResource(R.drawable.selector_ico_search);

		searchButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int[] screenPos = new int[2];
						Rect displayFrame = new Rect();
						searchButton.getLocationOnScreen(screenPos);
						searchButton.getWindowVisibleDisplayFrame(displayFrame);
						Context context = searchButton.getContext();
						int width = searchButton.getWidth();
						int height = searchButton.getHeight();
						// The toast's position comes from the button's vertical middle. When that
						// lies above the bottom of the visible frame, the toast is set at the top
						// with an offset from the right edge; otherwise it is centred at the
						// bottom.
						int midy = screenPos[1] + height / 2;
						int screenWidth = context.getResources()
								.getDisplayMetrics().widthPixels;
						Toast cheatSheet = Toast.makeText(context,
								R.string.search, Toast.LENGTH_SHORT);
						if (midy < displayFrame.height()) {
							// Show along the top; follow action buttons
							cheatSheet.setGravity(Gravity.TOP
									| Gravity.END, screenWidth
									- screenPos[0] - width / 2, height);
						} else {
							// Show along the bottom center
							cheatSheet.setGravity(Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, height);
						}
						cheatSheet.show();
						return true;
					}
				});

		searchCloseButton.setImageResource(R.drawable.ico_search_close);

		int queryTextViewId = this.getResources().getIdentifier(
				"android:id/search_src_text", null, null);
		TextView autoComplete = (TextView) searchView
				.findViewById(queryTextViewId);
		autoComplete.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		autoComplete.setTextColor(getResources().getColor(
				android.R.color.white));

		// Edit the autocomplete here.
		SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
		stopHint.append(getString(R.string.search_address));

		try {
			// SearchAutoComplete is a nested class of SearchView, so getTextSize and setHint are
			// reached through reflection. Any reflective failure is logged, and the plain query
			// hint set earlier stays in place.
			Class<?> clazzSearchAutoComplete = Class.forName(SearchView.class
					.getName() + "$SearchAutoComplete");
			Method getTextSize = clazzSearchAutoComplete
					.getMethod("getTextSize");
			Method setHint = clazzSearchAutoComplete.getMethod("setHint",
					CharSequence.class);

			// Add the icon as an spannable.
			Drawable searchIcon = getResources().getDrawable(
					R.drawable.selector_ico_search);

			// The icon is 1.25 times the text size, truncated to an int; for example a text size
			// of 16.0 gives 20-pixel square bounds.
			int textSize = (int) (((Float) getTextSize.invoke(autoComplete))
					.floatValue() * 1.25);
			searchIcon.setBounds(0, 0, textSize, textSize);
			// The span covers exactly index 1, the second of the three leading spaces.
			stopHint.setSpan(new ImageSpan(searchIcon), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setHint.invoke(autoComplete, stopHint);
		} catch (ClassNotFoundException e) {
			Utils.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			Utils.printStackTrace(e);
		} catch (IllegalAccessException e) {
			Utils.printStackTrace(e);
		} catch (IllegalArgumentException e) {
			Utils.printStackTrace(e);
		} catch (InvocationTargetException e) {
			Utils.printStackTrace(e);
		}
	}

	@Override
	public void switchToPromoCodeFragment() {
		PageFragment pageFragment = PromoCodeFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToDiscoverMoreFragment(int index) {
		flushBackStack();

		PageFragment pageFragment = DiscoverMoreFragment.newInstance(index);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToLoginFragment(boolean enableBack) {

		// flushBackStack runs only when back navigation is disabled. The same flag is passed to
		// the login page.
		if (!enableBack) {
			flushBackStack();
		}

		PageFragment pageFragment = LoginFragment.newInstance(enableBack);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToWelcomeFragment() {
		PageFragment pageFragment = WelcomeFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPrivateAreaFragment(int index) {
		flushBackStack();

		PageFragment pageFragment = PrivateAreaFragment.newInstance(index);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPricesAndCatalogueFragment() {
		PageFragment pageFragment = PrizesAndCatalogueFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToRegulationFragment() {
		flushBackStack();
		PageFragment pageFragment = RegulationFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPrivacyFragment() {
		flushBackStack();
		PageFragment pageFragment = PrivacyFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToAmazonFragment() {
		flushBackStack();
		PageFragment pageFragment = AmazonFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToMillemigliaFragment() {
		flushBackStack();
		PageFragment pageFragment = MillemigliaFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToSigmaFragment() {
		flushBackStack();
		PageFragment pageFragment = SigmaFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToAreaDivertimentoFragment() {
		flushBackStack();
		PageFragment pageFragment = AreaDivertimentoFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToEliteFragment() {
		flushBackStack();
		PageFragment pageFragment = EliteFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToGiftCardFragment() {
		flushBackStack();
		PageFragment pageFragment = GiftCardFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToCultureFragment() {
		flushBackStack();
		PageFragment pageFragment = CultureFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToDealsFragment() {
		flushBackStack();
		PageFragment pageFragment = DealsFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToContactsFragment() {
		flushBackStack();
		PageFragment pageFragment = ContactsFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToAskMailFragment() {
		PageFragment pageFragment = AskMailFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToRecoverCredentialsFragment() {
		PageFragment pageFragment = RecoverCredentialsFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToRegisterFragment() {
		PageFragment pageFragment = RegisterFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPersonalDataFragment() {
		flushBackStack();

		PageFragment pageFragment = PersonalDataFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToSendPointsFragment(int fuelPoints, int prizePoints) {
		PageFragment pageFragment = SendPointsFragment.newInstance(fuelPoints,
				prizePoints);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToVoucherFragment() {
		PageFragment pageFragment = VoucherFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToVoucherDetail(String voucherCode) {
		PageFragment pageFragment = VoucherFragment.newInstance(voucherCode);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPrizeDetail(String code) {
		PageFragment pageFragment = RequiredPrizesFragment.newInstance(code);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToAskPricesFragment() {
		PageFragment pageFragment = AskPricesFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToEstrattoContoFragment(String mode) {
		PageFragment pageFragment = EstrattoContoFragment.newInstance(mode);
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPOIFragment() {
		PageFragment pageFragment = new POIFragment();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToHomeFragment() {
		flushBackStack();
		PageFragment pageFragment = new HomeFragment();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToSettingsFragment(boolean addToBackStack) {
		// The flag only decides whether flushBackStack runs; the transaction itself always
		// receives true.
		if (!addToBackStack) {
			flushBackStack();
		}

		PageFragment fragment = SettingsFragment.newInstance();
		performReplaceTransaction(fragment, R.id.main_container, true);
		updateActionBar();
	}

	@SuppressWarnings("unused")
	private void sendTestPushMessage() {
		/*
		 * Debug: invio notifica di prova
		 */
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(
						"com.google.android.c2dm.intent.RECEIVE");
				intent.addCategory("it.cytazo.ipetrolifera");
				intent.putExtra("message", "Notifica di test");
				intent.putExtra("idPv", "1042");
				PendingIntent broadcast = PendingIntent
						.getBroadcast(Api.this, 0, intent,
								PendingIntent.FLAG_ONE_SHOT);
				try {
					broadcast.send(0);
				} catch (PendingIntent.CanceledException e) {
					Log.e("PUSH", "CanceledException", e);
				}
			}
		}, 3000);
	}

	@Override
	public void switchToBuoniIPFragment(boolean addToBackStack) {
		if (!addToBackStack) {
			flushBackStack();
		}

		PageFragment fragment = BuoniIPFragment.newInstance();
		performReplaceTransaction(fragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToServicesFragment() {
		flushBackStack();

		PageFragment pageFragment = ServicesFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToPromotionsFragment() {
		flushBackStack();

		PageFragment pageFragment = PromotionsFragment.newInstance();
		performReplaceTransaction(pageFragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToLoadingFragment() {
		flushBackStack();
		LoadingFragment fragment = LoadingFragment.newInstance();
		performReplaceTransaction(fragment, R.id.main_container, true);
	}

	@Override
	public void switchToItemDetailFragment(Service service) {
		NewItemDetailFragment fragment = NewItemDetailFragment
				.newInstance(service);
		performReplaceTransaction(fragment, R.id.main_container, true);
		updateActionBar();
	}

	private void updateActionBar() {

		// Posted, so the refresh runs on a later pass of the main loop and reads whatever page is
		// current by then. With no current page nothing changes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PageFragment currentFragment = getCurrentPage();

				if (currentFragment != null) {
					if (mMenu != null) {
						getActionBar().setTitle(
								Html.fromHtml(currentFragment
										.getActionBarTitle()));
						mMenu.findItem(R.id.menu_reload_position).setVisible(
								currentFragment.isReloadPositionVisible());
						mMenu.findItem(R.id.menu_search).setVisible(
								currentFragment.isSearchVisible());
						mMenu.findItem(R.id.menu_directions).setVisible(
								currentFragment.isDirectionsVisible());
						mMenu.findItem(R.id.menu_preferences).setVisible(
								currentFragment.isPreferencesVisible());
						mMenu.findItem(R.id.menu_fb).setVisible(
								currentFragment.isFacebookVisible());

						mDrawerToggle
								.setDrawerIndicatorEnabled(currentFragment
										.isDrawerIndicatorEnabled());
					}
					// A page whose drawer indicator is disabled also gets the drawer locked
					// closed, so it can't be opened by a swipe either.
					mDrawer.setDrawerLockMode(currentFragment
							.isDrawerIndicatorEnabled() ? DrawerLayout.LOCK_MODE_UNLOCKED
							: DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}
		});
	}

	@Override
	public void switchToPOIListPreferredFragment() {
		flushBackStack();

		// Typed as Fragment rather than PageFragment, but passed to performReplaceTransaction in
		// the same way.
		Fragment fragment = PreferredPOIListFragment.newInstance();
		performReplaceTransaction(fragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	public void switchToDetailPOIFragment(StoreDetail store) {
		PageFragment fragment = DetailPOIFragment.newInstance(store);
		performReplaceTransaction(fragment, R.id.main_container, true);
		updateActionBar();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync drawer toggle state.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets first refusal, which covers both the drawer icon and the nested
		// back-arrow handling in manageActionBar.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A search intent is geocoded; a push-message intent shows its EXTRA_MESSAGE text in a
		// dialog. Any other action is ignored.
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			final String query = intent.getStringExtra(SearchManager.QUERY);

			final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			// The geocoder may go to the network, so it runs off the main thread. The result is
			// applied on the main thread, while the activity is running.
			new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... params) {
			try {
				// At most 10 matches are asked for. An IOException is logged and turned into null,
				// which onPostExecute treats the same as no match.
				return geocoder.getFromLocationName(query,
						10);
			} catch (IOException e) {
				Utils.printStackTrace(e);
				return null;
			}
			}

			@Override
			protected void onPostExecute(List<Address> addresses) {
				// One match goes straight to every address listener and is tracked; several
				// matches open the choice dialog. No match, an error or a stopped activity changes
				// nothing.
				if (isRunning() && addresses != null && !addresses.isEmpty()) {
					if (addresses.size() == 1) {
						for (AddressListener listener : mAddressListeners) {
							listener.onAddressChanged(addresses.get(0));
						}

						trackSearch(query);

					} else {
						viewDialogChoiceAddress(addresses, query);
					}
				}
			}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if ("it.cytazo.ipetrolifera.HANDLE_MESSAGE".equals(action)) {
			String message = intent.getExtras().getString("EXTRA_MESSAGE");
			showPushMessageDialog(message);
		}
	}

	/**
	 * The user picks one of several geocoded matches here. The pick then goes through the same
	 * listener and tracking path as a single match.
	 */
	private void viewDialogChoiceAddress(final List<Address> addresses,
			final String query) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ListView modeList = new ListView(this);
		ArrayList<String> stringAddress = new ArrayList<String>();
		for (Address address : addresses) {
			// Each row joins the first three address lines, those the address has, with commas.
			String row = address.getAddressLine(0);
			for (int i = 1; i <= Math.min(2, address.getMaxAddressLineIndex()); i++)
				row += ", " + address.getAddressLine(i);
			stringAddress.add(row);
		}

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, stringAddress);
		modeList.setAdapter(modeAdapter);

		builder.setView(modeList);
		final Dialog dialog = builder.create();
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Address address = addresses.get(position);

				for (AddressListener listener : mAddressListeners) {
					listener.onAddressChanged(address);
				}

				trackSearch(query);

				dialog.dismiss();
				// The keyboard is hidden 100 ms later, after the dialog dismissal has run, rather
				// than in the same click handler.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						hideKeyboard();
					}
				}, 100);
			}
		});

		dialog.show();
	}

	@Override
	public void showProgressWheel() {
		showCustomLoading();
	}

	@Override
	public void hideProgressWheel() {
		hideCustomLoading();
	}

	@Override
	public void openSideMenu(boolean open) {
		if (open) {
			mDrawer.openDrawer(Gravity.START);
		} else {
			mDrawer.closeDrawer(Gravity.START);
		}
	}

	@Override
	public void showDialog(BaseDialogFragment dialog) {
		// Shown with a null tag, so these dialogs can't be found later by tag.
		dialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void showErrorDialog() {
		// Posted to the main handler, so network callbacks can call it from any thread. A failure
		// to build or show the dialog is logged instead of thrown, and pressing Close also hides
		// any loading dialog.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(Api.this)
							.setTitle(getString(R.string.title_alert))
							.setMessage(getString(R.string.network_failed))
							.setPositiveButton(R.string.close,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											hideProgressWheel();
										}
									}).show();
				} catch (Exception e) {
					Utils.printStackTrace(e);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// With at most one back-stack entry, back asks to exit. Otherwise the current page may
		// consume the press by returning true from its own onBackPressed; a null page means
		// nothing happens.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			askForExitConfirmation();
		} else {
			PageFragment currentPage = getCurrentPage();
			if (currentPage != null && !currentPage.onBackPressed()) {
				FragmentManager fm = getSupportFragmentManager();
				if (fm.getBackStackEntryCount() > 0) {
					// The refresh is posted before the pop but runs afterwards, because
					// popBackStackImmediate completes within this call, so it sees the revealed
					// page.
					updateActionBar();
					fm.popBackStackImmediate();
				} else {
					askForExitConfirmation();
				}
			}
		}
	}

	/**
	 * Ask for app closure to user.
	 * */
	private void askForExitConfirmation() {
		// Yes finishes the activity; No only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_alert))
				.setMessage(getString(R.string.message_close_app))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Lets the page that is current after a push or pop react to the change; nothing happens while
	 * no page is current.
	 */
	private final FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			PageFragment f = getCurrentPage();
			if (f != null) {
				f.onBackStackChanged();
			}
		}
	};

	private static final long serialVersionUID = -2861560833969017884L;

	/**
	 * Registers device on GCM Server.
	 * */
	public final void initNotificationService() {
		// Registration runs on a background thread and keeps trying until the register call
		// returns a non-null ID. Only then does onPostExecute store the ID and send it for
		// subscription.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(Api.this);

				long backoff = 1000;
				String regId = null;

				do {
					try {
						regId = gcm.register("YOUR_GCM_SENDER_ID");
						Utils.hardLong("Push RegistrationID " + regId);

					} catch (IOException ioe) {

						// If a token from an earlier run is stored, it is resubmitted on this
						// failure.
						if (!TextUtils.isEmpty(Preferences.getInstance()
								.getNotificationToken())) {
							pushNotificationSubscription(Preferences
									.getInstance().getNotificationToken());
						} else {
							Utils.hardLong("Error registering device on Google for push notifications, retrying in "
									+ backoff + " milliseconds " + ioe);
						}

						// Either way the retry waits. The wait doubles after each failure:
						// 1000, 2000, 4000, 8000 ms, and so on, with no upper bound.
						try {
							Thread.sleep(backoff);
						} catch (InterruptedException e1) {
						}

						backoff *= 2;
					}
				} while (regId == null);

				return regId;
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the main thread with the non-null ID that ended the loop.
				Preferences.getInstance().setRegistrationId(regId);
				pushNotificationSubscription(regId);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Send push notification subscription request.
	 * */
	protected void pushNotificationSubscription(final String pushToken) {
		// The request is built in the background and compared on the main thread with the last
		// request that was sent successfully. A network call is made only when the two differ, and
		// a failed send leaves the stored request unchanged, so the next call tries again.
		new AsyncTask<Void, Void, PushNotificationSubscriptionRequest>() {

			@Override
			protected PushNotificationSubscriptionRequest doInBackground(
					Void... params) {

				String agentPlatform;
				// Chosen from the isTablet boolean resource, so it varies with the resource
				// configuration of the device.
				if (isTablet()) {
					agentPlatform = "Tablet";
				} else {
					agentPlatform = "Smartphone";
				}

				String agentOS = "Android";
				String agentOSVersion = Build.VERSION.RELEASE;
				// The locale is the fixed value "it_IT" whatever the device locale is.
				String agentLocale = "it_IT";

				String installationIdentifier;
				// The installation ID is created once and stored; every later request reuses the
				// stored value.
				if (!hasDeviceInstallationId()) {
					installationIdentifier = generateDeviceInstallationId();
				} else {
					installationIdentifier = Preferences.getInstance()
							.getInstallationId();
				}

				String customerId = SessionDataManager.getInstance().getCustomerId();
				// A missing or empty session customer ID is sent as null, so an anonymous device
				// carries no customer.
				if (customerId == null || customerId.isEmpty()) {
					customerId = null;
				}

				String state;
				String token;
				// When notifications are disabled the token is sent as null with state "N".
				// Turning the setting on or off therefore changes the request and triggers a new
				// send.
				if (Preferences.getInstance().arePushNotificationsEnabled(
						getApplicationContext())) {
					state = "Y";
					token = pushToken;
				} else {
					state = "N";
					token = null;
				}

				String releaseMode;
				// The release mode follows the Constants.VERSION_PROD flag: "DST" when set, "DVL"
				// otherwise.
				if (Constants.VERSION_PROD) {
					releaseMode = "DST";
				} else {
					releaseMode = "DVL";
				}

				PushNotificationSubscriptionRequest req = new PushNotificationSubscriptionRequest();
				req.setAgentPlatform(agentPlatform);
				req.setAgentOS(agentOS);
				req.setAgentOSVersion(agentOSVersion);
				req.setAgentLocale(agentLocale);
				req.setInstallationIdentifier(installationIdentifier);
				req.setCustomerId(customerId);
				req.setPushToken(token);
				req.setState(state);
				req.setReleaseMode(releaseMode);

				return req;
			}

			@Override
			protected void onPostExecute(
					final PushNotificationSubscriptionRequest newReq) {

				// Load last request.
				PushNotificationSubscriptionRequest lastReq;
				String lastReqStr = Preferences.getInstance()
						.getLastNotificationRequest();
				// With no stored request, the new request is compared with a newly constructed
				// one, so whether the first send happens depends on that class's equals.
				if (lastReqStr.isEmpty()) {
					lastReq = new PushNotificationSubscriptionRequest();
				} else {
					lastReq = JsonParserManager
							.getInstance().deserialize(lastReqStr,
									PushNotificationSubscriptionRequest.class);
				}

				// Sends request only if it's different from the last one.
				if (lastReq.equals(newReq)) {
					// Do nothing: the new request is the same as the last one.
					return;
				}

				NetworkService.getInstance().pushNotificationSubscription(
						newReq,
						new NetworkServiceListener(mHandler) {

							@Override
							public void pushNotificationSubscriptionPerformed(
									PushNotificationSubscriptionResponse response) {
								Log.d("pushNotificationSubs", "PERFORMED!");
								// The request is stored as JSON only after success, which makes it
								// the baseline for the next comparison.
								Preferences
										.getInstance()
										.setNotificationRequest(
												JsonParserManager.getInstance()
														.serialize(newReq));
							}

							@Override
							public void pushNotificationSubscriptionFailed(
									Throwable reason) {
								Log.d("pushNotificationSubs",
										"FAILED... " + reason.toString());
							}

							@Override
							public void pushNotificationSubscriptionFailed(
									int statusCode) {
								Log.d("pushNotificationSubs", "FAILED... "
										+ statusCode);
							}

							@Override
							public void pushNotificationSubscriptionFailed(
									String statusCode) {
								Log.d("pushNotificationSubs", "FAILED... "
										+ statusCode);
							}

							@Override
							public void pushNotificationSubscriptionFailedNetworkNotAvailable() {
								Log.d("pushNotificationSubs", "FAILED...");
							}
						});
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Tells whether the app has already been assigned an installation ID.
	 * 
	 * @return whether the app has already been assigned an installation ID.
	 */
	private boolean hasDeviceInstallationId() {
		// An empty stored string counts as having no installation ID yet.
		return !Preferences.getInstance().getInstallationId().isEmpty();
	}

	private String generateDeviceInstallationId() {
		// A random UUID joined by '.' to the current epoch milliseconds. It is stored before being
		// returned, so later calls find it through hasDeviceInstallationId.
		String id = UUID.randomUUID().toString() + '.'
				+ System.currentTimeMillis();
		Preferences.getInstance().setInstallationId(id);
		return id;
	}

	private boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public void onRatingChanged(String storeId, int rating) {
		PageFragment currentFragment = getCurrentPage();
		if (currentFragment != null
				&& currentFragment instanceof RatingDialogFragment.RatingListener) {
			((RatingDialogFragment.RatingListener) currentFragment).onRatingChanged(storeId, rating);
		}
	}

	@Override
	public Location getLastLocation() {
		return LocationServices.FusedLocationApi
				.getLastLocation(this.mGoogleApiClient);
	}

	/**
	 * Refresh current position.
	 * */
	private void refreshPosition() {
		// Builds an Address holding only latitude and longitude, in the configuration locale, with
		// no geocoding. Listeners receive coordinates without address lines. Nothing happens when
		// no location is known.
		Location location = getLastLocation();
		if (location != null) {
			Locale locale = getCurrentLocale();
			Address address = new Address(locale);
			address.setLongitude(location.getLongitude());
			address.setLatitude(location.getLatitude());
			for (AddressListener listener : mAddressListeners) {
				listener.onAddressChanged(address);
			}
		}
	}

	private Locale getCurrentLocale() {
		return getResources().getConfiguration().locale;
	}

	@Override
	public void setOnMenuClosedListener(OnMenuClosedListener listener) {
		mOnMenuClosedListener = listener;
	}

	@Override
	public void setMenuIndex(int index) {
		getSidebar().setSelectedIndex(index);
	}

	@Override
	public void trackDirectionsRequest(Store store) {
		String storeId = store.getId();
		getTracker()
				.send(new HitBuilders.EventBuilder().setCategory("Directions")
						.setAction("Get directions").setLabel(storeId).build());
	}

	@Override
	public void trackSearch(String query) {
		getTracker().send(
				new HitBuilders.EventBuilder().setCategory("Search")
						.setAction("Search address").setLabel(query).build());
	}

	@Override
	public void trackFiltering(Iterable<String> servicesCodes) {
		getTracker().send(
				new HitBuilders.EventBuilder().setCategory("Filtering")
						.setAction("Filter")
						.setLabel(TextUtils.join(",", servicesCodes)).build());
	}

	@Override
	public void addAddressListener(AddressListener listener) {
		mAddressListeners.add(listener);
	}

	@Override
	public void removeAddressListener(AddressListener listener) {
		mAddressListeners.remove(listener);
	}

	@Override
	public void login(final boolean showProgress, final String id,
			final String password, final OnLoginPerformed onLoginPerformed) {

		if (isRunning()) {

			LoginRequest req = new LoginRequest();
			req.setCustomerId(id);
			try {
				// The password is the stored uppercase SHA-512 digest (Preferences.getLoggedPassword),
				// sent as it is.
				req.setCustomerPassword(password);
			} catch (Exception e1) {

			}

			if (showProgress)
				showProgressWheel();

			NetworkService.getInstance().login(req,
					new NetworkServiceListener(mHandler) {

						@Override
						public void loginPerformed(
								final LoginResponse loginResponse) {

							if (isRunning()) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {

										// Hidden here only when it was shown. The failure paths
										// call hideProgressWheel unconditionally, which is
										// harmless because hideCustomLoading does nothing when no
										// dialog is showing.
										if (showProgress)
											hideProgressWheel();

										Log.d("test_", "loginResponse "
												+ loginResponse.getResult()
														.getResultCode());

										// Result code "000" counts as success; any other code, or
										// a customer whose phone still has to be checked, goes to
										// doLoginFailed.
										if (loginResponse.getResult()
												.getResultCode()
												.equals("000")) {
											// When the phone still has to be checked, the session
											// is not marked logged and only onCallTerminated is
											// called.
											if (!Utils.hasToCheckPhone(loginResponse
													.getCustomer().getStates())) {
												/* Loggato :) */
												SessionDataManager
														.getInstance()
														.setLogged(true);
												// The session keeps the ID passed to login rather
												// than one read from the response.
												SessionDataManager
														.getInstance()
														.setCustomerId(id);
												SessionDataManager
														.getInstance()
														.setToken(
																loginResponse
																		.getToken());
												SessionDataManager
														.getInstance()
														.setMsisdn(
																loginResponse
																		.getCustomer()
																		.getMsisdn());
												SessionDataManager
														.getInstance()
														.setLoginResponse(
																loginResponse);

												Utils.refreshMenu();
												Log.d("test_", "Logged! ");

												// On success both callback methods are called,
												// onLogged first and then onCallTerminated, so
												// callers can put shared cleanup in
												// onCallTerminated.
												if (onLoginPerformed != null) {
													onLoginPerformed.onLogged();
													onLoginPerformed
															.onCallTerminated();
												}

											} else {
												doLoginFailed(onLoginPerformed);
											}
										} else {
											doLoginFailed(onLoginPerformed);
										}
									}
								});
							}
						}

						@Override
						public void loginFailed(final Throwable reason) {
							if (isRunning()) {
								Log.d("test_", "loginFailed err reason "
										+ reason);

								mHandler.post(new Runnable() {
									@Override
									public void run() {

										hideProgressWheel();

										doLoginFailed(onLoginPerformed);
									}
								});
							}
						}

						@Override
						public void loginFailed(final String code) {
							if (isRunning()) {
								Log.d("test_", "loginFailed err code " + code);

								mHandler.post(new Runnable() {
									@Override
									public void run() {

										hideProgressWheel();

										doLoginFailed(onLoginPerformed);
									}
								});
							}
						}

						@Override
						public void loginFailed(final int statusCode) {
							if (isRunning()) {
								Log.d("test_", "loginFailed err statusCode "
										+ statusCode);

								mHandler.post(new Runnable() {
									@Override
									public void run() {

										hideProgressWheel();

										doLoginFailed(onLoginPerformed);
									}
								});
							}
						}

						@Override
						public void loginFailedNetworkNotAvailable() {
							if (isRunning()) {
								Log.d("test_",
										"loginFailed err loginFailedNetworkNotAvailable");

								mHandler.post(new Runnable() {
									@Override
									public void run() {

										hideProgressWheel();

										doLoginFailed(onLoginPerformed);
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Marks the session as not logged and notifies the callback.
	 * */
	private void doLoginFailed(OnLoginPerformed onLoginPerformed) {
		// This clears the logged flag even when an earlier login had succeeded, so a failed
		// re-login logs the session out.
		SessionDataManager.getInstance().setLogged(false);

		if (onLoginPerformed != null) {
			onLoginPerformed.onCallTerminated();
		}
	}

	@Override
	public void showInfoDialog(
			String prizeCode,
			String catalogCode,
			String type,
			String position) {

		// The dialog is shown through the activity's fragment manager with the tag
		// "WebViewInfoDialog".
		WebViewInfoVoucherDialog.newInstance(prizeCode, catalogCode,
				type, position).show(
				getSupportFragmentManager(), "WebViewInfoDialog");
	}

	@Override
	public void showSendGiftDialog(
			MyCouponDatasource.MyCoupon myCoupon,
			CouponListAdapter.GiveVoucherCouponAdapterListener listener) {
		SendGiftDialog.newInstance(myCoupon,
				listener).show(
				getSupportFragmentManager(), SendGiftDialog.TAG);

	}

	@Override
	public void showSendGiftDialog(
			RequiredPricesDatasource.RequiredPrice prize,
			RequirePricesAdapter.GiveVoucherPriceAdapterListener listener) {
		// The listener page is the dialog's target, so the dialog goes into that page's manager.
		SendGiftDialog.newInstance(prize,
				listener).show(
				((Fragment) listener).getFragmentManager(), SendGiftDialog.TAG);
	}

	@Override
	public void showBarcodeDialog(String code, String type) {
		BarcodeDialog
				.newInstance(code, type)
				.show(getSupportFragmentManager(),
						SendGiftDialog.TAG);
	}

	@Override
	public void showCustomLoading() {
		// Same as calling the two-argument form with a null title and message.
		showCustomLoading(null, null);
	}

	@Override
	public void showCustomLoading(final String title, final String message) {
		// While a dialog is showing, further calls are ignored, even with a different title or
		// message, until hideCustomLoading clears mLoading.
		if (mLoading == null) {
			mLoading = LoadingDialog.newInstance(title, message);
			mLoading.show(getSupportFragmentManager(), "LoadingDialog");
		}
	}

	@Override
	public void hideCustomLoading() {

		if (mLoading != null) {

			// dismissAllowingStateLoss lets hiding work after the activity's state has been saved,
			// for example when a network callback finishes late.
			mLoading.dismissAllowingStateLoss();
			mLoading = null;
		}
	}

	@Override
	public void onConnectivityAcquired() {
		// The flag is updated before the current page is told, so the page sees the new value if
		// it calls isConnected.
		mConnected = true;
		PageFragment currentFragment = getCurrentPage();
		if (currentFragment != null) {
			currentFragment.onConnectivityAcquired();
		}
	}

	@Override
	public void onConnectivityLost() {
		mConnected = false;
		PageFragment currentFragment = getCurrentPage();
		if (currentFragment != null) {
			currentFragment.onConnectivityLost();
		}
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (result.hasResolution()) {
			try {
				// Starts the resolution activity with CONNECTION_FAILURE_RESOLUTION_REQUEST. If
				// its intent can no longer be sent, the exception is only logged.
				result.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				Log.w(null, e);
			}
		} else {
			// If no resolution is available, log the failure.
			Log.w(null, "Connection failed.");
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	protected final boolean checkPlayServices() {

		boolean isAvailable = true;

		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			boolean warningToBeShown = getPreferences(MODE_PRIVATE).getBoolean(
					".playservices_check", true);
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
					&& warningToBeShown) {
				getPreferences(MODE_PRIVATE).edit()
						.putBoolean(".playservices_check", false).commit();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode,
								Api.this, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});
			}
			isAvailable = false;
		}

		return isAvailable;
	}

}
