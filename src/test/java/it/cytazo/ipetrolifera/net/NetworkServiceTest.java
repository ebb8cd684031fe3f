/*
 * Drives NetworkService end to end: each test builds a request the way the app does, passes an
 * anonymous Outcome that overrides only the callbacks it expects, and blocks in await until one of
 * them records its name and result. The assertions then check that name (performed, failed,
 * tokenExpired, offline, http or error) and the value, which is cast to a response type or read as
 * an error code. The helpers chain together: session asserts a successful login, balances reuses
 * its token and first card, and points reads one balance key from that reply through value. Some
 * tests first change state, by expiring the server's tokens, moving points or clearing the active
 * network, and then check the effect through later calls.
 */
package it.cytazo.ipetrolifera.net;

import android.content.Context;
import android.net.ConnectivityManager;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.AppTest;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.net.model.Request.CardToCardRequest;
import it.cytazo.ipetrolifera.net.model.Request.GetCardBalancesRequest;
import it.cytazo.ipetrolifera.net.model.Request.LoginRequest;
import it.cytazo.ipetrolifera.net.model.Request.MakeRedemptionRequest;
import it.cytazo.ipetrolifera.net.model.Response.CardToCardResponse;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.net.model.Response.MakeRedemptionResponse;
import it.cytazo.ipetrolifera.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the jobs rest on, called through NetworkService as the app builds its
 * requests, against the server replacement the ipetrolifera.server setting points at.
 */
public class NetworkServiceTest extends AppTest {

    /**
     * Customer ids the server knows. The card-to-card test expects card 0470100000022 to be
     * LAURA's first card, because it reads the recipient's balances through her session.
     */
    private static final String MARIO = "20000001";
    private static final String LAURA = "20000002";

    /** Records the callback a call ends in (callbacks run on the service's pool threads). */
    private static class Outcome extends NetworkServiceListener {
        /**
         * The count is one, so the first done releases await. A later callback would overwrite
         * callback and value after await has returned.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Marked volatile because done runs on a pool thread while the test thread reads these
         * fields after await.
         */
        private volatile String callback;
        private volatile Object value;

        /**
         * Both fields are stored before countDown, so a caller returning from await sees the name
         * and the result together.
         */
        void done(String name, Object result) {
            callback = name;
            value = result;
            latch.countDown();
        }

