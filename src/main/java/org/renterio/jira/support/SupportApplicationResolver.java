/*
 * Resolves support applications for Jira issues and users from a remote service or, when a fetch
 * directory is configured, from local XML files. Lookups go through SimpleCache first. On a miss
 * they fetch and parse XML and store a successful result, and on failure they fall back to a stale
 * cached entry. parseXml reads the text, and parseApplication turns each application element into
 * a RenterioSupportApplication. Two static maps translate region and support level codes into
 * display labels once their init methods have been called.
 */
package org.renterio.jira.support;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jfree.util.Log;
import org.renterio.jira.ConfigHelper;
import org.renterio.jira.FileFetcher;
import org.renterio.jira.HttpFetcher;
import org.renterio.jira.RenterioSupportConstants;
import org.xml.sax.SAXException;

public class SupportApplicationResolver {

    private static final Logger logger = Logger.getLogger(SupportApplicationResolver.class);

    /**
     * Region code to display label; it stays empty until initRenterioRegions runs.
     */
    public static final Map<String, String> renterioRegions = new HashMap<String, String>();

    /**
     * Support level code to display label; it stays empty until initSupportLevel runs.
     */
    public static final Map<String, String> supportLevels = new HashMap<String, String>();

    /**
     * Never returns null. A fresh cache hit wins, then a new fetch (which is then cached), then
     * any stale cached list, and finally an empty list. A null userId ends with the empty list,
     * because the cache and the fetch both return null for it.
     */
    public static List<RenterioSupportApplication> getUserApplications(String userId) {
        List<RenterioSupportApplication> result = SimpleCache.instance().getUserApplicationsFromCache(
                userId);
        if (result == null) {
            result = fetchUserApplications(userId);
            if (result == null) {
                // The static field is set at this point because instance() was already called
                // above.
                result = SimpleCache.instance.getUserApplicationsFromCache(userId, true);
            } else {
                SimpleCache.instance().setUserApplicationsIntoCache(userId, result);
            }
        }
        if (result == null) {
            result = new ArrayList<RenterioSupportApplication>();
        }
        return result;
    }

    /**
     * Looks up the issue's reporter by login name; a null issue ends with an empty list through
     * the null userId path.
     */
    public static List<RenterioSupportApplication> getUserApplications(Issue issue) {
        String userId = null;
        if (issue != null) {
            userId = issue.getReporterUser().getName();
        }
        return getUserApplications(userId);
    }

