/*
 * Holds the app's shared static configuration: server base URLs and the endpoint URLs built from
 * them, operation codes grouped into filter lists, section indexes and names, request and field
 * keys, and display strings. The two loyalty base URLs choose a branch on VERSION_PROD, and the
 * ipetrolifera.server system property can rewrite their scheme. Every endpoint string is then
 * concatenated from those bases during class initialization, so all URLs derived from one base
 * share its scheme and host. Three error messages are read from Android string resources through
 * the application context at that same moment. Static blocks then fill a map from operation code
 * to drawable, and two section lists for the logged-in and logged-out states.
 */
package it.cytazo.ipetrolifera.constants;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field initializers and static blocks run in textual order when the class is first initialized.
 * Reading a literal String or int constant is inlined by the compiler and does not start that
 * initialization. Reading a field built from a method call, such as INFOGROUP_URL or
 * GENERIC_ERROR_MSG, does start it, and so runs the resource lookups below. If any initializer
 * throws, the class stays unusable for the rest of the process.
 */
public class Constants {

    public static final String TAG = "api";

    /**
     * Compares two equal literals, so it is always true and each ternary below takes its first
     * URL.
     */
    public static final boolean VERSION_PROD = "production".equals("production");

    public static final String INFOGROUP_URL = (VERSION_PROD ? "https://loyalty.example/" : "http://demo.loyalty.example/api/").replaceFirst("^https?://", System.getProperty("ipetrolifera.server", "$0"));

    // SENDER ID REGISTRATION
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String SHARED_PREF = "preferences";

    public static final String CHANNEL = "APP";

    public static final String TYPE_PRODUCT = "PRODOTTO";
    public static final String TYPE_SERVICE = "SERVIZIO";

    /**
     * Two-character operation codes. Each one is placed in at least one filter list below and has
     * a key in OPERATION_CODE_2_ICONRES_ID_MAP, so a new code needs both a grouping and an icon.
     */
    public static final String OPERATION_CODE_SELF_REDEMPTION = "P6";
    public static final String OPERATION_CODE_SELF_REDEMPTION_CONCORSO = "P7";
    public static final String OPERATION_CODES_SELF_RIFORNIMENTO = "C9";

    public static final String OPERATION_CODE_SERVITO_REDEMPTION_1= "P1";
    public static final String OPERATION_CODE_SERVITO_REDEMPTION_2= "B1";
    public static final String OPERATION_CODE_SERVITO_REDEMPTION_ALITALIA= "D1";
    /**
     * This code and its _v2 variant sit in the same filter list and map to the same drawable, so
     * code that uses those treats them alike.
     */
    public static final String OPERATION_CODES_SERVITO_RIFORNIMENTO = "C6";
    public static final String OPERATION_CODE_SERVITO_RICARICA_SELF = "Y9";
    public static final String OPERATION_CODES_SERVITO_RIFORNIMENTO_v2 = "C0";
    public static final String OPERATION_CODE_SERVITO_SOSTITUZIONE_CARTA = "YR";
    public static final String OPERATION_CODE_SERVITO_OTHER_OPERATION_1 = "TR";
    public static final String OPERATION_CODE_SERVITO_OTHER_OPERATION_2 = "TD";


    /**
     * Zero-padded identifiers kept as strings. Parsing one to int would turn "023" into 23 and
     * break equality with the stored form.
     */
    public static final String SERVICE_BUONI_CARBURANTI_VIRTUALI_ID = "023";
    public static final String SERVICE_IP_MATIC_ID = "021";
    public static final String SERVICE_IP_ID = "020";
    public static final String SERVICE_PRICES_AVAILABLED_ID = "009";