        Outcome await() throws InterruptedException {
            // A callback this Outcome does not override never reaches done. In that case the latch
            // stays at one and the test fails here after 15 seconds. The method returns this, so a
            // caller can chain outcome.await().value.
            assertTrue("no callback", latch.await(15, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void loginAcceptsOnlyThePasswordAsTheAppHashesIt() throws Exception {
        // The login helper hashes the password, so this checks the hashed form the app sends.
        Outcome good = login(MARIO, "Mario2024!");
        assertEquals("performed", good.callback);
        LoginResponse response = (LoginResponse) good.value;
        // Any non-empty token passes; its format is not checked.
        assertTrue(response.getToken().length() > 0);
        assertEquals("Mario Rossi", response.getCustomer().getName());
        assertEquals("0470100000011", response.getCustomer().getCards().get(0).getCardNumber());
        // 1200 is the PNT_STN balance of Mario's first card at login. The redemption and
        // card-to-card tests start from this value.
        assertEquals("1200", value(response.getCustomer().getCards().get(0).getBalances().getEntry(), "PNT_STN"));

        // The only change is a lowercase first letter. The hashed form therefore differs, and the
        // login fails with code 1103.
        Outcome bad = login(MARIO, "mario2024!");
        assertEquals("failed", bad.callback);
        assertEquals("1103", bad.value);
    }

    @Test
    public void anExpiredTokenGives1104() throws Exception {
        LoginResponse mario = session(MARIO, "Mario2024!");
        // The token from the same session works before expiry, so the later failure comes from the
        // expiry alone.
        assertEquals("performed", balances(mario).callback);

        // Tokens are expired on the server only. The mario session still holds the old token and
        // sends it again below. The reply must then end in getCardBalancesTokenExpired rather than
        // getCardBalancesFailed.
        server.expireTokens();
        assertEquals("tokenExpired", balances(mario).callback);
    }

    @Test
    public void searchReturnsTheSessionStationsOfferingEveryService() throws Exception {
        // As the bootstrap does: the search result is mapped onto the session's station list.
        Outcome stores = new Outcome() {
            @Override
            public void getStoresPerformed(Stores stores) {
                done("performed", stores);
            }
        };
        NetworkService.getInstance().getStores(stores);
        // Must run before search, because the search result is mapped onto the stations stored in
        // SessionDataManager.
        SessionDataManager.getInstance().setStores((Stores) stores.await().value);

        Outcome search = new Outcome() {
            @Override
            public void searchPerformed(Stores stores) {
                done("performed", stores);
            }

            @Override
            public void searchFailed(Throwable throwable) {
                done("error", throwable);
            }
        };
        // Two service codes are passed. Only stations offering both are expected back: 1001 and
        // 1006, in that order, since assertEquals on lists compares order.
        NetworkService.getInstance().search(search, "001", "002");
        List<String> found = new ArrayList<String>();
        for (Store store : ((Stores) search.await().value).getStores()) {
            // Id and name are joined with a space so one list comparison checks both fields.
            found.add(store.getId() + " " + store.getName());
        }
        assertEquals(Arrays.asList("1001 IP Termini", "1006 IP Cassia"), found);
    }

    @Test
    public void redemptionIsRefusedForTooFewPoints() throws Exception {
        LoginResponse mario = session(MARIO, "Mario2024!");
        MakeRedemptionRequest req = new MakeRedemptionRequest();
        req.setCampaignCode("105");
        // The recorded value must be the refusal code 383, and a fresh balances call must still
        // read 1200. Together these show that a refused redemption takes no points.
        req.setPrizeCode("5004"); // 3000 prize points; the card holds 1200
        req.setToken(mario.getToken());
        req.setCatalogCode("SERV1");
        req.setCustomerId(MARIO);
        req.setCardNumber(mario.getCustomer().getCards().get(0).getCardNumber());
        Outcome outcome = new Outcome() {
            @Override
            public void makeRedemptionPerformed(MakeRedemptionResponse response) {
                done("performed", response);
            }

            @Override
            public void makeRedemptionFailed(String code) {
                done("failed", code);
            }
        };
        NetworkService.getInstance().makeRedemption(req, outcome);
        assertEquals("failed", outcome.await().callback);
        assertEquals("383", outcome.value);
        assertEquals("1200", points(mario, "PNT_STN"));
    }

    @Test
    public void cardToCardMovesPointsBetweenTheCards() throws Exception {
        LoginResponse mario = session(MARIO, "Mario2024!");
        CardToCardRequest req = new CardToCardRequest();
        req.setCustomerId(MARIO);
        req.setToken(mario.getToken());
        req.setCampaignCode("105");
        req.setCardNumberDon(mario.getCustomer().getCards().get(0).getCardNumber());
        // The recipient card is built from two literals. It is expected to be LAURA's first card,
        // checked through her session below.
        req.setCardNumberRec("0470" + "100000022");
        req.setAdvantageType("PNT_STN");
        // 100 PNT_STN points move from Mario's card to the recipient.
        req.setAdvantageAmount(100);
        Outcome outcome = new Outcome() {
            @Override
            public void cardToCardPerformed(CardToCardResponse response) {
                done("performed", response);
            }

            @Override
            public void cardToCardFailed(String code) {
                done("failed", code);
            }
        };
        NetworkService.getInstance().postCardToCard(req, outcome);
        assertEquals("performed", outcome.await().callback);
        // the reply holds the recipient's card
        assertEquals("300", value(((CardToCardResponse) outcome.value).getCardRec().getBalances().getEntry(), "PNT_STN"));

        // 1200 at login minus the 100 transferred gives 1100. The PNT_QLF reads pin the donor's
        // other balance after the transfer.
        assertEquals("1100", points(mario, "PNT_STN"));
        assertEquals("350", points(mario, "PNT_QLF"));
        // Laura logs in only now, so her balances are read with her own token and her first card.
        LoginResponse laura = session(LAURA, "Laura2024!");
        assertEquals("300", points(laura, "PNT_STN"));
        assertEquals("80", points(laura, "PNT_QLF"));
    }

    @Test
    public void offlineCallsEndInTheirNetworkNotAvailableCallbacks() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) ApiApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow clears the active network for the rest of this test. Both the login
        // and the store calls below run without one.
        shadowOf(manager).setActiveNetworkInfo(null);

        // The login helper maps loginFailedNetworkNotAvailable to "offline".
        assertEquals("offline", login(MARIO, "Mario2024!").callback);
        Outcome stores = new Outcome() {
            @Override
            public void getStoresFailedNetworkNotAvailable() {
                done("offline", null);
            }

            @Override
            public void getStoresPerformed(Stores stores) {
                done("performed", stores);
            }
        };
        NetworkService.getInstance().getStores(stores);
        assertEquals("offline", stores.await().callback);
    }

    @Test
    public void theSettingSendsEveryBackendCallToTheServer() throws Exception {
        // The base is read from the system property at test time. Both constants must be that base
        // plus their own path, so changing the property moves those backend calls.
        String base = System.getProperty("ipetrolifera.server");
        assertEquals(base + "loyalty.example/", Constants.INFOGROUP_URL);
        assertEquals(base + "rewards.example/", Constants.IPPREMIA_URL);

        // A task with its own literal URL (https://backend.example/service/rest/rating).
        Outcome outcome = new Outcome() {
            @Override
            public void postRatingPerformed() {
                done("performed", null);
            }

            @Override
            public void postRatingFailed(int code) {
                done("http", code);
            }
        };
        // The test rates store 1003 with score "4" and a text. Success is also checked on the
        // server, which must hold exactly one rating for 1003 with these two fields.
        NetworkService.getInstance().postRating(outcome, "1003", "4", "Servizio veloce");
        assertEquals("performed", outcome.await().callback);
        assertEquals(1, server.getRatings("1003").size());
        assertArrayEquals(new String[] {"4", "Servizio veloce"}, server.getRatings("1003").get(0));
    }

    private Outcome login(String id, String password) throws Exception {
        LoginRequest req = new LoginRequest();
        req.setCustomerId(id);
        // The password is sent as the uppercase SHA-512 hash, the form the server compares
        // against.
        req.setCustomerPassword(Utils.sha512(password).toUpperCase());
        Outcome outcome = new Outcome() {
            @Override
            public void loginPerformed(LoginResponse login) {
                done("performed", login);
            }

            @Override
            public void loginFailed(String code) {
                done("failed", code);
            }

            @Override
            public void loginFailedNetworkNotAvailable() {
                done("offline", null);
            }
        };
        NetworkService.getInstance().login(req, outcome);
        // Blocks until a login callback records its name. The returned Outcome may hold
        // "performed", "failed" or "offline".
        return outcome.await();
    }

    private LoginResponse session(String id, String password) throws Exception {
        // Fails the test unless login succeeded. The LoginResponse returned carries the token and
        // the customer with their cards.
        Outcome outcome = login(id, password);
        assertEquals("performed", outcome.callback);
        return (LoginResponse) outcome.value;
    }

    /** getCardBalances of the session's first card, as GoalRetriever asks for it. */
    private Outcome balances(LoginResponse session) throws Exception {
        GetCardBalancesRequest req = new GetCardBalancesRequest();
        // The customer id comes from the login response, not from the test constants. The campaign
        // code and card number are those of the first card.
        req.setCustomerId(session.getCustomer().getCustomerId());
        req.setToken(session.getToken());
        req.setCampaignCode(session.getCustomer().getCards().get(0).getCampaignCode());
        req.setCardNumber(session.getCustomer().getCards().get(0).getCardNumber());
        Outcome outcome = new Outcome() {
            @Override
            public void getCardBalancesPerformed(GetCardBalancesResponse response) {
                done("performed", response);
            }

            @Override
            public void getCardBalancesTokenExpired() {
                done("tokenExpired", null);
            }

            @Override
            public void getCardBalancesFailed(String code) {
                done("failed", code);
            }
        };
        NetworkService.getInstance().getCardBalances(req, outcome);
        return outcome.await();
    }

    private String points(LoginResponse session, String key) throws Exception {
        // Fails unless the balances call succeeded, then returns the value under key, for example
        // "1200" for PNT_STN of Mario's first card at login.
        Outcome outcome = balances(session);
        assertEquals("performed", outcome.callback);
        return value(((GetCardBalancesResponse) outcome.value).getBalances().getEntry(), key);
    }

    private static String value(List<Entry> entries, String key) {
        // Entries are folded into a map, so for a repeated key the last entry wins. A missing key
        // gives null, and assertEquals against a string then fails.
        Map<String, String> map = new HashMap<String, String>();
        for (Entry entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map.get(key);
    }
}
