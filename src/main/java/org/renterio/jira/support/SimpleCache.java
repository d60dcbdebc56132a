/*
 * Keeps fetched applications and each user's application lists in memory for five minutes, inside
 * a single shared instance. The setters record the storing time in one map keyed by application id
 * or user id. The getters return an entry only while that time is fresh, unless the caller asks
 * for stale values. No method here removes entries, so stale values stay available as a fallback.
 */
package org.renterio.jira.support;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCache {

    protected static SimpleCache instance;

    protected final Map<String,RenterioSupportApplication> applicationCache = new ConcurrentHashMap<String,RenterioSupportApplication>();
    protected final Map<String,List<RenterioSupportApplication>> userApplicationsCache = new ConcurrentHashMap<String,List<RenterioSupportApplication>>();
    /**
     * Storing times in milliseconds since the epoch for both caches, keyed by the same strings as
     * the maps they time.
     */
    protected final Map<String,Long> times = new ConcurrentHashMap<String,Long>();
    protected final static long TIMEOUT_S = 300; // 5 minutes timeout

    private SimpleCache() {}

    /**
     * Creates the instance lazily on first use, checking again inside the lock so two threads
     * racing here build only one.
     */
    public static SimpleCache instance() {
        if (instance == null) {
            synchronized (SimpleCache.class) {
                if (instance == null) {
                    instance = new SimpleCache();
                }
            }
        }
        return instance;
    }

    /**
     * A null list is ignored, so the cache never maps a user to null; userId must not be null,
     * since ConcurrentHashMap rejects null keys.
     */
    public void setUserApplicationsIntoCache(String userId, List<RenterioSupportApplication> applications) {
        if (applications != null) {
            userApplicationsCache.put(userId, applications);
            times.put(userId, new Long(System.currentTimeMillis()));
        }
    }

    public List<RenterioSupportApplication> getUserApplicationsFromCache(String userId) {
        return getUserApplicationsFromCache(userId, false);
    }

    /**
     * Example: a list stored at time T is returned until T plus 300000 ms, and after that only
     * when allowOldValue is true. The null check avoids the exception ConcurrentHashMap throws for
     * a null key.
     */
    public List<RenterioSupportApplication> getUserApplicationsFromCache(String userId, boolean allowOldValue) {
        if (userId == null) {
            return null;
        }
        Long lastTime = times.get(userId);
        if (lastTime != null && (allowOldValue || (lastTime + TIMEOUT_S * 1000) > System.currentTimeMillis())) {
            return userApplicationsCache.get(userId);
        }
        return null;
    }

    /**
     * Same rules as the user-list setter: null applications are skipped and the id must not be
     * null.
     */
    public void setApplicationIntoCache(String applicationId, RenterioSupportApplication application) {
        if (application != null) {
            applicationCache.put(applicationId, application);
            times.put(applicationId, new Long(System.currentTimeMillis()));
        }
    }

    public RenterioSupportApplication getApplicationFromCache(String applicationId) {
        return getApplicationFromCache(applicationId, false);
    }

    public RenterioSupportApplication getApplicationFromCache(String applicationId, boolean allowOldValue) {
        if (applicationId == null) {
            return null;
        }
        Long lastTime = times.get(applicationId);
        if (lastTime != null && (allowOldValue || (lastTime + TIMEOUT_S * 1000) > System.currentTimeMillis())) {
            return applicationCache.get(applicationId);
        }
        return null;
    }
}