    //LISTA FILTRI
    public static final List<String> FILTER_CODES_SELF_RIFORNIMENTO = Arrays.asList(OPERATION_CODE_SERVITO_RICARICA_SELF, OPERATION_CODES_SELF_RIFORNIMENTO,"YC");
    public static final List<String> FILTER_CODES_SELF_VOUCHER_PRIZE_RECEIVED = Arrays.asList(OPERATION_CODE_SELF_REDEMPTION,OPERATION_CODE_SELF_REDEMPTION_CONCORSO);
    /**
     * Empty list, so contains is false for every code and this filter matches nothing.
     */
    public static final List<String> FILTER_CODES_SELF_OTHER_OPERATIONS = Arrays.asList();

    public static final List<String> FILTER_CODES_SERVITO_RIFORNIMENTO = Arrays.asList("YA", "YM", OPERATION_CODES_SERVITO_RIFORNIMENTO, OPERATION_CODES_SERVITO_RIFORNIMENTO_v2);
    public static final List<String> FILTER_CODES_SERVITO_PRIZE_RECEIVED = Arrays.asList(OPERATION_CODE_SERVITO_REDEMPTION_1, OPERATION_CODE_SERVITO_REDEMPTION_2,OPERATION_CODE_SERVITO_REDEMPTION_ALITALIA);
    public static final List<String> FILTER_CODES_SERVITO_OTHER_OPERATIONS = Arrays.asList(OPERATION_CODE_SERVITO_SOSTITUZIONE_CARTA, OPERATION_CODE_SERVITO_OTHER_OPERATION_1, OPERATION_CODE_SERVITO_OTHER_OPERATION_2);


    /**
     * Overlaps other lists: "YA" and "YM" are also in FILTER_CODES_SERVITO_RIFORNIMENTO, and Y9
     * and "YC" are in FILTER_CODES_SELF_RIFORNIMENTO. One code can therefore match more than one
     * grouping.
     */
    public static final List<String> OPERATION_CODES_MIXED_OTHER_OPERATIONS = Arrays.asList("YA","YM",OPERATION_CODE_SERVITO_RICARICA_SELF,"YC");

    public static final String TEST_BUONI_IP_CODE = "7000982000009705109";

    public static final String TEMPLATE_SEND_VOUCHER_URL = "https://rewards.example/email/06/email.xsl";
    public static final String TEMPLATE_GIVE_VOUCHER_URL = "https://rewards.example/email/09/email.xsl";

    /**
     * Indexes 0 through 4 fit within SECTIONS_NUMBER, while SECTION_POI is -1, outside that range.
     */
    public static final int SECTIONS_NUMBER = 5;
    public static final int SECTION_HOME = 0;
    public static final int SECTION_BUONI_IP = 1;
    public static final int SECTION_SERVICES = 2;
    public static final int SECTION_PREFERRED = 3;
    /**
     * Shares the value 3 with SECTION_PREFERRED. The two cannot be told apart by value and cannot
     * both appear as case labels in one switch.
     */
    public static final int SECTION_PROMOTIONS = 3;
    public static final int SECTION_SETTINGS = 4;
    public static final int SECTION_POI = -1;


    // IPPREMIA
    public static final boolean TEST_FORCE_ASSOCIA_CARTA = false;
    public static final String TEST_ID_CLIENT = "20000002";
    public static final String TEST_PASSWORD = "TEST_PASSWORD_PLACEHOLDER";

    // LOYALTY
    public static final String LOYALTY_SERVICES_BASE_URL = INFOGROUP_URL +"rest/";
    public static final String WEB_VIEW_BASE_URL = INFOGROUP_URL +"customerweb/";


