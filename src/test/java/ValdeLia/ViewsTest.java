package ValdeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.newApp();
        TestSupport.loadAll(app, tmp.getRoot());
    }

    /** True when a pixel next to (x, y) of the panel's image has the drawing colour. */
    private static boolean drawnNear(MyGraphicsJPanel panel, int x, int y) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if ((panel.theImage.getRGB(x + dx, y + dy) & 0xFFFFFF) == (panel.myDrawingColor.getRGB() & 0xFFFFFF)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The samples are drawn by a MyThread: waits for the background at (x, y) and a dot at (dotX, dotY). */
    private static void waitForPlot(MyGraphicsJPanel panel, int x, int y, int dotX, int dotY) throws InterruptedException {
        for (int n = 0; n < 50; n++) {
            if ((panel.theImage.getRGB(x, y) & 0xFFFFFF) == (panel.myBackgroundColor.getRGB() & 0xFFFFFF) && drawnNear(panel, dotX, dotY)) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private static MyGraphicsJPanel panelOf(JFrame view) {
        return TestSupport.find(view.getContentPane(), MyGraphicsJPanel.class).get(0);
    }

    @Test
    public void samplesViewDrawsTheChosenItemAndWritesItsMovie() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getMyAppGUI().jMenuItem12.doClick());
        MySampleScreenView view = app.mySampleScreenView;
        MyGraphicsJPanel panel = panelOf(view);
        assertEquals(800, panel.theImage.getWidth());

        // Choosing item 2 in the item box draws its samples (300 to 496), not those of item 1.
        SwingUtilities.invokeAndWait(() -> TestSupport.find(view.getContentPane(), JComboBox.class).get(0).setSelectedItem("2"));
        waitForPlot(panel, 700, 100, 496, 496);
        assertEquals(panel.myBackgroundColor.getRGB() & 0xFFFFFF, panel.theImage.getRGB(700, 100) & 0xFFFFFF);
        assertTrue(drawnNear(panel, 300, 300));
        assertTrue(drawnNear(panel, 496, 496));
        assertFalse(drawnNear(panel, 152, 152));

        // The movie of item 2 has one frame a sample: 50.
        File movie = new File(tmp.getRoot(), "samples_item_2.mov");
        TestSupport.run(app, MyThread.Type.SAVE_QUICKTIME, movie);
        String atoms = new String(Files.readAllBytes(movie.toPath()), StandardCharsets.ISO_8859_1);
        int stsz = atoms.indexOf("stsz");
        assertTrue(stsz > 0);
        byte[] b = Files.readAllBytes(movie.toPath());
        int entries = ((b[stsz + 12] & 0xFF) << 24) | ((b[stsz + 13] & 0xFF) << 16) | ((b[stsz + 14] & 0xFF) << 8) | (b[stsz + 15] & 0xFF);
        assertEquals(50, entries);

        // Opening it again shows the same view.
        SwingUtilities.invokeAndWait(() -> {
            view.setVisible(false);
            app.getMyAppGUI().jMenuItem12.doClick();
        });
        assertTrue(app.mySampleScreenView == view && view.isVisible());
    }

    @Test
    public void samplesViewShowsTheChosenItemAndFollowsANewRecording() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getMyAppGUI().jMenuItem12.doClick());
        MySampleScreenView view = app.mySampleScreenView;
        MyGraphicsJPanel panel = panelOf(view);
        // Item 1, chosen when the view opens, is drawn: its samples run from 100 to 296.
        waitForPlot(panel, 700, 100, 100, 100);
        assertTrue(drawnNear(panel, 100, 100));
        assertFalse(drawnNear(panel, 400, 400));

        // A recording at 500 Hz on 1024 x 768 whose item 1 lies right of 800 and below 600.
        List<String> lines = new ArrayList<>(Arrays.asList("## Sample Rate:\t500", "## Calibration Area:\t1024\t768",
                "Time\tType\tSet\tL POR X [px]\tL POR Y [px]\tL Dia X [px]\tTrigger"));
        for (int t = 1000; t < 1400; t += 2) {
            int item = t < 1200 ? 1 : 2;
            lines.add(t + "\tSMP\t" + item + "\t" + (850 + (t - 1000) / 4) + "\t" + (650 + (t - 1000) / 4) + "\t12\t" + item);
        }
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.write(tmp.getRoot(), "big.txt", lines.toArray(new String[0])));
        waitForPlot(panel, 10, 10, 850, 650);
        assertEquals(1024, panel.theImage.getWidth());
        assertEquals(768, panel.theImage.getHeight());
        assertEquals("500", view.jTextField3.getText());
        assertTrue(drawnNear(panel, 850, 650));
        assertFalse(drawnNear(panel, 300, 300));

        // A load that fails leaves the view without items.
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.write(tmp.getRoot(), "bad.txt", lines.get(2), "1000\tSMP\t1\tl00\t1\t1\t1"));
        assertEquals(0, TestSupport.find(view.getContentPane(), JComboBox.class).get(0).getItemCount());
        assertFalse(view.isVisible());

        // With no samples loaded a new view still opens, with no items.
        SwingUtilities.invokeAndWait(() -> {
            MySampleScreenView empty = new MySampleScreenView(app);
            assertEquals(0, TestSupport.find(empty.getContentPane(), JComboBox.class).get(0).getItemCount());
            empty.dispose();
        });

        // A recording whose resolution differs from the last in its width only gets its width.
        lines.set(1, "## Calibration Area:\t1024\t480");
        TestSupport.run(app, MyThread.Type.LOAD_SAMPLES_IVIEW, TestSupport.write(tmp.getRoot(), "wide.txt", lines.toArray(new String[0])));
        assertEquals(1024, panel.theImage.getWidth());
    }

    @Test
    public void eventsViewDrawsTheChosenSetAndItsPath() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getMyAppGUI().jMenuItem13.doClick());
        MyEventScreenView view = app.myEventScreenView;
        MyGraphicsJPanel panel = panelOf(view);

        // Set 1, chosen first: its events at (120,110), (200,200) and (350,350), not those of set 2.
        assertTrue(drawnNear(panel, 120, 110));
        assertTrue(drawnNear(panel, 200, 200));
        assertFalse(drawnNear(panel, 400, 300));
        assertFalse(drawnNear(panel, 160, 155));

        SwingUtilities.invokeAndWait(() -> {
            for (JCheckBox box : TestSupport.find(view.getContentPane(), JCheckBox.class)) {
                if (box.getText().equals("Show Path")) box.doClick();
            }
        });
        assertTrue(app.gShowEventPath);
        // The path joins (120,110) to (200,200).
        assertTrue(drawnNear(panel, 160, 155));

        SwingUtilities.invokeAndWait(() -> TestSupport.find(view.getContentPane(), JComboBox.class).get(0).setSelectedItem("2"));
        assertTrue(drawnNear(panel, 400, 300));
        assertFalse(drawnNear(panel, 120, 110));
        assertEquals(Color.YELLOW.getRGB() & 0xFFFFFF, panel.theImage.getRGB(120, 110) & 0xFFFFFF);
    }

    private static void click(JFrame view, String text) {
        for (JButton button : TestSupport.find(view.getContentPane(), JButton.class)) {
            if (button.getText().equals(text)) button.doClick();
        }
    }

    @Test
    public void eventsViewDrawsOnTheImageThatAnROIEnlarges() throws Exception {
        // Item 2 has a red 100 x 100 picture and an ROI that reaches right of the 800 x 600 recording.
        BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 100, 100);
        ImageIO.write(picture, "png", new File(tmp.getRoot(), "pic2.png"));
        File rois = TestSupport.write(tmp.getRoot(), "rois.txt", "1\t50\t50\t200\t200", "2\t700\t100\t200\t100");
        TestSupport.run(app, MyThread.Type.LOAD_ROI, rois);
        SwingUtilities.invokeAndWait(() -> app.getMyAppGUI().jMenuItem13.doClick());
        MyEventScreenView view = app.myEventScreenView;
        MyGraphicsJPanel panel = panelOf(view);
        JComboBox<?> sets = TestSupport.find(view.getContentPane(), JComboBox.class).get(0);

        // Show Item: the picture, centred, on the image that is 900 wide and keeps its height.
        SwingUtilities.invokeAndWait(() -> {
            sets.setSelectedItem("2");
            click(view, "Show Item");
        });
        assertEquals(900, panel.theImage.getWidth());
        assertEquals(600, panel.theImage.getHeight());
        assertEquals(Color.RED.getRGB() & 0xFFFFFF, panel.theImage.getRGB(450, 300) & 0xFFFFFF);

        // Show Samples, after a load has brought the image back to 800: picture and samples (300 to 496).
        TestSupport.run(app, MyThread.Type.LOAD_ROI, rois);
        assertEquals(800, panel.theImage.getWidth());
        SwingUtilities.invokeAndWait(() -> {
            sets.setSelectedItem("2");
            click(view, "Show Samples");
        });
        assertEquals(Color.RED.getRGB() & 0xFFFFFF, panel.theImage.getRGB(450, 300) & 0xFFFFFF);
        assertEquals(Color.YELLOW.getRGB() & 0xFFFFFF, panel.theImage.getRGB(10, 10) & 0xFFFFFF);
        assertTrue(drawnNear(panel, 300, 300));

        // Show ROIs: the events of set 2 and the background are drawn on the enlarged image.
        TestSupport.run(app, MyThread.Type.LOAD_ROI, rois);
        SwingUtilities.invokeAndWait(() -> {
            for (JCheckBox box : TestSupport.find(view.getContentPane(), JCheckBox.class)) {
                if (box.getText().equals("Show ROIs")) box.doClick();
            }
            sets.setSelectedItem("2");
        });
        assertEquals(900, panel.theImage.getWidth());
        assertEquals(Color.YELLOW.getRGB() & 0xFFFFFF, panel.theImage.getRGB(10, 10) & 0xFFFFFF);
        assertTrue(drawnNear(panel, 400, 300));
    }
}
