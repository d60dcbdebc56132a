// Stand-in for Jira: one option of a select field.
package com.atlassian.jira.issue.customfields.option;

public class Option {
    private final String value;

    public Option(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