    public static final String LOYALTY_LOGIN_URL = LOYALTY_SERVICES_BASE_URL + "login";
    public static final String LOYALTY_LOGOUT_URL = LOYALTY_SERVICES_BASE_URL + "logout";
    public static final String LOYALTY_REQUESTVERIFYMSISDN_URL = LOYALTY_SERVICES_BASE_URL + "requestVerifyMsisdn";
    public static final String LOYALTY_VERIFYMSISDN_URL = LOYALTY_SERVICES_BASE_URL + "verifyMsisdn";
    public static final String LOYALTY_INSERTSELFBONUSCODE_URL = LOYALTY_SERVICES_BASE_URL + "insertSelfBonusCode";
    public static final String LOYALTY_INSERTSELFBONUSCODEGHOST_URL = LOYALTY_SERVICES_BASE_URL + "insertSelfBonusCodeGhost";
    public static final String LOYALTY_GETTRANSACTIONS_URL = LOYALTY_SERVICES_BASE_URL + "getTransactions";
    public static final String LOYALTY_GETVOUCHERS_URL = LOYALTY_SERVICES_BASE_URL + "getVouchers";
    public static final String LOYALTY_GETSELFGOAL_URL = LOYALTY_SERVICES_BASE_URL + "getSelfGoal";
    public static final String LOYALTY_ASSOCIATECARD_URL = LOYALTY_SERVICES_BASE_URL + "associateCard";
    public static final String LOYALTY_MAKEREDEMPTION_URL = LOYALTY_SERVICES_BASE_URL + "makeRedemption";
    public static final String LOYALTY_GETCARDBALANCES_URL = LOYALTY_SERVICES_BASE_URL + "getCardBalances";
    public static final String LOYALTY_CARDTOCARD_URL = LOYALTY_SERVICES_BASE_URL + "cardToCard";
    public static final String LOYALTY_WINNINGS_COUNTER_URL = LOYALTY_SERVICES_BASE_URL + "getWinningsCounter";

    /**
     * Uses the same scheme rewrite and the same property as INFOGROUP_URL, so setting the property
     * changes both hosts at once.
     */
    public static final String IPPREMIA_URL = (VERSION_PROD ? "https://rewards.example/" : "http://staging.rewards.example/").replaceFirst("^https?://", System.getProperty("ipetrolifera.server", "$0"));
    public static final String LOYALTY_DATASOURCE_BASE_URL = IPPREMIA_URL +"jback/index.php/";


    public static final String LOYALTY_SERV_COUPON_URL = LOYALTY_DATASOURCE_BASE_URL + "coupon-servito";
    public static final String LOYALTY_SELF_COUPON_URL = LOYALTY_DATASOURCE_BASE_URL + "coupon-self";

    public static final String LOYALTY_VETRINA_URL = LOYALTY_DATASOURCE_BASE_URL + "vetrina";
    /**
     * These two are built on LOYALTY_SERVICES_BASE_URL, the INFOGROUP_URL host. The neighbouring
     * vetrina and app-* URLs use LOYALTY_DATASOURCE_BASE_URL on the IPPREMIA_URL host instead.
     */
    public static final String LOYALTY_SEND_VOUCHER = LOYALTY_SERVICES_BASE_URL + "sendVoucher";
    public static final String LOYALTY_GIVE_VOUCHER = LOYALTY_SERVICES_BASE_URL + "giveVoucher";
    public static final String LOYALTY_GET_WELCOME_IMAGES = LOYALTY_DATASOURCE_BASE_URL + "app-benvenuto";
    public static final String LOYALTY_GET_NEW_SERVICES = LOYALTY_DATASOURCE_BASE_URL + "app2-promozioni";
    public static final String LOYALTY_GET_NEW_SERVICES_FOR_MERGING = LOYALTY_DATASOURCE_BASE_URL + "app-promozioni-add-fields";
    public static final String PUSH_NOTIFICATION_SUBSCRIPTION_URL = LOYALTY_SERVICES_BASE_URL +"pushNotificationSubscription";

