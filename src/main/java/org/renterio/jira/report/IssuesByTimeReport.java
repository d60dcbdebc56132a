package org.renterio.jira.report;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProvider;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bar chart of SUPNXP issues created in a period, one bar per interval of "interval" days.
 */
public class IssuesByTimeReport extends BaseRenterioSupportReport {

    public IssuesByTimeReport(SearchProvider searchProvider, OutlookDateManager outlookDateManager, ProjectManager projectManager, JiraAuthenticationContext authenticationContext)
            throws Exception {
        super(searchProvider, outlookDateManager, projectManager,
                authenticationContext);
    }

    /**
     * Counts SUPNXP issues created on or after startDate and strictly before endDate.
     */
    public long countOpenIssue(ApplicationUser remoteUser, Date startDate, Date endDate) throws SearchException {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        builder.where().createdAfter(startDate).and().created().lt(endDate).and().project(
                SUPNXP_PROJECT_KEY);
        return searchProvider.search(builder.buildQuery(), remoteUser,
                PagerFilter.getUnlimitedFilter()).getIssues().size();
    }

    @SuppressWarnings("unchecked")
    public synchronized String generateReportHtml(ProjectActionSupport action, Map params)
            throws Exception {
        I18nHelper i18nBean = new I18nBean(action.getLoggedInUser());
        // The interval starts, counts and their maximum are rebuilt on each request, one at a time.
        dates = new ArrayList();
        maxCount = 0;
        List<Long> realIssueCountByDate = new ArrayList<Long>();
        List<Integer> normalizedIssueCountByDate = new ArrayList<Integer>();

        Date startDate = ParameterUtils.getDateParam(params, "startDate",
                i18nBean.getLocale());
        Date endDate = ParameterUtils.getDateParam(params, "endDate",
                i18nBean.getLocale());
        Long interval = ParameterUtils.getLongParam(params, "interval");

        if (interval == null || interval <= 0) {
            interval = DEFAULT_INTERVAL;
            log.error(action.getText("report.issuecreation.default.interval"));
        }

        // The last interval ends at endDate, so it may be shorter than the others.
        Calendar intervalStart = Calendar.getInstance();
        intervalStart.setTime(startDate);
        while (intervalStart.getTime().before(endDate)) {
            Date from = intervalStart.getTime();
            intervalStart.add(Calendar.DAY_OF_MONTH, interval.intValue());
            Date to = intervalStart.getTime().before(endDate) ? intervalStart.getTime() : endDate;
            long count = countOpenIssue(action.getLoggedInUser(), from, to);
            dates.add(from);
            realIssueCountByDate.add(count);
            maxCount = Math.max(maxCount, count);
        }

        // Heights are count / max * MAX_HEIGHT, truncated, as in the two sibling reports; every
        // interval keeps its bar, of height 0 when no issue was created in the whole period.
        for (Long count : realIssueCountByDate) {
            normalizedIssueCountByDate.add(maxCount > 0 ? (int) ((float) count / maxCount * MAX_HEIGHT) : 0);
        }

        final Map velocityParams = new HashMap();
        velocityParams.put("startDate", startDate);
        velocityParams.put("endDate", endDate);
        velocityParams.put("interval", interval);
        velocityParams.put("dates", dates);
        velocityParams.put("normalizedIssueCountByDate", normalizedIssueCountByDate);
        velocityParams.put("realIssueCountByDate", realIssueCountByDate);
        velocityParams.put("maxHeight", new Integer(MAX_HEIGHT));
        velocityParams.put("outlookDate", outlookDateManager.getOutlookDate(i18nBean.getLocale()));
        velocityParams.put("projectName",
                projectManager.getProjectByCurrentKey(SUPNXP_PROJECT_KEY).getName());
        return descriptor.getHtml("view", velocityParams);
    }
}
