/*
 * Single entry point for the app's remote calls. Each public request method wraps its listener and
 * arguments in a task object and submits it to one shared executor of two low-priority threads, so
 * the calls return at once and results reach the listener from a worker thread. The singleton owns
 * that executor. shutdown() stops the executors and drops the singleton, so the next getInstance()
 * builds a fresh service with a new pool. The user-agent string and the cache directory are also
 * kept here for other code to read.
 */
package it.cytazo.ipetrolifera.net;

import it.cytazo.ipetrolifera.net.model.Request.AssociateCardRequest;
import it.cytazo.ipetrolifera.net.model.Request.CardToCardRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetCardBalancesRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetCounterWinningRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetSelfGoalRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetTransactionsRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetVouchersRequest;
import it.cytazo.ipetrolifera.net.model.Request.GiveVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeGhostRequest;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeRequest;
import it.cytazo.ipetrolifera.net.model.Request.LoginRequest;
import it.cytazo.ipetrolifera.net.model.Request.LogoutRequest;
import it.cytazo.ipetrolifera.net.model.Request.MakeRedemptionRequest;
import it.cytazo.ipetrolifera.net.model.Request.PushNotificationSubscriptionRequest;
import it.cytazo.ipetrolifera.net.model.Request.RequestVerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.model.Request.SendVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Request.VerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.task.AssociateCardTask;
import it.cytazo.ipetrolifera.net.task.BuoniIPTask;
import it.cytazo.ipetrolifera.net.task.CardToCardTask;
import it.cytazo.ipetrolifera.net.task.GenericImageDatasourceTask;
import it.cytazo.ipetrolifera.net.task.GetCardBalancesTask;
import it.cytazo.ipetrolifera.net.task.GetCounterWinningTask;
import it.cytazo.ipetrolifera.net.task.GetSelfGoalTask;
import it.cytazo.ipetrolifera.net.task.GetServicesTask;
import it.cytazo.ipetrolifera.net.task.GetStoreDetailTask;
import it.cytazo.ipetrolifera.net.task.GetStorePrices;
import it.cytazo.ipetrolifera.net.task.GetStoresTask;
import it.cytazo.ipetrolifera.net.task.GetTransactionsTask;
import it.cytazo.ipetrolifera.net.task.GetVouchersTask;
import it.cytazo.ipetrolifera.net.task.InsertSelfBonusCodeGhostTask;
import it.cytazo.ipetrolifera.net.task.InsertSelfBonusCodeTask;
import it.cytazo.ipetrolifera.net.task.LoginTask;
import it.cytazo.ipetrolifera.net.task.LogoutTask;
import it.cytazo.ipetrolifera.net.task.MakeRedemptionTask;
import it.cytazo.ipetrolifera.net.task.NetworkTask;
import it.cytazo.ipetrolifera.net.task.PostGiveVoucherTask;
import it.cytazo.ipetrolifera.net.task.PostRatingTask;
import it.cytazo.ipetrolifera.net.task.PostSendVoucherTask;
import it.cytazo.ipetrolifera.net.task.PushNotificationSubscriptionTask;
import it.cytazo.ipetrolifera.net.task.PushRegistrationTask;
import it.cytazo.ipetrolifera.net.task.RequestVerifyMsisdnTask;
import it.cytazo.ipetrolifera.net.task.SearchTask;
import it.cytazo.ipetrolifera.net.task.VerifyMsisdnTask;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.CookieStore;

public final class NetworkService {

    /**
     * Template for the UAS value; setUAS rewrites UAS from it, and UAS starts equal to it.
     */
    private static final String UAS_BASE = "Android";
    /**
     * Lazily created by getInstance and reset to null by shutdown.
     */
    private static NetworkService _instance;
    /**
     * Pool that every request method submits to; it is set up in the constructor and set to null
     * by shutdown.
     */
    private ExecutorService mExecutor;
    private ExecutorService mEventsExecutor;

    private String mCacheDir;

    /**
     * Static, so one user-agent value is shared by every instance and is kept across shutdown and
     * re-creation of the singleton.
     */
    private static String UAS = UAS_BASE;

