// Stand-in for Jira: a plug-in module's descriptor; renders the module's velocity resources from the
// classpath with Apache Velocity.
package com.atlassian.jira.plugin;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class JiraResourcedModuleDescriptor {
    private static final VelocityEngine velocity = new VelocityEngine(properties());

    /** Location of each velocity resource, by resource name. */
    private final Map<String, String> templates;

    public JiraResourcedModuleDescriptor(Map<String, String> templates) {
        this.templates = templates;
    }

    private static Properties properties() {
        Properties properties = new Properties();
        properties.setProperty("resource.loaders", "classpath");
        properties.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        return properties;
    }

    @SuppressWarnings("unchecked")
    public String getHtml(String resourceName, Map params) {
        StringWriter html = new StringWriter();
        velocity.getTemplate(templates.get(resourceName), "UTF-8").merge(new VelocityContext(new HashMap<String, Object>(params)), html);
        return html.toString();
    }
}
