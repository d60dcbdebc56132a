/*
 * Select custom field whose render parameters also keep its option list in step with the support
 * levels held by SupportApplicationResolver. When a field and an issue are given, it fills the
 * resolver's static supportLevels map if it is empty. It then adds each level key that is missing
 * from the options of the field's configuration for that issue. Finally it exposes, as
 * "supportLabel", the map's entry for the issue's current value.
 */
package org.renterio.jira.customField;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.List;
import java.util.Map;

import org.renterio.jira.support.SupportApplicationResolver;

@Scanned
public class SupportLevelField extends SelectCFType {
    protected OptionsManager optionsManager;

    public SupportLevelField(
            @JiraImport CustomFieldValuePersister customFieldValuePersister,
            @JiraImport OptionsManager optionsManager,
            @JiraImport GenericConfigManager genericConfigManager,
            @JiraImport JiraBaseUrls jiraBaseUrls) {
        super(customFieldValuePersister, optionsManager, genericConfigManager,
                jiraBaseUrls);
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue,
            CustomField field, FieldLayoutItem fieldLayoutItem) {
        // Base parameters are taken first, so a call without a field or issue still returns what
        // SelectCFType provides, with no option sync and no label.
        Map<String, Object> params = super.getVelocityParameters(issue, field,
                fieldLayoutItem);
        if (field == null || issue == null) {
            return params;
        }
        // The level map is filled lazily on the first render that finds it empty; each later call
        // reuses the same static map.
        if (SupportApplicationResolver.supportLevels.isEmpty()) {
            SupportApplicationResolver.initSupportLevel();
        }

        // Options belong to the field configuration that applies to this issue, so different
        // contexts of the same field are synced separately.
        FieldConfig config = field.getRelevantConfig(issue);

        OptionsManager optionsManager = ComponentAccessor.getOptionsManager();
        Options options = optionsManager.getOptions(config);
        // Positions count from 0 on each call, so two missing levels get positions 0 and 1
        // whatever positions the existing options hold.
        Long nextPosition = 0L;

        for (String option : SupportApplicationResolver.supportLevels.keySet()) {
            // Matching is on the exact option value string, so a level whose case differs from an
            // existing option is added as a new option.
            if (!containsItem(options, option)) {
                optionsManager.createOption(config, null, nextPosition++,
                        option);
            }
        }
        // The field value's toString is the key into supportLevels; a value with no entry in the
        // map gives a null supportLabel.
        if (field.getValue(issue) != null) {
            params.put(
                    "supportLabel",
                    SupportApplicationResolver.supportLevels.get(field.getValue(
                            issue).toString()));
        }
            return params;
    }

    /**
     * Returns true only when some option's value equals the given string exactly; a null list
     * counts as no match.
     */
    private boolean containsItem(List<Option> optionList, String value) {
        if (optionList == null) {
            return false;
        }
        for (Option option : optionList) {
            if (option.getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
