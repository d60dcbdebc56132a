/*
 * Checks how SupportApplicationResolver turns Renterio Connect XML into RenterioSupportApplication
 * objects. Each test writes the XML into a temporary folder named by renterio.fetchFromDir, or
 * serves it over HTTP through ConnectServer. It then checks field mapping, Basic auth, dropping
 * entries with no id, keeping the last good value when a refetch fails, and the result for
 * malformed XML.
 */
package org.renterio.jira.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConnectServer;

class SupportApplicationResolverTest {
    /**
     * JUnit gives each test a new empty folder.
     */
    @TempDir
    Path folder;

    /**
     * Tests name files getApplicationById-<id>.xml or getUserApplication-<login>.xml, the names
     * the resolver reads in file mode.
     */
    private void write(String name, String xml) throws IOException {
        Files.write(folder.resolve(name), xml.getBytes(StandardCharsets.UTF_8));
    }

    @BeforeEach
    void readFromFiles() {
        // The system property overrides ConfigHelper and stays set for the whole JVM, so
        // clearSettings removes it and the other keys that tests set.
        System.setProperty("renterio.fetchFromDir", folder.toString());
    }

    @AfterEach
    void clearSettings() {
        for (String key : Arrays.asList("fetchFromDir", "host", "login", "password")) {
            System.clearProperty("renterio." + key);
        }
    }

    @Test
    void resolvesAnApplicationFromItsFile() throws IOException {
        // Quotes are single so the XML fits in Java strings.
        write("getApplicationById-file-app.xml", "<application id='file-app' docid='42' name='Portal'>"
                + "<client name='Acme' renterioRegion='we'/><contract level='Gold' start='2026-01-01' end='2027-01-01'/>"
                + "<contact>jane@acme.example</contact></application>");
        RenterioSupportApplication application = SupportApplicationResolver.getApplication("file-app");
        assertEquals("Acme", application.getClientName());
        assertEquals("we", application.getClientRegion());
        assertEquals("Gold", application.getSupportLevel());
        assertEquals("2026-01-01", application.getIsoSupportStartDate());
        assertEquals("2027-01-01", application.getIsoSupportEndDate());
        assertEquals(Collections.singletonList("jane@acme.example"), application.getContacts());
        // The project URL is built from docid 42, not from the application id. Its host comes from
        // configuration, because this test sets no renterio.host.
        assertEquals("http://localhost:8090/site/connect/viewProject/42", application.getApplicationUrl());
    }

    @Test
    void resolvesAnApplicationFromRenterioConnectWithBasicAuth() throws IOException {
        write("getApplicationById-http-app.xml", "<application id='http-app'><client name='Globex'/></application>");
        // Port 0 lets the system pick a free port. The server serves the folder's files only to
        // the credentials renterio / secret.
        HttpServer server = ConnectServer.start(0, folder, "renterio", "secret");
        try {
            // An empty folder setting switches the resolver to HTTP against renterio.host.
            System.setProperty("renterio.fetchFromDir", "");
            System.setProperty("renterio.host", "http://localhost:" + server.getAddress().getPort());
            System.setProperty("renterio.login", "renterio");
            System.setProperty("renterio.password", "wrong");
            // A rejected login gives null rather than an exception.
            assertNull(SupportApplicationResolver.getApplication("http-app"));
            System.setProperty("renterio.password", "secret");
            // The failed attempt was not remembered: the next call with the right password fetches
            // the application.
            assertEquals("Globex", SupportApplicationResolver.getApplication("http-app").getClientName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void readsAUsersApplicationsAndDropsThoseWithoutId() throws IOException {
        write("getUserApplication-ann.xml",
                "<applications><application id='ann-1'/><application name='no id'/><application id='ann-2'/></applications>");
        // The entry without an id is dropped, and the others keep their order.
        List<RenterioSupportApplication> applications = SupportApplicationResolver.getUserApplications("ann");
        assertEquals(Arrays.asList("ann-1", "ann-2"),
                applications.stream().map(RenterioSupportApplication::getId).collect(Collectors.toList()));
    }

    @Test
    void keepsTheLastApplicationWhenItsSourceFails() throws IOException {
        write("getApplicationById-stale-app.xml", "<application id='stale-app'><client name='Acme'/></application>");
        assertEquals("Acme", SupportApplicationResolver.getApplication("stale-app").getClientName());
        Files.delete(folder.resolve("getApplicationById-stale-app.xml"));
        // A cache time of 0 marks the entry as expired, forcing a refetch. With the file gone,
        // that refetch fails, and the previously cached application is returned.
        SimpleCache.instance().times.put("stale-app", 0L);
        assertEquals("Acme", SupportApplicationResolver.getApplication("stale-app").getClientName());
    }

    @Test
    void invalidXmlGivesNoApplication() throws IOException {
        write("getApplicationById-bad-app.xml", "<application id='bad-app'>");
        write("getUserApplication-bad-user.xml", "<applications><application id='x'>");
        // Unclosed tags make parsing fail, which gives null for one application and an empty list
        // for a user.
        assertNull(SupportApplicationResolver.getApplication("bad-app"));
        assertTrue(SupportApplicationResolver.getUserApplications("bad-user").isEmpty());
    }
}
