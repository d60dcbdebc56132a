/*
 * Shared base of the SUPNXP reports, holding the search, date, project and authentication services
 * that subclasses use. The project id is looked up once, when the report is constructed. validate
 * checks the start and end date parameters before a subclass renders, and showReport decides who
 * sees the report.
 */
package org.renterio.jira.report;

import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.plugin.report.impl.AbstractReport;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.action.ProjectActionSupport;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.web.util.OutlookDateManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renterio.jira.UserHelper;

/**
 * Base for reports on the SUPNXP project, shown only to users accepted by UserHelper.isRenterioUser.
 */
public abstract class BaseRenterioSupportReport extends AbstractReport {
    /**
     * The logger is named after IssuesByTimeReport, so messages from every subclass appear under
     * that name.
     */
    protected final static Logger log = Logger.getLogger(IssuesByTimeReport.class);

    /**
     * Largest scaled value; IssuesByClientsReport scales each count so that the biggest count maps
     * to exactly this number.
     */
    protected final static int MAX_HEIGHT = 400;

    /**
     * Used by subclasses when the interval parameter is missing, zero or negative.
     */
    protected Long DEFAULT_INTERVAL = new Long(7);

    protected long maxCount = 0;

    protected Collection dates = new ArrayList();

    protected final SearchProvider searchProvider;

    protected final OutlookDateManager outlookDateManager;

    protected final ProjectManager projectManager;

    protected final JiraAuthenticationContext authenticationContext;

    protected Long supNxpProjectId = null;

    protected static final String SUPNXP_PROJECT_KEY = "SUPNXP";

    public BaseRenterioSupportReport(SearchProvider searchProvider,
            OutlookDateManager outlookDateManager,
            ProjectManager projectManager,
            JiraAuthenticationContext authenticationContext) {
        this.searchProvider = searchProvider;
        this.outlookDateManager = outlookDateManager;
        this.projectManager = projectManager;
        this.authenticationContext = authenticationContext;
        // The SUPNXP project is resolved when the report object is built, so the project must
        // exist at that time; the id is not looked up again later.
        this.supNxpProjectId = projectManager.getProjectObjByKey(
                SUPNXP_PROJECT_KEY).getId();
    }

    /**
     * Adds one error for each missing date, and one more when the end date lies before the start
     * date; equal dates pass.
     */
    public void validate( ProjectActionSupport action, Map params)
    {
        I18nHelper i18nBean = new I18nBean( action.getLoggedInUser());
        Date startDate = ParameterUtils.getDateParam( params, "startDate", i18nBean.getLocale()); //$NON-NLS-1$
        Date endDate = ParameterUtils.getDateParam( params, "endDate", i18nBean.getLocale()); //$NON-NLS-1$
        outlookDateManager.getOutlookDate( i18nBean.getLocale());

        if( startDate == null) {
            action.addError( "startDate", action.getText( "report.issuecreation.startdate.required")); //$NON-NLS-1$
        }
        if( endDate == null) {
            action.addError( "endDate", action.getText( "report.issuecreation.enddate.required")); //$NON-NLS-1$
        }
        if( startDate != null && endDate != null && endDate.before( startDate)) {
            action.addError( "endDate", action.getText( "report.issuecreation.before.startdate")); //$NON-NLS-1$
        }
    }

    /**
     * The report is listed only for users that UserHelper.isRenterioUser accepts for the current
     * authentication context.
     */
    public boolean showReport() {
        return UserHelper.isRenterioUser(authenticationContext);
    }

}