    public static final String WEB_VIEW_DIALOG_BASE_URL = IPPREMIA_URL + "webview/";
    public static final String WEB_VIEW_DIALOG_URL_VOUCHER = WEB_VIEW_DIALOG_BASE_URL + "voucher.html";
    public static final String WEB_VIEW_DIALOG_URL_SERV_INFO_PUNTI = WEB_VIEW_DIALOG_BASE_URL + "punti.html";
    public static final String WEB_VIEW_DIALOG_URL_PRIVACY = WEB_VIEW_DIALOG_BASE_URL + "privacy.html";
    public static final String WEB_VIEW_DIALOG_URL_RULES = WEB_VIEW_DIALOG_BASE_URL + "regolamenti.html";
    public static final String WEB_VIEW_DIALOG_URL_AMAZON = WEB_VIEW_DIALOG_BASE_URL + "amazon.html";
    public static final String WEB_VIEW_DIALOG_URL_MILLEMIGLIA = WEB_VIEW_DIALOG_BASE_URL + "alitalia.html";
    public static final String WEB_VIEW_DIALOG_URL_SIGMA = WEB_VIEW_DIALOG_BASE_URL + "sigma.html";
    public static final String WEB_VIEW_DIALOG_URL_AREA_DIVERTIMENTO = WEB_VIEW_DIALOG_BASE_URL + "areaDivertimento.html";
    public static final String WEB_VIEW_DIALOG_URL_MOVIES = WEB_VIEW_DIALOG_BASE_URL + "cinema.html";
    public static final String WEB_VIEW_DIALOG_URL_GIFT_CARD = WEB_VIEW_DIALOG_BASE_URL + "giftCard.html";
    public static final String WEB_VIEW_DIALOG_URL_HOLIDAY = WEB_VIEW_DIALOG_BASE_URL + "viaggi.html";
    public static final String WEB_VIEW_DIALOG_URL_DEALS = WEB_VIEW_DIALOG_BASE_URL + "offerteInCorso.html";
    public static final String WEB_VIEW_DIALOG_URL_CONTACTS = WEB_VIEW_DIALOG_BASE_URL + "contatti.html";

    public static final String WEB_VIEW_REGISTER_URL = WEB_VIEW_BASE_URL + "register";
    public static final String WEB_VIEW_ASK_MAIL_URL = WEB_VIEW_BASE_URL + "regVerificationMail";
    public static final String WEB_VIEW_RECOVER_CREDENTIALS_URL = WEB_VIEW_BASE_URL + "recoverCredentials";
    public static final String WEB_VIEW_PERSONAL_DATA_URL = WEB_VIEW_BASE_URL + "viewAnag";

    /**
     * Spells out "webview/" instead of using WEB_VIEW_DIALOG_BASE_URL. The prefix is identical, so
     * a change to that base must be repeated on these three lines.
     */
    public static final String WEB_VIEW_DISCOVER_MORE_SELF_URL = IPPREMIA_URL + "webview/self.html";
    public static final String WEB_VIEW_DISCOVER_MORE_SERVITO_URL = IPPREMIA_URL + "webview/servito.html";
    public static final String WEB_VIEW_DETAIL_SERVICES_PROMOTIONS_URL = IPPREMIA_URL + "webview/dettaglioServ.html";

    /**
     * Fixed strings, not derived from either base URL, so the server property never alters them.
     */
    public static final String REDIRECT_BUONI_IP = "http://buoniip";
    public static final String REG_EXPR_EMAIL_ADDRESS = "[a-zA-Z0-9_\\-.+]+@[a-zA-Z0-9_\\-.+]+\\.[a-zA-Z]+";
    public static final String CLOSE_INFO_DIALOG_WEB_VIEW_URL = "http://closepopup.html";
    public static final String CLOSE_INFO_PAGE_WEB_VIEW_URL = "http://closeweb";
    public static final String WEB_VIEW_REDIRECT_REG = "reg.html";


    /**
     * Together with ADD_PREFERRED_STORE_OK (0) and
     * ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_AT_SAME_TIME (1) declared further down, this
     * forms a set of result codes. All three values must stay distinct.
     */
    public static final int ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_IN_SAME_DAY = 2;
    /**
     * Store endpoints use a fixed host and ignore both VERSION_PROD and the server property.
     */
    public static final String URI_SEARCH = "https://stores.example/backend/service/rest/storeSearch";
    public static final String URI_GET_STORES = "https://stores.example/backend/service/rest/stores";
    /**
     * Ends with '/', unlike the search, stores, rating and services URLs, so an appended segment
     * needs no separator.
     */
    public static final String URI_GET_STORES_DETAIL = "https://stores.example/backend/service/rest/storeDetail/";
    public static final String URI_GET_STORE_PRICES = "https://stores.example/backend/service/rest/prices/";
    public static final String URI_POST_RATING = "https://stores.example/backend/service/rest/rating";
    public static final String URI_GET_SERVICES = "https://stores.example/backend/service/rest/servicesList";

