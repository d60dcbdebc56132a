// Stand-in for Jira: the page of results to return.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}
