/*
 * Declares what a hosting screen offers to the code it hosts: navigation through the switchTo
 * methods, dialogs, progress and loading indicators, login, side menu and action bar control,
 * location and address updates, and connectivity checks. Because it extends
 * RatingDialogFragment.RatingListener and TrackingManager, an implementer also receives rating
 * events and analytics calls, so one reference gives access to all of them. AskPricesDatasource,
 * CatalogDatasource and MyCouponDatasource take it only to hand on to GenericImageDatasource,
 * which uses it only when a remote call fails.
 */
package it.cytazo.ipetrolifera.common;

import android.location.Location;

import it.cytazo.ipetrolifera.adapters.CouponListAdapter;
import it.cytazo.ipetrolifera.adapters.RequirePricesAdapter;
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.fragments.dialogs.BaseDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.RatingDialogFragment;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.StoreDetail;

public interface ActivityCallback extends RatingDialogFragment.RatingListener, TrackingManager {
    void showDialog(BaseDialogFragment dialog);

    void switchToDetailPOIFragment(StoreDetail item);
    void switchToDiscoverMoreFragment(int index);
    void switchToWelcomeFragment();
    void switchToHomeFragment();
    void switchToRegisterFragment();
    void switchToLoginFragment(boolean enableBack);
    void switchToPOIFragment();
    void switchToEstrattoContoFragment(String mode);
    void switchToSettingsFragment(boolean addToBackStack);
    void switchToPersonalDataFragment();
    void switchToRegulationFragment();
    void switchToPrivacyFragment();
    void switchToSendPointsFragment(int fuelPoints, int prizePoints);
    void switchToItemDetailFragment(Service item);
    void switchToServicesFragment();
    void switchToPricesAndCatalogueFragment();
    void switchToVoucherDetail(String voucherId);
    void switchToContactsFragment();
    void switchToPrivateAreaFragment(int index);
    void switchToPromoCodeFragment();
    void switchToDealsFragment();
    void switchToAreaDivertimentoFragment();
    void switchToCultureFragment();
    void switchToVoucherFragment();
    void switchToMillemigliaFragment();
    void switchToSigmaFragment();
    void switchToAmazonFragment();
    void switchToGiftCardFragment();
    void switchToLoadingFragment();
    void switchToPrizeDetail(String prizeId);
    void switchToPOIListPreferredFragment();
    void switchToAskMailFragment();
    void switchToAskPricesFragment();
    void switchToPromotionsFragment();

    void switchToRecoverCredentialsFragment();

    void setOnMenuClosedListener(OnMenuClosedListener onMenuClosedListener);

    /**
     * Same signature as Activity.runOnUiThread, so an implementing Activity satisfies it with its
     * inherited method.
     */
    void runOnUiThread(Runnable r);

    boolean isRunning();

    void showProgressWheel();
    void hideProgressWheel();

    void showCustomLoading(String loadingTitle, String loadingMessage);
    void showCustomLoading();
    void hideCustomLoading();
    /**
     * The result comes back through the OnLoginPerformed callbacks, not through a return value.
     */
    void login(boolean showProgress, String customerId, String password, OnLoginPerformed onLoginPerformed);

    void showInfoDialog(String prizeCode, String catalogCode, String type, String position);
    void showErrorDialog();

    void setMenuIndex(int index);
    void showOrHideActionBarHeader(boolean show);

    void openSideMenu(boolean open);
    /**
     * Registered listeners receive android.location.Address values through
     * AddressListener.onAddressChanged, and removeAddressListener takes back a listener added
     * here.
     */
    void addAddressListener(AddressListener addressListener);
    void removeAddressListener(AddressListener addressListener);
    Location getLastLocation();
    boolean isConnected();
    void showBarcodeDialog(String code, String type);

    /**
     * Two overloads open the send-gift dialog: one takes a MyCouponDatasource.MyCoupon with its
     * CouponListAdapter listener, the other takes a RequiredPricesDatasource.RequiredPrice with
     * its RequirePricesAdapter listener.
     */
    void showSendGiftDialog(MyCouponDatasource.MyCoupon myCoupon, CouponListAdapter.GiveVoucherCouponAdapterListener listener);
    void showSendGiftDialog(RequiredPricesDatasource.RequiredPrice requiredPrice, RequirePricesAdapter.GiveVoucherPriceAdapterListener listener);

    void switchToBuoniIPFragment(boolean addToBackStack);

    void switchToEliteFragment();

    /**
     * Passed to login to receive its outcome through two separate callbacks.
     */
    public interface OnLoginPerformed {
        void onLogged();
        void onCallTerminated();
    }

    public interface OnMenuClosedListener {
        void onMenuClosed();
    }
}
