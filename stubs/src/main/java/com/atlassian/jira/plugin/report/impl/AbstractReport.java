// Stand-in for Jira: the base of reports, with Jira's defaults.
package com.atlassian.jira.plugin.report.impl;

import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.web.action.ProjectActionSupport;

import java.util.Map;

public abstract class AbstractReport {
    protected ReportModuleDescriptor descriptor;

    public void init(ReportModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void validate(ProjectActionSupport action, Map params) {
    }

    public boolean showReport() {
        return true;
    }

    public boolean isExcelViewSupported() {
        return false;
    }

    public abstract String generateReportHtml(ProjectActionSupport action, Map params) throws Exception;

    public String generateReportExcel(ProjectActionSupport action, Map params) throws Exception {
        throw new UnsupportedOperationException("Excel view not supported");
    }
}
