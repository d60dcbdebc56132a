// Stand-in for Jira: finds the custom fields that the runner defined; every field applies to every issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public class CustomFieldManager {
    private final List<CustomField> customFields;

    public CustomFieldManager(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFieldObjects(Issue issue) {
        // Ignores the issue; Jira returns only the fields whose context covers it.
        return customFields;
    }

    public CustomField getCustomFieldObject(Long id) {
        for (CustomField customField : customFields) {
            if (customField.getIdAsLong().equals(id)) {
                return customField;
            }
        }
        return null;
    }

    public CustomField getCustomFieldObjectByName(String name) {
        for (CustomField customField : customFields) {
            if (customField.getFieldName().equals(name)) {
                return customField;
            }
        }
        return null;
    }
}
