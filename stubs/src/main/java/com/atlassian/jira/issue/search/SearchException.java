// Stand-in for Jira: a failed search.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
}
