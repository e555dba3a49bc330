/*
 * A Swing window that plots sample data points from the application's sample database through an
 * embedded MyGraphicsJPanel. The user picks an item, views a time range, switches the picture and
 * ROI display on or off, and exports a QuickTime movie. The constructor makes the class logger
 * share Main's FileHandler, builds the components, fills the item combo box and spinner with the
 * sample database's trigger strings, then sizes and centres the frame. Selecting an item in either
 * the combo box or the spinner ends in showItem, which fills the start, end, duration and set
 * fields from the item database and replots. Export has two steps: cmdSaveMovie picks the file and
 * starts a MyThread of type SAVE_QUICKTIME, and saveQTMovie writes the movie for the item selected
 * in the combo box.
 */
package ValdeLia;

import ch.randelshofer.media.quicktime.QuickTimeOutputStream;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A sample viewer frame that reads and writes state on the shared MyApp: both databases, the
 * gShowItemImage and gShowROIs flags, and gCurrentPath.
 */
public class MySampleScreenView extends JFrame {
    /**
     * The application object that supplies the databases, the display flags and the current
     * directory. It is assigned after initComponents, so no method that reads it may run before
     * that point in the constructor.
     */
    MyApp myApp;
    static final DecimalFormat df = new DecimalFormat( "0.0000" );
    /**
     * LOGGER is static, so every instance of this window shares one logger and the handler check
     * below.
     */
    static final Logger LOGGER = Logger.getLogger(MySampleScreenView.class.getName());
    
