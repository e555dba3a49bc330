package ValdeLia;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test files, a MyThread run as the menus start it, and a timer that records and closes the modal
 * dialogs the program shows, which would otherwise block the test.
 */
final class TestSupport {

    /** Messages of the dialogs closed so far. */
    static final List<String> dialogs = new ArrayList<>();

    private static Timer closer;

    private TestSupport() {
    }

    static synchronized void startDialogCloser() {
        dialogs.clear();
        if (closer == null) {
            closer = new Timer(100, evt -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                        for (JOptionPane pane : find(w, JOptionPane.class)) {
                            dialogs.add(String.valueOf(pane.getMessage()));
                        }
                        w.dispose();
                    }
                }
            });
            closer.start();
        }
    }

    static String allDialogs() {
        return String.join("\n", dialogs);
    }

    static <T> List<T> find(java.awt.Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof java.awt.Container) {
                found.addAll(find((java.awt.Container) child, type));
            }
        }
        return found;
    }

    static File write(File dir, String name, String... lines) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return f;
    }

    static List<String> read(File f) throws IOException {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    /** A MyApp with its main window, joined as Main joins them. */
    static MyApp newApp() throws Exception {
        startDialogCloser();
        MyApp app = new MyApp();
        SwingUtilities.invokeAndWait(() -> app.setMyAppGUI(new MyAppGUI(app)));
        return app;
    }

    /** Runs a MyThread of the type on the file, as the File menu does, and waits for the views. */
    static void run(MyApp app, MyThread.Type type, File f) throws Exception {
        MyThread t = new MyThread(app);
        t.setFunction(type);
        t.setFile(f);
        t.start();
        t.join(30000);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Two items with image, onset, condition, trigger set and times. */
    static File itemFile(File dir, String triggerSet1, String triggerSet2, long start) throws IOException {
        return write(dir, "items.txt",
                "1\tpic1.png\t100\tA\t" + triggerSet1 + "\t" + start + "\t" + (start + 200),
                "2\tpic2.png\t100\tB\t" + triggerSet2 + "\t" + (start + 200) + "\t" + (start + 400));
    }

    /** Items, ROIs, iView samples and events loaded as a user loads them. */
    static void loadAll(MyApp app, File dir) throws Exception {
        run(app, MyThread.Type.LOAD_ITEMINFO, itemFile(dir, "-1", "-1", 1000));
        run(app, MyThread.Type.LOAD_ROI, write(dir, "rois.txt", "1\t50\t50\t200\t200\t300\t300\t100\t100", "2\t350\t250\t100\t100"));
        run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, iViewFile(dir));
        run(app, MyThread.Type.LOAD_EVENTS, EventsTest.eventsFile(dir));
    }

    /** iView samples at 250 Hz from 1000 to 1396: item 1 (set 1) first, then item 2 (set 2). */
    static File iViewFile(File dir) throws IOException {
        List<String> lines = new ArrayList<>(Arrays.asList("## [iView]", "## Sample Rate:\t250", "## Calibration Area:\t800\t600",
                "Time\tType\tSet\tL POR X [px]\tL POR Y [px]\tL Dia X [px]\tTrigger"));
        for (int t = 1000; t < 1400; t += 4) {
            int item = t < 1200 ? 1 : 2;
            lines.add(t + "\tSMP\t" + item + "\t" + (t - 900) + "\t" + (t - 900) + "\t12.5\t" + item);
        }
        return write(dir, "samples.txt", lines.toArray(new String[0]));
    }
}
