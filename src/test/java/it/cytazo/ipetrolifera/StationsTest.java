/*
 * Drives the app under Robolectric from its start through the stations screens and checks what
 * each screen shows or sends, with the stub server answering. Before each test, setDevice places a
 * GPS fix at Rome and resets the geocoder shadow's static state, which the camera, distance and
 * search assertions all depend on. Steps that wait on the app's background work use the inherited
 * waitFor with a Callable condition, then settle the main looper so the next reads see a finished
 * screen. The private helpers find fragments, markers, lists and icons in the live view tree by
 * id, by class or by the Store each marker or row carries. The shadow's address list and the
 * image-cache singletons are static, so they are shared across tests.
 */
package it.cytazo.ipetrolifera;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import it.cytazo.ipetrolifera.fragments.AllPOIListFragment;
import it.cytazo.ipetrolifera.fragments.NewItemDetailFragment;
import it.cytazo.ipetrolifera.fragments.POIFragment;
import it.cytazo.ipetrolifera.fragments.POIMapFragment;
import it.cytazo.ipetrolifera.fragments.PreferredPOIListFragment;
import it.cytazo.ipetrolifera.fragments.ServicesFragment;
import it.cytazo.ipetrolifera.fragments.detail.DetailPOIFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.ServiceDialogFragment;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.Services;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.open.androidlab.android_cache.CommonAdapterCache;
import it.open.androidlab.android_cache.net.SimpleImageCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stations: map, list, filter, detail, preferred stations, directions, rating, address search,
 * offline, services list and the Facebook page, each from the app's start with the device fix
 * at Rome (41.9, 12.5) and the server from stubs/ answering.
 */
@Config(shadows = StationsTest.AddressBook.class)
public class StationsTest extends AppTest {

    /** The device's geocoding service: answers any name with the addresses a test lists. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Addresses that every lookup answers with, shared by all tests through this static field;
         * setDevice clears it so one test's entries never reach the next.
         */
        static final List<Address> RESULTS = new ArrayList<Address>();
        /**
         * Becomes true once any lookup runs on the main looper and stays true, because the shadow
         * ORs into it rather than assigning; only setDevice sets it back to false.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return new ArrayList<Address>(RESULTS.subList(0, Math.min(maxResults, RESULTS.size())));
        }
    }

    /** Station ids by distance from the fix (server data). */
    private static final List<String> BY_DISTANCE = Arrays.asList("1001", "1007", "1002", "1008", "1004", "1005", "1003", "1006");

