/*
 * Records a successful login in the session singleton and undoes it on logout, then refreshes the
 * menu and returns the UI to the home fragment through the activity callback. The login path
 * copies the customer id, token, MSISDN and the whole LoginResponse into SessionDataManager. The
 * logout path nulls those same fields and also clears the persisted login data and the auto-login
 * flag in Preferences.
 */
package it.cytazo.ipetrolifera.helper;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.Utils;

/**
 * Custom helper for authentication related operation
 */
public class AuthHelper {

	/**
	 * Expects loginResponse and its customer to be non-null, since the token and MSISDN are read
	 * from them; the menu refresh and home switch run only after every session field is set.
	 */
	public static void login(final ActivityCallback activityCallback, LoginResponse loginResponse, String customerId) {

		SessionDataManager.getInstance().setLogged(true);
		SessionDataManager.getInstance().setCustomerId(customerId);
		SessionDataManager.getInstance().setToken(loginResponse.getToken());
		SessionDataManager.getInstance().setMsisdn(loginResponse.getCustomer().getMsisdn());
		SessionDataManager.getInstance().setLoginResponse(loginResponse);

		Utils.refreshMenu();
		activityCallback.switchToHomeFragment();

	}

	public static void logout(final ActivityCallback activityCallback) {
		SessionDataManager.getInstance().setToken(null);
		SessionDataManager.getInstance().setMsisdn(null);
		SessionDataManager.getInstance().setLoginResponse(null);
		SessionDataManager.getInstance().setCustomerId(null);
		SessionDataManager.getInstance().setLogged(false);
		// Besides the in-memory session, clears the stored login data and auto-login flag in
		// Preferences.
		Preferences.getInstance().setLoggedData(null,null);
		Preferences.getInstance().setAutoLoginSet(false);
		Utils.refreshMenu();
		activityCallback.switchToHomeFragment();

	}
}
