/*
 * Starts the whole program through Main.main with user.home moved to a temporary folder and the
 * version address pointed at a local file, then checks that the log file was written and that the
 * main window has the expected title, three menus and item states. The two system properties are
 * restored in a finally block, so later tests see the real home folder and no version address.
 */
package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainOpensTheWindowAndWritesTheLog() throws Exception {
        // Modal dialogs shown during start-up are closed by this timer, so Main.main cannot block
        // the test.
        TestSupport.startDialogCloser();
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        // The local page holds only Main.VERSION, so a version check reads a file in the temporary
        // folder.
        System.setProperty("eou.versionUrl", TestSupport.write(tmp.getRoot(), "v.htm", Main.VERSION).toURI().toString());
        try {
            Main.main(new String[0]);
            // An empty task waits until the event-thread work queued before it, such as building
            // the window, has run.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setProperty("user.home", home);
            System.clearProperty("eou.versionUrl");
        }
        assertTrue(new File(tmp.getRoot(), "EOU" + File.separator + "ValdeLia.log").exists());
        // Windows from earlier tests may still exist, so only a showing MyAppGUI is checked.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MyAppGUI && frame.isShowing()) {
                MyAppGUI gui = (MyAppGUI) frame;
                assertEquals(Main.APPLICATION_NAME + " " + Main.VERSION, gui.getTitle());
                assertEquals(3, gui.getJMenuBar().getMenuCount());
                assertTrue(gui.jMenuItem1.isEnabled());
                assertFalse(gui.jMenuItem8.isEnabled());
                gui.dispose();
                return;
            }
        }
        throw new AssertionError("The main window is not showing");
    }
}
