// Stand-in for Jira's part: loads the plug-in from atlassian-plugin.xml as Jira would, then runs a
// script of what users do in Jira, one command a line (the commands are listed in the README).
package stubs;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.plugin.JiraResourcedModuleDescriptor;
import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.plugin.report.impl.AbstractReport;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.action.ProjectActionSupport;
import com.atlassian.jira.web.util.OutlookDateManager;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JiraRunner {
    private final Map<String, Project> projects = new HashMap<String, Project>();

    private final Map<String, SortedSet<String>> groupNamesByUser = new HashMap<String, SortedSet<String>>();

    private final Map<String, ApplicationUser> users = new HashMap<String, ApplicationUser>();

    private final List<CustomField> customFields = new ArrayList<CustomField>();

    /** The plug-in's field type of each field that has one, by module key. */
    private final Map<CustomField, String> pluginFieldTypes = new LinkedHashMap<CustomField, String>();

    private final Map<String, MutableIssue> issues = new LinkedHashMap<String, MutableIssue>();

    private final Map<String, Element> modules = new HashMap<String, Element>();

    /** One instance per module, created on first use, as Jira does. */
    private final Map<String, Object> moduleInstances = new HashMap<String, Object>();

    private final EventPublisher eventPublisher = new EventPublisher();

    private final JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext();

    private final ResourceBundle texts;

    public JiraRunner() throws Exception {
        UserUtil userUtil = new UserUtil(groupNamesByUser);
        for (Object component : new Object[] { eventPublisher, authenticationContext, userUtil,
                new GroupManager(userUtil), new OptionsManager(), new CustomFieldManager(customFields),
                new IssueIndexingService(), new SearchProvider(issues.values()), new ProjectManager(projects),
                new OutlookDateManager(), new CustomFieldValuePersister(), new GenericConfigManager(),
                new JiraBaseUrls() }) {
            ComponentAccessor.register(component);
        }
        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        GenericApplicationContext imports = new GenericApplicationContext();
        String i18n = null;
        for (Element module : children(plugin, null)) {
            if ("component-import".equals(module.getTagName())) {
                imports.getBeanFactory().registerSingleton(module.getAttribute("key"),
                        ComponentAccessor.getComponent(Class.forName(module.getAttribute("interface"))));
            } else if ("i18n".equals(module.getAttribute("type"))) {
                i18n = module.getAttribute("location");
            } else if (module.hasAttribute("class")) {
                modules.put(module.getAttribute("key"), module);
            }
        }
        imports.refresh();
        new ClassPathXmlApplicationContext(new String[] { "classpath*:META-INF/spring/*.xml" }, imports);
        // A plug-in without an i18n resource fails here, as getBundle rejects a null name; Jira
        // loads such plug-ins.
        texts = ResourceBundle.getBundle(i18n);
    }

    private static List<Element> children(Element parent, String tagName) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tagName == null || tagName.equals(node.getNodeName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private Map<String, String> velocityResources(String moduleKey) {
        Map<String, String> templates = new HashMap<String, String>();
        for (Element resource : children(modules.get(moduleKey), "resource")) {
            if ("velocity".equals(resource.getAttribute("type"))) {
                templates.put(resource.getAttribute("name"), resource.getAttribute("location"));
            }
        }
        return templates;
    }

    /** Creates the module by injecting Jira's components into its widest constructor that they fill. */
    private Object module(String key) throws Exception {
        if (!moduleInstances.containsKey(key)) {
            Constructor<?> chosen = null;
            for (Constructor<?> constructor : Class.forName(modules.get(key).getAttribute("class")).getConstructors()) {
                // Only components registered with ComponentAccessor can fill a parameter; Jira
                // also injects the plug-in's own Spring beans into module constructors.
                if (Arrays.stream(constructor.getParameterTypes()).allMatch(type -> ComponentAccessor.getComponent(type) != null)
                        && (chosen == null || constructor.getParameterCount() > chosen.getParameterCount())) {
                    chosen = constructor;
                }
            }
            Object module = chosen.newInstance(Arrays.stream(chosen.getParameterTypes()).map(ComponentAccessor::getComponent).toArray());
            if (module instanceof AbstractReport) {
                ((AbstractReport) module).init(new ReportModuleDescriptor(velocityResources(key)));
            }
            moduleInstances.put(key, module);
        }
        return moduleInstances.get(key);
    }

    /** Runs one command and returns what Jira shows for it. */
    public String run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
        case "project": // project KEY Name
            projects.put(words[1], new Project(10000L + projects.size(), words[1], rest(words, 2)));
            return "";
        case "user": // user name group,group Display Name
            users.put(words[1], new ApplicationUser(words[1], rest(words, 3)));
            groupNamesByUser.put(words[1], new TreeSet<String>(Arrays.asList(words[2].split(","))));
            return "";
        case "field": // field id type Name [= option,option]; type is select, grouppicker, text or a plug-in field type
            return defineField(Long.valueOf(words[1]), words[2], rest(words, 3).split(" = "));
        case "issue": // issue KEY reporter yyyy-MM-dd [fieldId=value ...]
            return createIssue(words);
        case "update": // update KEY fieldId=value ...
            setFields(issues.get(words[1]), words, 2);
            eventPublisher.publish(new IssueEvent(issues.get(words[1]), EventType.ISSUE_UPDATED_ID));
            return "";
        case "view": // view KEY
            return viewIssue(issues.get(words[1]));
        case "report": // report moduleKey user html|excel name=value ...
            return runReport((AbstractReport) module(words[1]), users.get(words[2]), "excel".equals(words[3]), words);
        default:
            throw new IllegalArgumentException("Unknown command: " + line);
        }
    }

    private static String rest(String[] words, int from) {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }

    private String defineField(Long id, String type, String[] nameAndOptions) throws Exception {
        CustomField customField = new CustomField(id, nameAndOptions[0]);
        customFields.add(customField);
        if (nameAndOptions.length > 1) {
            for (String option : nameAndOptions[1].split(",")) {
                ComponentAccessor.getOptionsManager().createOption(customField.getRelevantConfig(null), null, null, option);
            }
        }
        if (!modules.containsKey(type)) {
            return "";
        }
        pluginFieldTypes.put(customField, type);
        String searchers = "";
        for (String key : modules.keySet()) {
            for (Element valid : children(modules.get(key), "valid-customfield-type")) {
                if (type.equals(valid.getAttribute("key"))) {
                    searchers += " " + module(key).getClass().getSimpleName();
                }
            }
        }
        return customField.getFieldName() + " is a " + module(type).getClass().getSimpleName() + ", searched by" + searchers;
    }

    private void setFields(MutableIssue issue, String[] words, int from) {
        for (String assignment : Arrays.copyOfRange(words, from, words.length)) {
            String[] idAndValue = assignment.split("=", 2);
            CustomField customField = ComponentAccessor.getCustomFieldManager().getCustomFieldObject(Long.valueOf(idAndValue[0]));
            issue.setCustomFieldValue(customField, idAndValue[1]);
            // Creation also goes through updateValue here, where Jira stores a new issue's values
            // with createValue.
            customField.updateValue(null, issue, new ModifiedValue(null, idAndValue[1]), new DefaultIssueChangeHolder());
        }
    }

    private String createIssue(String[] words) throws Exception {
        MutableIssue issue = new MutableIssue(words[1], projects.get(words[1].split("-")[0]), users.get(words[2]),
                new SimpleDateFormat("yyyy-MM-dd").parse(words[3]));
        setFields(issue, words, 4);
        // The create screen renders the plug-in's fields.
        for (Map.Entry<CustomField, String> field : pluginFieldTypes.entrySet()) {
            ((SelectCFType) module(field.getValue())).getVelocityParameters(issue, field.getKey(), null);
        }
        issues.put(issue.getKey(), issue);
        eventPublisher.publish(new IssueEvent(issue, EventType.ISSUE_CREATED_ID));
        return "";
    }

    private String viewIssue(MutableIssue issue) throws Exception {
        StringBuilder view = new StringBuilder(issue.getKey());
        for (CustomField customField : customFields) {
            view.append("\n  ").append(customField.getFieldName()).append(": ").append(customField.getValue(issue));
            String type = pluginFieldTypes.get(customField);
            if (type != null) {
                Map<String, Object> params = ((SelectCFType) module(type)).getVelocityParameters(issue, customField, null);
                view.append(", shown as: ").append(new JiraResourcedModuleDescriptor(velocityResources(type)).getHtml("view", params).trim());
            }
        }
        return view.toString();
    }

    private String runReport(AbstractReport report, ApplicationUser user, boolean excel, String[] words) throws Exception {
        authenticationContext.setLoggedInUser(user);
        if (!report.showReport()) {
            return "The report is not shown to " + user.getName();
        }
        Map<String, String[]> params = new HashMap<String, String[]>();
        for (String param : Arrays.copyOfRange(words, 4, words.length)) {
            params.put(param.split("=", 2)[0], new String[] { param.split("=", 2)[1] });
        }
        ProjectActionSupport action = new ProjectActionSupport(user, texts);
        report.validate(action, params);
        if (!action.getErrors().isEmpty()) {
            return "Errors: " + action.getErrors();
        }
        return excel && report.isExcelViewSupported() ? report.generateReportExcel(action, params)
                : report.generateReportHtml(action, params);
    }

    /** Argument: the script file. */
    public static void main(String[] args) throws Exception {
        JiraRunner jira = new JiraRunner();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                String shown = jira.run(line);
                if (!shown.isEmpty()) {
                    System.out.println(shown.trim());
                }
            }
        }
    }
}
