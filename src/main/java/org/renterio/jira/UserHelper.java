/*
 * Tells Renterio staff from customers: a user counts as staff only when someone is logged in and
 * that user's group names do not include the listener's default support group.
 */
package org.renterio.jira;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import org.renterio.jira.listener.IssueCreatedOrUpdatedListener;

public class UserHelper {

    /**
     * Renterio staff are the logged-in users outside the customers' default group.
     */
    public static boolean isRenterioUser(JiraAuthenticationContext authenticationContext) {
        ApplicationUser user = authenticationContext.getLoggedInUser();
        // An anonymous request has no logged-in user and is never treated as staff.
        return user != null && !ComponentAccessor.getUserUtil().getGroupNamesForUser(user.getName()).contains(
                IssueCreatedOrUpdatedListener.DEFAULT_SUPPORT_GROUP);
    }
}
