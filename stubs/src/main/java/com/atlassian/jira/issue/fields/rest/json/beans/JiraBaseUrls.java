// Stand-in for Jira: only passed to the select field type.
package com.atlassian.jira.issue.fields.rest.json.beans;

public class JiraBaseUrls {
}
