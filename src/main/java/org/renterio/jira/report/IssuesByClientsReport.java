/*
 * Report that counts the SUPNXP issues created within a date window for each client and shows them
 * as bars scaled to MAX_HEIGHT. generateReportHtml clears its output lists, reads the dates and
 * the interval, and calls countOpenIssue, which refills the per-client map and the maximum count.
 * It then builds three index-aligned lists from the map and hands them to the "view" template.
 * Counts and lists are instance fields, reused across requests.
 */
package org.renterio.jira.report;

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

import org.renterio.jira.support.RenterioSupportApplication;
import org.renterio.jira.support.SupportApplicationResolver;

public class IssuesByClientsReport extends BaseRenterioSupportReport {

    /**
     * Keyed by client name from the issue's support application, with "N/A" used for issues where
     * no application is found.
     */
    protected Map<String, Integer> issueCountByProject = new HashMap<String, Integer>();

    /**
     * projectList, normalizedIssueCountByProject and realIssueCountByProject share one index, so
     * entry i of each describes the same client.
     */
    protected List<String> projectList = new ArrayList<String>();

    protected List<Integer> normalizedIssueCountByProject = new ArrayList<Integer>();

    protected List<Integer> realIssueCountByProject = new ArrayList<Integer>();

    /**
     * Counts every search result item, including any that are not Issue instances.
     */
    protected Integer totalIssuesCount = 0;

    /**
     * Highest count for any one client; it is the divisor for scaling, so the top client's bar is
     * MAX_HEIGHT.
     */
    protected Integer maxIssuesCount = 0;

    public IssuesByClientsReport(SearchProvider searchProvider, OutlookDateManager outlookDateManager, ProjectManager projectManager, JiraAuthenticationContext authenticationContext)
            throws Exception {
        super(searchProvider, outlookDateManager, projectManager,
                authenticationContext);
    }

    /**
     * Runs the search as remoteUser with no paging limit, so every matching issue is counted in a
     * single pass.
     */
    public void countOpenIssue(final ApplicationUser remoteUser, Date startDate, Date endDate) throws SearchException {
            // One report instance serves every request, so the counts start again at each search,
            // and generateReportHtml is synchronized so that requests take their turn.
            issueCountByProject.clear();
            totalIssuesCount = 0;
            maxIssuesCount = 0;
            JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();

            // The lower bound comes from createdAfter and the upper bound is strictly less than
            // endDate, so an issue created exactly at endDate is not counted.
            builder.where().createdAfter(startDate).and().created().lt(endDate).and().project(
                    SUPNXP_PROJECT_KEY);

            Query query = builder.buildQuery();

            SearchResults sResult = searchProvider.search(query, remoteUser,
                    PagerFilter.getUnlimitedFilter());

            List result = sResult.getIssues();

            // count the issues created in the period for each client
            for (Object item : result) {
                if (item instanceof Issue) {
                    Issue issue = (Issue) item;
                    final String key; // client name, or "N/A" if no application is found
                    RenterioSupportApplication application = SupportApplicationResolver.getApplication(issue);
                    if (application == null) {
                        key = "N/A";
                    } else {
                        key = application.getClientName();
                    }
                    // A client's first issue stores 1 and each later one adds 1; the maximum is
                    // updated as counts grow, so it is final after the loop.
                    Integer count = issueCountByProject.get(key);
                    if (count==null) {
                        count=1;
                    } else {
                        count++;
                    }
                    if (count > maxIssuesCount) {
                        maxIssuesCount = count;
                    }
                    issueCountByProject.put(key,count);
                }
                totalIssuesCount++;
            }
    }

    @SuppressWarnings("unchecked")
    public synchronized String generateReportHtml(ProjectActionSupport action, Map params)
            throws Exception {
        I18nHelper i18nBean = new I18nBean(action.getLoggedInUser());
        // The three output lists are rebuilt on each request, as the counts are in countOpenIssue,
        // so one rendering does not append to the previous one.
        projectList = new ArrayList<String>();
        normalizedIssueCountByProject = new ArrayList<Integer>();
        realIssueCountByProject = new ArrayList<Integer>();

        Date startDate = ParameterUtils.getDateParam(params, "startDate",
                i18nBean.getLocale());
        Date endDate = ParameterUtils.getDateParam(params, "endDate",
                i18nBean.getLocale());
        Long interval = ParameterUtils.getLongParam(params, "interval");

        // A missing, zero or negative interval falls back to DEFAULT_INTERVAL (7) and logs the
        // localized message at error level.
        if (interval == null || interval <= 0) {
            interval = DEFAULT_INTERVAL;
            log.error(action.getText("report.issuecreation.default.interval"));
        }

        // Must run before scaling, since it refills issueCountByProject and maxIssuesCount for
        // this date range.
        countOpenIssue(action.getLoggedInUser(), startDate, endDate);

        // generate resized data
        if (maxIssuesCount > 0) {
            for (String project: issueCountByProject.keySet()) {
                Number count = issueCountByProject.get(project);
                // Count divided by the maximum, times MAX_HEIGHT, then truncated: with a maximum
                // of 12, a count of 3 gives 100 and a count of 5 gives 166.66, which becomes 166.
                Float floatValue = new Float(count.floatValue()  / maxIssuesCount*MAX_HEIGHT);
                Integer newValue = new Integer(floatValue.intValue());
                // All three lists are appended in the same map iteration, which keeps their
                // indexes aligned.
                projectList.add(project);
                normalizedIssueCountByProject.add(newValue);
                realIssueCountByProject.add(issueCountByProject.get(project));
            }
        }

        final Map velocityParams = new HashMap();
        velocityParams.put("startDate", startDate);
        velocityParams.put("endDate", endDate);
        velocityParams.put("projectList", projectList);
        velocityParams.put("normalizedIssueCountByProject", normalizedIssueCountByProject);
        velocityParams.put("realIssueCountByProject", realIssueCountByProject);
        velocityParams.put("maxHeight", new Integer(MAX_HEIGHT));
        velocityParams.put("outlookDate", outlookDateManager.getOutlookDate(i18nBean.getLocale()));
        // The project name is read at render time by its current key, separately from the id
        // stored when the report was built.
        velocityParams.put("projectName",
                projectManager.getProjectByCurrentKey(SUPNXP_PROJECT_KEY).getName());
        return descriptor.getHtml("view", velocityParams);
    }


}
