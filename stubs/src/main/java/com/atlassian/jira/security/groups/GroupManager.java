// Stand-in for Jira: the groups of a user, as UserUtil holds them; any group name is a group.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;

import java.util.Collection;

public class GroupManager {
    private final UserUtil userUtil;

    public GroupManager(UserUtil userUtil) {
        this.userUtil = userUtil;
    }

    public Collection<String> getGroupNamesForUser(ApplicationUser user) {
        return userUtil.getGroupNamesForUser(user.getName());
    }

    public Group getGroup(String groupName) {
        return new Group(groupName);
    }
}
