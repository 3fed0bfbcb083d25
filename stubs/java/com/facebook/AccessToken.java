// Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in is not rebuilt): there is no
// current token unless a caller (a test) sets one with setCurrentAccessToken.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;

    /**
     * No argument is checked here, unlike the Facebook SDK, whose constructor rejects a null or
     * empty token, application id or user id.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions == null ? new HashSet<String>() : new HashSet<>(declinedPermissions));
        this.source = accessTokenSource == null ? AccessTokenSource.NONE : accessTokenSource;
        this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
        this.lastRefresh = lastRefreshTime == null ? new Date() : lastRefreshTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This stub only sets the static field; the SDK also caches the token and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public AccessTokenSource getSource() {
        return source;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
