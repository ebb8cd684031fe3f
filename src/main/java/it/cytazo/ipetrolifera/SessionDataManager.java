package it.cytazo.ipetrolifera;

import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.Services;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the running app: the login session and the data loaded at start-up. It is
 * read and written from the UI thread and from the network threads, so every access is
 * synchronized. Nothing is persisted.
 */
public class SessionDataManager {

    private static SessionDataManager _instance;

    private boolean mLogged;
    private String mCustomerId;
    private String mToken;
    private String mMsisdn;
    private LoginResponse mLoginResponse;

    /**
     * Null until the bootstrap has loaded them.
     */
    private Stores mStores;
    private Services mServices;
    private List<GenericImageDatasourceResponse.Item> mWelcomeImages;
    private List<GenericImageDatasourceResponse.Item> mServicesPromotions;

    private Map<String, GenericImageDatasourceResponse> mDatasource;

    public static synchronized SessionDataManager getInstance() {
        if (_instance == null) {
            _instance = new SessionDataManager();
        }
        return _instance;
    }

    private SessionDataManager() {
    }

    public synchronized boolean isLogged() {
        return mLogged;
    }

    public synchronized void setLogged(boolean logged) {
        mLogged = logged;
    }

    public synchronized String getCustomerId() {
        return mCustomerId;
    }

    public synchronized void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public synchronized String getToken() {
        return mToken;
    }

    public synchronized void setToken(String token) {
        mToken = token;
    }

    public synchronized String getMsisdn() {
        return mMsisdn;
    }

    public synchronized void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }

    public synchronized LoginResponse getLoginResponse() {
        return mLoginResponse;
    }

    public synchronized void setLoginResponse(LoginResponse loginResponse) {
        mLoginResponse = loginResponse;
    }

    public synchronized Stores getStores() {
        return mStores;
    }

    public synchronized void setStores(Stores stores) {
        mStores = stores;
    }

    public synchronized Services getServices() {
        return mServices;
    }

    public synchronized void setServices(Services services) {
        mServices = services;
    }

    public synchronized List<GenericImageDatasourceResponse.Item> getWelcomeImages() {
        return mWelcomeImages;
    }

    public synchronized void setWelcomeImages(List<GenericImageDatasourceResponse.Item> welcomeImages) {
        mWelcomeImages = welcomeImages;
    }

    public synchronized List<GenericImageDatasourceResponse.Item> getServicesPromotions() {
        return mServicesPromotions;
    }

    public synchronized void setServicesPromotions(List<GenericImageDatasourceResponse.Item> servicesPromotions) {
        mServicesPromotions = servicesPromotions;
    }

    public synchronized Map<String, GenericImageDatasourceResponse> getDatasource() {
        return mDatasource;
    }

    public synchronized void setDatasource(Map<String, GenericImageDatasourceResponse> datasource) {
        mDatasource = datasource;
    }

    /**
     * Every promotion as a Service, in the order received. Empty, never null, before the
     * promotions are loaded.
     */
    public synchronized List<Service> getPromotionServices() {
        List<Service> services = new ArrayList<Service>();
        if (mServicesPromotions != null) {
            for (GenericImageDatasourceResponse.Item item : mServicesPromotions) {
                services.add(toService(item));
            }
        }
        return services;
    }

    /**
     * The promotions shown in the home page carousel: those with an imgANDROID picture.
     */
    public synchronized List<Service> getServicesPromotionsInHomepage() {
        List<Service> services = new ArrayList<Service>();
        for (Service service : getPromotionServices()) {
            if (Utils.isNotNullOrEmpty(service.getImgANDROID())) {
                services.add(service);
            }
        }
        return services;
    }

    /**
     * Builds a Service from a promotion item. Name and web view id are the item's title and id;
     * the other values come from the extra fields with these aliases: "description" (HTML),
     * "gifUrl" (an img tag, as for catalogue services), "imgANDROID" and "imgPV" (img tags whose
     * src is kept), "pvCompetenza" (comma-separated store ids), "group", and "detail" ("1" or
     * "true" when the promotion has a detail page).
     */
    private static Service toService(GenericImageDatasourceResponse.Item item) {
        HashMap<String, GenericImageDatasourceResponse.Item.ExtraField> extraFields = item.getHashMapExtraFields();
        Service service = new Service();
        service.setExtraFields(extraFields);
        service.setName(item.getTitle());
        service.setIdForWebView(item.getId());
        String description = getExtraFieldValue(extraFields, "description");
        service.setDescription(description == null ? "" : description);
        service.setUrlImg(getExtraFieldValue(extraFields, "gifUrl"));
        service.setImgANDROID(Utils.getHtmlAttributeImage(getExtraFieldValue(extraFields, "imgANDROID")));
        service.setImgPV(Utils.getHtmlAttributeImage(getExtraFieldValue(extraFields, "imgPV")));
        String pvCompetenza = getExtraFieldValue(extraFields, "pvCompetenza");
        if (pvCompetenza != null) {
            List<String> storeIds = new ArrayList<String>();
            for (String storeId : pvCompetenza.split(",")) {
                if (!storeId.trim().isEmpty()) {
                    storeIds.add(storeId.trim());
                }
            }
            service.setPvCompetenza(storeIds);
        }
        service.setGroup(getExtraFieldValue(extraFields, "group"));
        String detail = getExtraFieldValue(extraFields, "detail");
        service.setDetail("1".equals(detail) || "true".equalsIgnoreCase(detail));
        return service;
    }

    private static String getExtraFieldValue(Map<String, GenericImageDatasourceResponse.Item.ExtraField> extraFields, String alias) {
        GenericImageDatasourceResponse.Item.ExtraField extraField = extraFields.get(alias);
        return extraField == null ? null : extraField.getValue();
    }
}
