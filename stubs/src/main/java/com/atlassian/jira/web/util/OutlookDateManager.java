// Stand-in for Jira: date formats by locale.
package com.atlassian.jira.web.util;

import java.util.Locale;

public class OutlookDateManager {
    public OutlookDate getOutlookDate(Locale locale) {
        return new OutlookDate(locale);
    }
}