    public static final String KEY_STORE_DETAIL = "KEY_STORE_DETAIL";

    // KEY QUANDO SI CHIAMA IL SERVIZIO APPSERVER
    public static final String KEY_CATALOGCODE_PARAM = "catalogCode";
    public static final String KEY_TYPE_PARAM = "type";
    public static final String KEY_CHANNEL_PARAM = "channel";
    public static final String KEY_PRIZECODE_PARAM = "prizeCode";
    public static final String KEY_POSITION_PARAM = "position";

    // ALIAS PER IMMAGINI DATASOURCE
    public static final String IMAGE_ALIAS_SALES = "sales";
    public static final String IMAGE_ALIAS_BIG_IMG = "imgBig";
    public static final String IMAGE_ALIAS_MEDIUM_IMG = "imgMedium";
    public static final String IMAGE_ALIAS_PRIZE_CODE = "prizeCode";
    public static final String IMAGE_ALIAS_CATALOG_CODE = "catalogCode";
    public static final String IMAGE_ALIAS_BRAND = "brand";
    public static final String IMAGE_ALIAS_DESCRIPTION = "descrizioneVetrina";
    public static final String IMAGE_ALIAS_TYPE = "type";
    public static final String IMAGE_ALIAS_VALUE = "value";
    public static final String CAMPAIGN_CODE = "105";
    public static final String RET_CODE_TOKEN_EXPIRED = "1104";

    /**
     * Held as text so the leading zero is kept.
     */
    public static final String CARD_PREFIX = "0470";

    public static final String PREFS_KEY_PLAYSERVICES_CHECK_TO_BE_SHOWN = ".playservices_check";

    // SERVER DATASOURCE NON MODIFICARE
    public static final String QUALIFYING_POINT_KEY = "PNT_QLF";
    public static final String STANDARD_POINT_KEY = "PNT_STN";

    /**
     * Return codes such as this one and RET_CODE_TOKEN_EXPIRED are strings, so compare them with
     * equals. "000" keeps its zeros, which a numeric parse would collapse to 0.
     */
    public static final String RET_CODE_OK_CALL = "000";

    // SERVER APPPSERVER NON MODIFICABILI
    public static final String IMAGE_PRICES = "P";
    public static final String IMAGE_ALITALIA = "C";

    public static final String PARAM_POSITION_VOUCHER_VALUE = "voucher";
    public static final String PARAM_POSITION_HOME_VALUE = "home";

    // ERRORS TEXT
    public static final String GENERIC_ERROR_MSG = ApiApplication.getContext().getString(R.string.generic_error_msg);

    /**
     * Uses the same one-time lookup as above. NO_CONNECTION_ERROR_MSG differs only in reading
     * through getResources().
     */
    public static final String SERVICE_ERROR_MSG = ApiApplication.getContext().getString(R.string.generic_service_error_msg);

    public static final String NO_CONNECTION_ERROR_MSG = ApiApplication.getContext().getResources().getString(R.string.error_connection_label);

    //CACHE
    public static final int KEY_CACHE_DETAIL_PV = 10000;

    public static final String KEY_SPLITTED_POINTS_PRIZE = "punti-premio";
    public static final String KEY_SPLITTED_POINTS_FUEL = "punti-carburante";

    // UTILITY APP
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Must stay distinct from ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_IN_SAME_DAY (2) declared
     * above, since callers compare a single result value against all three.
     */
    public static final int ADD_PREFERRED_STORE_OK = 0;
    public static final int ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_AT_SAME_TIME = 1;


    // BUONI IP

