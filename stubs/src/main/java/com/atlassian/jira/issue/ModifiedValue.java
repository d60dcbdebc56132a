// Stand-in for Jira: a field's change; only the new value is stored.
package com.atlassian.jira.issue;

public class ModifiedValue {
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
