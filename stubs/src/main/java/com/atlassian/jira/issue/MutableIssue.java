// Stand-in for Jira: an issue whose values can be set in memory.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

public class MutableIssue extends Issue {
    public MutableIssue(String key, Project project, ApplicationUser reporter, Date created) {
        super(key, project, reporter, created);
    }

    public void setCustomFieldValue(CustomField customField, Object value) {
        customFieldValues.put(customField, value);
    }
}
