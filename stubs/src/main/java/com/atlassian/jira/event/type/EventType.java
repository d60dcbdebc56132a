// Stand-in for Jira: the ids of the issue event types.
package com.atlassian.jira.event.type;

public class EventType {
    public static final Long ISSUE_CREATED_ID = 1L;

    public static final Long ISSUE_UPDATED_ID = 2L;
}
