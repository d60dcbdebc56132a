/*
 * Select-type searcher for the support level field, built either from the given component factory
 * and locator or, through the no-argument constructor, from Jira's own factory instance and a new
 * locator.
 */
package org.renterio.jira.customField;

import com.atlassian.jira.issue.customfields.searchers.SelectSearcher;
import com.atlassian.jira.util.ComponentFactory;
import com.atlassian.jira.util.ComponentLocator;
import com.atlassian.jira.util.JiraComponentFactory;
import com.atlassian.jira.util.JiraComponentLocator;

public class SupportLevelSearcher extends SelectSearcher{
    public SupportLevelSearcher(ComponentFactory componentFactory,
            ComponentLocator componentLocator) {
        super(componentFactory, componentLocator);
    }

    /**
     * Lets the searcher be created with no arguments; each such instance gets its own new
     * JiraComponentLocator.
     */
    public SupportLevelSearcher() {
        super(JiraComponentFactory.getInstance(), new JiraComponentLocator());
    }
}
