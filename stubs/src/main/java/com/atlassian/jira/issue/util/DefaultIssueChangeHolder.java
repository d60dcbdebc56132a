// Stand-in for Jira: collects the change items of an update; none are kept.
package com.atlassian.jira.issue.util;

public class DefaultIssueChangeHolder {
}
