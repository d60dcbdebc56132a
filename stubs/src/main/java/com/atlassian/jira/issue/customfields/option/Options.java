// Stand-in for Jira: the options of one field configuration.
package com.atlassian.jira.issue.customfields.option;

import java.util.ArrayList;

public class Options extends ArrayList<Option> {
    public Option getOptionForValue(String value, Long parentOptionId) {
        for (Option option : this) {
            if (option.getValue().equals(value)) {
                return option;
            }
        }
        return null;
    }
}
