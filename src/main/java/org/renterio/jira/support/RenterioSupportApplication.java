/*
 * Holds one support application's descriptive data, client details and contract window, and
 * derives display values from them. The support start and end dates drive both the live status
 * (isActive, getActiveState and its colour) and the ISO and short period strings. The static
 * getDateOfFirstAnswer turns a support level, creation time and priority into a response deadline
 * without needing an instance. Instances are filled through setters, and makeEmptyApplication
 * gives a placeholder whose id is NOT_FOUND_APPLICATION. The shared isoFormat is locked around
 * each use, as the ISO getters do.
 */
package org.renterio.jira.support;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RenterioSupportApplication implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String applicationId;

    protected String applicationName;

    protected String applicationUrl;

    protected String applicationTargetRenterio;

    protected String applicationTargetRenterioVersion;

    protected String applicationTargetOS;

    protected String applicationTargetStorage;

    protected String hosting;

    protected String clientName;

    protected String clientLink;

    protected String clientRegion;

    protected String supportType;

    protected String supportLevel;

    protected Date supportStartDate;

    protected Date supportEndDate;

    protected List<String> packages;

    protected List<String> contacts;

    /**
     * Id given to applications built with the no-argument constructor, including the placeholder
     * from makeEmptyApplication.
     */
    public static final String NOT_FOUND_APPLICATION = "Non Existing Application";

    // Shared by every application and not thread-safe, so each use locks it.
    protected static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RenterioSupportApplication() {
        this(NOT_FOUND_APPLICATION);
    }

    public RenterioSupportApplication(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Builds a placeholder for display when no real application is known; its dates stay null, so
     * isActive returns true and getActiveState reports ACTIVE for it.
     */
    public static RenterioSupportApplication makeEmptyApplication() {
        RenterioSupportApplication empty = new RenterioSupportApplication();
        empty.setApplicationName("");
        empty.setApplicationUrl("");
        empty.setClientName("N/A");
        empty.setSupportLevel("None");
        empty.setHosting("OnPremise (default)");
        return empty;
    }

    public String getId() {
        return applicationId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationTargetRenterio() {
        return applicationTargetRenterio;
    }

    public void setApplicationTargetRenterio(String applicationTargetRenterio) {
        this.applicationTargetRenterio = applicationTargetRenterio;
    }

    public String getApplicationTargetRenterioVersion() {
        return applicationTargetRenterioVersion;
    }

    public void setApplicationTargetRenterioVersion(String applicationTargetRenterioVersion) {
        this.applicationTargetRenterioVersion = applicationTargetRenterioVersion;
    }

    public String getApplicationTargetOS() {
        return applicationTargetOS;
    }

    public void setApplicationTargetOS(String applicationTargetOS) {
        this.applicationTargetOS = applicationTargetOS;
    }

    public String getApplicationTargetStorage() {
        return applicationTargetStorage;
    }

    public void setApplicationTargetStorage(String applicationTargetStorage) {
        this.applicationTargetStorage = applicationTargetStorage;
    }

    public String getHosting() {
        return hosting;
    }

    public void setHosting(String hosting) {
        this.hosting = hosting;
    }

    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public Date getSupportEndDate() {
        return supportEndDate;
    }

    /**
     * Returns an empty string rather than null when no end date is set, so callers can print the
     * result directly.
     */
    public String getIsoSupportEndDate() {
        if (supportEndDate == null) {
            return "";
        }
        synchronized (isoFormat) {
            return isoFormat.format(supportEndDate);
        }
    }

    public void setSupportEndDate(Date endOfSupport) {
        this.supportEndDate = endOfSupport;
    }

    public String getSupportType() {
        return supportType;
    }

    public void setSupportType(String supportType) {
        this.supportType = supportType;
    }

    /**
     * When no contacts were set, a new empty list is returned but not stored, so adding to it does
     * not change this application; addContact is the way to add one.
     */
    public List<String> getContacts() {
        if (contacts == null) {
            return new ArrayList<String>();
        }
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    /**
     * Creates the list lazily on the first call; duplicates are kept and the order of calls is
     * preserved.
     */
    public void addContact(String contact) {
        if (contacts == null) {
            contacts = new ArrayList<String>();
        }
        contacts.add(contact);
    }

    public String getSupportLevel() {
        return supportLevel;
    }

    public void setSupportLevel(String supportLevel) {
        this.supportLevel = supportLevel;
    }

    public Date getSupportStartDate() {
        return supportStartDate;
    }

    public String getIsoSupportStartDate() {
        if (supportStartDate == null) {
            return "";
        }
        synchronized (isoFormat) {
            return isoFormat.format(supportStartDate);
        }
    }

    public void setSupportStartDate(Date supportStartDate) {
        this.supportStartDate = supportStartDate;
    }

    /**
     * A null start or end date leaves that side of the window open, so with both null the
     * application is always active. The comparisons are strict, so the exact start and end
     * instants still count as active. Dates parsed from yyyy-MM-dd are midnight of that day, so an
     * end date of day D stops counting as active just after the midnight that begins D.
     */
    public boolean isActive() {
        Date now = new Date();
        if (supportStartDate != null && now.before(supportStartDate)) {
            return false;
        }
        if (supportEndDate != null && now.after(supportEndDate)) {
            return false;
        }
        return true;
    }

    /**
     * Same checks in the same order as isActive, so ACTIVE here matches isActive returning true;
     * the start is tested first, so NOT STARTED takes precedence over OVER.
     */
    public String getActiveState() {
        Date now = new Date();
        if (supportStartDate != null && now.before(supportStartDate)) {
            return "NOT STARTED";
        }
        if (supportEndDate != null && now.after(supportEndDate)) {
            return "OVER";
        }
        return "ACTIVE";
    }

    /**
     * Maps ACTIVE to green, OVER to red and the remaining NOT STARTED state to orange.
     */
    public String getActiveStateColor() {
        String status = getActiveState();
        if ("ACTIVE".equals(status)) {
            return "green";
        }
        if ("OVER".equals(status)) {
            return "red";
        }
        return "orange";
    }

    /**
     * Gives "dd/MM/yy->dd/MM/yy" only when both dates are set, otherwise an empty string. A new
     * formatter is built on each call, so unlike isoFormat it needs no lock.
     */
    public String getValidityPeriode() {
        if ((supportStartDate != null) && (supportEndDate != null)) {
            String periode = new StringBuilder(new SimpleDateFormat("dd/MM/yy").format(getSupportStartDate())).append("->").toString();
            periode = new StringBuilder(periode).append(
                    new SimpleDateFormat("dd/MM/yy").format(getSupportEndDate())).toString();
            return periode;
        } else {
            return "";
        }
    }

    /**
     * Adds an answer delay to the creation time. Platinum gets 4 hours for priority 1, then 1, 3
     * or 5 days for priority 2, 3 or anything else. Gold gets 1, 3 or 5 days for priorities 1 to
     * 3. Any other level, null included, gets 2 or 5 days for priorities 1 and 2. Gold and
     * other-level priorities outside these give null, meaning no deadline.
     */
    public static Calendar getDateOfFirstAnswer(String level, Date created, String priority) {
        Calendar creationDate = new GregorianCalendar();
        creationDate.setTime(created);

        // Kept apart from creationDate, which must hold the original weekday for the weekend check below.
        Calendar firstAnswerDate = new GregorianCalendar();
        firstAnswerDate.setTime(created);
        if ("Platinum".equals(level)) {
            if ("1".equals(priority)) {
                firstAnswerDate.add(Calendar.HOUR_OF_DAY, 4);
            } else if ("2".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 1);
            } else if ("3".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 3);
            } else {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 5);
            }
        } else if ("Gold".equals(level)) {
            if ("1".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 1);
            } else if ("2".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 3);
            } else if ("3".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 5);
            } else {
                firstAnswerDate = null;
            }
        } else {
            if ("1".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 2);
            } else if ("2".equals(priority)) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 5);
            } else {
                firstAnswerDate = null;
            }
        }
        // Only non-Platinum deadlines skip weekends. A weekend creation day first pushes the
        // deadline by the days left until Monday, and then a deadline landing on a weekend moves
        // to Monday. Example: Gold priority 1 created on a Saturday becomes Sunday, the Saturday
        // creation adds 2 days to reach Tuesday, and Tuesday needs no further shift. Gold priority
        // 1 created on a Friday becomes Saturday and is moved 2 days to Monday.
        if (!"Platinum".equals(level) && firstAnswerDate != null) {
            int dayOfWeek = creationDate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SATURDAY) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 2);
            } else if (dayOfWeek == Calendar.SUNDAY) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 1);
            }
            int answerDayOfWeek = firstAnswerDate.get(Calendar.DAY_OF_WEEK);
            if (answerDayOfWeek == Calendar.SATURDAY) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 2);
            } else if (answerDayOfWeek == Calendar.SUNDAY) {
                firstAnswerDate.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return firstAnswerDate;
    }

    /**
     * Returns "-" when getDateOfFirstAnswer gives null, since format maps null to that.
     */
    public String getDateOfFirstAnswerAsString(String level, Date created, String priority) {
        Calendar date = getDateOfFirstAnswer(level, created, priority);
        return format(date);
    }

    /**
     * Uses this application's own support level, which may be null and then falls into the default
     * branch of getDateOfFirstAnswer.
     */
    public String getDateOfFirstAnswerAsString(Date created, String priority) {
        return getDateOfFirstAnswerAsString(supportLevel, created, priority);
    }

    /**
     * Formats with the JVM default locale and time zone as day name, day, month, year, hours,
     * minutes and zone; a null calendar becomes "-".
     */
    public static String format(Calendar date) {
        if (date == null) {
            return "-";
        }
        return new SimpleDateFormat("EEE, d MMM yyyy HH:mm z").format(date.getTime());
    }

    /**
     * super.toString() is Object's class name and hash code, placed in the class attribute next to
     * the id and name.
     */
    @Override
    public String toString() {
        return new StringBuilder("<application").append(" class='").append(
                super.toString()).append("'").append(" id='").append(getId()).append("'").append(
                " name='").append(getApplicationName()).append("'").append(" />").toString();
    }

    public String getClientLink() {
        return clientLink;
    }

    public void setClientLink(String clientLink) {
        this.clientLink = clientLink;
    }

    public String getClientRegion() {
        return clientRegion;
    }

    public void setClientRegion(String clientRegion) {
        this.clientRegion = clientRegion;
    }

}
