// Stand-in for Jira: a query whose clauses must all hold.
package com.atlassian.query;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public class Query {
    /** Stand-in for Jira: one clause of the query. */
    public interface Clause {
        boolean matches(Issue issue);
    }

    private final List<Clause> clauses;

    public Query(List<Clause> clauses) {
        this.clauses = clauses;
    }

    public boolean matches(Issue issue) {
        for (Clause clause : clauses) {
            if (!clause.matches(issue)) {
                return false;
            }
        }
        return true;
    }
}