    /**
     * Synchronized so that concurrent first calls cannot each construct an instance and its thread
     * pool.
     */
    public static synchronized NetworkService getInstance() {
        if (_instance == null) {
            _instance = new NetworkService();
        }
        return _instance;
    }

    /**
     * Private so that instances are created only through getInstance, and each one starts with its
     * own thread pool.
     */
    private NetworkService() {
        initExecutors();
    }

    private void initExecutors() {
        // A fixed pool of two threads: at most two requests run at once, and later submissions
        // wait in the pool's queue in the order they were given. Example: five quick calls run the
        // first two, and the third starts when one of those ends.
        mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // Minimum priority keeps network threads from competing with the UI thread for CPU
                // time.
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones, so pending requests may never
     * reach their listeners. Each executor is shut down in its own try block, which lets the
     * second step run even if the first throws.
     */
    public void shutdown() {
        try {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
            }
        } catch (Exception e) {
            // Ignore this
        } finally {
            // The field is cleared in finally, so it ends up null even when shutdownNow throws.
            mExecutor = null;
        }
        try {
            if (mEventsExecutor != null) {
                Utils.hardLong("EVENTS EXECUTOR SHUTDOWN");
                mEventsExecutor.shutdownNow();
            }
        } catch (Exception e) {
            // Ignore this
        } finally {
            mEventsExecutor = null;
        }

        // After this, a reference held to the old instance has no executor; callers should obtain
        // a new one from getInstance.
        _instance = null;
    }

    public String getUAS() {
        return NetworkService.UAS;
    }

    public void setUAS(String appversion, String versionRelease, String firmwareVersion) {
        // Replaces the %APPVERSION%, %ANDROIDVERSION% and %FIRMWAREVERSION% tokens found in
        // UAS_BASE with the given values. String.replace throws NullPointerException when any
        // argument is null.
        NetworkService.UAS = UAS_BASE.replace("%APPVERSION%", appversion)
                .replace("%ANDROIDVERSION%", versionRelease)
                .replace("%FIRMWAREVERSION%", firmwareVersion);
    }

    /**
     * Each request method follows this pattern: build a task holding the listener and inputs, and
     * submit it. The method returns before any network work happens.
     */
    public void getStores(NetworkServiceListener listener) {
        GetStoresTask task = new GetStoresTask(listener);
        mExecutor.execute(task);
    }

    public void getServices(NetworkServiceListener listener) {
        GetServicesTask task = new GetServicesTask(listener);
        mExecutor.execute(task);
    }

    /**
     * The varargs parameters are handed to the task as given, so their meaning and order are set
     * by the task class.
     */
    public void search(NetworkServiceListener listener, String... params) {
        SearchTask task = new SearchTask(listener, params);
        mExecutor.execute(task);
    }

    public void buoniIP(NetworkServiceListener listener, String... params) {
        BuoniIPTask task = new BuoniIPTask(listener, params);
        mExecutor.execute(task);
    }

    public void postRating(NetworkServiceListener listener, String... params) {
        PostRatingTask task = new PostRatingTask(listener, params);
        mExecutor.execute(task);
    }

    public void pushNotificationSubscription(PushNotificationSubscriptionRequest req, NetworkServiceListener listener) {
        PushNotificationSubscriptionTask task = new PushNotificationSubscriptionTask(listener, req);
        mExecutor.execute(task);
    }

    /**
     * Unlike most tasks here, the push registration task receives the endpoint as its first
     * argument, ahead of the listener.
     */
    public void registerForNotifications(String endPoint, String registrationId, String imei, NetworkServiceListener listener) {
        PushRegistrationTask task = new PushRegistrationTask(endPoint, listener, registrationId, imei);
        mExecutor.execute(task);
    }

    /**
     * Returns the cookie store kept statically by NetworkTask, so it is shared across all task
     * instances.
     */
    public CookieStore getCookieStore() {
        return NetworkTask.getCookiestore();
    }

    public void getStoreDetail(String id, NetworkServiceListener listener) {
        GetStoreDetailTask task = new GetStoreDetailTask(id, listener);
        mExecutor.execute(task);
    }