    /**
     * Returns null on any fetch or parse failure, so the caller can fall back to a stale cache
     * entry. It returns an empty list when the XML parsed but holds no application elements.
     */
    protected static List<RenterioSupportApplication> fetchUserApplications(String userId) {
        List<RenterioSupportApplication> result = null;
        if (userId == null) {
            return result;
        }
        logger.info(new StringBuilder("fetchUserApplication for ").append(userId).toString());
        
        String xml = null;
        try {
            // A non-empty fetch directory switches to reading a file named
            // getUserApplication-<userId>.xml there. Otherwise the service is called with the
            // URL-encoded user id and the configured credentials.
            if (ConfigHelper.getFetchFromDir().length() > 0) {
                logger.info("fetchUserApplication fetching from file");
                xml = FileFetcher.fetch(new StringBuilder(ConfigHelper.getFetchFromDir()).append(
                        "/getUserApplication-").append(userId).append(".xml").toString());
            } else {
                logger.info("fetchUserApplication fetching from renterio site");
                xml = HttpFetcher.fetch(
                        new StringBuilder(ConfigHelper.getRenterioHost()).append(
                                ConfigHelper.getRenterioUserApplicationsUrl()).append("?userId=").append(
                                URLEncoder.encode(userId, "UTF-8")).toString(), ConfigHelper.getRenterioLogin(),
                        ConfigHelper.getRenterioPassword());
            }
        } catch (Exception e) {
            logger.error("Error fetching userApplication", e);
            return result;
        } 

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Fetching xml: ").append(xml).toString());
        }
        Document document;
        try {
            document = parseXml(xml);
        } catch (DocumentException e) {
            logger.error("Invalid xml: ", e);
            return result;
        }
        Element rootElem = document.getRootElement();
        // Only direct application children of the root are read; entries without an id are dropped
        // by parseApplication.
        @SuppressWarnings("unchecked")
        List<Element> apps = rootElem.elements("application");
        result = new ArrayList<RenterioSupportApplication>();
        for (Element app : apps) {
            RenterioSupportApplication application = parseApplication(app);
            if (application != null) {
                result.add(application);
            }
        }
        return result;
    }

    /**
     * Reads the application id from the custom field with the configured id, falling back to the
     * field named "Renterio Connect Project". If neither field exists, the id stays null and the
     * result is null.
     */
    public static RenterioSupportApplication getApplication(Issue issue) {
        String applicationId = null;
        CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
        CustomField customField = customFieldManager.getCustomFieldObject(new Long(
                ConfigHelper.getApplicationFieldId()));
        if (customField == null) {
            customField = customFieldManager.getCustomFieldObjectByName("Renterio Connect Project");
        }
        if (customField != null) {
            applicationId = (String) customField.getValue(issue);
        }
        return getApplication(applicationId);
    }

    /**
     * Unlike getUserApplications, this can return null: when nothing is cached and the fetch
     * fails, or when the id is null.
     */
    public static RenterioSupportApplication getApplication(String applicationId) {
        RenterioSupportApplication result = SimpleCache.instance().getApplicationFromCache(applicationId);
        if (result == null) {
            result = fetchApplication(applicationId);
            if (result == null) {
                result = SimpleCache.instance().getApplicationFromCache(applicationId, true);
            } else {
                SimpleCache.instance().setApplicationIntoCache(applicationId, result);
            }
        }
        return result;
    }

    protected static RenterioSupportApplication fetchApplication(String applicationId) {
        // An id equal to RenterioSupportConstants.APP_NOT_INITIALIZED, like a null id, returns
        // null without any request.
        if (applicationId == null || RenterioSupportConstants.APP_NOT_INITIALIZED.equals(applicationId)) {
            return null;
        }
        String xml = null;
        try {
            // Same source switch as fetchUserApplications, with files named
            // getApplicationById-<applicationId>.xml and an appId query parameter.
            if (ConfigHelper.getFetchFromDir().length() > 0) {
                logger.info(new StringBuilder("fetchApplication from file ").append(applicationId).toString());
                xml = FileFetcher.fetch(new StringBuilder(ConfigHelper.getFetchFromDir()).append(
                        "/getApplicationById-").append(applicationId).append(".xml").toString());
            } else {
                logger.info(new StringBuilder("fetchApplication from renterio connect ").append(applicationId).toString());
                xml = HttpFetcher.fetch(
                        new StringBuilder(ConfigHelper.getRenterioHost()).append(
                                ConfigHelper.getRenterioApplicationContextUrl()).append("?appId=").append(
                                URLEncoder.encode(applicationId, "UTF-8")).toString(), ConfigHelper.getRenterioLogin(),
                        ConfigHelper.getRenterioPassword());
            }
        } catch (Exception e) {
            logger.error("Error fetching userApplication", e);
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Fetching xml: ").append(xml).toString());
        }
        Document document;
        try {
            document = parseXml(xml);
        } catch (DocumentException e) {
            Log.error("Invalid xml: ", e);
            return null;
        }
        // The root element here is the application itself rather than a wrapper around application
        // elements.
        Element app = document.getRootElement();
        return parseApplication(app);
    }

    // Parses the given text without resolving external entities or DTDs
    protected static Document parseXml(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        // A parser that does not support one of these features throws SAXException; it is wrapped
        // so callers handle only DocumentException.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(xml));
    }

    @SuppressWarnings("unchecked")
    protected static RenterioSupportApplication parseApplication(Element app) {
        if (app == null) {
            return null;
        }
        if (app.attribute("id") == null) {
            return null;
        }
        RenterioSupportApplication application = new RenterioSupportApplication(
                app.attributeValue("id"));

        // The URL is the configured connect URL, then /site/connect/viewProject/, then the docid
        // value.
        if (app.attribute("docid") != null) {
            application.setApplicationUrl(new StringBuilder(ConfigHelper.getRenterioConnectUrl()).append(
                    "/site/connect/viewProject/").append(
                    app.attribute("docid").getValue()).toString());
        }
        if (app.attribute("name") != null) {
            application.setApplicationName(app.attribute("name").getValue());
        }
        if (app.attribute("target") != null) {
            application.setApplicationTargetRenterio(app.attribute("target").getValue());
        }
        if (app.attribute("version") != null) {
            application.setApplicationTargetRenterioVersion(app.attribute("version").getValue());
        }
        if (app.attribute("os") != null) {
            application.setApplicationTargetOS(app.attribute("os").getValue());
        }
        if (app.attribute("storage") != null) {
            application.setApplicationTargetStorage(app.attribute("storage").getValue());
        }
        if (app.element("client") != null) {
            Element client = app.element("client");
            if (client.attribute("name") != null) {
                application.setClientName(client.attribute("name").getValue());
            }
            if (client.attribute("url") != null) {
                application.setClientLink(client.attribute("url").getValue());
            }
            if (client.attribute("renterioRegion") != null) {
                application.setClientRegion(client.attribute("renterioRegion").getValue());
            }
            if (client.attribute("hosting") != null) {
                application.setHosting(client.attribute("hosting").getValue());
            }
        }

        if (app.element("contract") != null) {
            Element contract = app.element("contract");
            if (contract.attribute("type") != null) {
                application.setSupportType(contract.attribute("type").getValue());
            }
            if (contract.attribute("level") != null) {
                application.setSupportLevel(contract.attribute("level").getValue());
            }
            // Dates use yyyy-MM-dd with a fresh formatter on each call. An unparsable value is
            // logged and its date left null, which isActive treats as no limit on that side, and
            // the application is still returned.
            String start = contract.attributeValue("start");
            if (start != null) {
                try {
                    Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(start);
                    application.setSupportStartDate(startDate);
                } catch (ParseException e) {
                    Log.error(
                            new StringBuilder("Invalid start date for ").append(
                                    application.getId()).toString(), e);
                }
            }
            String end = contract.attributeValue("end");
            if (end != null) {
                try {
                    Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(end);
                    application.setSupportEndDate(endDate);
                } catch (ParseException e) {
                    Log.error(
                            new StringBuilder("Invalid end date for ").append(application.getId()).toString(),
                            e);
                }
            }
        }
        // The text of each contact element becomes one contact, in document order.
        List<Element> contacts = app.elements("contact");
        if (contacts != null) {
            for (Element contact : contacts) {
                application.addContact(contact.getText());
            }
        }
        return application;
    }

    /**
     * Keys are level codes, including the Platinum and Gold values that getDateOfFirstAnswer tests
     * for; values are the labels shown. Repeated calls put the same pairs again and change
     * nothing.
     */
    public static void initSupportLevel() {
        supportLevels.put("Standard", "Standard");
        supportLevels.put("Premium", "Premium");
        supportLevels.put("Premium247", "Premium 24/7");
        supportLevels.put("PremiumPlus", "Premium+");
        supportLevels.put("PremiumPlus247", "Premium+ 24/7");
        supportLevels.put("Enterprise247", "Enterprise 24/7");
        supportLevels.put("Platinum247", "Platinum 24/7");
        supportLevels.put("PlatinumPlus", "Platinum +");
        supportLevels.put("Enterprise", "Enterprise");
        supportLevels.put("Platinum", "Platinum");
        supportLevels.put("NOS-Platinum247", "NOS Platinum 24/7");
        supportLevels.put("NOS-Platinum", "NOS Platinum");
        supportLevels.put("Gold", "Gold");
        supportLevels.put("NOS-Gold", "NOS Gold");
        supportLevels.put("Silver", "Silver");
        supportLevels.put("ForumEduc", "Forum Educ (no SLA)");
    }

    /**
     * Keys are lower-case region codes; repeated calls put the same pairs again and change
     * nothing.
     */
    public static void initRenterioRegions() {
        renterioRegions.put("apac", "Asia, Pacific");
        renterioRegions.put("eemea", "Eastern europe, middle east and africa");
        renterioRegions.put("na", "North America");
        renterioRegions.put("row", "Rest of the world");
        renterioRegions.put("we", "Western Europe");
    }
}
