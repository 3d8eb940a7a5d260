/*
 * Receives the outcome of FacebookManager.login, which calls either onSuccess or onCancel.
 */
package com.jalbevio.commons.facebook;

import java.util.Set;

public interface FacebookLoginListener {
    void onSuccess(FacebookUserProfile userProfile, Set<String> grantedPermissions);

    void onCancel();

    void onError();
}
