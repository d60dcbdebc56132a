/*
 * Writes custom fields on issues of the SUPNXP project when they are created or updated. After
 * Spring sets the bean up it registers with the event publisher, and it unregisters on destroy. On
 * creation, the reporter's single support group goes into the participant groups field, and its
 * read-only counterpart into the read-only groups field. On creation or update, the support level
 * and region of the application that SupportApplicationResolver finds for the issue are written,
 * and then the issue is reindexed. Every write goes through updateCustomField, which finds the
 * field by name, sets the value in memory and persists it.
 */
package org.renterio.jira.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.Collections;
import java.util.List;

import org.renterio.jira.support.SupportApplicationResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IssueCreatedOrUpdatedListener implements InitializingBean,
        DisposableBean {

    public static final String SUPPORT_PROJECT_KEY = "SUPNXP";

    /**
     * Every reporter may be in this group, so it is skipped when looking for the reporter's own
     * support group.
     */
    public static final String DEFAULT_SUPPORT_GROUP = "support-nxp-customers";

    public static final String PARTICIPANT_GROUP_PREFIX = "support-";

    /**
     * The read-only group name is derived by replacing the first "support-" of the participant
     * group, so "support-acme" becomes "support-ro-acme".
     */
    public static final String READONLY_GROUP_PREFIX = "support-ro-";

    /**
     * These four names are compared exactly with each custom field's name, and the first
     * applicable field that matches is used.
     */
    public static final String ADDITIONAL_READONLY_GROUPS_FIELD = "Additional Readonly Groups";

    public static final String ADDITIONAL_PARTICIPANT_GROUPS_FIELD = "Additional Participant Groups";

    public static final String RENTERIO_REGION_FIELD = "Renterio Region";

    public static final String SUPPORT_LEVEL_FIELD = "Support Level";

    private final static Logger log = LoggerFactory.getLogger(IssueCreatedOrUpdatedListener.class);

    @JiraImport
    private final EventPublisher eventPublisher;

    @JiraImport
    private final GroupManager groupManager;

    @Autowired
    public IssueCreatedOrUpdatedListener(EventPublisher eventPublisher,
            GroupManager groupManager) {
        log.info("IssueCreatedOrUpdatedListener registered");
        this.eventPublisher = eventPublisher;
        this.groupManager = groupManager;
    }

    @Override
    /*
     * (non-Javadoc)
     *
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        log.info("Enabling plugin");
        // From here on onIssueEvent receives issue events; destroy removes the registration again.
        eventPublisher.register(this);

    }

    @Override
    /*
     * (non-Javadoc)
     *
     * @see org.springframework.beans.factory.DisposableBean#destroy()
     */
    public void destroy() throws Exception {
        log.info("Disabling plugin");
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) {
        Long eventTypeId = issueEvent.getEventTypeId();
        Issue issue = issueEvent.getIssue();
        String issueKey = issue.getKey();
        // Filtering is on the issue key, which carries the project key and a dash as prefix, e.g.
        // "SUPNXP-12".
        if (!issueKey.startsWith(SUPPORT_PROJECT_KEY + "-"))
            return;
        // The reporter's support group is resolved for every event in the project, but it is used
        // only in the creation branch.
        String supportGroup = getSupportGroup(issue.getReporter());
        // A null support group, meaning none or several matching groups, makes both group updates
        // do nothing, since updateCustomField skips null values.
        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            // Update participant group
            updateCustomField((MutableIssue) issue, ADDITIONAL_PARTICIPANT_GROUPS_FIELD, supportGroup);
            // Update read only group
            updateCustomField((MutableIssue) issue, ADDITIONAL_READONLY_GROUPS_FIELD,
                    supportGroup == null ? null : supportGroup.replaceFirst(PARTICIPANT_GROUP_PREFIX, READONLY_GROUP_PREFIX));
        }
        // A creation event takes both branches, so group fields are written first and level and
        // region after them.
        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)
                || eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            // Update support level
            updateCustomField((MutableIssue) issue, SUPPORT_LEVEL_FIELD,
                    SupportApplicationResolver.getApplication(issue).getSupportLevel());
            // Update Renterio Region
            updateCustomField((MutableIssue) issue, RENTERIO_REGION_FIELD,
                    SupportApplicationResolver.getApplication(issue).getClientRegion());
            // Reindexing follows the field writes so that searches see the new level and region
            // values.
            reindexIssue(issue);
        }
    }

    /**
     * Search for the user's support group in the group list Return only one
     * group or null if the number of groups != 1
     */
    private String getSupportGroup(ApplicationUser applicationUser) {
        // Returns the matching group only when exactly one exists: for groups
        // {support-nxp-customers, support-acme} it gives "support-acme", for {support-acme,
        // support-beta} it returns null as soon as the second match is seen, and with no match it
        // returns null.
        boolean alreadyFound = false;
        String supportGroup = null;

        for (String groupName : groupManager.getGroupNamesForUser(applicationUser)) {
            if (groupName.startsWith(PARTICIPANT_GROUP_PREFIX)
                    && !DEFAULT_SUPPORT_GROUP.equals(groupName)) {
                if (alreadyFound) {
                    return null;
                }
                supportGroup = groupName;
                alreadyFound = true;
            }
        }

        return supportGroup;
    }

    private void reindexIssue(Issue issue) {
        // A failed reindex is logged and not rethrown, so the event handler still completes after
        // the fields have been written.
        IssueIndexingService issueIndexingService = ComponentAccessor.getComponent(IssueIndexingService.class);
        try {
            issueIndexingService.reIndex(issue);
        } catch (IndexException e) {
            log.error("Unable to reindex issue", e);
        }
    }

    /**
     * Does nothing when no field has this name, the value is null or a select field has no option
     * for it, so such a value never clears a field.
     */
    public void updateCustomField(final MutableIssue issue,
            String customFieldName, String value) {
        log.info("Updating " + customFieldName + "to" + value);
        CustomField customField = getCustomField(issue, customFieldName);
        if (customField != null && value != null) {
            // The current value is kept as the old side of the ModifiedValue passed to
            // updateValue.
            Object oldValue = issue.getCustomFieldValue(customField);

            ModifiedValue mVal;

            // The two group fields take a one-element set holding the group named by value. Every
            // other field is treated as a select field, whose value is the option of the issue's
            // field configuration that matches the string, looked up with no parent option.
            if (!ADDITIONAL_PARTICIPANT_GROUPS_FIELD.equals(customFieldName)
                    && !ADDITIONAL_READONLY_GROUPS_FIELD.equals(customFieldName)) {
                mVal = new ModifiedValue(
                        oldValue,
                        ComponentAccessor.getOptionsManager().getOptions(
                                customField.getRelevantConfig(issue)).getOptionForValue(
                                value, null));
            } else {
                mVal = new ModifiedValue(oldValue,
                        Collections.singleton(groupManager.getGroup(value)));
            }
            if (mVal.getNewValue() == null) {
                return;
            }
            issue.setCustomFieldValue(customField, mVal.getNewValue());
            // Persist through the field; setCustomFieldValue above only changes the issue object
            // held in memory, with the same Option or group set.
            customField.updateValue(null, issue, mVal, new DefaultIssueChangeHolder());
        }
    }

    /**
     * Searches only the custom fields that apply to this issue and returns the first with the
     * exact name, or null when none does.
     */
    private CustomField getCustomField(MutableIssue issue,
            String customFieldName) {
        List<CustomField> customFields = ComponentAccessor.getCustomFieldManager().getCustomFieldObjects(
                issue);
        for (CustomField cf : customFields) {
            if (customFieldName.equals(cf.getFieldName())) {
                return cf;
            }
        }
        return null;
    }
}
