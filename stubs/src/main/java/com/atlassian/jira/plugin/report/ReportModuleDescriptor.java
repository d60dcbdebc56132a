// Stand-in for Jira: a report module's descriptor.
package com.atlassian.jira.plugin.report;

import com.atlassian.jira.plugin.JiraResourcedModuleDescriptor;

import java.util.Map;

public class ReportModuleDescriptor extends JiraResourcedModuleDescriptor {
    public ReportModuleDescriptor(Map<String, String> templates) {
        super(templates);
    }
}
