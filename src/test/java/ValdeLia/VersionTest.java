/*
 * Each test writes a page, points eou.versionUrl at it, runs checkForNewVersionApp(false) and
 * reads the messages of the dialogs that TestSupport's timer has recorded and closed. tearDown
 * clears the property, so the address does not reach other tests.
 */
package ValdeLia;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
    }

    @After
    public void tearDown() {
        System.clearProperty("eou.versionUrl");
    }

    /**
     * newApp in setUp clears the recorded messages, so the returned text holds only this test's
     * dialogs.
     */
    private String check(File page) {
        System.setProperty("eou.versionUrl", page.toURI().toString());
        app.checkForNewVersionApp(false);
        return TestSupport.allDialogs();
    }

    @Test
    public void newerVersionIsToldWithTheAddress() throws Exception {
        String told = check(TestSupport.write(tmp.getRoot(), "v.htm", "<html><body>Version 1.32 of 1 May 2021, 2.5 MB</body></html>"));
        assertTrue(told, told.contains("Version 1.32"));
        assertTrue(told.contains(Main.URL_APPLICATION));
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // The page also holds the higher number 2.0, yet the test expects "is up to date".
        String told = check(TestSupport.write(tmp.getRoot(), "v.htm", "<p>latest: " + Main.VERSION + " and 2.0 soon</p>"));
        assertTrue(told, told.contains("is up to date"));
    }

    @Test
    public void unreadablePageIsTold() {
        // The file is never written, so reading its address fails.
        String told = check(new File(tmp.getRoot(), "missing.htm"));
        assertTrue(told, told.contains("Unable to check for a new version"));
    }
}
