/*
 * JUnit tests for loading event files through MyThread tasks. They cover a tab-separated events
 * file with its own Set column, EyeLink events whose sets come from item times, and iLab fixations
 * that take their item's set. A further test feeds a file with a bad number. Each test gets a
 * fresh app from setUp and writes its input into a temporary folder. It then checks the events
 * database and the main window's type box, label and menu.
 */
package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
    }

    static File eventsFile(File dir) throws Exception {
        return TestSupport.write(dir, "events.txt", "Type\tSet\tStart\tEnd\tDuration\tX\tY",
                "Fixation L\t1\t1000\t1100\t100\t120\t110",
                "Saccade L\t1\t1100\t1120\t20\t200\t200",
                "Fixation L\t1\t1120\t1196\t76\t350\t350",
                "Blink L\t2\t1200\t1250\t50\t0\t0",
                "Fixation L\t2\t1250\t1396\t146\t400\t300");
    }

    @Test
    public void eventsFileIsLoadedAndListedInTheMainWindow() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_EVENTS, eventsFile(tmp.getRoot()));

        EventsDatabase events = app.getMyEventsDatabase();
        assertEquals(5, events.length());
        assertEquals("events.txt", events.getEventsFileName());
        assertEquals(Arrays.asList("1", "2"), events.getAllSetsAsString(app.getMyItemDatabase()));
        assertEquals(146, events.getEventList().get(4).getDuration());
        assertFalse(app.gEventsFrom_iLab);
        MyAppGUI gui = app.getMyAppGUI();
        // All Types plus the three types in the order they first appear in the file, which puts
        // Blink L last at index 3.
        assertEquals(4, gui.jComboBox1.getItemCount());
        assertEquals("All Types", gui.jComboBox1.getItemAt(0));
        assertEquals("Blink L", gui.jComboBox1.getItemAt(3));
        assertTrue(gui.jLabel4.getText().contains("events.txt  (5 events)"));
        assertTrue(gui.jMenuItem13.isEnabled());
    }

    @Test
    public void eyeLinkEventsGetTheirSetsFromTheItemTimes() throws Exception {
        List<String> asc = new ArrayList<>(Arrays.asList("SAMPLES\tGAZE\tLEFT\tRATE\t 250.00"));
        // One hundred samples 4 ms apart, from 500000 to 500396, matching the declared 250 Hz.
        for (int t = 500000; t < 500400; t += 4) {
            asc.add(t + "\t 100.0\t 100.0\t 1000.0\t...");
        }
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_EYELINK, TestSupport.write(tmp.getRoot(), "test.asc", asc.toArray(new String[0])));
        TestSupport.run(app, MyThread.Type.LOAD_EVENTS, TestSupport.write(tmp.getRoot(), "events.txt", "Type\tSet\tStart\tEnd\tDuration\tX\tY",
                "Fixation L\t-1\t500000\t500100\t100\t120\t110",
                "Fixation L\t-1\t500150\t500250\t100\t200\t200",
                "Fixation L\t-1\t500300\t500396\t96\t400\t300",
                "Blink L\t-1\t500100\t500200\t100\t0\t0"));

        List<EyetrackerEvent> events = app.getMyEventsDatabase().getEventList();
        // Each event keeps its own Set value -1 first; item 1 runs from 500000 and item 2 from
        // 500200, so 500000 to 500100 falls in item 1 alone.
        assertEquals(Arrays.asList(-1, 1), events.get(0).getSets());
        // An event across the change of item belongs to both.
        assertEquals(Arrays.asList(-1, 1, 2), events.get(1).getSets());
        // 500300 to 500396 lies wholly after 500200, so only item 2.
        assertEquals(Arrays.asList(-1, 2), events.get(2).getSets());
        // Ending exactly at the start of item 2 is not inside it.
        assertEquals(Arrays.asList(-1, 1), events.get(3).getSets());
    }

    @Test
    public void iLabFixationsGetTheSetOfTheirItem() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 1000));
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.iViewFile(tmp.getRoot()));
        // Changing item 2's set before loading shows that a fixation takes the set of the item
        // named in its Item column.
        app.getMyItemDatabase().getItem(2).setSet(7);
        TestSupport.run(app, MyThread.Type.LOAD_EVENTS_ILAB, TestSupport.write(tmp.getRoot(), "fix.txt", "Item\tStart\tDuration\tX\tY",
                "1\t1000\t100\t120\t110",
                "2\t1250\t146\t400\t300"));

        List<EyetrackerEvent> events = app.getMyEventsDatabase().getEventList();
        assertEquals(2, events.size());
        // iLab fixations are typed just Fixation, and with no End column the end is 1250 + 146 =
        // 1396.
        assertEquals("Fixation", events.get(1).getEventType());
        assertEquals(Arrays.asList(7), events.get(1).getSets());
        assertEquals(1396, events.get(1).getEnd());
        assertTrue(app.gEventsFrom_iLab);
    }

    @Test
    public void badLineInEventsFileTellsTheLineAndLeavesNoEvents() throws Exception {
        // Start is abc on the third file line; the whole load is dropped, the good second line
        // included.
        TestSupport.run(app, MyThread.Type.LOAD_EVENTS, TestSupport.write(tmp.getRoot(), "events.txt", "Type\tSet\tStart\tEnd\tDuration\tX\tY",
                "Fixation L\t1\t1000\t1100\t100\t120\t110",
                "Fixation L\t1\tabc\t1100\t100\t120\t110"));
        assertTrue(TestSupport.allDialogs(), TestSupport.allDialogs().contains("Error on Line: 3"));
        assertNull(app.getMyEventsDatabase().getEventList());
        assertEquals("", app.getMyEventsDatabase().getEventsFileName());
    }
}
