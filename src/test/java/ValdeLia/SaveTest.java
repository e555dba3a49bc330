/*
 * JUnit tests for the save tasks, run on files that TestSupport.loadAll loads before each test.
 * They cover the events output with its ROI summary and item list, the per-item trials file, and
 * the iLab sample file. setOptions sets the main window's event type, onset and window fields.
 * With it, the tests check how the window cuts events and corrects their durations and how iLab
 * fixations get their end. They also check that a bad onset writes nothing.
 */
package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
        TestSupport.loadAll(app, tmp.getRoot());
    }

    private void setOptions(String eventType, boolean fromCriticalOnset, String onset, String window) throws Exception {
        MyAppGUI gui = app.getMyAppGUI();
        // invokeAndWait runs the changes on the Swing event thread and returns only when they are
        // done, so the save that follows reads the new values.
        SwingUtilities.invokeAndWait(() -> {
            gui.jComboBox1.setSelectedItem(eventType);
            gui.jCheckBox1.setSelected(fromCriticalOnset);
            gui.jTextField1.setText(onset);
            gui.jTextField2.setText(window);
        });
    }

    @Test
    public void saveEventsOutputWritesEventsRoiSummaryAndItems() throws Exception {
        File out = new File(tmp.getRoot(), "output.txt");
        TestSupport.run(app, MyThread.Type.SAVE, out);

        List<String> lines = TestSupport.read(out);
        assertTrue(lines.contains("# Events File:\tevents.txt"));
        assertTrue(lines.contains("# Event Type:\tAll Types"));
        // ROI number 0 is outside all ROIs
        assertTrue(lines.contains("1\t1\t100\tFixation L\t350.0\t350.0\t1120\t1196\t76\t76\t2\tA"));
        assertTrue(lines.contains("2\t2\t100\tBlink L\t0.0\t0.0\t1200\t1250\t50\t50\t0\tB"));
        // Item 1 summary: three events totalling 100 + 20 + 76 = 196 ms; none outside ROIs, two in
        // ROI 1 (66.67%, 120 ms = 61.22%) and one in ROI 2 (33.33%, 76 ms = 38.78%).
        assertTrue(lines.contains("1\t3\t196\t196\t0\t00.00\t0\t00.00\t2\t66.67\t120\t61.22\t1\t33.33\t76\t38.78\tA"));
        // 196 for item 1 plus 50 and 146 for item 2 gives 392.
        assertTrue(lines.contains("# Total Duration:\t392"));
        assertTrue(lines.contains("1\t1\tpic1.png\t1000\t1200\t200\t100\tA\t-1\t1000\t1200\t200"));
        assertTrue(lines.contains("2\t1\t350\t250\t100\t100\t"));
    }

    @Test
    public void eventsAcrossTheWindowEdgesGetCorrectedDurations() throws Exception {
        // The window of item 1 runs from 1000 + 100 - 50 = 1050 to 1150.
        setOptions("Fixation L", true, "-50", "100");
        File out = new File(tmp.getRoot(), "output.txt");
        TestSupport.run(app, MyThread.Type.SAVE, out);

        List<String> lines = TestSupport.read(out);
        assertTrue(lines.contains("# From Critical Onset:\ttrue"));
        // The fixation from 1000 to 1100 keeps 1050 to 1100, 50 ms; the next, 1120 to 1196, keeps
        // 1120 to 1150, 30 ms.
        assertTrue(lines.contains("1\t1\t100\tFixation L\t120.0\t110.0\t1000\t1100\t100\t50\t1\tA"));
        assertTrue(lines.contains("1\t1\t100\tFixation L\t350.0\t350.0\t1120\t1196\t76\t30\t2\tA"));
        // Item 2: the window 1250 to 1350 cuts its fixation at 1350.
        assertTrue(lines.contains("2\t2\t100\tFixation L\t400.0\t300.0\t1250\t1396\t146\t100\t1\tB"));
        // 50 + 30 + 100 = 180; the blink is left out by the Fixation L type.
        assertTrue(lines.contains("# Total Corrected Duration:\t180"));
    }

    @Test
    public void windowOfMinusOneFromCriticalOnsetIsTheItemLength() throws Exception {
        // Item 1 runs from 1000 to 1200, so its window runs from 1000 + 100 to 1300.
        setOptions("All Types", true, "0", "-1");
        File out = new File(tmp.getRoot(), "output.txt");
        TestSupport.run(app, MyThread.Type.SAVE, out);

        List<String> lines = TestSupport.read(out);
        // Item 1's first fixation ends at 1100, the window start, and adds nothing; the saccade
        // keeps all 20 ms.
        assertTrue(lines.contains("1\t1\t100\tSaccade L\t200.0\t200.0\t1100\t1120\t20\t20\t1\tA"));
        // Item 2 runs from 1200 to 1400, so its window starts at 1300 and the fixation keeps 1300
        // to 1396, 96 ms; the total is 20 + 76 + 96 = 192.
        assertTrue(lines.contains("2\t2\t100\tFixation L\t400.0\t300.0\t1250\t1396\t146\t96\t1\tB"));
        assertTrue(lines.contains("# Total Corrected Duration:\t192"));
    }

    @Test
    public void saveTrialsWritesTheEventsOfEachItem() throws Exception {
        setOptions("Fixation L", false, "0", "-1");
        File out = new File(tmp.getRoot(), "trials.txt");
        TestSupport.run(app, MyThread.Type.SAVE_TRIALS, out);

        List<String> lines = TestSupport.read(out);
        assertTrue(lines.contains("2\t2\tFixation L\t400.0\t300.0\t1250\t1396\t146\t146\t1\tB"));
        assertFalse(lines.toString().contains("Saccade"));
        // Item 1 has two fixations, 100 + 76 = 176 ms; item 2 has one of 146.
        assertTrue(lines.contains("1\t2\t176\tA"));
        assertTrue(lines.contains("2\t1\t146\tB"));
    }

    @Test
    public void saveSamplesForILabMarksEachItem() throws Exception {
        File out = new File(tmp.getRoot(), "ilab.txt");
        TestSupport.run(app, MyThread.Type.SAVE_ILAB, out);

        List<String> lines = TestSupport.read(out);
        assertEquals("100.0\t100.0\t12.5\t1", lines.get(0));
        assertTrue(lines.contains("296\t296\t13\t150"));
        assertTrue(lines.contains("300.0\t300.0\t12.5\t2"));
        // The last sample closes the last item.
        assertEquals(100, lines.size());
        assertEquals("496\t496\t13\t150", lines.get(99));
    }

    @Test
    public void iLabFixationsEndAtStartPlusDuration() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_EVENTS_ILAB, TestSupport.write(tmp.getRoot(), "fix.txt", "Item\tStart\tDuration\tX\tY",
                "1\t1000\t100\t120\t110",
                "1\t1120\t76\t350\t350"));
        // With end = start + duration, these fixations get the same 50 and 30 ms inside the 1050
        // to 1150 window as the Fixation L events above.
        setOptions("Fixation", true, "-50", "100");
        File out = new File(tmp.getRoot(), "output.txt");
        TestSupport.run(app, MyThread.Type.SAVE, out);

        List<String> lines = TestSupport.read(out);
        assertTrue(lines.contains("1\t1\t100\tFixation\t120.0\t110.0\t1000\t1100\t100\t50\t1\tA"));
        assertTrue(lines.contains("1\t1\t100\tFixation\t350.0\t350.0\t1120\t1196\t76\t30\t2\tA"));
    }

    @Test
    public void letterInOnsetIsToldAndNothingIsWritten() throws Exception {
        setOptions("All Types", false, "1a", "-1");
        File out = new File(tmp.getRoot(), "output.txt");
        TestSupport.run(app, MyThread.Type.SAVE, out);
        // The bad onset stops the save before any output file appears.
        assertTrue(TestSupport.allDialogs().contains("Onset and Window must be numbers (ms)."));
        assertFalse(out.exists());
    }
}
