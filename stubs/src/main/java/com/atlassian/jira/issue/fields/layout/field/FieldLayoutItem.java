// Stand-in for Jira: a field's place on a screen; only passed along.
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutItem {
}
