// Stand-in for Jira: marks a module class whose constructor Jira injects.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}
