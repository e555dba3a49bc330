/*
 * JUnit tests for the three sample loaders, iView, Tobii and EyeLink, each run as a MyThread task
 * after an item file is loaded. They check the sample database, meaning count, rate, resolution
 * and triggers. They also check that loading links each item to a set and a span of sample times,
 * which assertItem compares. A bad value or a missing column must show a dialog with the line and
 * leave no samples.
 */
package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamplesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
    }

    /**
     * Compares an item's set and its start and end sample points, which the loaders fill with
     * timestamps such as 1000 and 1200.
     */
    private void assertItem(int itemNr, int set, long start, long end) {
        Item item = app.getMyItemDatabase().getItem(itemNr);
        assertEquals(set, item.getSet());
        assertEquals(start, item.getStartSamplePoint());
        assertEquals(end, item.getEndSamplePoint());
    }

    @Test
    public void iViewSamplesAreLinkedToTheItems() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 1000));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.iViewFile(tmp.getRoot()));

        SampleDatabase samples = app.getMySampleDatabase();
        assertEquals(100, samples.length());
        assertEquals(250, samples.getSampleRate());
        assertEquals(800, samples.getResolutionX());
        assertEquals(600, samples.getResolutionY());
        assertEquals(12.5, samples.getFirstDataPoint().getPupilData(), 0.0);
        assertEquals(Arrays.asList(1, 2, -1), samples.getAllTriggers());
        // Each item ends one sample (4 ms) after its last sample.
        assertItem(1, 1, 1000, 1200);
        // 200 ms at 250 Hz is 50 samples per item, so the two items cover all 100 samples from
        // 1000 to 1400.
        assertItem(2, 2, 1200, 1400);
        assertEquals(EyeTrackerType.iView, app.gEyeTrackerType);
        assertTrue(app.getMyAppGUI().jLabel3.getText().contains("samples.txt  (100 samples, 250 Hz)"));
    }

    @Test
    public void iViewTriggersComeFromTheItemTriggerSets() throws Exception {
        // Set 1 of the samples is the trigger set of item 2, so the Trigger column is not used.
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "2", "1", 1000));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.iViewFile(tmp.getRoot()));
        // The triggers now follow the item trigger sets, 2 then 1, instead of the order 1 then 2
        // that the same file gives in the test above.
        assertEquals(2, app.getMySampleDatabase().getFirstDataPoint().getTrigger());
        assertEquals(Arrays.asList(2, 1, -1), app.getMySampleDatabase().getAllTriggers());
        assertItem(2, 1, 1000, 1200);
    }

    @Test
    public void iViewValueThatIsNotANumberTellsTheLineAndLeavesNoSamples() throws Exception {
        File f = TestSupport.write(tmp.getRoot(), "samples.txt", "## Sample Rate:\t250",
                "Time\tType\tSet\tL POR X [px]\tL POR Y [px]\tL Dia X [px]\tTrigger",
                "1000\tSMP\t1\t100\t100\t12\t1",
                "1004\tSMP\t1\t100\tabc\t12\t1");
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, f);
        assertTrue(TestSupport.allDialogs(), TestSupport.allDialogs().contains("Error on Line: 4"));
        assertNull(app.getMySampleDatabase().getDataPoints());
        // A failed load also leaves the eye tracker type unset.
        assertNull(app.gEyeTrackerType);
    }

    @Test
    public void tobiiSamplesGetTriggersFromTheItemTimes() throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("Recording: test", "Timestamp\tNumber\tGazePointXLeft\tGazePointYLeft\tPupilLeft"));
        // One hundred rows 4 ms apart, numbered 0 to 99, with gaze x and y both t - 900, from 100
        // to 496; no line states a rate, yet 250 Hz is expected.
        for (int t = 1000, n = 0; t < 1400; t += 4, n++) {
            lines.add(t + "\t" + n + "\t" + (t - 900) + "\t" + (t - 900) + "\t3.5");
        }
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 1000));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_TOBII, TestSupport.write(tmp.getRoot(), "tobii.txt", lines.toArray(new String[0])));

        SampleDatabase samples = app.getMySampleDatabase();
        assertEquals(250, samples.getSampleRate());
        assertEquals(Arrays.asList(1, 2, -1), samples.getAllTriggers());
        assertEquals(99, samples.getLastDataPoint().getSampleNumber());
        assertItem(1, 1, 1000, 1200);
        assertItem(2, 2, 1200, 1400);
    }

    @Test
    public void tobiiFileWithoutAColumnIsAParsingError() throws Exception {
        File f = TestSupport.write(tmp.getRoot(), "tobii.txt", "Timestamp\tNumber\tGazePointXLeft\tGazePointYLeft", "1000\t0\t1\t1");
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_TOBII, f);
        assertTrue(TestSupport.allDialogs(), TestSupport.allDialogs().contains("Column PupilLeft is missing"));
        assertTrue(TestSupport.allDialogs().contains("Error on Line: 1"));
        assertNull(app.getMySampleDatabase().getDataPoints());
    }

    @Test
    public void eyeLinkSamplesAndMessagesReachTheItems() throws Exception {
        // The GAZE_COORDS message gives 799 by 599 as the far corner, while the expected width is
        // 800.
        List<String> lines = new ArrayList<>(Arrays.asList("** CONVERTED FROM test.edf",
                "MSG\t499990 GAZE_COORDS 0.00 0.00 799.00 599.00",
                "SAMPLES\tGAZE\tLEFT\tRATE\t 250.00\tTRACKING\tCR"));
        for (int t = 500000; t < 500400; t += 4) {
            // At 500100 the x value is a dot; that is sample (500100 - 500000) / 4 = 25, whose x
            // is expected as 0.0.
            lines.add(t + "\t " + (t == 500100 ? "." : (t - 499900) + ".0") + "\t " + (t - 499900) + ".0\t 1000.0\t...");
            if (t == 500000) lines.add("MSG\t500000 img_utility 0.5");
            // TRIALID at 500252 comes after item 2 begins at 500200, so item 2 holds its value T2.
            if (t == 500252) lines.add("MSG\t500252 TRIALID T2");
        }
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_EYELINK, TestSupport.write(tmp.getRoot(), "test.asc", lines.toArray(new String[0])));

        SampleDatabase samples = app.getMySampleDatabase();
        assertEquals(100, samples.length());
        assertEquals(250, samples.getSampleRate());
        assertEquals(800, samples.getResolutionX());
        assertEquals(0.0, samples.getDataPoints().get(25).getX(), 0.0);
        assertEquals(Arrays.asList(1, 2, -1), samples.getAllTriggers());
        assertItem(1, 1, 500000, 500200);
        assertItem(2, 2, 500200, 500400);
        assertEquals("T2", app.getMyItemDatabase().getItem(2).getValue("TRIALID"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        app.getMyItemDatabase().writeItems(new PrintStream(out, true, "UTF-8"));
        String items = out.toString("UTF-8");
        String msgSection = items.substring(items.indexOf("# Item MSG:"));
        // Item 1's img_utility value 0.5 shows in the MSG section, with null in the message
        // columns it never got.
        assertTrue(msgSection, msgSection.contains("1\t0.5\tnull\tnull\tnull"));
    }
}
