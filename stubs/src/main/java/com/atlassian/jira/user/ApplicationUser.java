// Stand-in for Jira: a user.
package com.atlassian.jira.user;

public class ApplicationUser {
    private final String name;

    private final String displayName;

    public ApplicationUser(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
