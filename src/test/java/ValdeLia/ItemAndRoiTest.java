/*
 * JUnit tests for the item information file and the ROI file, each loaded through a MyThread task
 * into the app's item database. They cover the optional columns of an item line, trigger sets, and
 * how ROI lines are split into rectangles and looked up. They also cover one bad item number and
 * three kinds of bad ROI input, each of which must show a dialog naming the line and leave nothing
 * loaded.
 */
package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItemAndRoiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
    }

    @Test
    public void loadItemInfoReadsItemsAndOptionalColumns() throws Exception {
        // Lines of three, four and seven columns: number, picture, critical onset, then condition,
        // trigger set, start and end time.
        File f = TestSupport.write(tmp.getRoot(), "items.txt",
                "1\tpic1.png\t100",
                "2\tpic2.png\t250\tB",
                "3\tsub\\pic3.png\t300\tC\t-1\t1000\t1200");
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, f);

        ItemDatabase items = app.getMyItemDatabase();
        assertEquals(3, items.getNumberOfItems());
        assertEquals("items.txt", items.getItemInfofileName());
        assertEquals(tmp.getRoot().getPath(), app.gCurrentPathItemFile);
        assertEquals("", items.getItem(1).getCondition());
        // Missing columns give an empty condition and a start time of -1.
        assertEquals(-1, items.getItem(1).getStartTime());
        assertEquals(250, items.getItem(2).getCriticalOnset());
        assertEquals("B", items.getItem(2).getCondition());
        // The backslash in the picture path comes back as a slash.
        assertEquals("sub/pic3.png", items.getItem(3).getImageFileName());
        assertEquals(1200, items.getItem(3).getEndTime());
        // No trigger set other than -1
        assertFalse(items.setTriggerFromItemFile);
        assertTrue(app.getMyAppGUI().jLabel1.getText().contains("items.txt  (3 items)"));
        assertTrue(app.getMyAppGUI().jMenuItem2.isEnabled());
    }

    @Test
    public void triggerSetsTurnOnTriggersFromItemFile() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "11", "12", 0));
        assertTrue(app.getMyItemDatabase().setTriggerFromItemFile);
        // The second trigger set string, 12, belongs to item 2, so set 12 finds item 2.
        assertEquals(2, app.getMyItemDatabase().getItemFromSetNr(12).getItemNumber());
    }

    @Test
    public void badNumberInItemFileTellsTheLineAndLeavesNoItems() throws Exception {
        File f = TestSupport.write(tmp.getRoot(), "items.txt", "1\tpic1.png\t100", "2\tpic2.png\tx100");
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, f);
        assertTrue(TestSupport.allDialogs(), TestSupport.allDialogs().contains("Error on Line: 2"));
        assertNull(app.getMyItemDatabase().getItemList());
        assertEquals("", app.getMyItemDatabase().getItemInfofileName());
    }

    @Test
    public void loadROIsGivesTheItemsTheirROIs() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        // After the item number each group of four numbers makes one rectangle: item 1 gets two,
        // item 2 one.
        File rois = TestSupport.write(tmp.getRoot(), "rois.txt", "1\t50\t50\t200\t200\t300\t300\t100\t100", "2\t350\t250\t100\t100");
        TestSupport.run(app, MyThread.Type.LOAD_ROI, rois);

        Item item1 = app.getMyItemDatabase().getItem(1);
        assertEquals(2, item1.getROIs().size());
        // The item number, the ROI count, then each rectangle's four values, each followed by a
        // tab.
        assertEquals("1\t2\t50\t50\t200\t200\t300\t300\t100\t100\t", item1.showItemROI());
        assertEquals("rois.txt", app.getMyItemDatabase().getROIfileName());
        // inROI gives the index of the first ROI that holds the point, -1 outside all
        assertEquals(0, item1.inROI(60, 60));
        assertEquals(1, item1.inROI(350, 350));
        // The first ROI spans x 50 to 249, so 260 misses it, and the second starts at 300.
        assertEquals(-1, item1.inROI(260, 60));
        // The second ROI covers 300 to 399 on both axes, so 400,400 lies just outside.
        assertEquals(-1, item1.inROI(400, 400));
    }

    @Test
    public void roiLineForAnUnknownItemIsRefused() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        File rois = TestSupport.write(tmp.getRoot(), "rois.txt", "1\t50\t50\t200\t200", "7\t1\t1\t2\t2");
        TestSupport.run(app, MyThread.Type.LOAD_ROI, rois);
        assertTrue(TestSupport.allDialogs().contains("Item in ROI file does not exist in Item Information database."));
        assertTrue(TestSupport.allDialogs().contains("Error on Line: 2"));
        assertNull(app.getMyItemDatabase().getItem(1).getROIs());
        assertEquals("", app.getMyItemDatabase().getROIfileName());
    }

    @Test
    public void roiLineMustHoldGroupsOfFour() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        // Six numbers after the item number do not make whole groups of four.
        TestSupport.run(app, MyThread.Type.LOAD_ROI, TestSupport.write(tmp.getRoot(), "rois.txt", "1\t50\t50\t200\t200\t300\t300"));
        assertTrue(TestSupport.allDialogs().contains("Error in ROI of Item: 1"));
        assertNull(app.getMyItemDatabase().getItem(1).getROIs());
    }

    @Test
    public void letterInAnROIRefusesTheFile() throws Exception {
        TestSupport.run(app, MyThread.Type.LOAD_ITEMINFO, TestSupport.itemFile(tmp.getRoot(), "-1", "-1", 0));
        TestSupport.run(app, MyThread.Type.LOAD_ROI, TestSupport.write(tmp.getRoot(), "rois.txt", "1\t100\t100\t100\t100\t400\t3OO\t100\t100"));
        assertTrue(TestSupport.allDialogs(), TestSupport.allDialogs().contains("Error on Line: 1"));
        assertNull(app.getMyItemDatabase().getItem(1).getROIs());
        assertEquals("", app.getMyItemDatabase().getROIfileName());
    }
}
