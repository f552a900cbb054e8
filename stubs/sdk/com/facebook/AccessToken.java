// Stand-in for the Facebook SDK (not here): the signed-in user's token. Nobody is signed in until
// setCurrentAccessToken is given one.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the token as given. Unlike the SDK, data access never expires here, and setting the
 * current token only stores it in a static field.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<String>(declinedPermissions));
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getApplicationId() { return applicationId; }
    public boolean isDataAccessExpired() { return false; }
    public Set<String> getPermissions() { return permissions; }
    public Set<String> getDeclinedPermissions() { return declinedPermissions; }
}