    /** Creates new form MySampleScreenView */
    public MySampleScreenView(MyApp app) {
        // If this logger has no FileHandler yet, reuse the one from Main.LOGGER
        Handler [] handlers = LOGGER.getHandlers();
        // Looks through the class logger's handlers for any FileHandler. Because the logger is
        // static, a second window finds the handler added by the first and does not attach it
        // again.
        boolean foundFileHandler = false;
        for(Handler h : handlers) {
            if(h instanceof FileHandler) {
                foundFileHandler = true;
                break;
            }
        }
        // Only when none is present is Main.LOGGER searched. The first FileHandler found there is
        // added, so both loggers write to the same file.
        if(!foundFileHandler) {
            Handler [] handlers2 = Main.LOGGER.getHandlers();
            int fileHandlerNr = -1;
            for(int h=0; h<handlers2.length; h++) {
                if(handlers2[h] instanceof FileHandler) {
                    fileHandlerNr = h;
                    break;
                }
            }
            if(fileHandlerNr != -1) {
                FileHandler f = (FileHandler)handlers2[fileHandlerNr];
                LOGGER.addHandler(f);
                LOGGER.log(Level.INFO, "Init MySampleScreenView");
            }
            else {
                // The window is still built without a file handler; only the file output is
                // missing.
                System.err.println("MySampleScreenView error: No filehandler in Main");
            }            
        }
        // The component fields are all null until initComponents runs, so every step below that
        // touches a component must come after it.
        initComponents();
        
        this.myApp = app;
        // The graphics panel needs the application object before it can plot anything.
        this.myGraphicsJPanel1.setMyApp(this.myApp);
        
        // Removes the four placeholder strings ("Item 1" to "Item 4") put in by initComponents,
        // which Integer.decode could not parse. Listeners are detached while this happens, so the
        // removal does not call handleItemNrChange.
        this.clearItemComboBox();
        // The menu is built from the trigger strings only when both the sample and the item
        // database exist.
        if( ( this.myApp.getMySampleDatabase() != null ) &&  ( this.myApp.getMyItemDatabase() != null ) ) {
            this.createItemMenu(this.myApp.getMySampleDatabase().getAllTriggersAsString());
        }        
        
        jTextField3.setText( Integer.toString( this.myApp.getMySampleDatabase().getSampleRate() ) );
        
        // The checkboxes start out matching the shared display flags, so the first click on either
        // one is a real change.
        jCheckBox1.setSelected(myApp.gShowItemImage);
        jCheckBox2.setSelected(myApp.gShowROIs);
        
        // The size is worked out before centring, so centring uses the final frame size.
        this.myResize();
        myApp.getMyAppGUI().positionContainerAtCenter(this);
        
        this.setVisible(true);
        // HIDE_ON_CLOSE keeps the frame and its field values for the next time it is shown, the
        // same as the Close button does.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }
    
    /**
     * Hands the sizing of the graphics panel and scroll pane to myApp.resizeWindow, using the
     * frame's current height and width, then pack recomputes the frame from the preferred sizes.
     * Being final, it cannot be overridden while the constructor calls it.
     */
    public final void myResize() {
        myApp.resizeWindow(this.myGraphicsJPanel1, this.jScrollPane1, this.getHeight(), this.getWidth() );
        this.pack();
    }
    
    /**
     * Shows the hourglass on the whole frame; setNormalCursor must be called to restore the
     * default cursor.
     */
    public void setWaitCursor() {
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.setCursor(hourglassCursor);
    }
    
    public void setNormalCursor() {
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(normalCursor);
    }
    
    /**
     * Forwards a single point to the graphics panel.
     */
    public void plot(int x, int y) {
        this.myGraphicsJPanel1.plot(x,y);
    }
    
    /**
     * Plots the given database's points for one item in the from-to range, then rebuilds the item
     * menu from that database's trigger strings. The rebuild detaches listeners, so it does not
     * replot the selection.
     */
    public void showDataPoints(SampleDatabase d, int itemNr, int from, int to) {
        this.myGraphicsJPanel1.plotSamples(d.getDataPoints(), itemNr, from,to);
        this.createItemMenu(d.getAllTriggersAsString());
    }
    
    /**
     * Plots every sample of the application's sample database without any item filter from this
     * window.
     */
    public void handleViewAllDatapoints() {
        myGraphicsJPanel1.plotAllSamples(myApp.mySampleDatabase);
    }
    
    /**
     * Integer.decode reads decimal, hexadecimal with 0x or #, and octal with a leading zero, so an
     * entry "010" becomes item 8.
     */
    public void handleViewStartToEndButton() {
        int itemNr = Integer.decode((String)this.jComboBox1.getSelectedItem());
        long from = 0;
        long to = 0;
        // The range is parsed only when both fields hold text; otherwise 0 and 0 are passed. Each
        // field must hold a decodable long, for example 1000 or 0x3E8.
        if((this.jTextField1.getText().length() > 0) && (this.jTextField2.getText().length() > 0) ) {
            from = Long.decode(this.jTextField1.getText());
            to = Long.decode(this.jTextField2.getText());            
        }
        myGraphicsJPanel1.clearScreen();
        myGraphicsJPanel1.plotSamples(myApp.getMySampleDatabase().getDataPoints(),itemNr,from,to);
    }
    
    /**
     * Takes its point list from the caller rather than from the database, and forwards it to the
     * panel's thread variant of the plot call.
     */
    public void plotSamplesFromThread(List<DataPoint> theDataPoints, int itemNr, long from, long to) {
          myGraphicsJPanel1.plotSamplesFromThread( theDataPoints, itemNr, from, to);
    }
    
    /**
     * Redraws the current selection after a display flag changes. A real item is plotted with
     * range 0, 0; item -1 stands for the whole recording.
     */
    public void updateSampleWindowView() {
        int itemNr = Integer.decode((String)this.jComboBox1.getSelectedItem());                                    
        myGraphicsJPanel1.clearScreen();
        if(itemNr != -1) {
          myGraphicsJPanel1.plotSamples(myApp.getMySampleDatabase().getDataPoints(), itemNr,0,0);
        }
        else {
            // For -1 the range runs from the first data point's timestamp to the last one's.
            // Timestamps 1200 through 98400 give the range 1200 to 98400. The point list must not
            // be empty here.
            long start = myApp.mySampleDatabase.getDataPoints().get(0).getTimeStamp();
            int i = myApp.mySampleDatabase.getDataPoints().size() - 1;
            long end   = myApp.mySampleDatabase.getDataPoints().get(i).getTimeStamp();
            myGraphicsJPanel1.plotSamples(myApp.mySampleDatabase.getDataPoints(), itemNr,start,end);
        }
        
    }
    
    /**
     * Only real items are handled; for -1 nothing happens, and the panel is not even cleared.
     */
    public void viewFromCriticalOnset() {
        int itemNr = Integer.decode((String)this.jComboBox1.getSelectedItem());   
        if(itemNr != -1) {
            this.myGraphicsJPanel1.clearScreen();
            // Turns the raw samples into an event list using both databases and the item number,
            // then plots that list with range 0, 0.
            List<DataPoint> theList = myApp.getMySampleDatabase().convertSamplesToEvents(myApp.getMySampleDatabase(), myApp.getMyItemDatabase(), itemNr);
            this.myGraphicsJPanel1.plotSamples(theList, itemNr, 0, 0);
        }
    }
    
    /**
     * Empties the combo box without firing the window's handlers. All item and action listeners
     * are removed, the items are cleared, and the same listeners are added back in their original
     * order.
     */
    public final void clearItemComboBox() {
        ItemListener [] ilist = this.jComboBox1.getItemListeners();
        for(ItemListener ilist1 : ilist) {
            this.jComboBox1.removeItemListener(ilist1);
        }
        ActionListener [] alist = this.jComboBox1.getActionListeners();
        for(ActionListener alist1 : alist) {
            this.jComboBox1.removeActionListener(alist1);
        }
        this.jComboBox1.removeAllItems();
        for(ItemListener ilist1 : ilist) {
            this.jComboBox1.addItemListener(ilist1);
        }
        for(ActionListener alist1 : alist) {
            this.jComboBox1.addActionListener(alist1);
        }
        this.jComboBox1.setEnabled(true);
    }
    
    /**
     * Rebuilds the combo box and the spinner from one list of item strings. Listeners are detached
     * during the refill, so adding items does not call handleItemNrChange.
     */
    public final void createItemMenu(List<String> theList) {
        int size = theList.size();
        ItemListener [] ilist = this.jComboBox1.getItemListeners();
        for(ItemListener ilist1 : ilist) {
            this.jComboBox1.removeItemListener(ilist1);
        }
        
        ActionListener [] alist = this.jComboBox1.getActionListeners();
        for(ActionListener alist1 : alist) {
            this.jComboBox1.removeActionListener(alist1);
        }        
        
        this.jComboBox1.removeAllItems();
        
        // Items keep the list's order. Duplicate strings would appear twice in the combo box.
        ListIterator<String> i = theList.listIterator();
                
        while(i.hasNext()) {
            String theString = i.next();
            this.jComboBox1.addItem(theString);
        }
        
        // A non-empty list always leaves the box enabled.
        if(size > 0) {
            this.jComboBox1.setEnabled(true);
        }
        else {
            // With an empty list, a warning is always logged. The select-and-show steps run only
            // when the box was disabled at this point, and they run with listeners still detached,
            // so handleItemNrChange is called directly.
            if( this.jComboBox1.isEnabled() == false ) {
                this.jComboBox1.setEnabled(true);
                this.jComboBox1.setSelectedIndex(0);
                // Show the first item in the item list
                handleItemNrChange();
            }
            LOGGER.log(Level.WARNING, "size == 0");
        }

        // Listeners are restored only after the refill, so later user selections reach
        // jComboBox1ActionPerformed again.
        for(ItemListener ilist1 : ilist) {
            this.jComboBox1.addItemListener(ilist1);
        }
        
        for(ActionListener alist1 : alist) {
            this.jComboBox1.addActionListener(alist1);
        }         
        
        // The spinner holds the same strings as the combo box, so a spinner value can be passed
        // straight to jComboBox1.setSelectedItem and will match. SpinnerListModel takes no empty
        // list: without items the spinner gets its default model.
        SpinnerListModel model = (size > 0) ? new SpinnerListModel(theList) : new SpinnerListModel();
	this.jSpinner1.setModel(model);
    }
    
    /**
     * Keeps the spinner in step with the combo box, then shows the item. An empty box gives a null
     * selection, which is only logged.
     */
    public void handleItemNrChange() {
        String selectedItemStr = (String)this.jComboBox1.getSelectedItem();
        if(selectedItemStr != null) {
            int itemNr = Integer.decode(selectedItemStr);
            // Setting the spinner to a different string fires jSpinner1StateChanged, which calls
            // showItem as well, so one change can show the same item more than once.
            this.jSpinner1.getModel().setValue(selectedItemStr);
            showItem(itemNr);
        }
        else {
            LOGGER.log(Level.WARNING, "selectedItemStr == null");
        }
    }
    
    /**
     * Shows one item, or the whole recording when itemNr is -1. A found item fills start and end
     * with its sample points, duration with its own duration in ms, and set with its set number,
     * then replots with range 0, 0.
     */
    public void showItem(int itemNr) {
        Item theItem;
        theItem = myApp.theItemDatabase.getItem(itemNr);
        
        if(theItem != null) {
            long start = theItem.getStartSamplePoint();
            long end = theItem.getEndSamplePoint();
            this.jTextField1.setText(Long.toString(start));   
            this.jTextField2.setText(Long.toString(end));
            
            this.jLabel4.setText(Long.toString(theItem.duration()) + " ms");
            this.jLabel7.setText(Integer.toString(theItem.getSet()));
            
            myGraphicsJPanel1.clearScreen();
            myGraphicsJPanel1.plotSamples(myApp.mySampleDatabase.getDataPoints(),itemNr,0,0);
        }
        else {
            // Item -1 turns both display flags and their checkboxes off, then spans the first to
            // the last data point.
            if(itemNr == -1) {
                myApp.gShowItemImage = false;
                this.jCheckBox1.setSelected( myApp.gShowItemImage );
                
                myApp.gShowROIs = false;
                this.jCheckBox2.setSelected( myApp.gShowROIs );
                
                long start = myApp.mySampleDatabase.getDataPoints().get(0).getTimeStamp();
                int i = myApp.mySampleDatabase.getDataPoints().size() - 1;
                long end   = myApp.mySampleDatabase.getDataPoints().get(i).getTimeStamp();
                this.jTextField1.setText(Long.toString(start));   
                this.jTextField2.setText(Long.toString(end));
                // The duration is the timestamp difference: 1200 and 98400 give "97200 ms". The
                // set label shows -1.
                this.jLabel4.setText(Long.toString(end - start) + " ms");
                
                this.jLabel7.setText(Integer.toString(-1));
                
                myGraphicsJPanel1.clearScreen();
                myGraphicsJPanel1.plotSamples(myApp.mySampleDatabase.getDataPoints(),itemNr,start,end);
            }
            else {
                // Any other number not found in the item database changes nothing on screen; only
                // a warning is logged.
                LOGGER.log(Level.WARNING, "theItem == null");
            }
        }
    }
    
    /**
     * Create a QuickTime Movie of this Sample-view.
     */
    public void cmdSaveMovie(String selectedItemStr) {
        boolean saveTheFile = true;
        // The chooser opens at gCurrentPath and suggests a name built from the path, the separator
        // and the item string. Item "3" gives samples_item_3.mov.
        JFileChooser fc = new JFileChooser(myApp.gCurrentPath);
        fc.setSelectedFile(new File(myApp.gCurrentPath + myApp.cFileSeparator + "samples_item_" + selectedItemStr + ".mov"));
        int returnVal = fc.showSaveDialog(null);
        // Cancelling the chooser ends the command without saving.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File outFile = fc.getSelectedFile();
            if(outFile.exists()) {
                Object[] options = {"Yes", "No"};
                int answer = JOptionPane.showOptionDialog(null, "Do you want to overwrite the existing file?\n", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                // Any answer other than Yes, including closing the dialog, takes the No branch
                // and reopens the chooser.
                if(answer == JOptionPane.YES_OPTION){
                    saveTheFile = true;
                } else {
                    saveTheFile = false;
                    // The recursive call handles the new choice. This outer call keeps saveTheFile
                    // false, so it does not start a second thread after the inner one returns.
                    cmdSaveMovie(selectedItemStr);
                }
            }      
            if(saveTheFile) {
              // The chosen folder becomes the start folder for the next chooser.
              myApp.gCurrentPath = outFile.getParent();
              // The file is written on a separate MyThread configured with the function, file and
              // GUI, not on the calling thread.
              MyThread t = new MyThread(this.myApp);
              t.setFunction(MyThread.Type.SAVE_QUICKTIME);
              t.setFile(outFile);
              t.setGUI(myApp.getMyAppGUI());
              t.start();
            }
        }
    }
    
    /**
     * Writes the movie for the item currently selected in the combo box, as JPG frames at quality
     * 1.0. With no selection, nothing is written and no message is shown.
     */
    public void saveQTMovie(File theQTOutputFile) {
        String selectedItemStr = (String)this.jComboBox1.getSelectedItem();
        float quality = 1.0f;
        QuickTimeOutputStream.VideoFormat format = QuickTimeOutputStream.VideoFormat.JPG;
        if(selectedItemStr != null) {
            int itemNr = Integer.decode(selectedItemStr);
            try {
                this.myGraphicsJPanel1.createQTmovie(myApp.mySampleDatabase.getDataPoints(), itemNr, theQTOutputFile, format, quality);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, e.toString(), "Error while saving QuickTime Movie", JOptionPane.ERROR_MESSAGE);
                LOGGER.log(Level.SEVERE, "Error in handSaveMovie: " + e.toString());
            } 
        }
    }
    
