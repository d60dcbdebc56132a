// Stand-in for Jira: a condition on the creation date.
package com.atlassian.jira.jql.builder;

import java.util.Date;

public class ConditionBuilder {
    private final JqlClauseBuilder builder;

    ConditionBuilder(JqlClauseBuilder builder) {
        this.builder = builder;
    }

    /** Created strictly before the date. */
    public JqlClauseBuilder lt(Date date) {
        return builder.add(issue -> issue.getCreated().before(date));
    }
}
