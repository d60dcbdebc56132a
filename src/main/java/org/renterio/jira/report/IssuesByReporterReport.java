/*
 * Builds a Jira report that counts issues created in the SUPNXP_PROJECT_KEY project within a date
 * range, per reporter or per reporter's support group, and renders them as bars in an HTML or
 * Excel view. Both generate methods read the request parameters, call countOpenIssue to refill the
 * shared count maps and maximum, and then derive three index-aligned lists for the template. All
 * of this state lives in instance fields, so a count and its rendering must run within one
 * synchronized generate call.
 */
package org.renterio.jira.report;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.action.ProjectActionSupport;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.jira.web.util.OutlookDateManager;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public class IssuesByReporterReport extends BaseRenterioSupportReport {

    /**
     * Issue count per key, where a key is a reporter id or, in group mode, a support group name or
     * "user:" plus reporter id.
     */
    protected Map<String, Integer> issueCountByReporter = new HashMap<>();

    /**
     * Keys in the order the bars are drawn; index i here matches index i in both count lists
     * below.
     */
    protected List<String> reporterList = new ArrayList<>();

    /**
     * Label shown for each key; filled only the first time a key is met.
     */
    protected Map<String, String> reporterFullNameList = new HashMap<>();

    /**
     * Bar heights scaled so that the largest count equals MAX_HEIGHT.
     */
    protected List<Integer> normalizedIssueCountByReporter = new ArrayList<>();

    protected List<Integer> realIssueCountByReporter = new ArrayList<>();

    protected Integer totalIssuesCount = 0;

    /**
     * Largest value in issueCountByReporter; it is the divisor when the bars are scaled.
     */
    protected Integer maxIssuesCount = 0;

    /**
     * Value of the reporterType parameter that switches counting from individual reporters to
     * support groups.
     */
    private static String GROUP_TYPE = "group";

    public IssuesByReporterReport(final SearchProvider searchProvider, final OutlookDateManager outlookDateManager,
            ProjectManager projectManager, JiraAuthenticationContext authenticationContext) throws Exception {
        super(searchProvider, outlookDateManager, projectManager, authenticationContext);
    }

    /**
     * Rebuilds issueCountByReporter, reporterFullNameList, maxIssuesCount and totalIssuesCount, as
     * one report instance serves every request; the synchronized views let requests take turns.
     * Only issues created after startDate and strictly before endDate are counted.
     */
    public void countOpenIssue(ApplicationUser remoteUser, Date startDate, Date endDate, String reporterType)
            throws SearchException {
        issueCountByReporter.clear();
        reporterFullNameList.clear();
        totalIssuesCount = 0;
        maxIssuesCount = 0;

        // Both bounds are dates from the request parameters; the project clause limits results to
        // the support project.
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        builder.where().createdAfter(startDate).and().created().lt(endDate).and().project(SUPNXP_PROJECT_KEY);
        Query query =builder.buildQuery();

        // The unlimited pager returns every match in one list, so the counts cover the whole range
        // rather than one page.
        SearchResults sResult = searchProvider.search(query, remoteUser, PagerFilter.getUnlimitedFilter());
        List result = sResult.getIssues();
        for (Object item : result) {
            if (item instanceof Issue) {
                Issue issue = (Issue) item;
                String key;
                if (GROUP_TYPE.equals(reporterType)) {
                    final String group = getSupportGroup(issue.getReporter());
                    // Reporters without a support group are counted on their own. The "user:"
                    // prefix keeps their keys apart from group names, which all start with
                    // "support-".
                    key = group == null ? "user:" + issue.getReporterId() : group;
                    if (group != null && !reporterFullNameList.containsKey(key)) {
                        // String.replace removes every "support-" in the name, not only the
                        // prefix; "support-emea" is labelled "emea".
                        reporterFullNameList.put(key, group.replace("support-", ""));
                    } else if (!reporterFullNameList.containsKey(key)) {
                        reporterFullNameList.put(key, key);
                    }
                } else {
                    key = issue.getReporterId();
                    if (!reporterFullNameList.containsKey(key)) {
                        reporterFullNameList.put(key, issue.getReporter().getDisplayName());
                    }
                }
                // A first sighting stores 1. The running maximum is updated at once, so no second
                // pass over the map is needed.
                Integer count = issueCountByReporter.get(key);
                if (count == null) {
                    count = 1;
                } else {
                    count = count + 1;
                }
                if (count > maxIssuesCount) {
                    maxIssuesCount = count;
                }
                issueCountByReporter.put(key, count);
            }
            // This counter sits outside the instanceof check, so it counts every result item, not
            // only those added to the map.
            totalIssuesCount++;
        }
    }

    @Override
    public synchronized String generateReportHtml(final ProjectActionSupport action, final Map params) throws Exception {

        final ApplicationUser remoteUser = action.getLoggedInApplicationUser();
        I18nHelper i18nBean  = new I18nBean(remoteUser);
        // New lists rather than cleared ones; reporterFullNameList, by contrast, is the same map
        // each time and is cleared inside countOpenIssue.
        reporterList = new ArrayList<String>();
        normalizedIssueCountByReporter = new ArrayList<Integer>();
        realIssueCountByReporter = new ArrayList<Integer>();

        final Date startDate = ParameterUtils.getDateParam(params, "startDate", i18nBean.getLocale());
        final Date endDate = ParameterUtils.getDateParam(params, "endDate", i18nBean.getLocale());
        Long interval = ParameterUtils.getLongParam(params, "interval");
        String reporterType = ParameterUtils.getStringParam(params, "reporterType");

        // A missing or non-positive interval falls back to DEFAULT_INTERVAL and is logged.
        if (interval == null || interval <= 0) {
            interval = DEFAULT_INTERVAL;
            log.error(action.getText("report.issuecreation.default.interval"));
        }

        countOpenIssue(remoteUser, startDate, endDate, reporterType);

        //construction des listes normalisées
        if (maxIssuesCount > 0) {
            // HashMap key order is unspecified, so the bars are not sorted. All three lists are
            // filled in the same pass, which keeps their indexes aligned.
            for (String reporter : issueCountByReporter.keySet()) {
                Number count = issueCountByReporter.get(reporter);
                // The height is count/max of MAX_HEIGHT, truncated toward zero. With a max of 8, a
                // count of 8 gets the full MAX_HEIGHT and a count of 3 gets 3/8 of it, rounded
                // down.
                Float floatValue = new Float(count.floatValue() / maxIssuesCount * MAX_HEIGHT);
                Integer newValue = new Integer(floatValue.intValue());

                reporterList.add(reporter);
                normalizedIssueCountByReporter.add(newValue);
                realIssueCountByReporter.add(issueCountByReporter.get(reporter));
            }
        }

        final Map velocityParams = new HashMap();
        velocityParams.put("startDate", startDate);
        velocityParams.put("endDate", endDate);
        velocityParams.put("reporterType", reporterType);
        velocityParams.put("reporterList", reporterList);
        velocityParams.put("reporterNames", reporterFullNameList);
        // The template reads these entries under the "ByProject" names, so the keys must stay as
        // they are even though the values are per reporter.
        velocityParams.put("normalizedIssueCountByProject", normalizedIssueCountByReporter);
        velocityParams.put("realIssueCountByProject", realIssueCountByReporter);
        velocityParams.put("maxHeight", new Integer(MAX_HEIGHT));

        velocityParams.put("outlookDate", outlookDateManager.getOutlookDate(i18nBean.getLocale()));
        velocityParams.put("projectName", projectManager.getProjectByCurrentKey(SUPNXP_PROJECT_KEY).getName());

        // Renders the report module's "view" resource with these parameters.
        return descriptor.getHtml("view", velocityParams);
    }

    @Override
    public synchronized String generateReportExcel(final ProjectActionSupport action, final Map params) throws Exception {

        final ApplicationUser remoteUser = action.getLoggedInApplicationUser();
        I18nHelper i18nBean  = new I18nBean(remoteUser);

        reporterList = new ArrayList<String>();
        normalizedIssueCountByReporter = new ArrayList<Integer>();
        realIssueCountByReporter = new ArrayList<Integer>();

        final Date startDate = ParameterUtils.getDateParam(params, "startDate", i18nBean.getLocale());
        final Date endDate = ParameterUtils.getDateParam(params, "endDate", i18nBean.getLocale());
        Long interval = ParameterUtils.getLongParam(params, "interval");
        String reporterType = ParameterUtils.getStringParam(params, "reporterType");

        if (interval == null || interval <= 0) {
            interval = DEFAULT_INTERVAL;
            log.error(action.getText("report.issuecreation.default.interval"));
        }

        countOpenIssue(remoteUser, startDate, endDate, reporterType);

        //construction des listes normalisées
        if (maxIssuesCount > 0) {
            for (String reporter : issueCountByReporter.keySet()) {
                Number count = issueCountByReporter.get(reporter);
                Float floatValue = new Float(count.floatValue() / maxIssuesCount * MAX_HEIGHT);
                Integer newValue = new Integer(floatValue.intValue());

                reporterList.add(reporter);
                normalizedIssueCountByReporter.add(newValue);
                realIssueCountByReporter.add(issueCountByReporter.get(reporter));
            }
        }

        final Map velocityParams = new HashMap();
        velocityParams.put("startDate", startDate);
        velocityParams.put("endDate", endDate);
        velocityParams.put("reporterType", reporterType);
        velocityParams.put("reporterList", reporterList);
        velocityParams.put("reporterNames", reporterFullNameList);
        velocityParams.put("normalizedIssueCountByProject", normalizedIssueCountByReporter);
        velocityParams.put("realIssueCountByProject", realIssueCountByReporter);
        velocityParams.put("maxHeight", new Integer(MAX_HEIGHT));

        velocityParams.put("outlookDate", outlookDateManager.getOutlookDate(i18nBean.getLocale()));
        velocityParams.put("projectName", projectManager.getProjectByCurrentKey(SUPNXP_PROJECT_KEY).getName());

        return descriptor.getHtml("excel", velocityParams);

    }

    /**
     * Returning true makes Jira offer the Excel view, which is served by generateReportExcel.
     */
    public boolean isExcelViewSupported() {
        return true;
    }

    /**
     * Returns the reporter's first group, by the set's sorted order, whose name starts with
     * "support-", skipping "support-nxp-customers". A user in several support groups is counted
     * under only that first one. Returns null when no group matches.
     */
    private String getSupportGroup(ApplicationUser user) {
        final SortedSet<String> groups = ComponentAccessor.getUserUtil().getGroupNamesForUser(user.getName());
        for (final String groupName : groups) {
            if (groupName.startsWith("support-") && !groupName.equals("support-nxp-customers")) {
                return groupName;
            }
        }
        return null;
    }
}
