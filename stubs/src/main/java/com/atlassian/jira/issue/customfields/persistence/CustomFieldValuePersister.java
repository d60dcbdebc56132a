// Stand-in for Jira: only passed to the select field type.
package com.atlassian.jira.issue.customfields.persistence;

public class CustomFieldValuePersister {
}
