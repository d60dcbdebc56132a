/*
 * Drives the plug-in through JiraRunner command lines to check the listener's field filling,
 * option seeding, the three reports and the staff-only check. Each test starts a fresh runner with
 * two projects, four customers plus one staff user, and five custom fields. It then feeds issue,
 * update, view and report commands, and compares the runner's output with the values expected from
 * the example application files.
 */
package org.renterio.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.IssueIndexingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renterio.jira.support.SupportApplicationResolver;

import stubs.JiraRunner;

/**
 * The plug-in as Jira loads it (descriptor, Spring context, templates), with the example's
 * application files.
 */
class PluginTest {
    /**
     * Appended to report commands. Because the end date is exclusive, issues dated 2026-04-01 fall
     * outside this period.
     */
    private static final String MARCH = " startDate=2026-03-01 endDate=2026-04-01";

    private JiraRunner jira;

    /**
     * Lines run in order and only the last line's output is returned, so earlier lines only set up
     * state; with no lines the result is "".
     */
    private String run(String... lines) throws Exception {
        String shown = "";
        for (String line : lines) {
            shown = jira.run(line);
        }
        return shown;
    }

    /**
     * Builds the expected HTML of one bar, with its height in pixels and its label, as the report
     * template writes it.
     */
    private static String bar(int height, String label) {
        return "<div style=\"height:" + height + "px;background:#3572b0\"></div>" + label + "</td>";
    }

    @BeforeEach
    void startJira() throws Exception {
        // Makes applications load from the example files, not over HTTP. The system property
        // overrides ConfigHelper and lives for the whole JVM, hence the clear in clearSettings.
        System.setProperty("renterio.fetchFromDir", "stubs/example/connect");
        jira = new JiraRunner();
        // Sam is the only user outside the customer groups. Dave sits in two client support
        // groups, and fields 10000 to 10004 are the ids the listener and reports look up.
        run("project SUPNXP Support NXP", "project INT Internal",
                "user sam jira-software-users Sam Staff",
                "user alice support-acme,support-nxp-customers Alice Martin",
                "user bob support-acme,support-nxp-customers Bob Stone",
                "user carol support-globex,support-nxp-customers Carol White",
                "user dave support-acme,support-globex,support-nxp-customers Dave Both",
                "field 10000 text Renterio Connect Project",
                "field 10001 grouppicker Additional Participant Groups",
                "field 10002 grouppicker Additional Readonly Groups",
                "field 10003 select Renterio Region = apac,eemea,na,row,we",
                "field 10004 support-level-field Support Level");
    }

    @AfterEach
    void clearSettings() {
        System.clearProperty("renterio.fetchFromDir");
    }

    /**
     * SUPNXP-1 to SUPNXP-5 fall in March, and SUPNXP-5 has no application. SUPNXP-6 lies on the
     * exclusive end date and INT-1 is in another project, so the reports count five issues.
     */
    private void createMarchIssues() throws Exception {
        run("issue SUPNXP-1 alice 2026-03-01 10000=acme-portal",
                "issue SUPNXP-2 bob 2026-03-05 10000=acme-portal",
                "issue SUPNXP-3 alice 2026-03-10 10000=acme-portal",
                "issue SUPNXP-4 carol 2026-03-31 10000=globex-hr",
                "issue SUPNXP-5 sam 2026-03-24",
                "issue SUPNXP-6 alice 2026-04-01 10000=acme-portal",
                "issue INT-1 bob 2026-03-03 10000=acme-portal");
    }

    @Test
    void creatingASupportIssueFillsItsGroupsLevelAndRegion() throws Exception {
        assertEquals("SUPNXP-1\n  Renterio Connect Project: acme-portal\n"
                + "  Additional Participant Groups: [support-acme]\n  Additional Readonly Groups: [support-ro-acme]\n"
                + "  Renterio Region: we\n  Support Level: Premium247, shown as: Premium 24/7",
                run("issue SUPNXP-1 alice 2026-03-02 10000=acme-portal", "view SUPNXP-1"));
        // Creating the issue reindexes it once.
        assertEquals(Collections.singletonList("SUPNXP-1"),
                ComponentAccessor.getComponent(IssueIndexingService.class).getReindexedKeys());
    }

    @Test
    void updatingSetsLevelAndRegionAgainButLeavesTheGroups() throws Exception {
        String view = run("issue SUPNXP-1 alice 2026-03-02 10000=acme-portal",
                "user alice support-globex,support-nxp-customers Alice Martin",
                "update SUPNXP-1 10000=globex-hr", "view SUPNXP-1");
        assertTrue(view.contains("Additional Participant Groups: [support-acme]\n  Additional Readonly Groups: [support-ro-acme]"));
        assertTrue(view.endsWith("Renterio Region: na\n  Support Level: Gold, shown as: Gold"));
        // One reindex for the create and one for the update. The groups stay those of acme-portal
        // even though the application and Alice's groups changed.
        assertEquals(Arrays.asList("SUPNXP-1", "SUPNXP-1"),
                ComponentAccessor.getComponent(IssueIndexingService.class).getReindexedKeys());
    }

    @Test
    void otherProjectsAreLeftAloneAndTwoSupportGroupsGiveNoGroup() throws Exception {
        // Dave belongs to both support-acme and support-globex, so no single client group is
        // chosen, though the region is still set.
        run("issue INT-1 alice 2026-03-02 10000=acme-portal", "issue SUPNXP-1 dave 2026-03-02 10000=globex-hr");
        assertTrue(run("view INT-1").endsWith("Groups: null\n  Additional Readonly Groups: null\n"
                + "  Renterio Region: null\n  Support Level: null, shown as: "));
        assertTrue(run("view SUPNXP-1").contains("Groups: null\n  Additional Readonly Groups: null\n  Renterio Region: na"));
        assertEquals(Collections.singletonList("SUPNXP-1"),
                ComponentAccessor.getComponent(IssueIndexingService.class).getReindexedKeys());
    }

