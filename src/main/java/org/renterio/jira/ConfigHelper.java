package org.renterio.jira;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from renterio-support.properties, read once; a Java system property of the same key
 * overrides each one. An unset value is "".
 */
public class ConfigHelper {

    private static final Properties properties = load();

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = ConfigHelper.class.getResourceAsStream("/renterio-support.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read renterio-support.properties", e);
        }
        return properties;
    }

    protected static String get(String key) {
        return System.getProperty(key, properties.getProperty(key, ""));
    }

    /**
     * When set, applications are read from files in this folder instead of Renterio Connect.
     */
    public static String getFetchFromDir() {
        return get("renterio.fetchFromDir");
    }

    public static String getRenterioHost() {
        return get("renterio.host");
    }

    public static String getRenterioUserApplicationsUrl() {
        return get("renterio.userApplicationsUrl");
    }

    public static String getRenterioApplicationContextUrl() {
        return get("renterio.applicationContextUrl");
    }

    public static String getRenterioConnectUrl() {
        return get("renterio.connectUrl");
    }

    public static String getRenterioLogin() {
        return get("renterio.login");
    }

    public static String getRenterioPassword() {
        return get("renterio.password");
    }

    /**
     * Id of the "Renterio Connect Project" custom field; parses as a long.
     */
    public static String getApplicationFieldId() {
        return get("renterio.applicationFieldId");
    }
}
