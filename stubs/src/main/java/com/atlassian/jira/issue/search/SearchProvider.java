// Stand-in for Jira: applies a query to the runner's issues; the pager is always unlimited here.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchProvider {
    private final Collection<? extends Issue> issues;

    public SearchProvider(Collection<? extends Issue> issues) {
        this.issues = issues;
    }

    /**
     * Searcher and pager are ignored here: no permission check or paging, unlike Jira.
     */
    public SearchResults search(Query query, ApplicationUser searcher, PagerFilter pagerFilter) throws SearchException {
        List<Issue> found = new ArrayList<Issue>();
        for (Issue issue : issues) {
            if (query.matches(issue)) {
                found.add(issue);
            }
        }
        return new SearchResults(found);
    }
}
