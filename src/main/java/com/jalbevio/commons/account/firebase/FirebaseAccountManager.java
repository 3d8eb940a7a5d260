/*
 * Keeps the device signed in to a Firebase account and stores the account record in the users
 * node, keyed by user ID. authenticate() logs in when a registration already exists and otherwise
 * registers a new account with a random email and password. The inherited authenticating flag
 * stops a second register or login from starting while one is running, and the success and failure
 * handlers of those flows reset it. Login prefers Facebook when the server config, the settings
 * and the Facebook manager all allow it, and falls back to email. Load, update and save go through
 * usersNode with the latest user token attached, and they fail at once when there is no
 * authenticated session.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.FirebaseNode;
import com.jalbevio.commons.server.firebase.FirebaseResponse;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.jalbevio.commons.util.TimerUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Map;
import java.util.Set;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public class FirebaseAccountManager extends AccountManager {

	/**
	 * Delay given to TimerUtils.schedule before authenticate() runs again after a failed register
	 * or login.
	 */
	private static final float RETRY_AUTHENTICATION_INTERVAL = 30.f;

	/**
	 * Each user's record is a child of this node, keyed by the user ID, and the constructor names
	 * its timestamp field updatedAt.
	 */
	private final FirebaseNode usersNode = new FirebaseNode("users");

	private FirebaseAccountService service;

	public FirebaseAccountManager() {
		this.usersNode.setTimestampName("updatedAt");
		// When Facebook disconnects, the current authenticated session is logged out and
		// authenticate() runs again, so a new session is set up.
		FacebookManager.getInstance().registerConnectListener((connected, other) -> {
			if (!connected) {
				if (isAuthenticated()) {
					service().logout();
				}
				authenticate();
			}
		});
	}

	@Override
	public void authenticate() {
		if (isRegistered()) {
			login();
		} else {
			// firstRun is true only while CommonsData has never recorded a registration, and it
			// decides whether the new account gets the first-save and duplicate-search path.
			register(!CommonsData.getInstance().isRegistered());
		}
	}

	private void register(boolean firstRun) {
		if (!authenticating) {
			authenticating = true;
			// Builds a random 16-character local part and a 32-character password from the given
			// alphabet. If the email collides, onRegisterFailed retries with a freshly generated
			// one.
			String email = StringUtils.generateRandomString("1234567890abcdef", 16) + "@accounts.example";
			String password = StringUtils.generateRandomString("1234567890abcdef", 32);
			Debug.log(TAG, "REGISTER: " + email);
			service().registerWithEmailAndPassword(
					email,
					password,
					userData -> onRegisterSuccess(this, email, password, firstRun, userData),
					throwable -> onRegisterFailed(this, firstRun, throwable));
		}
	}

	/**
	 * Credentials are stored only after the server has accepted them, so a failed attempt leaves
	 * the earlier ones in place. The account name becomes the new uid.
	 */
	private static void onRegisterSuccess(FirebaseAccountManager manager, String email, String password, boolean firstRun, FirebaseUserData userData) {
		manager.updateAuthenticationData(userData);
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		authenticationData.setEmail(email);
		authenticationData.setPassword(password);
		AbstractAccountData.getInstance().setName(userData.uid);
		Debug.log(TAG, "REGISTER: Success");
		// On a first run, authenticating stays true until the initial save and the optional
		// duplicate search finish, so no login can start in between. Otherwise the flag is
		// released and a normal save follows.
		if (firstRun) {
			CommonsData.getInstance().setRegistered();
			manager.saveDataExecute(
					AbstractAccountData.getInstance(),
					() -> findDuplicateRegistrationIfNeeded(manager),
					throwable -> onRegisterSaveFailed(manager, throwable));
		} else {
			manager.authenticating = false;
			manager.saveData();
		}
	}

	/**
	 * Asks the server for an earlier account made from the same advertising ID and merges any
	 * match into the current account data. Errors are only logged, and the flag is released in
	 * both branches.
	 */
	private static void findDuplicateRegistrationIfNeeded(FirebaseAccountManager manager) {
		if (ServerConfig.getInstance().shouldSearchDuplicateRegistration()) {
			FirebaseAccountFunctions.findDuplicateRegistration(new FirebaseResponse<AbstractAccountData>() {
				@Override
				public void onResponse(AbstractAccountData data, Throwable error) {
					if (error != null) {
						Debug.err(TAG, "REGISTER: Failed to find duplicate registration: " + error);
					} else if (data != null) {
						manager.getAccountData().updateFromRegistration(data);
						Debug.log(TAG, "REGISTER: Updated account data");
					}
					manager.authenticating = false;
				}
			});
		} else {
			manager.authenticating = false;
		}
	}

	/**
	 * error can be null when saveDataExecute rejected the call for lack of an authenticated
	 * session. Either way the flag is released and the regular saveData path takes over.
	 */
	private static void onRegisterSaveFailed(FirebaseAccountManager manager, Throwable error) {
		if (error != null) {
			error.printStackTrace();
		}
		manager.authenticating = false;
		manager.saveData();
	}

	/**
	 * Clears the flag before calling register() again, because register() does nothing while the
	 * flag is set. Any error other than the email collision schedules a full authenticate() retry.
	 */
	private static void onRegisterFailed(FirebaseAccountManager manager, boolean firstRun, Throwable error) {
		// 17007: email already in use
		if (error instanceof ServerError
			&& ((ServerError) error).getCode() == 17007) {
			Debug.err(TAG, "REGISTER: Failed: Email already in use. Retry with new email...");
			manager.authenticating = false;
			manager.register(firstRun);
		} else {
			Debug.err(TAG, "REGISTER: Failed: " + error);
			manager.authenticating = false;
			manager.scheduleRetryAuthentication();
		}
	}

	private void login() {
		if (!authenticating) {
			authenticating = true;
			Debug.log(TAG, "LOGIN...");
			ServerConfig serverConfig = ServerConfig.getInstance();
			FacebookSettings facebookSettings = FacebookSettings.getInstance();
			FacebookManager facebookManager = FacebookManager.getInstance();
			// Facebook login runs only when all three conditions hold. If the Facebook session is
			// not already open, a Facebook login is tried first, and a cancel or an error falls
			// back to email.
			if (serverConfig.shouldUseFacebookAuthentication()
				&& facebookSettings.isUsingFacebook()
				&& facebookManager.isRegistered()) {
				if (facebookManager.isLoggedIn()) {
					loginWithFacebookExecute();
				} else {
					facebookManager.login(new FacebookLoginListener() {
						@Override
						public void onSuccess(FacebookUserProfile userProfile, Set<String> grantedPermissions) {
							if (grantedPermissions != null) {
								loginWithEmailExecute();
							} else {
								loginWithFacebookExecute();
							}
						}

						@Override
						public void onCancel() {
							loginWithEmailExecute();
						}

						@Override
						public void onError() {
							loginWithEmailExecute();
						}
					});
				}
			} else {
				loginWithEmailExecute();
			}
		}
	}

	/**
	 * Uses the email and password that onRegisterSuccess stored.
	 */
	private void loginWithEmailExecute() {
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		service().loginWithEmailAndPassword(
				authenticationData.getEmail(),
				authenticationData.getPassword(),
				userData -> onEmailLoginSuccess(this, userData),
				throwable -> onEmailLoginFailed(this, throwable));
	}

	private static void onEmailLoginSuccess(FirebaseAccountManager manager, FirebaseUserData userData) {
		manager.updateAuthenticationData(userData);
		Debug.log(TAG, "LOGIN: Success");
		manager.authenticating = false;
	}

	/**
	 * Rejected credentials lead to a new registration with firstRun false, so the new account gets
	 * a regular save and no duplicate search. Other errors schedule a retry.
	 */
	private static void onEmailLoginFailed(FirebaseAccountManager manager, Throwable error) {
		manager.authenticating = false;
		// 17004: invalid credentials
		if (error instanceof ServerError
			&& ((ServerError) error).getCode() == 17004) {
			Debug.err(TAG, "LOGIN: User credentials are invalid!");
			manager.register(false);
		} else {
			Debug.err(TAG, "LOGIN: Failed: " + error);
			manager.scheduleRetryAuthentication();
		}
	}

	private void loginWithFacebookExecute() {
		String facebookAccessToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
		// An empty token falls back to email login, except on desktop, where the empty token is
		// still passed to loginWithFacebook.
		if (StringUtils.isEmpty(facebookAccessToken) && Gdx.app.getType() != Application.ApplicationType.Desktop) {
			Debug.err(TAG, "LOGIN: Failed: Facebook access token == null");
			loginWithEmailExecute();
		} else {
			service().loginWithFacebook(
					facebookAccessToken,
					userData -> onFacebookLoginSuccess(this, userData),
					throwable -> onFacebookLoginFailed(this, throwable));
		}
	}

	private static void onFacebookLoginSuccess(FirebaseAccountManager manager, FirebaseUserData userData) {
		manager.updateAuthenticationData(userData);
		Debug.log(TAG, "LOGIN: Success");
		manager.authenticating = false;
	}

	/**
	 * authenticating is left set here because the email fallback's handlers clear it.
	 */
	private static void onFacebookLoginFailed(FirebaseAccountManager manager, Throwable error) {
		Debug.err(TAG, "LOGIN: Failed: " + error);
		manager.loginWithEmailExecute();
	}

	/**
	 * A null name keeps the username already stored. The uid and token are always overwritten, and
	 * the token is what isAuthenticated() and getUsersNode() read.
	 */
	private void updateAuthenticationData(FirebaseUserData userData) {
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		if (userData.name != null) {
			authenticationData.setUsername(userData.name);
		}
		authenticationData.setUserId(userData.uid);
		authenticationData.setUserToken(userData.token);
	}

	/**
	 * Needs both a live service session and a stored token; either one alone counts as not
	 * authenticated.
	 */
	private boolean isAuthenticated() {
		return service().isAuthenticated() && AuthenticationData.getInstance().getUserToken() != null;
	}

	private void scheduleRetryAuthentication() {
		TimerUtils.schedule(this::authenticate, RETRY_AUTHENTICATION_INTERVAL);
	}

	/**
	 * Looks up an account already tied to this Facebook ID. If one is found, it either switches
	 * the session to that account (when Facebook authentication is on) or copies its data into the
	 * current account and saves. If none is found, it either links Facebook to the current account
	 * or simply authenticates again. A missing Facebook ID or token stops the flow before any
	 * request.
	 */
	@Override
	public void registerWithFacebook() {
		String facebookId = FacebookManager.getInstance().getUserProfile().getId();
		String facebookAccessToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
		if (StringUtils.isEmpty(facebookId) || StringUtils.isEmpty(facebookAccessToken)) {
			Debug.err(TAG, "FACEBOOK REGISTER: Failed: Facebook ID or access token == null");
			return;
		}
		FirebaseAccountFunctions.findFacebookRegistration(facebookId, new FirebaseResponse<AbstractAccountData>() {
			@Override
			public void onResponse(AbstractAccountData data, Throwable error) {
				if (data != null) {
					Debug.log(TAG, "FACEBOOK REGISTER: Found user with facebookId");
					if (ServerConfig.getInstance().shouldUseFacebookAuthentication()) {
						if (isAuthenticated()) {
							service().logout();
						}
						service().loginWithFacebook(
								facebookAccessToken,
								userData -> onFacebookRegisterLoggedIn(FirebaseAccountManager.this, userData),
								FirebaseAccountManager::logFacebookRegisterFailure);
					} else {
						AbstractAccountData.getInstance().updateFromRegistration(data);
						Debug.log(TAG, "FACEBOOK REGISTER: Success! Loaded data from existing Facebook user");
						lastSavedData = null;
						saveData(true);
						if (!isAuthenticated()) {
							authenticate();
						}
					}
				} else {
					if (error != null) {
						Debug.err(TAG, "FACEBOOK REGISTER: Failed to find Facebook registration: " + error);
					}
					if (ServerConfig.getInstance().shouldUseFacebookAuthentication()) {
						service().linkWithFacebook(
								facebookAccessToken,
								userData -> onFacebookLinkSuccess(FirebaseAccountManager.this, userData),
								FirebaseAccountManager::logFacebookLinkFailure);
					} else {
						authenticate();
					}
				}
			}
		});
	}

	/**
	 * After the switch, reads that user's record with the new token that getUsersNode() attaches.
	 */
	private static void onFacebookRegisterLoggedIn(FirebaseAccountManager manager, FirebaseUserData userData) {
		manager.updateAuthenticationData(userData);
		manager.getUsersNode().get(
				AuthenticationData.getInstance().getUserId(),
				CommonsConfig.getInstance().getAccountClass(),
				(data, error) -> onFacebookUserLoaded(manager, data, error));
	}

	/**
	 * If the record is missing or the read failed, the local data is saved under this user so the
	 * record is rebuilt.
	 */
	private static void onFacebookUserLoaded(FirebaseAccountManager manager, AbstractAccountData data, Throwable error) {
		if (data != null && error == null) {
			AbstractAccountData.getInstance().updateFromRegistration(data);
			Debug.log(TAG, "FACEBOOK REGISTER: Success! Loaded data from existing Facebook user");
		} else {
			Debug.err(TAG, "FACEBOOK REGISTER: Failed: The user data for this facebookId was deleted in the dashboard " + error);
			manager.lastSavedData = null;
			manager.saveData(true);
		}
	}

	private static void logFacebookRegisterFailure(Throwable error) {
		Debug.err(TAG, "FACEBOOK REGISTER: Failed: " + error);
	}

	private static void onFacebookLinkSuccess(FirebaseAccountManager manager, FirebaseUserData userData) {
		manager.updateAuthenticationData(userData);
		Debug.log(TAG, "FACEBOOK REGISTER: Success! Linked account with Facebook");
	}

	private static void logFacebookLinkFailure(Throwable error) {
		Debug.err(TAG, "FACEBOOK REGISTER: Failed: " + error);
	}

	/**
	 * When not authenticated, errorHandler receives null rather than an error, so handlers must
	 * accept null.
	 */
	@Override
	protected void loadDataExecute(Callback1<AbstractAccountData> successHandler, Callback1<Throwable> errorHandler) {
		if (!isAuthenticated()) {
			errorHandler.invoke(null);
			return;
		}
		getUsersNode().get(
				AuthenticationData.getInstance().getUserId(),
				CommonsConfig.getInstance().getAccountClass(),
				(data, error) -> loadDataCallback(successHandler, errorHandler, data, error));
	}

	/**
	 * Success needs both a record and no error. A null record with no error reaches errorHandler
	 * as null.
	 */
	private static void loadDataCallback(Callback1<AbstractAccountData> successHandler, Callback1<Throwable> errorHandler, AbstractAccountData data, Throwable error) {
		if (data != null && error == null) {
			successHandler.invoke(data);
		} else {
			errorHandler.invoke(error);
		}
	}

	/**
	 * Sends only the given fields to this user's record, and shares the same null-error rule for
	 * an unauthenticated session.
	 */
	@Override
	protected void updateDataExecute(Map<String, Object> data, Runnable successHandler, Callback1<Throwable> errorHandler) {
		if (!isAuthenticated()) {
			errorHandler.invoke(null);
			return;
		}
		getUsersNode().update(
				AuthenticationData.getInstance().getUserId(),
				data,
				(error) -> onUpdateDataDone(successHandler, errorHandler, error));
	}

	private static void onUpdateDataDone(Runnable successHandler, Callback1<Throwable> errorHandler, Throwable error) {
		if (error == null) {
			successHandler.run();
		} else {
			errorHandler.invoke(error);
		}
	}

	/**
	 * Writes the whole account object as this user's record. The first-run registration path
	 * relies on this to create the record.
	 */
	@Override
	protected void saveDataExecute(AbstractAccountData data, Runnable successHandler, Callback1<Throwable> errorHandler) {
		if (!isAuthenticated()) {
			errorHandler.invoke(null);
			return;
		}
		getUsersNode().set(
				AuthenticationData.getInstance().getUserId(),
				data,
				(error) -> onSaveDataDone(successHandler, errorHandler, error));
	}

	private static void onSaveDataDone(Runnable successHandler, Callback1<Throwable> errorHandler, Throwable error) {
		if (error == null) {
			successHandler.run();
		} else {
			errorHandler.invoke(error);
		}
	}

	/**
	 * Attaches the newest token on each access because login and registration replace it. A null
	 * token leaves the previous token on the node.
	 */
	private FirebaseNode getUsersNode() {
		String userToken = AuthenticationData.getInstance().getUserToken();
		if (userToken != null) {
			usersNode.setAuthToken(userToken);
		}
		return usersNode;
	}

	/**
	 * The platform service is looked up on first use and then cached.
	 */
	private FirebaseAccountService service() {
		if (service == null) {
			service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
		}
		return service;
	}

}
