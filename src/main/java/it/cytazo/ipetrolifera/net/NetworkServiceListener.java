/*
 * Serves as a callback base for network operations: every method is an empty hook, so a subclass
 * overrides only the outcomes it cares about and the rest are silently ignored. Every operation
 * has a Performed hook, usually receiving its parsed response, plus Failed overloads taking a
 * Throwable or an int code. Many also have a Failed overload taking a String code, a TokenExpired
 * hook and a no-network hook. An optional Handler, fixed at construction, lets code holding the
 * listener move work onto that Handler's thread through postUI, and isListeningForUI reports
 * whether that is possible. The class keeps no other state.
 */
package it.cytazo.ipetrolifera.net;

import android.os.Handler;

import it.cytazo.ipetrolifera.net.model.Pricings;
import it.cytazo.ipetrolifera.net.model.Response.AssociateCardResponse;
import it.cytazo.ipetrolifera.net.model.Response.CardToCardResponse;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetCounterWinningResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.net.model.Response.GiveVoucherResponse;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeGhostResponse;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeResponse;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.net.model.Response.LogoutResponse;
import it.cytazo.ipetrolifera.net.model.Response.MakeRedemptionResponse;
import it.cytazo.ipetrolifera.net.model.Response.PushNotificationSubscriptionResponse;
import it.cytazo.ipetrolifera.net.model.Response.RequestVerifyMsisdnResponse;
import it.cytazo.ipetrolifera.net.model.Response.SendVoucherResponse;
import it.cytazo.ipetrolifera.net.model.Response.VerifyMsisdnResponse;
import it.cytazo.ipetrolifera.net.model.ResponseBuoniIP;
import it.cytazo.ipetrolifera.net.model.Services;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.net.model.rss.RSS;

public class NetworkServiceListener {

    /**
     * Final and possibly null; null means there is no thread to post to, and it cannot be supplied
     * later.
     */
    private final Handler handler;

    /**
     * Builds a listener with no Handler, so postUI drops every Runnable and isListeningForUI
     * returns false.
     */
    public NetworkServiceListener() {
        this(null);
    }

