/*
 * Posts two account lookups to server-side functions through FirebaseCloudFunctions. The first is
 * keyed on the device advertising ID plus the current user ID, and the second on a Facebook ID
 * plus the current user ID. Each call builds a small body object whose public fields carry those
 * IDs, and the reply arrives in the caller's FirebaseResponse as an instance of the configured
 * account class. The user ID is read from AuthenticationData at call time, so it only means
 * something once authentication has stored it.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseResponse;

public final class FirebaseAccountFunctions {

	public static void findDuplicateRegistration(FirebaseResponse<AbstractAccountData> response) {
		// Neither ID is checked here, so a null advertising ID or user ID is posted as it is.
		String advertisingId = AdSupport.getAdvertisingId();
		String userId = AuthenticationData.getInstance().getUserId();
		FindDuplicateRegistrationBody body = new FindDuplicateRegistrationBody(advertisingId, userId);
		FirebaseCloudFunctions.getInstance().postFunction(
				"findDuplicateRegistration",
				body,
				CommonsConfig.getInstance().getAccountClass(),
				response);
	}

	/**
	 * Its two public fields are everything the request sends.
	 */
	private static class FindDuplicateRegistrationBody {
		public String advertisingId;
		public String userId;

		public FindDuplicateRegistrationBody(String advertisingId, String userId) {
			this.advertisingId = advertisingId;
			this.userId = userId;
		}
	}

	public static void findFacebookRegistration(String facebookId, FirebaseResponse<AbstractAccountData> response) {
		String userId = AuthenticationData.getInstance().getUserId();
		FindFacebookRegistrationBody body = new FindFacebookRegistrationBody(facebookId, userId);
		FirebaseCloudFunctions.getInstance().postFunction(
				"findFacebookRegistration",
				body,
				CommonsConfig.getInstance().getAccountClass(),
				response);
	}

	private static class FindFacebookRegistrationBody {
		public String facebookId;
		public String userId;

		public FindFacebookRegistrationBody(String facebookId, String userId) {
			this.facebookId = facebookId;
			this.userId = userId;
		}
	}

}