    @Test
    void supportLevelOptionsAreSeededOnce() throws Exception {
        createMarchIssues();
        run("view SUPNXP-1");
        CustomField supportLevel = ComponentAccessor.getCustomFieldManager().getCustomFieldObjectByName("Support Level");
        // After seven issues there are exactly as many options as support levels, so the options
        // are not added again per issue.
        assertEquals(SupportApplicationResolver.supportLevels.size(),
                ComponentAccessor.getOptionsManager().getOptions(supportLevel.getRelevantConfig(null)).size());
    }

    @Test
    void issuesByClientsCountsEachClientOnceARun() throws Exception {
        createMarchIssues();
        String html = run("report issues-by-clients sam html interval=7" + MARCH);
        // Acme counts SUPNXP-1, 2 and 3, the largest count, so it gets the full 400px; a count of
        // 1 gives 1/3 of 400, truncated to 133.
        assertTrue(html.contains(bar(400, "Acme: 3")));
        assertTrue(html.contains(bar(133, "Globex: 1")));
        // SUPNXP-5, which has no application, is counted under N/A.
        assertTrue(html.contains(bar(133, "N/A: 1")));
        // A second identical run must give identical HTML, so the counts do not build up across
        // runs.
        assertEquals(html, run("report issues-by-clients sam html interval=7" + MARCH));
    }

    @Test
    void issuesByReporterCountsPerUserOrPerSupportGroup() throws Exception {
        createMarchIssues();
        String html = run("report issues-by-reporter sam html interval=7 reporterType=user" + MARCH);
        assertTrue(html.contains(bar(400, "Alice Martin: 2")));
        // Alice created two issues and gets 400px; Bob and Sam, with one each, get half of that:
        // 200.
        assertTrue(html.contains(bar(200, "Bob Stone: 1")));
        assertTrue(html.contains(bar(200, "Sam Staff: 1")));
        String excel = run("report issues-by-reporter sam excel interval=7 reporterType=group" + MARCH);
        // In group mode Alice's two issues and Bob's one add up under acme: 3.
        assertTrue(excel.contains("<tr><td>acme</td><td>3</td></tr>"));
        assertTrue(excel.contains("<tr><td>globex</td><td>1</td></tr>"));
        // Sam is in no client support group, so his issue is listed under his user name with a
        // user: prefix.
        assertTrue(excel.contains("<tr><td>user:sam</td><td>1</td></tr>"));
        assertFalse(excel.contains("Alice"));
    }

    @Test
    void reportsRunTogetherShowWhatEachRunAloneShows() throws Exception {
        createMarchIssues();
        String[] lines = { "report issues-by-reporter sam html interval=7 reporterType=user" + MARCH,
                "report issues-by-reporter sam excel interval=7 reporterType=group" + MARCH,
                "report issues-by-clients sam html interval=7" + MARCH, "report issues-by-time sam html interval=1" + MARCH };
        List<String> alone = new ArrayList<>();
        List<Callable<String>> runs = new ArrayList<>();
        // The 200 runs are first made one after another to record what each shows alone.
        for (int i = 0; i < 200; i++) {
            String line = lines[i % lines.length];
            alone.add(run(line));
            runs.add(() -> jira.run(line));
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // The same runs then go through four threads at once, and each must still match its solo
        // output. This catches reports that mix the per-request state they rebuild on every run.
        List<Future<String>> shown = pool.invokeAll(runs);
        pool.shutdown();
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(alone.get(i), shown.get(i).get());
        }
    }

    @Test
    void issuesByTimeCountsEachInterval() throws Exception {
        createMarchIssues();
        String html = run("report issues-by-time sam html interval=10" + MARCH);
        // With interval=10 the buckets are 1-11 March (issues 1, 2 and 3), 11-21 (none), 21-31
        // (SUPNXP-5 on the 24th) and a one-day last bucket of 31 March (SUPNXP-4). Heights are
        // 400, 0, and 133 twice.
        assertTrue(html.contains(bar(400, "01/Mar/26: 3") + "\n<td>" + bar(0, "11/Mar/26: 0") + "\n<td>"
                + bar(133, "21/Mar/26: 1") + "\n<td>" + bar(133, "31/Mar/26: 1")));
        // An interval of 0 is not positive, so the report falls back to its default of 7 days.
        assertTrue(run("report issues-by-time sam html interval=0" + MARCH).contains("every 7 days"));
    }

    @Test
    void theFormNeedsBothDatesInOrder() throws Exception {
        assertEquals("Errors: {startDate=A start date is required., endDate=An end date is required.}",
                run("report issues-by-time sam html interval=7"));
        assertEquals("Errors: {endDate=The end date must not be before the start date.}",
                run("report issues-by-time sam html startDate=2026-04-01 endDate=2026-03-01"));
        // Equal start and end dates pass validation; the interval loop then runs zero times.
        assertFalse(run("report issues-by-time sam html startDate=2026-03-01 endDate=2026-03-01").startsWith("Errors"));
    }

    @Test
    void onlyRenterioStaffSeeTheReports() throws Exception {
        // Alice is a customer, so the report is refused to her.
        assertEquals("The report is not shown to alice", run("report issues-by-clients alice html" + MARCH));
        assertTrue(run("report issues-by-clients sam html" + MARCH).startsWith("<h3>Issues by clients"));
    }
}