    /**
     * Handler.post queues work on the Looper the Handler belongs to, so a Handler created on the
     * main thread makes postUI run code there.
     */
    public NetworkServiceListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts rather than runs: the Runnable executes later on the Handler's thread, never inline.
     * With no Handler the Runnable is discarded, so work that must happen either way has to check
     * isListeningForUI first and run it another way. The boolean from Handler.post is not passed
     * back to the caller.
     */
    public void postUI(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * True exactly when a Handler was supplied, that is, when postUI will queue the Runnable
     * rather than drop it.
     */
    public boolean isListeningForUI() {
        return (handler != null);
    }

    // Service
    public void getStoresPerformed(Stores stores) {
    }

    /**
     * The failure overloads differ only in what they carry, a Throwable or an int code; since no
     * hook here does anything, the subclass decides how each one is surfaced.
     */
    public void getStoresFailed(Throwable throwable) {
    }

    public void getStoresFailed(int code) {
    }

    /**
     * A separate hook for the no-network case, so a subclass can tell it apart from other failures
     * without inspecting a Throwable or a code.
     */
    public void getStoresFailedNetworkNotAvailable() {
    }

    public void getServicesPerformed(Services services) {
    }

    public void getServicesFailed(Throwable throwable) {
    }

    public void getServicesFailed(int code) {
    }

    public void getServicesFailedNetworkNotAvailable() {
    }

    public void searchPerformed(Stores stores) {
    }

    public void searchFailed(Throwable throwable) {
    }

    public void searchFailed(int code) {
    }

    public void searchFailedNetworkNotAvailable() {
    }

    public void buoniIPPerformed(ResponseBuoniIP response) {
    }

    public void buoniIPFailed(Throwable throwable) {
    }

    public void buoniIPFailed(int code) {
    }

    public void buoniIPFailedNetworkNotAvailable() {
    }

    /**
     * Takes no argument, because success of this operation carries no response object, unlike most
     * other Performed hooks.
     */
    public void postRatingPerformed() {
    }

    public void postRatingFailed(Throwable throwable) {
    }

    public void postRatingFailed(int code) {
    }

    public void postRatingFailedNetworkNotAvailable() {
    }

    public void getRSSPromotionsPerformed(RSS rss) {
    }

    public void getRSSPromotionsFailed(Throwable throwable) {
    }

    public void getRSSPromotionsFailed(int code) {
    }

    public void getRSSPromotionsFailedNetworkNotAvailable() {
    }

    public void getStoreDetailsPerformed(StoreDetail storeDetails) {
    }

    public void getStoreDetailsFailed(Throwable throwable) {
    }

    public void getStoreDetailsFailed(int code) {
    }

    public void getStoreDetailsFailedNetworkNotAvailable() {
    }

    public void getStorePricesPerformed(Pricings storePrices) {
    }

    public void getStorePricesFailed(Throwable throwable) {
    }

    public void getStorePricesFailed(int code) {
    }

    public void getStorePricesFailedNetworkNotAvailable() {
    }

    // User
    public void pushRegistrationPerformed() {

    }

    /**
     * This family has no TokenExpired or no-network hook, only the Throwable and int failure
     * overloads besides Performed.
     */
    public void pushRegistrationFailed(Throwable throwable) {

    }

    public void pushRegistrationFailed(int code) {

    }

    /**
     * Receives the parsed LoginResponse; because the body is empty, overriding it is the only way
     * the result reaches the subclass.
     */
    public void loginPerformed(LoginResponse login) {
    }

    public void loginFailed(Throwable throwable) {
    }

    public void loginFailed(int code) {
    }

    /**
     * Because loginFailed is overloaded on both Throwable and String, a call such as
     * loginFailed(null) does not compile; the argument must be cast to pick one overload. The same
     * holds for every family with both overloads.
     */
    public void loginFailed(String code) {
    }

    public void loginFailedNetworkNotAvailable() {
    }

    public void logoutPerformed(LogoutResponse logout) {
    }

    public void logoutFailed(Throwable throwable) {
    }

    public void logoutFailed(int code) {
    }

    /**
     * Token expiry has its own hook rather than arriving as a Failed code, so a subclass that
     * overrides only the Failed overloads will not react to it.
     */
    public void logoutTokenExpired() {
    }

    public void logoutFailed(String code) {
    }

    public void logoutFailedNetworkNotAvailable() {
    }

    public void requestVerifyMsisdnPerformed(RequestVerifyMsisdnResponse response) {
    }

    public void requestVerifyMsisdnFailed(Throwable throwable) {
    }

    public void requestVerifyMsisdnFailed(String code) {
    }

    public void requestVerifyMsisdnTokenExpired() {
    }

    public void requestVerifyMsisdnFailed(int code) {
    }

    public void requestVerifyMsisdnFailedNetworkNotAvailable() {
    }

    public void verifyMsisdnPerformed(VerifyMsisdnResponse response) {
    }

    public void verifyMsisdnFailed(Throwable throwable) {
    }

    public void verifyMsisdnFailed(String code) {
    }

    public void verifyMsisdnTokenExpired() {
    }

    public void verifyMsisdnFailed(int code) {
    }

    public void verifyMsisdnFailedNetworkNotAvailable() {
    }

    public void insertSelfBonusCodePerformed(InsertSelfBonusCodeResponse response) {
    }

    public void insertSelfBonusCodeFailed(Throwable throwable) {
    }

    public void insertSelfBonusCodeFailed(int code) {
    }

    public void insertSelfBonusCodeFailed(String code) {
    }

    public void insertSelfBonusCodeTokenExpired() {
    }

    public void insertSelfBonusCodeNetworkNotAvailable() {
    }

    /**
     * Unlike the insertSelfBonusCode family above, this one has no TokenExpired hook.
     */
    public void insertSelfBonusCodeGhostPerformed(InsertSelfBonusCodeGhostResponse response) {
    }

    public void insertSelfBonusCodeGhostFailed(Throwable throwable) {
    }

    public void insertSelfBonusCodeGhostFailed(int code) {
    }

    public void insertSelfBonusCodeGhostFailed(String code) {
    }

    public void insertSelfBonusCodeGhostNetworkNotAvailable() {
    }

    public void getTransactionsPerformed(GetTransactionsResponse response) {
    }

    public void getTransactionsFailed(Throwable throwable) {
    }

    public void getTransactionsFailed(int code) {
    }

    public void getTransactionsFailed(String code) {
    }

    public void getTransactionsTokenExpired() {
    }

    public void getTransactionsNetworkNotAvailable() {
    }

    public void getVouchersPerformed(GetVouchersResponse response) {
    }

    public void getVouchersFailed(Throwable throwable) {
    }

    public void getVouchersFailed(String code) {
    }

    public void getVouchersTokenExpired() {
    }

    public void getVouchersFailed(int code) {
    }

    public void getVouchersNetworkNotAvailable() {
    }

    public void getCounterWinningPerformed(GetCounterWinningResponse response) {
    }

    public void getCounterWinningFailed(Throwable throwable) {
    }

    public void getCounterWinningFailed(String code) {
    }

    public void getCounterWinningTokenExpired() {
    }

    public void getCounterWinningFailed(int code) {
    }

    public void getCounterWinningNetworkNotAvailable() {
    }

    public void getSelfGoalPerformed(GetSelfGoalResponse response) {
    }

    public void getSelfGoalFailed(Throwable throwable) {
    }

    public void getSelfGoalTokenExpired() {
    }

    public void getSelfGoalFailed(String code) {
    }

    public void getSelfGoalFailed(int code) {
    }

    public void getSelfGoalNetworkNotAvailable() {
    }

    public void associateCardPerformed(AssociateCardResponse response) {
    }

    public void associateCardFailed(Throwable throwable) {
    }

    public void associateCardTokenExpired() {
    }

    public void associateCardFailed(String code) {
    }

    public void associateCardFailed(int code) {
    }

    public void associateCardNetworkNotAvailable() {
    }

    public void makeRedemptionPerformed(MakeRedemptionResponse response) {
    }

    public void makeRedemptionFailed(Throwable throwable) {
    }

    public void makeRedemptionFailed(int code) {
    }

    public void makeRedemptionTokenExpired() {
    }

    public void makeRedemptionFailed(String code) {
    }

    public void makeRedemptionNetworkNotAvailable() {
    }

    public void getCardBalancesPerformed(GetCardBalancesResponse response) {
    }

    public void getCardBalancesTokenExpired() {
    }

    public void getCardBalancesFailed(Throwable throwable) {
    }

    public void getCardBalancesFailed(String code) {
    }

    public void getCardBalancesFailed(int code) {
    }

    public void getCardBalancesNetworkNotAvailable() {
    }

    /**
     * This family has neither a String failure overload nor a TokenExpired hook.
     */
    public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse response) {
    }

