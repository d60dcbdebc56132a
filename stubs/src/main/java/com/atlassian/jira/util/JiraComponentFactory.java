// Stand-in for Jira: Jira's component factory.
package com.atlassian.jira.util;

public class JiraComponentFactory implements ComponentFactory {
    private static final JiraComponentFactory instance = new JiraComponentFactory();

    public static JiraComponentFactory getInstance() {
        return instance;
    }
}