    /**
     * Creates every component, connects each control to its handler method, and lays everything
     * out with the org.jdesktop GroupLayout. The combo box starts with placeholder strings that
     * the constructor replaces.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jLabel3 = new JLabel();
        jButton3 = new JButton();
        jButton1 = new JButton();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jLabel8 = new JLabel();
        jTextField3 = new JTextField();
        jButton2 = new JButton();
        jButton4 = new JButton();
        jSpinner1 = new JSpinner();
        jScrollPane1 = new JScrollPane();
        myGraphicsJPanel1 = new MyGraphicsJPanel();

        setTitle("Raw Data [ Samples ]");

        jLabel1.setText("Item Number:");

        // The model is set before the action listener is added, so setting these placeholders
        // calls no handler.
        jComboBox1.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBox1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });

        jLabel2.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel2.setText("Start:");

        jTextField1.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        // The start and end fields default to 0 and 1000 until showItem fills them.
        jTextField1.setText("0");
        jTextField1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });

        jTextField2.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jTextField2.setText("1000");

        jLabel3.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel3.setText("Duration:");

        jButton3.setText("View (Start to End)");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton1.setText("Close");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel4.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel4.setText("            ");

        jLabel5.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel5.setText("End:");

        jLabel6.setText("Set Number:");

        jLabel7.setText("     ");

        jCheckBox1.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jCheckBox1.setText("Show Picture");
        jCheckBox1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jCheckBox2.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jCheckBox2.setText("Show ROIs");
        jCheckBox2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        jLabel8.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel8.setText("Sample Rate");

        jTextField3.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jTextField3.setText("0");

        jButton2.setText("Create Movie");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton4.setText("View From Crit. Onset");
        jButton4.setToolTipText("WORK IN PROGRESS. Acuracy of this has not yet been verified.");
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        // Spinner changes go to jSpinner1StateChanged, which selects the same string in the combo
        // box and shows that item.
        jSpinner1.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinner1StateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.UNRELATED).add(jComboBox1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED).add(jSpinner1, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel5).add(jLabel2)).addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jTextField1, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE).add(jTextField2, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED))
                .add(jPanel1Layout.createSequentialGroup().add(jLabel8).addPreferredGap(LayoutStyle.RELATED).add(jTextField3, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .add(44, 44, 44)))
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().add(jCheckBox1).addPreferredGap(LayoutStyle.RELATED).add(jCheckBox2))
                .add(jButton4).add(jButton3)))
                .add(jPanel1Layout.createSequentialGroup().add(jLabel3).addPreferredGap(LayoutStyle.RELATED).add(jLabel4, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE))
                .add(jPanel1Layout.createSequentialGroup().add(jLabel6).add(18, 18, 18).add(jLabel7, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)))
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED, 71, Short.MAX_VALUE).add(jButton1))
                .add(jPanel1Layout.createSequentialGroup().add(16, 16, 16).add(jButton2))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(jSpinner1)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jComboBox1))).add(21, 21, 21)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel6, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).add(jLabel5).add(jLabel7, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .add(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jButton4)).add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel8).add(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jButton1)
                .add(jCheckBox1).add(jCheckBox2))
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).add(jLabel4))))
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jButton3).add(jLabel2)
                .add(jButton2))).addContainerGap()));

        // The viewport prefers 640 by 480. The graphics panel inside prefers 808 by 483, so scroll
        // bars appear at the preferred size.
        jScrollPane1.setPreferredSize(new Dimension(640, 480));

        GroupLayout myGraphicsJPanel1Layout = new GroupLayout(myGraphicsJPanel1);
        myGraphicsJPanel1.setLayout(myGraphicsJPanel1Layout);
        // add(0, 808, Short.MAX_VALUE) means minimum 0, preferred 808 and unbounded maximum width;
        // the vertical group does the same with 483.
        myGraphicsJPanel1Layout.setHorizontalGroup(myGraphicsJPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 808, Short.MAX_VALUE));
        myGraphicsJPanel1Layout.setVerticalGroup(myGraphicsJPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 483, Short.MAX_VALUE));

        jScrollPane1.setViewportView(myGraphicsJPanel1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane and the control panel share the width. The scroll pane stretches
        // vertically, while the control panel keeps its preferred height below it.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 812, Short.MAX_VALUE))
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE).add(18, 18, 18)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // pack sizes the frame from these preferred sizes; myResize adjusts it afterwards.
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Hides rather than disposes, the same as the window's close operation, so the selection
        // and field values remain.
        this.setVisible(false);
    }

    private void jTextField1ActionPerformed(ActionEvent evt) {
    }

    /**
     * Runs whenever the combo box fires an action with listeners attached, for example a user
     * selection or the spinner handler's setSelectedItem.
     */
    private void jComboBox1ActionPerformed(ActionEvent evt) {
        handleItemNrChange();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        // Plots the range typed in the Start and End fields for the selected item.
        handleViewStartToEndButton();
    }

