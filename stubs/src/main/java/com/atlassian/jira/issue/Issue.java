// Stand-in for Jira: an issue; a custom field value set on it and not yet stored wins over the
// field's stored value.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Issue {
    protected final String key;

    protected final Project project;

    protected final ApplicationUser reporter;

    protected final Timestamp created;

    protected final Map<CustomField, Object> customFieldValues = new HashMap<CustomField, Object>();

    public Issue(String key, Project project, ApplicationUser reporter, Date created) {
        this.key = key;
        this.project = project;
        this.reporter = reporter;
        this.created = new Timestamp(created.getTime());
    }

    public String getKey() {
        return key;
    }

    public Project getProjectObject() {
        return project;
    }

    public ApplicationUser getReporter() {
        return reporter;
    }

    public ApplicationUser getReporterUser() {
        return reporter;
    }

    /**
     * Gives the user name, where Jira's getReporterId gives the user key, and throws on a missing
     * reporter, where Jira returns null.
     */
    public String getReporterId() {
        return reporter.getName();
    }

    public Timestamp getCreated() {
        return created;
    }

    public Object getCustomFieldValue(CustomField customField) {
        return customFieldValues.containsKey(customField) ? customFieldValues.get(customField) : customField.getValue(this);
    }
}
