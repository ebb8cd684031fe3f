/*
 * Drives app startup and store-detail loading by issuing network requests and broadcasting their
 * outcome through two java.util.Observable instances held by a lazily created singleton. start()
 * fires three independent request chains, for stores, welcome images and service promotions. Each
 * success stores its data in SessionDataManager and asks BootstrapObservable whether all three are
 * now present, while any failure broadcasts false at once. getDetailStore fetches one store's
 * detail and hands it to DetailStoreObservable. Observers must be registered through the add
 * methods before start or getDetailStore is called, because Observable notifies only the observers
 * registered at the moment of notification.
 */
package it.cytazo.ipetrolifera;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class WarRoom {

    /**
     * Created on the first getInstance call and then reused; the constructor is private, so this
     * is the only instance.
     */
    private static WarRoom _instance;

    /**
     * Shared by every bootstrap callback in start(); its observers receive either a completion
     * broadcast or a failure broadcast.
     */
    private final BootstrapObservable mBootstrapObservable;
    private final DetailStoreObservable mDetailStoreObservable;


    private WarRoom() {
        mBootstrapObservable = new BootstrapObservable();
        mDetailStoreObservable = new DetailStoreObservable();
    }


    /**
     * Synchronized so that two threads calling at once cannot both see null and build separate
     * instances, each with its own observer lists.
     */
    public static synchronized WarRoom getInstance() {
        if (_instance == null) {
            _instance = new WarRoom();
        }

        return _instance;
    }


    /**
     * The three request chains below do not depend on each other. Completion is judged only by
     * checkBootstrapCompleted, so the order in which their responses arrive does not matter.
     */
    public void start() {
        // get list of stores
        NetworkService.getInstance().getStores(new NetworkServiceListener() {
            @Override
            public void getStoresPerformed(Stores stores) {
                Utils.hardLong("getStoresPerformed");
                // The stores must be saved before the check below, since checkBootstrapCompleted
                // reads them back from SessionDataManager to decide whether bootstrap is done.
                SessionDataManager.getInstance().setStores(stores);
                mBootstrapObservable.checkBootstrapCompleted();
            }

            @Override
            public void getStoresFailed(int statusCode) {
                Utils.hardLong("getStoresFailed " + statusCode);
                // Each failure path broadcasts false without waiting for the other chains, so
                // observers can learn of a failure while other requests are still outstanding.
                mBootstrapObservable.notifyBootFailed();
            }

            @Override
            public void getStoresFailed(Throwable e) {
                Utils.hardLong("getStoresFailed " + e);
                mBootstrapObservable.notifyBootFailed();
            }

            @Override
            public void getStoresFailedNetworkNotAvailable() {
                Utils.hardLong("getStoresFailedNetworkNotAvailable");
                mBootstrapObservable.notifyBootFailed();
            }
        });

        // get welcome images list
        NetworkService.getInstance()
                .getGenericImageDatasource(Constants.LOYALTY_GET_WELCOME_IMAGES + "?format=json", new NetworkServiceListener() {
                    @Override
                    public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                        Utils.hardLong("getGenericImageDatasourcePerformed performed");
                        // Same pattern as the stores: save first, then check, so whichever of the
                        // three chains finishes last triggers the completion broadcast.
                        SessionDataManager.getInstance().setWelcomeImages(genericImageDatasourceResponse.getItems());
                        mBootstrapObservable.checkBootstrapCompleted();
                    }

                    @Override
                    public void getGenericImageDatasourceFailed(Throwable e) {
                        mBootstrapObservable.notifyBootFailed();
                    }

                    @Override
                    public void getGenericImageDatasourceFailed(int statusCode) {
                        mBootstrapObservable.notifyBootFailed();
                    }

                    @Override
                    public void getGenericImageDatasourceNetworkNotAvailable() {
                        mBootstrapObservable.notifyBootFailed();
                    }
                });

        // get services promotions, merging the extra fields of both lists
        NetworkService.getInstance()
                .getGenericImageDatasource(Constants.LOYALTY_GET_NEW_SERVICES_FOR_MERGING + "?format=json", new NetworkServiceListener() {
                    @Override
                    public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse genericImageDatasourceResponseForMerging) {
                        Utils.hardLong("getGenericImageDatasourcePerformed performed");

                        // The second list is requested only after the merging list has arrived,
                        // because the loop below needs both responses at once; a failure of either
                        // request broadcasts a boot failure.
                        NetworkService.getInstance()
                                .getGenericImageDatasource(Constants.LOYALTY_GET_NEW_SERVICES + "?format=json", new NetworkServiceListener() {
                                    @Override
                                    public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                                        Utils.hardLong("getGenericImageDatasourcePerformed performed");

                                        // Compares every item of this list against every item of
                                        // the merging list, so the work grows with the product of
                                        // the two sizes; for example, 20 by 30 items means 600
                                        // comparisons.
                                        for (GenericImageDatasourceResponse.Item item : genericImageDatasourceResponse.getItems()) {
                                            for (GenericImageDatasourceResponse.Item itemForMerging : genericImageDatasourceResponseForMerging.getItems()) {
                                                String id = "";

                                                List<GenericImageDatasourceResponse.Item.ExtraField> extraFileds =
                                                        itemForMerging.getExtra_fields();
                                                // The value of the first extra field whose alias is
                                                // id becomes the merging item's key; the break means
                                                // later fields with the same alias are ignored.
                                                for (GenericImageDatasourceResponse.Item.ExtraField extraFiled : extraFileds) {
                                                    if (extraFiled.getAlias().equals("id")) {
                                                        id = extraFiled.getValue();
                                                        break;
                                                    }
                                                }

                                                // A match appends this item's extra fields after the
                                                // merging item's own, in a new list: fields [id=7,
                                                // title] plus a matching item with [price] give
                                                // [id=7, title, price]. If several items match, each
                                                // one appends its fields in turn.
                                                if (item.getId().equals(id)) {
                                                    ArrayList<GenericImageDatasourceResponse.Item.ExtraField> both =
                                                            new ArrayList<GenericImageDatasourceResponse.Item.ExtraField>(
                                                                    itemForMerging.getExtra_fields());
                                                    both.addAll(item.getExtra_fields());
                                                    itemForMerging.setExtra_fields(both);
                                                }
                                            }
                                        }

                                        // The enriched merging list is what gets stored; items of
                                        // the second list only contribute extra fields and are not
                                        // stored themselves.
                                        SessionDataManager.getInstance()
                                                .setServicesPromotions(genericImageDatasourceResponseForMerging.getItems());
                                        mBootstrapObservable.checkBootstrapCompleted();
                                    }

                                    // Builds a new array holding all elements of first followed by
                                    // all of second; lengths 2 and 3 give a 5-element result, with
                                    // second starting at index 2.
                                    public GenericImageDatasourceResponse.Item.ExtraField[] concat(
                                            GenericImageDatasourceResponse.Item.ExtraField[] first, GenericImageDatasourceResponse.Item.ExtraField[] second) {
                                        int aLen = first.length;
                                        int bLen = second.length;
                                        GenericImageDatasourceResponse.Item.ExtraField[] result = new GenericImageDatasourceResponse.Item.ExtraField[aLen + bLen];

                                        System.arraycopy(first, 0, result, 0, aLen);
                                        System.arraycopy(second, 0, result, aLen, bLen);

                                        return result;
                                    }

                                    @Override
                                    public void getGenericImageDatasourceFailed(Throwable e) {
                                        mBootstrapObservable.notifyBootFailed();
                                    }

                                    @Override
                                    public void getGenericImageDatasourceFailed(int statusCode) {
                                        mBootstrapObservable.notifyBootFailed();
                                    }

                                    @Override
                                    public void getGenericImageDatasourceNetworkNotAvailable() {
                                        mBootstrapObservable.notifyBootFailed();
                                    }
                                });
                    }

                    @Override
                    public void getGenericImageDatasourceFailed(Throwable e) {
                        mBootstrapObservable.notifyBootFailed();
                    }

                    @Override
                    public void getGenericImageDatasourceFailed(int statusCode) {
                        mBootstrapObservable.notifyBootFailed();
                    }

                    @Override
                    public void getGenericImageDatasourceNetworkNotAvailable() {
                        mBootstrapObservable.notifyBootFailed();
                    }
                });
    }


    public void addBoostrapObserver(Observer observer) {
        mBootstrapObservable.addObserver(observer);
    }

    public void deleteBootstrapObserver(Observer observer) {
        mBootstrapObservable.deleteObserver(observer);
    }

    public void addDetailStoreObserver(Observer observer) {
        mDetailStoreObservable.addObserver(observer);
    }

    public void deleteDetailStoreObserver(Observer observer) {
        mDetailStoreObservable.deleteObserver(observer);
    }

    /**
     * NOTA Ritornano un object di tipo StoreDetail, poi può essere null in caso di fallimento getStoreDetail utilizza questo metodo
     * per andare a recuperare solo i dettagli di un distributore.
     */
    public void getDetailStore(String id_store) {
        // Every callback answers through mDetailStoreObservable, so a caller learns the outcome
        // only if it registered with addDetailStoreObserver beforehand.
        NetworkService.getInstance().getStoreDetail(id_store, new NetworkServiceListener() {
            @Override
            public void getStoreDetailsPerformed(StoreDetail storeDetail) {
                // normalize runs before the broadcast, so every observer receives the already
                // normalized object.
                storeDetail.normalize();
                mDetailStoreObservable.performed(storeDetail);

                Utils.hardLong("getStoreDetailsPerformed");
            }

            @Override
            public void getStoreDetailsFailed(int statusCode) {
                mDetailStoreObservable.failed();

                Utils.hardLong("getStoreDetailsFailed " + statusCode);
            }

            @Override
            public void getStoreDetailsFailed(Throwable reason) {
                mDetailStoreObservable.failed();

                Utils.hardLong("getStoreDetailsFailed " + reason);
            }

            @Override
            public void getStoreDetailsFailedNetworkNotAvailable() {
                mDetailStoreObservable.failed();

                Utils.hardLong("getStoreDetailsFailedNetworkNotAvailable");
            }
        });
    }

    /**
     * Notifies the subscribers with the loaded store detail, or with no argument on failure.
     */
    private static class DetailStoreObservable extends Observable {
        void performed(StoreDetail storeDetail) {
            // setChanged is required before each notifyObservers call; without it
            // java.util.Observable skips the notification.
            setChanged();
            notifyObservers(storeDetail);
        }

        void failed() {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Signals bootstrap results: a null argument means all startup data is loaded, and a Boolean
     * false argument means some request failed.
     */
    private static class BootstrapObservable extends Observable {

        /**
         * Synchronized so that callbacks finishing together run the check and the notification one
         * at a time on this object.
         */
        synchronized void checkBootstrapCompleted() {
            // Completion is judged by the three SessionDataManager values being non-null, not by
            // counting callbacks, so the broadcast happens once the last of the three is set.
            if (SessionDataManager.getInstance().getServicesPromotions() != null && SessionDataManager.getInstance().getWelcomeImages() != null && SessionDataManager.getInstance().getStores() != null) {
                Utils.hardLong("checkBootstrapCompleted");
                setChanged();
                notifyObservers();
            }
        }

        void notifyBootFailed() {
            Utils.hardLong("bootstrap failed");
            setChanged();
            // Passes false as the argument so observers can tell this apart from the null argument
            // of a successful bootstrap.
            notifyObservers(false);
        }
    }
}
