// Stand-in for Jira: only passed to searchers.
package com.atlassian.jira.util;

public interface ComponentLocator {
}
