// Stand-in for Jira: users have no language of their own here, so it is the machine's.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

public class I18nBean implements I18nHelper {
    public I18nBean(ApplicationUser user) {
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
