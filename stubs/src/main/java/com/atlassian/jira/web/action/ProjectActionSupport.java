// Stand-in for Jira: the action behind a report's form, with its user, texts and errors.
package com.atlassian.jira.web.action;

import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ProjectActionSupport {
    private final ApplicationUser loggedInUser;

    private final ResourceBundle texts;

    private final Map<String, String> errors = new LinkedHashMap<String, String>();

    public ProjectActionSupport(ApplicationUser loggedInUser, ResourceBundle texts) {
        this.loggedInUser = loggedInUser;
        this.texts = texts;
    }

    public ApplicationUser getLoggedInUser() {
        return loggedInUser;
    }

    public ApplicationUser getLoggedInApplicationUser() {
        return loggedInUser;
    }

    public String getText(String key) {
        // An unknown key throws MissingResourceException here; Jira's getText returns the key
        // itself.
        return texts.getString(key);
    }

    public void addError(String field, String message) {
        errors.put(field, message);
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
