// Stand-in for Jira: a user's language.
package com.atlassian.jira.util;

import java.util.Locale;

public interface I18nHelper {
    Locale getLocale();
}