    /**
     * Runs before each test. It enables both location providers, sets the GPS provider's last
     * known fix at 41.9, 12.5, stamps the device clock with the host's current time and resets the
     * geocoder shadow.
     */
    @Before
    public void setDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9);
        fix.setLongitude(12.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The device clock shows today's date (the app compares it with its own timestamps).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AddressBook.RESULTS.clear();
        AddressBook.askedOnMainThread = false;
    }

    /**
     * Eight markers come from the server's stations and the camera starts on the fix at zoom 14.
     * Tapping a marker fills its info window with the name, street and postcode lines, the brand
     * logo and the grey not-preferred star. Tapping the window opens that station's detail, with
     * the station's name as the action-bar title.
     */
    @Test
    public void mapShowsStationsAndOpensDetailFromInfoWindow() {
        openStations();
        GoogleMap map = map();
        assertEquals(8, map.getMarkers().size());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(41.9, camera.target.latitude, 1e-9);
        assertEquals(12.5, camera.target.longitude, 1e-9);
        assertEquals(14f, camera.zoom, 0f);

        // Markers are found by the Store id they carry, so the map's marker order does not matter.
        Marker marker = marker("1002");
        map.getOnMarkerClickListener().onMarkerClick(marker);
        assertEquals("IP Matic Tiburtina\nVia Tiburtina\n00159 - Roma\n", texts(marker.getInfoWindow()));
        assertEquals(R.drawable.matic_logo, resourceOf(marker.getInfoWindow(), R.id.info_window_image_logo_pv));
        assertEquals(R.drawable.ico_preferiti_grey, resourceOf(marker.getInfoWindow(), R.id.info_window_preferred_icon));

        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        waitForDetail("1002");
        assertEquals("IP Matic Tiburtina", api.getActionBar().getTitle().toString());
    }

    /**
     * Index 1 of the pager is the list tab. Its rows must match BY_DISTANCE exactly, in count and
     * order, before any text is read.
     */
    @Test
    public void listSortsStationsByDistanceAndOpensDetail() {
        openStations();
        ((ViewPager) api.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) api.findViewById(R.id.poi_list);
        waitForOrder(list, BY_DISTANCE);
        assertEquals("IP Termini\nVia Marsala\n00185\n0.3\nkm\n", texts(list.getChildAt(0)));
        assertEquals("IP Prati\nVia Cola di Rienzo\n00192\n2.8\nkm\n", texts(list.getChildAt(1)));

        // Position 2 holds the third id of BY_DISTANCE, 1002, so the detail awaited is that
        // station's.
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitForDetail("1002");
    }

    /**
     * The filter grid lists 9 services. After two of them are selected and update is pressed, only
     * station 1006 remains on the map and in the list, and the filter handle switches to its
     * active icon. Clearing both selections and pressing update again brings all eight markers
     * back, checked without any wait, and the handle returns to its plain icon.
     */
    @Test
    public void filterShowsOnlyStationsWithTheSelectedServices() {
        openStations();
        final GridView grid = (GridView) api.findViewById(R.id.grid);
        assertEquals(9, grid.getAdapter().getCount());
        final GoogleMap map = map();
        View update = api.findViewById(R.id.update_btn);
        // Icons are located by service code through serviceIndex, not by a fixed position;
        // getChildAt then uses that adapter index directly, which holds while the grid shows from
        // its first item.
        final View bar = grid.getChildAt(serviceIndex(grid, "005"));
        final View vouchers = grid.getChildAt(serviceIndex(grid, "023"));
        // An icon can be toggled once its image has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.hasOnClickListeners() && vouchers.hasOnClickListeners();
            }
        });

        bar.performClick();
        vouchers.performClick();
        update.performClick();
        // The marker count falling below the full eight signals that the filtered answer has
        // landed; settle then lets the list and the handle catch up before they are read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() < 8;
            }
        });
        settle();
        assertEquals(Arrays.asList("1006"), markerIds());
        assertEquals("IP Cassia\nVia Cassia\n00189\n10.5\nkm\n", texts(list()));
        // The handle is looked up from the window's decor view because it sits outside the
        // stations page's own views.
        assertEquals(R.drawable.ico_impostazioni_attiva, resourceOf(api.getWindow().getDecorView(), R.id.handle));

        // With no service selected the session's stations come back at once, with no request.
        bar.performClick();
        vouchers.performClick();
        update.performClick();
        assertEquals(8, map.getMarkers().size());
        assertEquals(R.drawable.ico_impostazioni, resourceOf(api.getWindow().getDecorView(), R.id.handle));
        waitForOrder(list(), BY_DISTANCE);
    }

    /**
     * Station 1001's detail shows its address line and two tabs, services and offers. Its services
     * grid holds four icons, and the first opens a service dialog with its description and an OK
     * button. The offers tab lists three promotions, and tapping the first opens that item's page,
     * which back closes again.
     */
    @Test
    public void detailShowsAddressServicesAndOffers() {
        openStations();
        openDetail("1001");
        assertTrue(pageText(api).contains("Via Marsala 29 00185  - Roma\n"));
        ViewPager tabs = (ViewPager) api.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Servizi", tabs.getAdapter().getPageTitle(0).toString());
        assertEquals("Offerte", tabs.getAdapter().getPageTitle(1).toString());

        // 020 (the IP brand) is no service icon: self 24h, wash, bar and prices are.
        GridView services = (GridView) api.findViewById(R.id.gridView_grid_view_services);
        assertEquals(4, services.getAdapter().getCount());
        services.getChildAt(0).performClick();
        settle();
        // ShadowDialog.getLatestDialog gives the last dialog shown in the test, here the one the
        // service icon just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(find(ServiceDialogFragment.class) != null);
        assertEquals("Rifornimento self service aperto 24 ore su 24\nOK\n", texts(dialog.findViewById(android.R.id.content)));
        dialog.findViewById(R.id.dialog_service_ok).performClick();
        settle();

        // Offers: the promotions naming 1001 (wash, points, coffee). Back on the stations page, the
        // menu still opens Preferiti: the station's tab does not take that section's place.
        tabs.setCurrentItem(1);
        settle();
        assertEquals(3, ((GridView) api.findViewById(R.id.pl_grid_view)).getAdapter().getCount());
        api.onBackPressed();
        settle();
        // Group 3 of the side menu is the preferred-stations section, checked by the class of the
        // page it opens.
        sideMenu(3);
        assertTrue(api.getCurrentPage() instanceof PreferredPOIListFragment);

        // An offer opens its item page.
        sideMenu(0);
        api.findViewById(R.id.home_fragment_map).performClick();
        settle();
        openDetail("1001");
        ((ViewPager) api.findViewById(R.id.viewPager)).setCurrentItem(1);
        settle();
        ((GridView) api.findViewById(R.id.pl_grid_view)).getChildAt(0).performClick();
        settle();
        assertTrue(api.getCurrentPage() instanceof NewItemDetailFragment);
        assertEquals("Lavaggio scontato", api.getActionBar().getTitle().toString());
        // The offer's page was opened once: back returns to the station.
        api.onBackPressed();
        settle();
        assertTrue(api.getCurrentPage() instanceof DetailPOIFragment);
    }

    /**
     * Starts from an empty preferred list, then stars 1006, 1002 and 1003 one by one from their
     * details and unstars 1003. Each star is checked both in Preferences and on the options-menu
     * icon. The map's info window for 1006 then shows the yellow star, and the preferred page
     * lists the two kept stations.
     */
    @Test
    public void starAddsAndRemovesPreferredStationsListedInSideMenu() {
        openStations();
        sideMenu(3);
        assertTrue(api.getCurrentPage() instanceof PreferredPOIListFragment);
        assertTrue(pageText(api).contains("Non hai ancora punti vendita preferiti."));

        sideMenu(0);
        api.findViewById(R.id.home_fragment_map).performClick();
        settle();
        for (String id : new String[] {"1006", "1002", "1003"}) {
            openDetail(id);
            menuItem(R.id.menu_preferences);
            assertTrue(Preferences.getInstance().isPreferredStoreId(id));
            // The icon is checked through its shadow's resource id, read from the menu as it is
            // shown now.
            assertEquals(R.drawable.ico_preferiti_yellow,
                    shadowOf(shadowOf(api).getOptionsMenu().findItem(R.id.menu_preferences).getIcon()).getCreatedFromResId());
            api.onBackPressed();
            settle();
        }
        openDetail("1003");
        menuItem(R.id.menu_preferences);
        assertFalse(Preferences.getInstance().isPreferredStoreId("1003"));
        api.onBackPressed();
        settle();
        Marker marker = marker("1006");
        map().getOnMarkerClickListener().onMarkerClick(marker);
        assertEquals(R.drawable.ico_preferiti_yellow, resourceOf(marker.getInfoWindow(), R.id.info_window_preferred_icon));

        sideMenu(0);
        sideMenu(3);
        // The two kept stations are listed in distance order, 1002 at 3.4 km before 1006 at 10.5
        // km, although 1006 was starred first.
        waitForOrder(list(), Arrays.asList("1002", "1006"));
        assertEquals("IP Matic Tiburtina\nVia Tiburtina\n00159\n3.4\nkm\nIP Cassia\nVia Cassia\n00189\n10.5\nkm\n",
                texts(list()));
    }

    /**
     * Five stations with prices are starred, and a sixth is refused by the at-once limit dialog.
     * After one of the five is unstarred, four are held, yet the sixth is still refused, now by
     * the daily limit, because five were already added today. Station 1005 is then added despite
     * both counts.
     */
    @Test
    public void stationsWithPricesAreLimitedToFiveAtOnceAndFiveADay() {
        openStations();
        for (String id : new String[] {"1001", "1002", "1004", "1006", "1007"}) {
            openDetail(id);
            menuItem(R.id.menu_preferences);
            api.onBackPressed();
            settle();
        }
        openDetail("1008");
        menuItem(R.id.menu_preferences);
        // dialogText reads the newest dialog, so this is the refusal the sixth star just caused.
        assertEquals("Puoi avere al massimo 5 punti vendita preferiti con prezzi.\nOK\n", dialogText());
        assertFalse(Preferences.getInstance().isPreferredStoreId("1008"));
        api.onBackPressed();
        settle();

        // Unstarring 1001 frees a slot under the at-once limit, so the next refusal can only come
        // from the day's count.
        openDetail("1001");
        menuItem(R.id.menu_preferences);
        assertFalse(Preferences.getInstance().isPreferredStoreId("1001"));
        api.onBackPressed();
        settle();
        openDetail("1008");
        menuItem(R.id.menu_preferences);
        assertEquals("Oggi hai già aggiunto 5 punti vendita con prezzi ai preferiti. Riprova domani.\nOK\n", dialogText());
        assertFalse(Preferences.getInstance().isPreferredStoreId("1008"));
        api.onBackPressed();
        settle();

        // A station without prices is not limited.
        openDetail("1005");
        menuItem(R.id.menu_preferences);
        assertTrue(Preferences.getInstance().isPreferredStoreId("1005"));
    }

    /**
     * The directions action starts a view intent whose web address carries the device fix as the
     * start point and the station's coordinates as the destination.
     */
    @Test
    public void directionsOpenMapsFromTheFixToTheStation() {
        openStations();
        openDetail("1001");
        menuItem(R.id.menu_directions);
        Intent intent = shadowOf(api).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://maps.google.com/maps?saddr=41.9,12.5&daddr=41.9015,12.5030", intent.getDataString());
    }

    /**
     * A tap on the detail's rating bar opens the rating dialog. A rating of 4 with a comment is
     * submitted, the stub server records both, and a thanks dialog follows. The value is then kept
     * in Preferences and shown on the detail's bar.
     */
    @Test
    public void ratingIsSentToTheServerAndKept() {
        openStations();
        openDetail("1002");
        final RatingBar bar = (RatingBar) api.findViewById(R.id.poi_detail_rating_bar);
        // The bar shows once the static map has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });
        // A down and an up at the same point and instant form a tap near the bar's top-left
        // corner.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.dialog_rating_comment)).setText("Personale gentile");
        dialog.findViewById(R.id.dialog_rating_submit_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The thanks dialog follows the server's answer.
                return !server.getRatings("1002").isEmpty() && dialogText().startsWith("Grazie");
            }
        });
        settle();

        // getRatings holds one array per submission; the first holds the rating as text, then the
        // comment.
        assertEquals(Arrays.asList("4", "Personale gentile"), Arrays.asList(server.getRatings("1002").get(0)));
        assertEquals("Grazie, il tuo voto è stato registrato.\nOK\n", dialogText());
        assertEquals(4, Preferences.getInstance().getRating("1002"));
        assertEquals(4f, bar.getRating(), 0f);
    }

    /**
     * A single geocoder match recentres the map on it at once, and the list is reordered by
     * distance from that point. Two matches open a chooser, and the row picked recentres the map.
     * The reload-position action brings the camera and the list order back to the fix.
     */
    @Test
    public void addressSearchRecentresAndRefreshReturnsToTheFix() {
        openStations();
        GoogleMap map = map();
        // RESULTS holds one address here, so the search gets a single match and no chooser is
        // shown.
        AddressBook.RESULTS.add(address("Via Cassia 1000", 41.985, 12.445));
        search("Via Cassia");
        assertEquals(41.985, map.getCameraPosition().target.latitude, 1e-9);
        waitForOrder(list(), Arrays.asList("1006", "1005", "1007", "1004", "1001", "1002", "1008", "1003"));

        // Several matches: the chooser lists them and the one picked recentres the map.
        AddressBook.RESULTS.add(address("Via Aurelia 10", 41.898, 12.431));
        // RESULTS now holds two addresses, and the shadow ignores the name, so this search returns
        // both whatever its text.
        search("Via");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's list is the first child of the dialog's custom-view frame.
        ListView rows = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(rows).startsWith("Via Cassia 1000\nVia Aurelia 10\n"));
        // Row 1 is the second address, so the camera is expected at its latitude, 41.898.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        settle();
        assertFalse(chooser.isShowing());
        assertEquals(41.898, map.getCameraPosition().target.latitude, 1e-9);

        menuItem(R.id.menu_reload_position);
        assertEquals(41.9, map.getCameraPosition().target.latitude, 1e-9);
        waitForOrder(list(), BY_DISTANCE);
        // The geocoder, which may go to the network, is never asked on the main thread.
        assertFalse(AddressBook.askedOnMainThread);
    }

    /**
     * Clearing the active network and broadcasting a no-connectivity change moves the pager from
     * the map tab, index 0, to the list tab, index 1, and disables the map tab's title.
     */
    @Test
    public void goingOfflineDisablesTheMapTabAndShowsTheList() {
        openStations();
        ViewPager pager = (ViewPager) api.findViewById(R.id.pager);
        // The map tab's title is the first child of the tab indicator's first child.
        View mapTab = ((ViewGroup) ((ViewGroup) api.findViewById(R.id.titles)).getChildAt(0)).getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        ConnectivityManager manager = (ConnectivityManager) api.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        api.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(mapTab.isEnabled());
    }

    /**
     * Group 2 of the side menu opens the services catalogue. Names are read from the adapter's
     * items, so rows off screen count too, and their order is asserted.
     */
    @Test
    public void servicesListFromTheSideMenu() {
        startApp();
        settle();
        sideMenu(2);
        assertTrue(api.getCurrentPage() instanceof ServicesFragment);
        ListView list = (ListView) api.findViewById(R.id.item_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Service) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Self service 24h", "Autolavaggio", "Bar", "Prezzi carburanti", "Stazione IP",
                "IP Matic", "Buoni carburante virtuali"), names);
        // The catalogue's services carry no detail page: a tap stays on the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertTrue(api.getCurrentPage() instanceof ServicesFragment);
    }

    /**
     * A plain model test that needs no screen. A service of type SERVIZIO with only a code set is
     * kept by normalize and is the single entry getServiceServices returns.
     */
    @Test
    public void aServiceSentWithoutDescriptionIsListed() {
        // the description element is optional in the catalogue the server sends
        Service wash = new Service();
        wash.setCode("002");
        wash.setType("SERVIZIO");
        Services services = new Services();
        services.setServices(new ArrayList<Service>(Arrays.asList(wash)));
        services.normalize();
        assertEquals(Arrays.asList(wash), services.getServiceServices());
    }

    /**
     * The page action is visible in the options menu at start, and choosing it starts a view
     * intent for the page's fixed address.
     */
    @Test
    public void facebookItemOpensThePage() {
        startApp();
        settle();
        assertTrue(shadowOf(api).getOptionsMenu().findItem(R.id.menu_fb).isVisible());
        menuItem(R.id.menu_fb);
        Intent intent = shadowOf(api).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/ExamplePage", intent.getDataString());
    }

    /** The image cache behind the stations pages' icons and map, called as those pages call it (real decoding). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCacheFillsEveryRowAskingForOneImage() {
        // The shared cache instance for the app's cache directory; SimpleImageCache.getInstance is
        // the store its results are compared with.
        CommonAdapterCache cache = imageCache();
        String url = server.getBaseUrl() + "rewards.example/images/cache_rows.png";
        final List<ImageView> succeeded = new ArrayList<ImageView>();
        // Records each view the cache reports as filled and ignores failures; decoding goes
        // through BitmapFactory, which the NATIVE graphics mode makes produce a real bitmap.
        CommonAdapterCache.ImageCacheListener listener = new CommonAdapterCache.ImageCacheListener() {
            public void onImageFillSucceded(ImageView imageView, Bitmap bitmap) {
                succeeded.add(imageView);
            }

            public void onImageFillFailed(ImageView imageView, int statusCode) {
            }

            public Bitmap onDecodeBitmapStream(InputStream bis) {
                return BitmapFactory.decodeStream(bis);
            }
        };
        // Two rows ask for the image before it has arrived: both show it.
        final ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        cache.fillImageView(first, url, 0, null, listener, null);
        cache.fillImageView(second, url, 1, null, listener, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(first) != null && shown(second) != null;
            }
        });
        // assertSame requires the cached bitmap instance itself, not an equal copy.
        assertSame(SimpleImageCache.getInstance().get(url), shown(second));

        // A third row asks once the image is cached: the listener hears of that row.
        succeeded.clear();
        ImageView third = new ImageView(RuntimeEnvironment.getApplication());
        cache.fillImageView(third, url, 2, null, listener, null);
        // Checked without waiting: an image already in the cache is on the view by the time
        // fillImageView returns.
        assertSame(SimpleImageCache.getInstance().get(url), shown(third));
        // Clearing succeeded first means only the listener calls from this third request count,
        // and there must be exactly one, for the third view.
        assertEquals(Arrays.asList(third), succeeded);
    }

    /**
     * destroy is called on the shared cache first, and imageCache then still yields an instance
     * that loads images. An image put into the store with no view using it is dropped and recycled
     * by clearUnreservedBitmapCache, while the image a view shows stays cached.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCacheServesANewScreenAfterDestroyAndClearsImagesNoViewShows() {
        imageCache().destroy();
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String url = server.getBaseUrl() + "rewards.example/images/cache_after_destroy.png";
        // This overload takes no listener; only the view's drawable is watched.
        imageCache().fillImageView(view, url, 0, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(view) != null;
            }
        });

        // An image stored with no view is dropped by the clearing; the reserved one stays.
        Bitmap loose = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The ?loose suffix gives a key that no view has asked for.
        SimpleImageCache.getInstance().put(url + "?loose", loose);
        imageCache().clearUnreservedBitmapCache();
        assertNull(SimpleImageCache.getInstance().get(url + "?loose"));
        assertTrue(loose.isRecycled());
        assertSame(SimpleImageCache.getInstance().get(url), shown(view));
    }

    /** From Home, the map tile opens the stations page. */
    private void openStations() {
        startApp();
        settle();
        api.findViewById(R.id.home_fragment_map).performClick();
        settle();
        assertTrue(api.getCurrentPage() instanceof POIFragment);
    }

    /**
     * First fragment of the class in the activity's top-level fragment manager, or null; child
     * managers are not searched.
     */
    private <T> T find(Class<T> cls) {
        for (Fragment fragment : api.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The extended map held by the stations page's map fragment; without that fragment, find
     * returns null and this throws.
     */
    private GoogleMap map() {
        return find(POIMapFragment.class).getExtendedMap();
    }

    /** The preferred page's list, or the stations page's list tab. */
    private ListView list() {
        // On the preferred page its own list is used; anywhere else, the stations page's list tab.
        Fragment page = api.getCurrentPage() instanceof PreferredPOIListFragment ? api.getCurrentPage() : find(AllPOIListFragment.class);
        return (ListView) page.getView().findViewById(R.id.poi_list);
    }

    /**
     * Each marker carries its Store as data; an unknown id fails the test instead of returning
     * null.
     */
    private Marker marker(String id) {
        for (Marker marker : map().getMarkers()) {
            if (((Store) marker.getData()).getId().equals(id)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + id);
    }

    /**
     * Ids of all markers, in the map's own order.
     */
    private List<String> markerIds() {
        List<String> ids = new ArrayList<String>();
        for (Marker marker : map().getMarkers()) {
            ids.add(((Store) marker.getData()).getId());
        }
        return ids;
    }

    /** On the stations page, taps the station's marker and then its info window. */
    private void openDetail(String id) {
        Marker marker = marker(id);
        map().getOnMarkerClickListener().onMarkerClick(marker);
        map().getOnInfoWindowClickListener().onInfoWindowClick(marker);
        waitForDetail(id);
    }

    /**
     * Waits until the current page is a detail whose KEY_STORE_DETAIL argument names this station,
     * so a detail still open for another station does not pass.
     */
    private void waitForDetail(final String id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return api.getCurrentPage() instanceof DetailPOIFragment
                        && ((StoreDetail) api.getCurrentPage().getArguments().getSerializable("KEY_STORE_DETAIL")).getId().equals(id);
            }
        });
        settle();
    }

    /**
     * Passes only when the adapter exists, has exactly as many items as ids, and each item's Store
     * id matches its place. Reading the adapter rather than the child views covers rows off
     * screen.
     */
    private void waitForOrder(final ListView list, final List<String> ids) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (list.getAdapter() == null || list.getAdapter().getCount() != ids.size()) {
                    return false;
                }
                for (int i = 0; i < ids.size(); i++) {
                    if (!((Store) list.getAdapter().getItem(i)).getId().equals(ids.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        });
        settle();
    }

    /** Taps an action-bar item as shown now. */
    private void menuItem(int id) {
        // performIdentifierAction runs the item's action as if chosen from the menu shown now;
        // settle lets its effects finish.
        shadowOf(api).getOptionsMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Types the query into the action bar's search and hands the system's ACTION_SEARCH to the app. */
    private void search(String query) {
        SearchView view = (SearchView) shadowOf(api).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Fails on a page whose menu does not show search.
        assertTrue(shadowOf(api).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // setQuery with submit false only fills the field; the search itself reaches the app
        // through onNewIntent, as the system would deliver it after a submit.
        view.setQuery(query, false);
        api.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, view.getQuery().toString()));
        settle();
    }

    /** Opens the side menu with the home button and taps a group; the page changes once the drawer has closed. */
    private void sideMenu(int group) {
        final DrawerLayout drawer = (DrawerLayout) api.findViewById(R.id.main_drawer);
        api.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(new Callable<Boolean>() {
            public Boolean call() {
                return drawer.isDrawerOpen(GravityCompat.START);
            }
        });
        ExpandableListView menu = (ExpandableListView) api.findViewById(R.id.sidebar_expandable_list);
        // The group's view is found by child index, which equals its position while the menu is
        // scrolled to the top; the item id comes from the list.
        menu.performItemClick(menu.getChildAt(group), group, menu.getItemIdAtPosition(group));
        frames(new Callable<Boolean>() {
            public Boolean call() {
                return !drawer.isDrawerVisible(GravityCompat.START);
            }
        });
        settle();
    }

    /** The display: the clock runs and the screen is drawn frame by frame (the drawer slides) until the condition holds. */
    private void frames(Callable<Boolean> until) {
        View decor = api.getWindow().getDecorView();
        // The canvas has the decor's size, so each draw paints the whole window, drawer included,
        // at the animation's current frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        try {
            // At most 100 steps of 16 ms, about 1.6 s of main-looper time; the final assertTrue
            // fails the test if the condition still does not hold.
            for (int i = 0; i < 100 && !until.call(); i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                decor.draw(canvas);
            }
            assertTrue(until.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adapter index of the service with this code; a missing code fails the test.
     */
    private static int serviceIndex(GridView grid, String code) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Service) grid.getAdapter().getItem(i)).getCode().equals(code)) {
                return i;
            }
        }
        throw new AssertionError("no service " + code);
    }

    private static CommonAdapterCache imageCache() {
        // The cache singleton is obtained with the app's cache directory path.
        return CommonAdapterCache.getInstance(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
    }

    /** The bitmap an image view shows, or null. */
    private static Bitmap shown(ImageView view) {
        // Gives null for no drawable or a non-bitmap one, which the waits treat as not yet shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int resourceOf(View parent, int imageId) {
        // Robolectric's shadow records the resource a drawable was created from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) parent.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogText() {
        // Texts of the content view of the most recent dialog.
        return texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }

    private static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.ITALY);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
