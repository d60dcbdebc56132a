// Stand-in for Jira: a custom field with one configuration and a stored value per issue.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;

import java.util.HashMap;
import java.util.Map;

public class CustomField {
    private final Long id;

    private final String name;

    private final FieldConfig config = new FieldConfig();

    private final Map<String, Object> values = new HashMap<String, Object>();

    public CustomField(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getIdAsLong() {
        return id;
    }

    public String getFieldName() {
        return name;
    }

    public FieldConfig getRelevantConfig(Issue issue) {
        // The issue is ignored; Jira picks the configuration by the issue's project and issue
        // type.
        return config;
    }

    public Object getValue(Issue issue) {
        return values.get(issue.getKey());
    }

    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue,
            DefaultIssueChangeHolder issueChangeHolder) {
        values.put(issue.getKey(), modifiedValue.getNewValue());
    }
}
