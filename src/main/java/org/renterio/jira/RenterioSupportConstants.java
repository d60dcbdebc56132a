package org.renterio.jira;

public class RenterioSupportConstants {
    /**
     * Value of the "Renterio Connect Project" field before an application is chosen; never fetched.
     */
    public static final String APP_NOT_INITIALIZED = "NOT_INITIALIZED";
}
