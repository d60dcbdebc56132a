// Stand-in for Jira: marks a component that the plug-in takes from Jira.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface JiraImport {
}