    public void getGenericImageDatasourceFailed(Throwable throwable) {
    }

    public void getGenericImageDatasourceFailed(int code) {
    }

    public void getGenericImageDatasourceNetworkNotAvailable() {
    }

    /**
     * The sendVoucher and giveVoucher families have String failure overloads but no TokenExpired
     * hook.
     */
    public void sendVoucherPerformed(SendVoucherResponse response) {
    }

    public void sendVoucherFailed(Throwable throwable) {
    }

    public void sendVoucherFailed(int code) {
    }

    public void sendVoucherFailed(String code) {
    }

    public void sendVoucherNetworkNotAvailable() {
    }

    public void giveVoucherPerformed(GiveVoucherResponse response) {
    }

    public void giveVoucherFailed(Throwable throwable) {
    }

    public void giveVoucherFailed(int code) {
    }

    public void giveVoucherFailed(String code) {
    }

    public void giveVoucherNetworkNotAvailable() {
    }

    /**
     * The cardToCard family carries all six kinds of hook: Performed, int, String and Throwable
     * failures, TokenExpired and no network.
     */
    public void cardToCardPerformed(CardToCardResponse response) {
    }

    public void cardToCardFailed(int code) {
    }

    public void cardToCardFailed(String code) {
    }

    public void cardToCardFailed(Throwable throwable) {
    }

    public void cardToCardTokenExpired() {
    }

    public void cardToCardNetworkNotAvailable() {
    }

    /**
     * This family returns to the FailedNetworkNotAvailable spelling for its no-network hook and
     * has no TokenExpired hook.
     */
    public void pushNotificationSubscriptionPerformed(PushNotificationSubscriptionResponse response) {
    }

    public void pushNotificationSubscriptionFailed(Throwable throwable) {
    }

    public void pushNotificationSubscriptionFailed(int code) {
    }

    public void pushNotificationSubscriptionFailed(String code) {
    }

    public void pushNotificationSubscriptionFailedNetworkNotAvailable() {
    }
}