    public static final String KEY_SELF_MODE = "SELF";
    public static final String KEY_SERVITO_MODE = "SERV";


    //BUONI IP VIRTUALI
    public static final String TAG_TYPE_MATIC = "matic";
    public static final String TAG_TYPE_PREMIUM = "premium";

    /**
     * HashMap filled once by the static block that follows. get returns null for a code with no
     * key, so a caller that unboxes the result to int gets a NullPointerException for an unknown
     * code. The map stays mutable, and any put from elsewhere would change it for every reader.
     */
    public static final Map<String,Integer> OPERATION_CODE_2_ICONRES_ID_MAP = new HashMap<>();
    static {
        // Several codes share a drawable: C0, C6 and C9 all map to logo_ip_load_03, and P6 and P7
        // both map to premi_self. Every code in the filter lists above has a key here, fifteen in
        // all. A repeated key would silently overwrite the earlier entry.
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODES_SERVITO_RIFORNIMENTO_v2,  R.drawable.logo_ip_load_03);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODES_SERVITO_RIFORNIMENTO,  R.drawable.logo_ip_load_03);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_REDEMPTION_1,  R.drawable.premi_servito);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_REDEMPTION_2,  R.drawable.goccia);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODES_SELF_RIFORNIMENTO,  R.drawable.logo_ip_load_03);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SELF_REDEMPTION,  R.drawable.premi_self);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SELF_REDEMPTION_CONCORSO,  R.drawable.premi_self);
        OPERATION_CODE_2_ICONRES_ID_MAP.put("YA",  R.drawable.bonus_servito);
        OPERATION_CODE_2_ICONRES_ID_MAP.put("YM",  R.drawable.bonus_servito);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_RICARICA_SELF,  R.drawable.bonus_self);
        OPERATION_CODE_2_ICONRES_ID_MAP.put("YC",  R.drawable.bonus_self);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_SOSTITUZIONE_CARTA,  R.drawable.trans_cambio);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_OTHER_OPERATION_1,  R.drawable.trans_entrata);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_OTHER_OPERATION_2,  R.drawable.trans_uscita);
        OPERATION_CODE_2_ICONRES_ID_MAP.put(OPERATION_CODE_SERVITO_REDEMPTION_ALITALIA,  R.drawable.ico_alitalia);
    }


    /**
     * Each name's value equals its own identifier. MILLEMIGLIA, SIGMA, DEALS and DISCOVER_MORE
     * appear in neither list below.
     */
    public static final String SECTION_LOYALTY_REGULATION = "SECTION_LOYALTY_REGULATION";
    public static final String SECTION_LOYALTY_PRIVACY = "SECTION_LOYALTY_PRIVACY";
    public static final String SECTION_LOYALTY_CONTACTS = "SECTION_LOYALTY_CONTACTS";
    public static final String SECTION_LOYALTY_PRIVATE_AREA = "SECTION_LOYALTY_PRIVATE_AREA";
    public static final String SECTION_LOYALTY_LOGIN = "SECTION_LOYALTY_LOGIN";
    public static final String SECTION_LOYALTY_PERSONAL_DATA = "SECTION_LOYALTY_PERSONAL_DATA";
    public static final String SECTION_LOYALTY_AMAZON = "SECTION_LOYALTY_AMAZON";
    public static final String SECTION_LOYALTY_MILLEMIGLIA = "SECTION_LOYALTY_MILLEMIGLIA";
    public static final String SECTION_LOYALTY_SIGMA = "SECTION_LOYALTY_SIGMA";
    public static final String SECTION_LOYALTY_AREA_DIVERTIMENTO = "SECTION_LOYALTY_AREA_DIVERTIMENTO";
    public static final String SECTION_LOYALTY_MOVIES = "SECTION_LOYALTY_MOVIES";
    public static final String SECTION_LOYALTY_GIFT_CARD = "SECTION_LOYALTY_GIFT_CARD";
    public static final String SECTION_LOYALTY_HOLIDAYS = "SECTION_LOYALTY_HOLIDAYS";
    public static final String SECTION_LOYALTY_DEALS = "SECTION_LOYALTY_DEALS";
    public static final String SECTION_LOYALTY_LOGOUT = "SECTION_LOYALTY_LOGOUT";
    public static final String SECTION_LOYALTY_DISCOVER_MORE = "SECTION_LOYALTY_DISCOVER_MORE";

    /**
     * ArrayList keeps insertion order, so the order of these add calls is the order of the eleven
     * entries. The list is mutable, so any change made through it is seen by every reader.
     */
    public static final List<String> SECTION_LOYALTY_LOGGED_IN = new ArrayList<>();
    static {
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_PRIVATE_AREA);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_PERSONAL_DATA);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_AMAZON);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_AREA_DIVERTIMENTO);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_HOLIDAYS);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_MOVIES);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_GIFT_CARD);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_REGULATION);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_PRIVACY);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_CONTACTS);
        SECTION_LOYALTY_LOGGED_IN.add(SECTION_LOYALTY_LOGOUT);
    }

    /**
     * Nine entries. The login entry takes the place of the private area, personal data and logout
     * entries. The other eight are shared, in the same relative order as in
     * SECTION_LOYALTY_LOGGED_IN.
     */
    public static final List<String> SECTION_LOYALTY_LOGGED_OUT = new ArrayList<>();
    static {
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_LOGIN);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_AMAZON);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_AREA_DIVERTIMENTO);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_HOLIDAYS);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_MOVIES);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_GIFT_CARD);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_REGULATION);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_PRIVACY);
        SECTION_LOYALTY_LOGGED_OUT.add(SECTION_LOYALTY_CONTACTS);
    }

    /**
     * ACTION_SERVITO, ACTION_SELF and ACTION_PAGINA_BENVENUTO hold the same string, so equals
     * cannot tell them apart.
     */
    public static final String ACTION_WELCOME = "Azione";
    public static final String ACTION_SERVICES = "action";
    public static final String ACTION_SERVITO = "Pagina Benvenuto";
    public static final String ACTION_SELF = "Pagina Benvenuto";
    public static final String ACTION_SERVICES_LOGGED = "actionLogged";
    public static final String ACTION_OFFERTE_IN_CORSO = "Offerta in corso";
    public static final String ACTION_DETTAGLIO = "Dettaglio";
    public static final String ACTION_GET_DIRECTIONS = "Get directions";
    public static final String ACTION_SCOPRI_DI_PIU = "Scopri Di Piu";
    public static final String ACTION_REGISTRAZIONE = "Registrazione";
    public static final String ACTION_AREA_RISERVATA = "Area Riservata";
    public static final String ACTION_PAGINA_BENVENUTO ="Pagina Benvenuto";;
    /**
     * A package-qualified name, unlike the display-text labels around it.
     */
    public static final String ACTION_HANDLE_MESSAGE = "it.cytazo.ipetrolifera.HANDLE_MESSAGE";
    public static final String ACTION_SEARCH_ADDRESS = "Search address";
    public static final String ACTION_TRAFFIC = "Traffic";
    public static final String ACTION_FAVORITE_ADDED = "Favorite added";
    public static final String ACTION_FAVORITE_REMOVED = "Favorite removed";
    public static final String ACTION_RATE = "Rate";
    public static final String ACTION_NOTIFICATIONS = "Notifications";
    public static final String ACTION_FILTER = "Filter";

    /**
     * Like the ACTION_* labels, these literal constants are inlined wherever they are read, so
     * changing one requires recompiling the code that reads it.
     */
    public static final String CATEGORY_SEARCH = "Search";
    public static final String CATEGORY_FAVORITES = "Favorites";
    public static final String CATEGORY_DIRECTIONS = "Directions";
    public static final String CATEGORY_RATING = "Rating";
    public static final String CATEGORY_FILTERING = "Filtering";
    public static final String CATEGORY_SETTINGS = "Settings";
}
