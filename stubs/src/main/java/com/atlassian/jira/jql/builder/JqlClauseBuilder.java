// Stand-in for Jira: the clauses on project and creation date, joined by "and".
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JqlClauseBuilder {
    final List<Query.Clause> clauses = new ArrayList<Query.Clause>();

    JqlClauseBuilder add(Query.Clause clause) {
        clauses.add(clause);
        return this;
    }

    public JqlClauseBuilder and() {
        return this;
    }

    /** Created on or after the date. */
    public JqlClauseBuilder createdAfter(Date date) {
        return add(issue -> !issue.getCreated().before(date));
    }

    public ConditionBuilder created() {
        return new ConditionBuilder(this);
    }

    public JqlClauseBuilder project(String... projectKeys) {
        return add(issue -> Arrays.asList(projectKeys).contains(issue.getProjectObject().getKey()));
    }
}
