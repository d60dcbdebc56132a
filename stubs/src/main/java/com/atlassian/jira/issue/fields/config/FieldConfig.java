// Stand-in for Jira: a custom field's configuration, to which its options belong.
package com.atlassian.jira.issue.fields.config;

public class FieldConfig {
}