    private void jCheckBox1ActionPerformed(ActionEvent evt) {
        // Redraws only when the checkbox differs from the shared flag. The flag is global on
        // myApp, so other views reading gShowItemImage see the change too.
        if(myApp.gShowItemImage != jCheckBox1.isSelected()) {
            myApp.gShowItemImage = jCheckBox1.isSelected();
            updateSampleWindowView();
        }
    }

    private void jCheckBox2ActionPerformed(ActionEvent evt) {
        // Same rule for the ROI flag: write the flag into myApp, then redraw the current
        // selection.
        if(myApp.gShowROIs != jCheckBox2.isSelected()) {
            myApp.gShowROIs = jCheckBox2.isSelected();
            updateSampleWindowView();
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        // Plots the selected item's event list, which convertSamplesToEvents builds from the
        // samples.
        viewFromCriticalOnset();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        // The selected string goes only into the suggested file name. The movie itself is written
        // for whatever item is selected when saveQTMovie runs.
        String selectedItemStr = (String)this.jComboBox1.getSelectedItem();
        cmdSaveMovie(selectedItemStr);
    }

    private void jSpinner1StateChanged(ChangeEvent evt) {
        // The cast relies on createItemMenu having installed a SpinnerListModel. Its values are
        // the same trigger strings as the combo box, so setSelectedItem finds a matching entry.
        SpinnerListModel m = (SpinnerListModel)this.jSpinner1.getModel();
        String newValue = (String)m.getValue();
        this.jComboBox1.setSelectedItem(newValue);
        showItem(Integer.decode(newValue));
    }

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JComboBox<String> jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSpinner jSpinner1;
    /**
     * Start field; showItem fills it with the item's start sample point, and the View button reads
     * it back.
     */
    private JTextField jTextField1;
    /**
     * End field, filled and read in the same way as the start field.
     */
    private JTextField jTextField2;
    /**
     * Shows the sample database's sample rate. It is package-visible, unlike the other controls.
     */
    JTextField jTextField3;
    /**
     * The drawing surface that receives every plot and clear call from this window. It sits inside
     * jScrollPane1 and is package-visible.
     */
    MyGraphicsJPanel myGraphicsJPanel1;
}
