// Stand-in for Jira: the searcher of select fields.
package com.atlassian.jira.issue.customfields.searchers;

import com.atlassian.jira.util.ComponentFactory;
import com.atlassian.jira.util.ComponentLocator;

public class SelectSearcher {
    public SelectSearcher(ComponentFactory componentFactory, ComponentLocator componentLocator) {
    }
}
