// Stand-in for Jira: Jira's components, registered by the runner.
package com.atlassian.jira.component;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.user.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class ComponentAccessor {
    private static final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    public static void register(Object component) {
        // Keyed by the exact runtime class, so asking for an interface gives null, unlike Jira,
        // which resolves interfaces.
        components.put(component.getClass(), component);
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public static OptionsManager getOptionsManager() {
        return getComponent(OptionsManager.class);
    }

    public static CustomFieldManager getCustomFieldManager() {
        return getComponent(CustomFieldManager.class);
    }

    public static UserUtil getUserUtil() {
        return getComponent(UserUtil.class);
    }
}
