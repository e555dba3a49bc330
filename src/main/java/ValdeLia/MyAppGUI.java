/*
 * Builds the main frame and turns menu choices into MyApp work. Each File entry opens a chooser
 * and starts a MyThread of one type on the chosen file, the View entries open the samples and
 * events views, and Help checks for a new version or shows the About text. updateInfo runs on the
 * event thread after every load: it fills the file labels and event types from the three databases
 * and enables only the entries whose data is loaded.
 */
package ValdeLia;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The main window: the File, View and Help menus, the files loaded with their counts, and the
 * options of the outputs. The components that MyApp reads are package-private.
 */
public class MyAppGUI extends JFrame {
    MyApp myApp;

    /** Creates new form MyAppGUI */
    public MyAppGUI(MyApp app) {
        myApp = app;
        // initComponents must run before updateInfo, which writes into the labels and combo box it
        // creates; pack comes before centering because the size is zero until then.
        initComponents();
        updateInfo();
        pack();
        positionContainerAtCenter(this);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public final void positionContainerAtCenter(Container c) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame is centered by half the free space, clamped at 0: a 600 wide frame on a 1920
        // wide screen sits at x = 660, and a frame wider than the screen stays at the left edge.
        c.setLocation(Math.max(0, (screen.width - c.getWidth()) / 2), Math.max(0, (screen.height - c.getHeight()) / 2));
    }

    /**
     * Shows the files loaded and their counts, fills the event types, and enables the menu entries
     * whose data is loaded. Call on the event thread.
     */
    public final void updateInfo() {
        ItemDatabase theItemDatabase = myApp.getMyItemDatabase();
        SampleDatabase theSampleDatabase = myApp.getMySampleDatabase();
        EventsDatabase theEventsDatabase = myApp.getMyEventsDatabase();
        // A null list means nothing is loaded; the counts then show 0 without calling length.
        boolean itemsLoaded = theItemDatabase.getItemList() != null;
        boolean samplesLoaded = theSampleDatabase.getDataPoints() != null;
        boolean eventsLoaded = theEventsDatabase.getEventList() != null;

        jLabel1.setText("Item Information:  " + theItemDatabase.getItemInfofileName() + "  (" + theItemDatabase.getNumberOfItems() + " items)");
        jLabel2.setText("ROI File:  " + theItemDatabase.getROIfileName());
        jLabel3.setText("Samples:  " + theSampleDatabase.getSampleFileName() + "  (" + (samplesLoaded ? theSampleDatabase.length() : 0)
                + " samples, " + theSampleDatabase.getSampleRate() + " Hz)");
        jLabel4.setText("Events:  " + theEventsDatabase.getEventsFileName() + "  (" + (eventsLoaded ? theEventsDatabase.length() : 0) + " events)");

        // The event type chosen before stays chosen when the new events still have it.
        Object selected = jComboBox1.getSelectedItem();
        jComboBox1.removeAllItems();
        jComboBox1.addItem("All Types");
        for (String type : theEventsDatabase.getAllEventTypesAsString()) {
            jComboBox1.addItem(type);
        }
        // When the old type is gone, All Types stays chosen, because the first item added to the
        // emptied box becomes the selection and setSelectedItem ignores a value that is not in the
        // list.
        if (selected != null) {
            jComboBox1.setSelectedItem(selected);
        }

        // ROI and iLab events need items; both event saves need items and events; Save Samples for
        // iLab and the samples view need samples; the events view needs events. The other load
        // entries stay enabled.
        jMenuItem2.setEnabled(itemsLoaded);
        jMenuItem7.setEnabled(itemsLoaded);
        jMenuItem8.setEnabled(itemsLoaded && eventsLoaded);
        jMenuItem9.setEnabled(itemsLoaded && eventsLoaded);
        jMenuItem10.setEnabled(samplesLoaded);
        jMenuItem12.setEnabled(samplesLoaded);
        jMenuItem13.setEnabled(eventsLoaded);
    }

