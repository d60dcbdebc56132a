// Stand-in for Jira: Jira's component locator.
package com.atlassian.jira.util;

public class JiraComponentLocator implements ComponentLocator {
}