    public void getStorePrices(String id, NetworkServiceListener listener) {
        GetStorePrices task = new GetStorePrices(id, listener);
        mExecutor.execute(task);
    }

    /**
     * Only stores the path; this class itself never reads it apart from the getter.
     */
    public void setCacheDir(String cacheDir) {
        mCacheDir = cacheDir;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    /**
     * Login and logout run in the same two-thread pool as every other request, so they queue
     * behind any requests already waiting.
     */
    public void login(LoginRequest req, NetworkServiceListener listener) {
        LoginTask task = new LoginTask(listener, req);
        mExecutor.execute(task);
    }

    public void logout(LogoutRequest req, NetworkServiceListener listener) {
        LogoutTask task = new LogoutTask(listener, req);
        mExecutor.execute(task);
    }

    public void requestVerifyMsisdn(RequestVerifyMsisdnRequest req, NetworkServiceListener listener) {
        RequestVerifyMsisdnTask task = new RequestVerifyMsisdnTask(listener, req);
        mExecutor.execute(task);
    }

    public void verifyMsisdn(VerifyMsisdnRequest req, NetworkServiceListener listener) {
        VerifyMsisdnTask task = new VerifyMsisdnTask(listener, req);
        mExecutor.execute(task);
    }

    public void insertSelfBonusCode(InsertSelfBonusCodeRequest req, NetworkServiceListener listener) {
        InsertSelfBonusCodeTask task = new InsertSelfBonusCodeTask(listener, req);
        mExecutor.execute(task);
    }

    public void insertSelfBonusCodeGhost(InsertSelfBonusCodeGhostRequest req, NetworkServiceListener listener) {
        InsertSelfBonusCodeGhostTask task = new InsertSelfBonusCodeGhostTask(listener, req);
        mExecutor.execute(task);
    }

    public void getTransactions(GetTransactionsRequest req, NetworkServiceListener listener) {
        GetTransactionsTask task = new GetTransactionsTask(listener, req);
        mExecutor.execute(task);
    }

    public void getVouchers(GetVouchersRequest req, NetworkServiceListener listener) {
        GetVouchersTask task = new GetVouchersTask(listener, req);
        mExecutor.execute(task);
    }

    public void getCounterWinning(GetCounterWinningRequest req, NetworkServiceListener listener) {
        GetCounterWinningTask task = new GetCounterWinningTask(listener, req);
        mExecutor.execute(task);
    }

    public void getSelfGoal(GetSelfGoalRequest req, NetworkServiceListener listener) {
        GetSelfGoalTask task = new GetSelfGoalTask(listener, req);
        mExecutor.execute(task);
    }

    public void associateCard(AssociateCardRequest req, NetworkServiceListener listener) {
        AssociateCardTask task = new AssociateCardTask(listener, req);
        mExecutor.execute(task);
    }

    public void makeRedemption(MakeRedemptionRequest req, NetworkServiceListener listener) {
        MakeRedemptionTask task = new MakeRedemptionTask(listener, req);
        mExecutor.execute(task);
    }

    public void getCardBalances(GetCardBalancesRequest req, NetworkServiceListener listener) {
        GetCardBalancesTask task = new GetCardBalancesTask(listener, req);
        mExecutor.execute(task);
    }

    /**
     * The URL is passed to the task as given, before the listener, as with the store detail and
     * price lookups.
     */
    public void getGenericImageDatasource(String url, NetworkServiceListener listener) {
        GenericImageDatasourceTask task = new GenericImageDatasourceTask(url, listener);
        mExecutor.execute(task);
    }

    public void postSendVoucher(SendVoucherRequest req, NetworkServiceListener listener) {
        PostSendVoucherTask task = new PostSendVoucherTask(listener, req);
        mExecutor.execute(task);
    }

    public void postGiveVoucher(GiveVoucherRequest req, NetworkServiceListener listener) {
        PostGiveVoucherTask task = new PostGiveVoucherTask(listener, req);
        mExecutor.execute(task);
    }

    public void postCardToCard(CardToCardRequest req, NetworkServiceListener listener) {
        CardToCardTask task = new CardToCardTask(listener, req);
        mExecutor.execute(task);
    }

}
