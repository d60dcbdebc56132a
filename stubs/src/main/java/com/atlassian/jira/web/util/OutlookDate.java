// Stand-in for Jira: formats dates for one locale.
package com.atlassian.jira.web.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OutlookDate {
    private final Locale locale;

    public OutlookDate(Locale locale) {
        this.locale = locale;
    }

    public String formatDMY(Date date) {
        return new SimpleDateFormat("dd/MMM/yy", locale).format(date);
    }
}
