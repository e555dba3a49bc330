/*
 * Shows the eye-tracker events of one chosen set, drawn in a MyGraphicsJPanel inside a scroll
 * pane. The constructor builds the controls and copies the five display flags from MyApp into the
 * check boxes. It then sizes and centres the window and fills the Set box, whose listener redraws
 * through showEvents. Each check box writes its flag back into the shared MyApp field and redraws,
 * the colour boxes hand their colour to the panel, and the buttons draw the item or the samples.
 * showEvents also reads the event type chosen in the main window, so the drawing depends on state
 * held in both windows.
 */
package ValdeLia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The events window: the events of one set drawn on the item's picture and ROIs.
 */
public class MyEventScreenView extends JFrame {
    /**
     * Assigned only after initComponents; the listeners created there look it up when they run,
     * which is after the constructor has set it.
     */
    MyApp myApp;

    /** Creates new form MyEventScreenView */
    public MyEventScreenView(MyApp app) {
        initComponents();

        this.myApp = app;
        // The panel needs the app reference before the first plot call below.
        this.myGraphicsJPanel1.setMyApp(this.myApp);

        // setSelected fires no ActionEvent, so copying the shared flags here neither writes them
        // back nor redraws; the listeners act only on user clicks.
        jCheckBox1.setSelected(myApp.gShowItemImage);
        jCheckBox2.setSelected(myApp.gShowROIs);
        jCheckBox3.setSelected(myApp.gShowEventDuration);
        jCheckBox4.setSelected(myApp.gShowEventNumbers);
        jCheckBox5.setSelected(myApp.gShowEventPath);

        this.myResize();
        myApp.getMyAppGUI().positionContainerAtCenter(this);
        // Filling the set box selects the first set, which draws it.
        createSetMenu();

        this.setVisible(true);
        // Closing the window only hides it, the same as the Close button.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }

    public final void myResize() {
        // The layout is packed again after the app sizes the panel and scroll pane from the
        // window's current height and width.
        myApp.resizeWindow(this.myGraphicsJPanel1, this.jScrollPane1, this.getHeight(), this.getWidth());
        this.pack();
    }

    /**
     * Fills the Set box with the sets of the events loaded.
     */
    public final void createSetMenu() {
        // Emptying the box fires showEvents with a null selection, which it skips.
        jComboBox1.removeAllItems();
        // Each entry must be an integer in text, because getItemNr and showEvents parse the
        // selection back with Integer.parseInt; for the events in EventsTest the list is "1", "2".
        for (String set : myApp.getMyEventsDatabase().getAllSetsAsString(myApp.getMyItemDatabase())) {
            jComboBox1.addItem(set);
        }
    }

    /**
     * The item of the chosen set, or -1 when no items are loaded or no item has the set.
     */
    int getItemNr() {
        // Items are checked first, so with no items loaded the set text is never parsed; an empty
        // Set box also gives -1.
        if (myApp.getMyItemDatabase().getItemList() == null || jComboBox1.getSelectedItem() == null) {
            return -1;
        }
        return myApp.getMyItemDatabase().convertSetToItemNr(Integer.parseInt((String) jComboBox1.getSelectedItem()));
    }

    /**
     * Draws the events of the chosen set that have the event type chosen in the main window.
     */
    public void showEvents() {
        String selectedSetStr = (String) jComboBox1.getSelectedItem();
        if (selectedSetStr != null) {
            String eventType = (String) myApp.getMyAppGUI().jComboBox1.getSelectedItem();
            EventsDatabase theEventsDatabase = myApp.getMyEventsDatabase();
            // "All Types", the first entry of the main window's type box, means no filter; any
            // other entry keeps only events with exactly that type string.
            List<EyetrackerEvent> theEvents = "All Types".equals(eventType) ? theEventsDatabase.getEventList()
                    : theEventsDatabase.getEventListOfType(eventType);
            // Clearing first means switching set or option never leaves the previous drawing on
            // screen.
            myGraphicsJPanel1.clearScreen();
            // The item number may be -1, but the set number still reaches the panel.
            myGraphicsJPanel1.plotEvents(theEvents, getItemNr(), Integer.parseInt(selectedSetStr));
        }
    }

    private void initComponents() {
        jLabel1 = new JLabel("Set:");
        jComboBox1 = new JComboBox<>();
        jCheckBox1 = new JCheckBox("Show Picture");
        jCheckBox2 = new JCheckBox("Show ROIs");
        jCheckBox3 = new JCheckBox("Show Duration");
        jCheckBox4 = new JCheckBox("Show Numbers");
        jCheckBox5 = new JCheckBox("Show Path");
        jLabel2 = new JLabel("Drawing:");
        // The first entry of each colour box is its starting selection; a colour reaches the panel
        // only when the selection changes.
        jComboBox2 = new JComboBox<>(new String[] {"Black", "White", "Yellow"});
        jLabel3 = new JLabel("Background:");
        jComboBox3 = new JComboBox<>(new String[] {"Yellow", "Black", "White"});
        jButton1 = new JButton("Show Item");
        jButton2 = new JButton("Show Samples");
        jButton3 = new JButton("Close");
        jScrollPane1 = new JScrollPane();
        myGraphicsJPanel1 = new MyGraphicsJPanel();

        setTitle("Events");

        // Fires on a user choice and also whenever createSetMenu empties or fills the box.
        jComboBox1.addActionListener(evt -> showEvents());
        // Each box stores its flag in the shared MyApp field before redrawing, so the choice
        // outlasts this window and seeds the check boxes of the next one built.
        jCheckBox1.addActionListener(evt -> {
            myApp.gShowItemImage = jCheckBox1.isSelected();
            showEvents();
        });
        jCheckBox2.addActionListener(evt -> {
            myApp.gShowROIs = jCheckBox2.isSelected();
            showEvents();
        });
        jCheckBox3.addActionListener(evt -> {
            myApp.gShowEventDuration = jCheckBox3.isSelected();
            showEvents();
        });
        jCheckBox4.addActionListener(evt -> {
            myApp.gShowEventNumbers = jCheckBox4.isSelected();
            showEvents();
        });
        jCheckBox5.addActionListener(evt -> {
            myApp.gShowEventPath = jCheckBox5.isSelected();
            showEvents();
        });
        jComboBox2.addActionListener(evt -> {
            myGraphicsJPanel1.setDrawingColor((String) jComboBox2.getSelectedItem());
            showEvents();
        });
        jComboBox3.addActionListener(evt -> {
            myGraphicsJPanel1.setBackgroundColor((String) jComboBox3.getSelectedItem());
            showEvents();
        });
        jButton1.addActionListener(evt -> {
            // The picture and ROIs of the item; nothing to show without items.
            if (myApp.getMyItemDatabase().getItemList() != null) {
                myGraphicsJPanel1.showItem(myApp.getMyItemDatabase(), getItemNr());
            }
        });
        // Guarded like Show Item, yet getItemNr still gives -1 here when no items are loaded.
        jButton2.addActionListener(evt -> {
            if (myApp.getMySampleDatabase().getDataPoints() != null) {
                myGraphicsJPanel1.plotSamplesToEvents(myApp.getMySampleDatabase(), getItemNr());
            }
        });
        // Hides rather than disposes, keeping the window and its choices for reuse.
        jButton3.addActionListener(evt -> setVisible(false));

        jScrollPane1.setViewportView(myGraphicsJPanel1);

        // Two rows: the set box, colour boxes and buttons on top, the five display check boxes
        // below; the whole strip sits under the scrolling drawing.
        jPanel1 = new JPanel(new GridLayout(2, 1));
        JPanel row1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row1.add(jLabel1);
        row1.add(jComboBox1);
        row1.add(jLabel2);
        row1.add(jComboBox2);
        row1.add(jLabel3);
        row1.add(jComboBox3);
        row1.add(jButton1);
        row1.add(jButton2);
        row1.add(jButton3);
        JPanel row2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row2.add(jCheckBox1);
        row2.add(jCheckBox2);
        row2.add(jCheckBox3);
        row2.add(jCheckBox4);
        row2.add(jCheckBox5);
        jPanel1.add(row1);
        jPanel1.add(row2);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        pack();
    }

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JComboBox<String> jComboBox1;
    private JComboBox<String> jComboBox2;
    private JComboBox<String> jComboBox3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    MyGraphicsJPanel myGraphicsJPanel1;
}
