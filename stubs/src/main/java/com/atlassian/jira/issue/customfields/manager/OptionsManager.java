// Stand-in for Jira: the options of each field configuration.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.HashMap;
import java.util.Map;

public class OptionsManager {
    private final Map<FieldConfig, Options> options = new HashMap<FieldConfig, Options>();

    public Options getOptions(FieldConfig fieldConfig) {
        if (!options.containsKey(fieldConfig)) {
            options.put(fieldConfig, new Options());
        }
        return options.get(fieldConfig);
    }

    public Option createOption(FieldConfig fieldConfig, Long parentOptionId, Long sequence, String value) {
        // Parent and sequence are ignored here; Jira stores both with the option.
        Option option = new Option(value);
        getOptions(fieldConfig).add(option);
        return option;
    }
}
