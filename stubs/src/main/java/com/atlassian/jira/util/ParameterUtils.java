// Stand-in for Jira: reads request parameters, each a String or a String[]; dates are yyyy-MM-dd.
package com.atlassian.jira.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ParameterUtils {
    public static String getStringParam(Map params, String key) {
        Object value = params.get(key);
        if (value instanceof String[]) {
            value = ((String[]) value).length == 0 ? null : ((String[]) value)[0];
        }
        return (String) value;
    }

    public static Long getLongParam(Map params, String key) {
        try {
            return Long.valueOf(getStringParam(params, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Date getDateParam(Map params, String key, Locale locale) {
        String value = getStringParam(params, key);
        try {
            return value == null ? null : new SimpleDateFormat("yyyy-MM-dd", locale).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
