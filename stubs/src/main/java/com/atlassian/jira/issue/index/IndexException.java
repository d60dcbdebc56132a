// Stand-in for Jira: a failed reindex.
package com.atlassian.jira.issue.index;

public class IndexException extends Exception {
}
