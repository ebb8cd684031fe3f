package it.cytazo.ipetrolifera.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.helper.AuthHelper;
import it.cytazo.ipetrolifera.net.model.Response.Balances;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.Goal;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;
import it.open.androidlab.android_cache.net.ImageDownloadService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Static helpers shared by the whole app: logging, digests, connectivity, HTML attributes, images
 * and a few session checks.
 */
public class Utils {

    /**
     * Logcat cuts longer lines, so longer messages are written in pieces of this size.
     */
    private static final int LOG_CHUNK_SIZE = 4000;

    private static final int[] FUEL_STATE_RES_IDS = {
            R.drawable.serbatoio_0,
            R.drawable.serbatoio_1,
            R.drawable.serbatoio_2,
            R.drawable.serbatoio_3,
            R.drawable.serbatoio_4,
            R.drawable.serbatoio_5
    };

    private Utils() {
    }

    /**
     * Logs whatever the build, in pieces when the message is long.
     */
    public static void hardLong(String message) {
        String text = String.valueOf(message);
        for (int start = 0; start < text.length(); start += LOG_CHUNK_SIZE) {
            Log.i(Constants.TAG, text.substring(start, Math.min(text.length(), start + LOG_CHUNK_SIZE)));
        }
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(Constants.TAG, Log.getStackTraceString(throwable));
    }

    /**
     * Lowercase hex SHA-512 of the UTF-8 bytes of the text.
     */
    public static String sha512(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        return byteArrayToHexString(digest.digest(text.getBytes("UTF-8")));
    }

    public static byte[] md5(byte[] bytes) {
        return ImageDownloadService.md5(bytes);
    }

    public static String byteArrayToHexString(byte[] bytes) {
        return it.open.androidlab.android_cache.Utils.byteArrayToHexString(bytes);
    }

    /**
     * Reads the stream to its end as UTF-8 text. A read error ends the text where it happened.
     */
    public static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int bytesRead = is.read(buffer);
            while (bytesRead != -1) {
                bos.write(buffer, 0, bytesRead);
                bytesRead = is.read(buffer);
            }
        } catch (IOException e) {
            printStackTrace(e);
        }
        try {
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return bos.toString();
        }
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ApiApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The versionName of the app, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when one of the app's processes is running in the foreground.
     */
    public static boolean isInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.startsWith(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False when the user has turned off the app's notifications in the system settings.
     */
    public static boolean areSystemPushNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app, where its notifications can be turned on.
     */
    public static void gotoAndroidAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Tells the side menu and the action bar that the login state changed.
     */
    public static void refreshMenu() {
        LocalBroadcastManager.getInstance(ApiApplication.getContext())
                .sendBroadcast(new Intent(".EVENT_REFRESH_MENU"));
    }

    /**
     * True when the states hold an entry "P" whose value is "N" or missing: the phone number is
     * not verified yet. RemoteCallbackHelper.makeLoginResponseValid sets that entry to "Y".
     */
    public static boolean hasToCheckPhone(Balances states) {
        if (states == null || states.getEntry() == null) {
            return false;
        }
        for (Entry entry : states.getEntry()) {
            if ("P".equalsIgnoreCase(entry.getKey())
                    && (entry.getValue() == null || "N".equalsIgnoreCase(entry.getValue()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is no logged customer or the customer has no card.
     */
    public static boolean isCardsEmpty() {
        LoginResponse loginResponse = SessionDataManager.getInstance().getLoginResponse();
        return loginResponse == null || loginResponse.getCustomer() == null
                || loginResponse.getCustomer().getCards() == null
                || loginResponse.getCustomer().getCards().isEmpty();
    }

    /**
     * The goal the customer is filling now: among the goals running today that are not complete
     * and whose father goal (if any) is complete, the one ending first. When there is none, the
     * started goal ending last. Never null: with no goals an empty Goal is returned.
     */
    public static Goal getSerbatoioIp(List<Goal> goals) {
        long now = System.currentTimeMillis() / 1000L;
        Goal current = null;
        Goal lastStarted = null;
        if (goals != null) {
            for (Goal goal : goals) {
                if (goal.getGoalStartDate() > now) {
                    continue;
                }
                if (lastStarted == null || goal.getGoalEndDate() > lastStarted.getGoalEndDate()) {
                    lastStarted = goal;
                }
                if (goal.getGoalEndDate() >= now && goal.getGoalCompletionPercentage() < 1
                        && isFatherGoalComplete(goals, goal)
                        && (current == null || goal.getGoalEndDate() < current.getGoalEndDate())) {
                    current = goal;
                }
            }
        }
        if (current == null) {
            current = lastStarted;
        }
        if (current == null) {
            current = (goals == null || goals.isEmpty()) ? new Goal() : goals.get(0);
        }
        return current;
    }

    private static boolean isFatherGoalComplete(List<Goal> goals, Goal goal) {
        if (isNullOrEmpty(goal.getFatherGoalId())) {
            return true;
        }
        for (Goal father : goals) {
            if (goal.getFatherGoalId().equals(father.getGoalId())) {
                return father.getGoalCompletionPercentage() >= 1;
            }
        }
        return true;
    }

    /**
     * Tank picture for a completion between 0 and 1: serbatoio_0 below 0.2, up to serbatoio_5 at 1.
     */
    public static int getFuelStateResId(float percentage) {
        float clamped = Math.max(0f, Math.min(1f, percentage));
        return FUEL_STATE_RES_IDS[(int) (clamped * (FUEL_STATE_RES_IDS.length - 1))];
    }

    /**
     * The value of the attribute on the first matching tag of the HTML, or null when the text, the
     * tag or the attribute is missing. getHtmlAttribute("<img src=\"a.png\">", "img", "src") gives
     * "a.png".
     */
    public static String getHtmlAttribute(String html, String tag, String attribute) {
        if (html == null) {
            return null;
        }
        Element element = Jsoup.parse(html).select(tag).first();
        if (element == null || !element.hasAttr(attribute)) {
            return null;
        }
        return element.attr(attribute);
    }

    public static String getHtmlAttributeImage(String html) {
        return getHtmlAttribute(html, "img", "src");
    }

    public static boolean isNotNullOrEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    private static boolean isNullOrEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    /**
     * True when the whole text matches the regular expression.
     */
    public static boolean isValidExpressed(String text, String regex) {
        return text != null && text.matches(regex);
    }

    /**
     * The number in the text, or 0 when it is missing or not an integer.
     */
    public static int normalizeInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads the image at the URL into the view in the background.
     */
    public static void setImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * For an expired session when no password is stored: hides the wheel, logs out (back to
     * home) and shows the failure message for code 1104. Must run on the main thread.
     */
    public static void manageTokenExpiredWithoutAutologin(FragmentManager fm) {
        ActivityCallback activityCallback = null;
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getActivity() instanceof ActivityCallback) {
                    activityCallback = (ActivityCallback) fragment.getActivity();
                    break;
                }
            }
        }
        if (activityCallback != null) {
            activityCallback.hideCustomLoading();
            activityCallback.hideProgressWheel();
            AuthHelper.logout(activityCallback);
        }
        String noValidOpLabel = ApiApplication.getContext().getResources().getString(R.string.failure_operation_message);
        GenericFailureAlertDialog.newInstance(noValidOpLabel, CodeMessageMapping.getMessage("1104"))
                .show(fm, "GenericFailureAlertDialog");
    }
}
