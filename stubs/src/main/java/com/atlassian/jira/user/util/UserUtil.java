// Stand-in for Jira: the groups of a user, by user name, sorted.
package com.atlassian.jira.user.util;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserUtil {
    private final Map<String, SortedSet<String>> groupNamesByUser;

    public UserUtil(Map<String, SortedSet<String>> groupNamesByUser) {
        this.groupNamesByUser = groupNamesByUser;
    }

    public SortedSet<String> getGroupNamesForUser(String userName) {
        SortedSet<String> groupNames = groupNamesByUser.get(userName);
        return groupNames == null ? new TreeSet<String>() : groupNames;
    }
}