    /**
     * Asks for a file in gCurrentPath and runs a MyThread of the type on it. A save asks before
     * overwriting, as MySampleScreenView.cmdSaveMovie does.
     */
    void chooseFileAndRun(MyThread.Type type, boolean save) {
        JFileChooser fc = new JFileChooser(myApp.gCurrentPath);
        // The chooser starts in gCurrentPath; a cancel or a closed chooser ends here with nothing
        // run.
        int returnVal = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File theFile = fc.getSelectedFile();
            // Choosing No, or closing the question, opens the chooser again for another name
            // instead of ending.
            if (save && theFile.exists()) {
                Object[] options = {"Yes", "No"};
                int answer = JOptionPane.showOptionDialog(this, "Do you want to overwrite the existing file?\n", "File already exist",
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                if (answer != JOptionPane.YES_OPTION) {
                    chooseFileAndRun(type, save);
                    return;
                }
            }
            // The next chooser starts in this file's folder.
            myApp.gCurrentPath = theFile.getParent();
            // Type, file and GUI are set before start so they are in place when the thread begins.
            MyThread t = new MyThread(myApp);
            t.setFunction(type);
            t.setFile(theFile);
            t.setGUI(this);
            t.start();
        }
    }

    private void showAbout() {
        StringBuilder sb = new StringBuilder();
        sb.append(Main.APPLICATION_NAME).append(" (").append(Main.SHORTNAME).append(")").append(Main.NEWLINE);
        sb.append("Version: ").append(Main.VERSION).append(Main.NEWLINE);
        sb.append("Date: ").append(Main.DATE).append(Main.NEWLINE);
        sb.append(Main.COPYRIGHT).append(Main.NEWLINE);
        sb.append(Main.AFFILIATION).append(Main.NEWLINE);
        sb.append(Main.EMAIL).append(Main.NEWLINE);
        sb.append(Main.URL_APPLICATION);
        JOptionPane.showMessageDialog(this, sb.toString(), "About " + Main.SHORTNAME, JOptionPane.INFORMATION_MESSAGE);
    }

