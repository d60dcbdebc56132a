/*
 * Checks RenterioSupportApplication: the first-answer deadline for each support level and
 * priority, including the weekend shift; the active state and colour derived from the support
 * dates; the validity-period text; and the ISO date getters under heavy parallel use.
 */
package org.renterio.jira.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class RenterioSupportApplicationTest {
    /**
     * Milliseconds in a day, computed in long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The first answer to an issue created at "yyyy-MM-dd HH:mm", as "EEE yyyy-MM-dd HH:mm". */
    private static String firstAnswer(String level, String created, String priority) throws ParseException {
        // Returns null when the level has no deadline for that priority, which firstAnswer passes
        // through as null.
        Calendar answer = RenterioSupportApplication.getDateOfFirstAnswer(level,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(created), priority);
        // Locale.ENGLISH keeps the day names independent of the default locale of the machine
        // running the tests.
        return answer == null ? null : new SimpleDateFormat("EEE yyyy-MM-dd HH:mm", Locale.ENGLISH).format(answer.getTime());
    }

    @Test
    void firstAnswerFollowsTheTableOfTheLevelAndPriority() throws ParseException {
        // 2026-03-02 is a Monday.
        assertEquals("Mon 2026-03-02 14:00", firstAnswer("Platinum", "2026-03-02 10:00", "1"));
        // Platinum priority 4 gives five days, landing on a Saturday with no shift.
        assertEquals("Sat 2026-03-07 10:00", firstAnswer("Platinum", "2026-03-02 10:00", "4"));
        // Gold priority 1 gives one day; priority 4 has no deadline.
        assertEquals("Tue 2026-03-03 10:00", firstAnswer("Gold", "2026-03-02 10:00", "1"));
        assertNull(firstAnswer("Gold", "2026-03-02 10:00", "4"));
        // Silver priority 1 gives two days; priority 3 already has no deadline.
        assertEquals("Wed 2026-03-04 10:00", firstAnswer("Silver", "2026-03-02 10:00", "1"));
        assertNull(firstAnswer("Silver", "2026-03-02 10:00", "3"));
    }

    @Test
    void weekendShiftsTheFirstAnswerToAWorkingDayButNotForPlatinum() throws ParseException {
        // Created Saturday: Tuesday, then two days later; Thursday plus two days is Saturday: Monday.
        assertEquals("Thu 2026-03-12 10:00", firstAnswer("Gold", "2026-03-07 10:00", "2"));
        // Thursday plus two days is Saturday, which moves to Monday for Platinum247.
        assertEquals("Mon 2026-03-09 10:00", firstAnswer("Platinum247", "2026-03-05 10:00", "1"));
        // A Platinum priority 1 issue created on a Saturday is answered four hours later on the
        // same Saturday.
        assertEquals("Sat 2026-03-07 14:00", firstAnswer("Platinum", "2026-03-07 10:00", "1"));
    }

    @Test
    void activeStateFollowsTheValidityPeriod() {
        RenterioSupportApplication application = new RenterioSupportApplication("app");
        // Started a day ago and ending in a day, so the application is active and green.
        application.setSupportStartDate(new Date(System.currentTimeMillis() - DAY));
        application.setSupportEndDate(new Date(System.currentTimeMillis() + DAY));
        assertTrue(application.isActive());
        assertEquals("green", application.getActiveStateColor());

        // An end half a day in the past makes it OVER and red, whatever the start date.
        application.setSupportEndDate(new Date(System.currentTimeMillis() - DAY / 2));
        assertFalse(application.isActive());
        assertEquals("OVER", application.getActiveState());
        assertEquals("red", application.getActiveStateColor());

        // A future start gives NOT STARTED and orange, even with no end date.
        application.setSupportStartDate(new Date(System.currentTimeMillis() + DAY));
        application.setSupportEndDate(null);
        assertFalse(application.isActive());
        assertEquals("NOT STARTED", application.getActiveState());
        assertEquals("orange", application.getActiveStateColor());
    }

    @Test
    void validityPeriodNeedsBothDates() throws ParseException {
        RenterioSupportApplication application = new RenterioSupportApplication("app");
        application.setSupportStartDate(new SimpleDateFormat("yyyy-MM-dd").parse("2015-02-01"));
        // With only a start date the validity period is empty.
        assertEquals("", application.getValidityPeriode());
        application.setSupportEndDate(new SimpleDateFormat("yyyy-MM-dd").parse("2016-01-31"));
        // Both dates are shown as dd/MM/yy, joined by an arrow.
        assertEquals("01/02/15->31/01/16", application.getValidityPeriode());
    }

    @Test
    void isoDatesStayRightWhenThreadsFormatThemTogether() throws ParseException {
        RenterioSupportApplication first = new RenterioSupportApplication("first");
        first.setSupportStartDate(new SimpleDateFormat("yyyy-MM-dd").parse("2015-02-01"));
        RenterioSupportApplication second = new RenterioSupportApplication("second");
        second.setSupportEndDate(new SimpleDateFormat("yyyy-MM-dd").parse("2026-11-30"));
        // The 200000 calls run in parallel: even indices read the first application's start date
        // and odd ones the second's end date. Every result must be exact, which a date formatter
        // shared across threads could break.
        assertTrue(IntStream.range(0, 200000).parallel().allMatch(i -> i % 2 == 0
                ? "2015-02-01".equals(first.getIsoSupportStartDate())
                : "2026-11-30".equals(second.getIsoSupportEndDate())));
    }
}
