// Stand-in for Jira: the runner's projects, by key.
package com.atlassian.jira.project;

import java.util.Map;

public class ProjectManager {
    private final Map<String, Project> projects;

    public ProjectManager(Map<String, Project> projects) {
        this.projects = projects;
    }

    /**
     * Unlike Jira, former project keys match nothing.
     */
    public Project getProjectObjByKey(String key) {
        return projects.get(key);
    }

    public Project getProjectByCurrentKey(String key) {
        return projects.get(key);
    }
}