    private void initComponents() {
        setTitle(Main.APPLICATION_NAME + " " + Main.VERSION);

        jMenu1 = new JMenu("File");
        jMenuItem1 = new JMenuItem("Load Item Information");
        // Each File entry only chooses a file; the reading or writing itself runs on the MyThread
        // that chooseFileAndRun starts, off the event thread.
        jMenuItem1.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_ITEMINFO, false));
        jMenuItem2 = new JMenuItem("Load ROI File");
        jMenuItem2.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_ROI, false));
        jMenuItem3 = new JMenuItem("Load Samples (iView)");
        jMenuItem3.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_SAMPLES_IVIEW, false));
        jMenuItem4 = new JMenuItem("Load Samples (Tobii)");
        jMenuItem4.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_SAMPLES_TOBII, false));
        jMenuItem5 = new JMenuItem("Load Samples (EyeLink)");
        jMenuItem5.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_SAMPLES_EYELINK, false));
        jMenuItem6 = new JMenuItem("Load Events");
        jMenuItem6.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_EVENTS, false));
        jMenuItem7 = new JMenuItem("Load Events (iLab)");
        jMenuItem7.addActionListener(evt -> chooseFileAndRun(MyThread.Type.LOAD_EVENTS_ILAB, false));
        jMenuItem8 = new JMenuItem("Save Events Output");
        // The three saves pass true, so an existing file is overwritten only after a Yes.
        jMenuItem8.addActionListener(evt -> chooseFileAndRun(MyThread.Type.SAVE, true));
        jMenuItem9 = new JMenuItem("Save Trials");
        jMenuItem9.addActionListener(evt -> chooseFileAndRun(MyThread.Type.SAVE_TRIALS, true));
        jMenuItem10 = new JMenuItem("Save Samples for iLab");
        jMenuItem10.addActionListener(evt -> chooseFileAndRun(MyThread.Type.SAVE_ILAB, true));
        jMenuItem11 = new JMenuItem("Quit");
        jMenuItem11.addActionListener(evt -> System.exit(0));
        jMenu1.add(jMenuItem1);
        jMenu1.add(jMenuItem2);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem3);
        jMenu1.add(jMenuItem4);
        jMenu1.add(jMenuItem5);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem6);
        jMenu1.add(jMenuItem7);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem8);
        jMenu1.add(jMenuItem9);
        jMenu1.add(jMenuItem10);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem11);

        jMenu2 = new JMenu("View");
        jMenuItem12 = new JMenuItem("Samples");
        jMenuItem12.addActionListener(evt -> {
            // The view is made once and shown again later.
            if (myApp.mySampleScreenView == null) {
                myApp.mySampleScreenView = new MySampleScreenView(myApp);
                // The item box is filled with its listeners detached: show the chosen item.
                myApp.mySampleScreenView.handleItemNrChange();
            } else {
                myApp.mySampleScreenView.setVisible(true);
            }
        });
        jMenuItem13 = new JMenuItem("Events");
        jMenuItem13.addActionListener(evt -> {
            // The events view is kept the same way as the samples view: it is made on the first
            // choice and afterwards only shown again.
            if (myApp.myEventScreenView == null) {
                myApp.myEventScreenView = new MyEventScreenView(myApp);
            } else {
                myApp.myEventScreenView.setVisible(true);
            }
        });
        jMenu2.add(jMenuItem12);
        jMenu2.add(jMenuItem13);

        jMenu3 = new JMenu("Help");
        jMenuItem14 = new JMenuItem("Check for New Version");
        jMenuItem14.addActionListener(evt -> myApp.checkForNewVersionApp(false));
        jMenuItem15 = new JMenuItem("About");
        jMenuItem15.addActionListener(evt -> showAbout());
        jMenu3.add(jMenuItem14);
        jMenu3.add(jMenuItem15);

        jMenuBar1 = new JMenuBar();
        jMenuBar1.add(jMenu1);
        jMenuBar1.add(jMenu2);
        jMenuBar1.add(jMenu3);
        setJMenuBar(jMenuBar1);

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        // One column with 4 pixels between rows, holding the four file labels that updateInfo
        // fills.
        jPanel1 = new JPanel(new GridLayout(0, 1, 0, 4));
        jPanel1.setBorder(BorderFactory.createTitledBorder("Files"));
        jPanel1.add(jLabel1);
        jPanel1.add(jLabel2);
        jPanel1.add(jLabel3);
        jPanel1.add(jLabel4);

        jLabel5 = new JLabel("Event Type:");
        jComboBox1 = new JComboBox<>();
        jCheckBox1 = new JCheckBox("From Critical Onset");
        jLabel6 = new JLabel("Onset (ms):");
        // getOnsetAndWindow parses these texts when an events save starts, and any non-number
        // stops that save.
        jTextField1 = new JTextField("0");
        jLabel7 = new JLabel("Window (ms):");
        jTextField2 = new JTextField("-1");
        // Two columns, so the entries pair up as label and field.
        jPanel2 = new JPanel(new GridLayout(0, 2, 10, 4));
        jPanel2.setBorder(BorderFactory.createTitledBorder("Output"));
        jPanel2.add(jLabel5);
        jPanel2.add(jComboBox1);
        jPanel2.add(jCheckBox1);
        // This fills the second cell of the check box row so that Onset and Window stay paired
        // with their labels.
        jPanel2.add(new JLabel());
        jPanel2.add(jLabel6);
        jPanel2.add(jTextField1);
        jPanel2.add(jLabel7);
        jPanel2.add(jTextField2);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        // The frame stays at least 520 wide; the height of 0 leaves the height to pack.
        setMinimumSize(new Dimension(520, 0));
    }

    /**
     * Package-private so that MyApp can read them: jComboBox1, jCheckBox1, jTextField1 and
     * jTextField2 give the event type, the From Critical Onset choice, the Onset and the Window
     * for the saves.
     */
    JCheckBox jCheckBox1;
    JComboBox<String> jComboBox1;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenuBar jMenuBar1;
    JMenuItem jMenuItem1;
    JMenuItem jMenuItem2;
    JMenuItem jMenuItem3;
    JMenuItem jMenuItem4;
    JMenuItem jMenuItem5;
    JMenuItem jMenuItem6;
    JMenuItem jMenuItem7;
    JMenuItem jMenuItem8;
    JMenuItem jMenuItem9;
    JMenuItem jMenuItem10;
    private JMenuItem jMenuItem11;
    JMenuItem jMenuItem12;
    JMenuItem jMenuItem13;
    JMenuItem jMenuItem14;
    JMenuItem jMenuItem15;
    private JPanel jPanel1;
    private JPanel jPanel2;
    JTextField jTextField1;
    JTextField jTextField2;
}
