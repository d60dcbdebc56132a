// Stand-in for Jira: records the keys of the issues reindexed, in order.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.List;

public class IssueIndexingService {
    private final List<String> reindexedKeys = new ArrayList<String>();

    public void reIndex(Issue issue) throws IndexException {
        reindexedKeys.add(issue.getKey());
    }

    public List<String> getReindexedKeys() {
        return reindexedKeys;
    }
}
