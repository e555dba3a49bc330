/*
 * Holds the item, sample and events databases, loads eye-tracker files into them and writes the
 * outputs from them. Each load resets its database and parses the file line by line under a
 * ProgressMonitor. A cancel or any parsing error clears that data again, and refreshViews then
 * queues the main window and any open views to show the result on the event thread. The sample and
 * event readers link their data to whatever items are loaded at that moment, and the EyeLink event
 * fix-up uses gEyeTrackerType, which only a completed sample load sets. The saves read their
 * options from the package-private components of MyAppGUI.
 */
package ValdeLia;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;

/**
 * The program's model: the item, sample and events databases, the views that show them, and the
 * jobs that MyThread runs on them (loading and saving files).
 */
public class MyApp {

    /**
     * These are created once in the constructor and never reassigned here; the loads call reset on
     * the same objects.
     */
    SampleDatabase mySampleDatabase;
    ItemDatabase theItemDatabase;
    EventsDatabase myEventsDatabase;

    /**
     * Created by the View menu of MyAppGUI on first use and null until then, which refreshViews
     * and saveQuickTimeMovie depend on.
     */
    MySampleScreenView mySampleScreenView = null;
    MyEventScreenView myEventScreenView = null;
    MyAppGUI myAppGUI = null;

    // The tracker of the samples loaded last, null while no samples are loaded.
    EyeTrackerType gEyeTrackerType = null;
    // True when the events came from an iLab fixations file; the saves then pass iLab true.
    boolean gEventsFrom_iLab = false;

    /**
     * Charset name used by the samples and events readers and by every PrintStream save.
     */
    String gCurrentFileEncoding = "UTF-8";
    /**
     * Start folder of the file choosers; chooseFileAndRun moves it to the folder of each chosen
     * file.
     */
    String gCurrentPath = System.getProperty("user.home");
    // Item images are read from the folder of the item information file.
    String gCurrentPathItemFile = "";
    String cFileSeparator = Main.FILE_SEPARATOR;

    boolean gShowItemImage = false;
    boolean gShowROIs = false;
    boolean gShowEventDuration = false;
    boolean gShowEventNumbers = false;
    boolean gShowEventPath = false;

    static final Logger LOGGER = Logger.getLogger(MyApp.class.getName());

    public MyApp() {
        // Share Main's FileHandler, once, as the other classes do.
        boolean foundFileHandler = false;
        // A Logger is shared per name, so a second MyApp finds the FileHandler already attached
        // and does not add it again.
        for (Handler handler : LOGGER.getHandlers()) {
            if (handler instanceof FileHandler) {
                foundFileHandler = true;
                break;
            }
        }
        if (!foundFileHandler) {
            // Takes the first FileHandler of Main's logger; without one, MyApp's records get no
            // file and the lack is printed on standard error.
            Handler[] handlers = Main.LOGGER.getHandlers();
            int fileHandlerNr = -1;
            for (int h = 0; h < handlers.length; h++) {
                if (handlers[h] instanceof FileHandler) {
                    fileHandlerNr = h;
                    break;
                }
            }
            if (fileHandlerNr != -1) {
                LOGGER.addHandler((FileHandler) handlers[fileHandlerNr]);
                LOGGER.log(Level.INFO, "Init MyApp");
            } else {
                System.err.println("MyApp error: No logger filehandler in Main");
            }
        }

        // The databases are made after the logger is set up, and the item and events databases
        // receive this MyApp.
        mySampleDatabase = new SampleDatabase();
        theItemDatabase = new ItemDatabase(this);
        myEventsDatabase = new EventsDatabase(this);
    }

    public void setMyAppGUI(MyAppGUI gui) {
        myAppGUI = gui;
    }

    public MyAppGUI getMyAppGUI() {
        return myAppGUI;
    }

    public SampleDatabase getMySampleDatabase() {
        return mySampleDatabase;
    }

    public ItemDatabase getMyItemDatabase() {
        return theItemDatabase;
    }

    public EventsDatabase getMyEventsDatabase() {
        return myEventsDatabase;
    }

    /**
     * Shows an error in a dialog and logs it.
     */
    private void showError(String message, String title) {
        // The message dialog is modal, so the log record is written only after the user closes it.
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        LOGGER.log(Level.SEVERE, message);
    }

    /**
     * After a load: the main window, the samples view and the events view, where they exist, show
     * the new data at the new resolution. Runs on the event thread.
     */
    private void refreshViews(final MyAppGUI gui) {
        // The loads run on a MyThread started by MyAppGUI.chooseFileAndRun, so all Swing work is
        // queued onto the event thread; a null gui skips only the main window.
        EventQueue.invokeLater(() -> {
            if (gui != null) {
                gui.updateInfo();
            }
            if (mySampleScreenView != null) {
                // Each view gets this MyApp again and resizes to the resolution of the samples
                // just read before its contents are rebuilt.
                mySampleScreenView.myGraphicsJPanel1.setMyApp(this);
                mySampleScreenView.myResize();
                mySampleScreenView.jTextField3.setText(Integer.toString(mySampleDatabase.getSampleRate()));
                if (mySampleDatabase.getDataPoints() != null) {
                    // The chosen item is shown as when the view opens.
                    mySampleScreenView.createItemMenu(mySampleDatabase.getAllTriggersAsString());
                    mySampleScreenView.handleItemNrChange();
                } else {
                    // Without samples there is nothing to show until View > Samples is enabled again.
                    mySampleScreenView.clearItemComboBox();
                    mySampleScreenView.setVisible(false);
                }
            }
            if (myEventScreenView != null) {
                myEventScreenView.myGraphicsJPanel1.setMyApp(this);
                myEventScreenView.myResize();
                myEventScreenView.createSetMenu();
            }
        });
    }

    public void loadItemInfo(MyAppGUI gui, File file) {
        // The reset comes first, so a failed read leaves no items from the previous file; the file
        // name and the image folder change only when processItemInfofile reports no error.
        theItemDatabase.reset();
        try (FileInputStream inputStream = new FileInputStream(file)) {
            boolean err = theItemDatabase.processItemInfofile(gui, file.getName(), (int) file.length(), inputStream);
            if (!err) {
                theItemDatabase.setItemInfofileName(file.getName());
                gCurrentPathItemFile = file.getParent();
            }
        } catch (IOException e) {
            showError(e.toString(), "Error while processing Item Information file");
        }
        refreshViews(gui);
    }

    public void loadROIs(MyAppGUI gui, File file) {
        // Unlike loadItemInfo, nothing is reset: the ROIs are attached to the items already
        // loaded.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            boolean err = theItemDatabase.processROIfile(gui, file.getName(), (int) file.length(), inputStream);
            if (!err) {
                theItemDatabase.setROIfileName(file.getName());
            } else if (theItemDatabase.getItemList() != null) {
                // A bad line drops the ROIs read so far.
                for (Item theItem : theItemDatabase.getItemList()) {
                    theItem.setROIs(null);
                }
                // The empty name makes the main window show no ROI file.
                theItemDatabase.setROIfileName("");
            }
        } catch (IOException e) {
            showError(e.toString(), "Error while processing ROI file");
        }
        refreshViews(gui);
    }

    /**
     * Reads an iView, Tobii or EyeLink samples file into the reset SampleDatabase and links the
     * samples to the items loaded. A bad line or a Tobii parsing error leaves no samples.
     */
    public void loadSamplesFile(MyAppGUI gui, File file, EyeTrackerType type) {
        // The old samples are dropped and gEyeTrackerType cleared first, so the tracker type is
        // set again only by a read that ends without error or cancel.
        mySampleDatabase.reset();
        gEyeTrackerType = null;
        // Progress runs from 1 to the file size; each reader adds the characters of every line
        // plus Main.NEWLINE, which matches the bytes only for single-byte text with that line
        // ending.
        ProgressMonitor pm = new ProgressMonitor(null, "Reading Samples File...", null, 1, (int) file.length());
        LineNumberReader input = null;
        try {
            // This is not in try-with-resources because the catch below reads input's line number;
            // it is closed after the try instead.
            input = new LineNumberReader(new InputStreamReader(new FileInputStream(file), gCurrentFileEncoding));
            switch (type) {
                case iView:
                    readSamples_iView(input, pm);
                    mySampleDatabase.processSamplesIntoItemInfo(theItemDatabase);
                    break;
                case Tobii:
                    readSamples_Tobii(input, pm);
                    List<DataPoint> theDataPoints = mySampleDatabase.getDataPoints();
                    // The rate comes from the first two timestamps: samples 3 apart give
                    // round(1000 / 3) = 333. With fewer than two samples get throws, and the
                    // general catch reports it and resets.
                    long t1 = theDataPoints.get(0).getTimeStamp();
                    long t2 = theDataPoints.get(1).getTimeStamp();
                    mySampleDatabase.setSampleRate((int) Math.round(1000.0 / (t2 - t1)));
                    // Tobii rows carry no set or trigger (both are -1 in readSamples_Tobii), so
                    // these come from the item database; the set numbers are made after the
                    // samples are linked.
                    mySampleDatabase.setTriggerInfoBasedOnItemDatabase(theItemDatabase);
                    mySampleDatabase.processSamplesIntoItemInfo(theItemDatabase);
                    theItemDatabase.createSetNumbers_Tobii();
                    break;
                default:
                    List<String> msgLines = new ArrayList<>();
                    // The MSG lines are only collected while reading; they are placed after the
                    // items have EyeLink set numbers and the samples have their trigger info.
                    readSamples_EyeLink(input, pm, msgLines);
                    theItemDatabase.createSetNumbers_EyeLink();
                    mySampleDatabase.setTriggerInfoBasedOnItemDatabase_EyeLink(theItemDatabase);
                    long firstTimeStamp = mySampleDatabase.getFirstDataPoint().getTimeStamp();
                    for (String msgLine : msgLines) {
                        // MSG <time> <key> <value...>
                        String[] fields = msgLine.trim().split("\\s+", 4);
                        // Message times are made relative to the first sample: MSG 5200 with a
                        // first sample at 5000 looks up the item at time 200, and when
                        // getItemBasedOnTime returns null the message is dropped.
                        Item theItem = theItemDatabase.getItemBasedOnTime(Long.parseLong(fields[1]) - firstTimeStamp);
                        if (theItem != null) {
                            // MSG 5200 TRIAL_VAR cond A B gives the key TRIAL_VAR and the value
                            // cond A B, since the split keeps at most four fields; a key alone
                            // gets an empty value.
                            theItem.addMsg(fields[2], fields.length > 3 ? fields[3] : "");
                        }
                    }
                    break;
            }
            // A cancel ends the reader loop early. The partial samples are then dropped, and only
            // a complete read names the file and sets the tracker type.
            if (pm.isCanceled()) {
                mySampleDatabase.reset();
            } else {
                mySampleDatabase.setSampleFileName(file.getName());
                gEyeTrackerType = type;
            }
        } catch (TobiiFileParsingException e) {
            // A Tobii error already holds its own line number and text, so it is shown as it is.
            showError(e.getMessage(), "Error while processing Tobii file");
            mySampleDatabase.reset();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            // input is null only when opening the file failed; otherwise the LineNumberReader
            // gives the count of lines read, which ends with the failing line.
            sb.append("Error on Line: ").append(input == null ? 0 : input.getLineNumber()).append(Main.NEWLINE);
            sb.append(e.toString());
            showError(sb.toString(), "Error while processing Samples file");
            mySampleDatabase.reset();
        }
        // This close runs on every path, errors included, before the views are refreshed.
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e.toString());
        }
        pm.close();
        refreshViews(gui);
    }

    /**
     * iView: "##" header lines, a column line starting with "Time", then rows of which those of
     * type SMP are samples.
     */
    private void readSamples_iView(LineNumberReader input, ProgressMonitor pm) throws IOException {
        // The column indexes stay -1 until the Time line is seen, and the time check below skips
        // every row before it.
        int time = -1, type = -1, set = -1, posX = -1, posY = -1, pupil = -1, trigger = -1;
        int sampleNr = 0;
        int length = 0;
        String inputLine = input.readLine();
        while (inputLine != null && !pm.isCanceled()) {
            String[] fields = inputLine.split("\t");
            // Header lines are split on tabs too, so the value sits in the field after the label,
            // as in "## Sample Rate:" then a tab then 250.
            if (inputLine.startsWith("## Sample Rate:")) {
                mySampleDatabase.setSampleRate(Integer.parseInt(fields[1].trim()));
            } else if (inputLine.startsWith("## Calibration Area:")) {
                mySampleDatabase.setResolutionX(Integer.parseInt(fields[1].trim()));
                mySampleDatabase.setResolutionY(Integer.parseInt(fields[2].trim()));
            } else if (inputLine.startsWith("Time")) {
                List<String> columns = Arrays.asList(fields);
                time = columns.indexOf("Time");
                type = columns.indexOf("Type");
                set = columns.indexOf("Set");
                trigger = columns.indexOf("Trigger");
                // The first column whose name holds POR X, POR Y or Dia X.
                for (int n = fields.length - 1; n >= 0; n--) {
                    if (fields[n].contains("POR X")) posX = n;
                    if (fields[n].contains("POR Y")) posY = n;
                    if (fields[n].contains("Dia X")) pupil = n;
                }
            } else if (time != -1 && fields[type].equals("SMP")) {
                int s = Integer.parseInt(fields[set]);
                int t;
                // With setTriggerFromItemFile the trigger is the number of the item whose set
                // matches, or -1 when no item has that set.
                if (theItemDatabase.setTriggerFromItemFile) {
                    Item theItem = theItemDatabase.getItemFromSetNr(s);
                    t = (theItem == null) ? -1 : theItem.getItemNumber();
                } else {
                    t = Integer.parseInt(fields[trigger]);
                }
                DataPoint d = new DataPoint(Long.parseLong(fields[time]), sampleNr, s, t,
                        Double.parseDouble(fields[posX]), Double.parseDouble(fields[posY]));
                d.setPupilData(Double.parseDouble(fields[pupil]));
                mySampleDatabase.addDataPoint(d);
                sampleNr++;
            }
            length = length + inputLine.length() + Main.NEWLINE.length();
            pm.setProgress(length);
            inputLine = input.readLine();
        }
    }

    /**
     * Tobii: any lines, a column line starting with "Timestamp", then one sample a line.
     */
    private void readSamples_Tobii(LineNumberReader input, ProgressMonitor pm) throws IOException, TobiiFileParsingException {
        // The order matters: column[n] is the index of names[n], and the sample lines are read by
        // these positions.
        String[] names = {"Timestamp", "Number", "GazePointXLeft", "GazePointYLeft", "PupilLeft"};
        int[] column = null;
        int length = 0;
        String inputLine = input.readLine();
        while (inputLine != null && !pm.isCanceled()) {
            String[] fields = inputLine.split("\t");
            // Every line before the column line is skipped; after it, each line must be a full
            // sample.
            if (column == null) {
                if (inputLine.startsWith("Timestamp")) {
                    column = new int[names.length];
                    for (int n = 0; n < names.length; n++) {
                        column[n] = Arrays.asList(fields).indexOf(names[n]);
                        if (column[n] == -1) {
                            // A missing column stops the read at once, with the header's line
                            // number.
                            throw new TobiiFileParsingException("Error on Line: " + input.getLineNumber() + Main.NEWLINE + "Column " + names[n] + " is missing");
                        }
                    }
                }
            } else {
                try {
                    DataPoint d = new DataPoint(Long.parseLong(fields[column[0]]), Integer.parseInt(fields[column[1]]), -1, -1,
                            Double.parseDouble(fields[column[2]]), Double.parseDouble(fields[column[3]]));
                    d.setPupilData(Double.parseDouble(fields[column[4]]));
                    mySampleDatabase.addDataPoint(d);
                } catch (RuntimeException ex) {
                    throw new TobiiFileParsingException("Error on Line: " + input.getLineNumber() + Main.NEWLINE + ex.toString());
                }
            }
            length = length + inputLine.length() + Main.NEWLINE.length();
            pm.setProgress(length);
            inputLine = input.readLine();
        }
        if (column == null) {
            // A file with no column line fails even when it holds other lines.
            throw new TobiiFileParsingException("No column line starting with Timestamp");
        }
    }

    /**
     * EyeLink ASC: a line starting with a digit is a sample "time x y pupil ..."; the SAMPLES line
     * gives the rate and the GAZE_COORDS message the resolution. The MSG lines are collected for
     * the items.
     */
    private void readSamples_EyeLink(LineNumberReader input, ProgressMonitor pm, List<String> msgLines) throws IOException {
        int sampleNr = 0;
        int length = 0;
        String inputLine = input.readLine();
        while (inputLine != null && !pm.isCanceled()) {
            // The line is trimmed before the split so that leading blanks give no empty first
            // field; a sample line needs at least four fields.
            String[] fields = inputLine.trim().split("\\s+");
            // Only lines whose very first character is a digit are samples; an indented line falls
            // through to the keyword tests.
            if (!inputLine.isEmpty() && Character.isDigit(inputLine.charAt(0))) {
                // A missing value is written as "."
                DataPoint d = new DataPoint(Long.parseLong(fields[0]), sampleNr, -1, -1,
                        fields[1].equals(".") ? 0 : Double.parseDouble(fields[1]),
                        fields[2].equals(".") ? 0 : Double.parseDouble(fields[2]));
                d.setPupilData(fields[3].equals(".") ? 0 : Double.parseDouble(fields[3]));
                mySampleDatabase.addDataPoint(d);
                sampleNr++;
            } else if (fields[0].equals("SAMPLES")) {
                int n = Arrays.asList(fields).indexOf("RATE");
                // SAMPLES GAZE LEFT RATE 500.00 gives fields[n + 1] = 500.00 and a rate of 500.
                mySampleDatabase.setSampleRate((int) Math.round(Double.parseDouble(fields[n + 1])));
            } else if (fields[0].equals("MSG")) {
                // Every MSG line is kept for the items, GAZE_COORDS included.
                if (fields.length > 6 && fields[2].equals("GAZE_COORDS")) {
                    // GAZE_COORDS 0 0 1279 1023 is a screen of 1280 x 1024
                    mySampleDatabase.setResolutionX((int) Math.round(Double.parseDouble(fields[5])) + 1);
                    mySampleDatabase.setResolutionY((int) Math.round(Double.parseDouble(fields[6])) + 1);
                }
                msgLines.add(inputLine);
            }
            length = length + inputLine.length() + Main.NEWLINE.length();
            pm.setProgress(length);
            inputLine = input.readLine();
        }
    }

    public void loadEventsFile(MyAppGUI gui, File file) {
        // readEvents always runs first; the set fix-up follows only when it loaded the events and
        // the samples loaded last came from EyeLink.
        if (readEvents(file, false) && gEyeTrackerType == EyeTrackerType.EyeLink) {
            // Events with set -1 get their sets from the item times.
            myEventsDatabase.setSetInfoBasedOnItemDatabase_EyeLink(theItemDatabase, mySampleDatabase);
        }
        refreshViews(gui);
    }

    public void loadEventsFile_from_iLab(MyAppGUI gui, File file) {
        // iLab events already get their sets from the item numbers in readEvents, so no later step
        // follows.
        readEvents(file, true);
        refreshViews(gui);
    }

    /**
     * Reads an events file (type set start end duration x y) or an iLab fixations file (item start
     * duration x y) into the reset EventsDatabase. The first line holds the column names.
     *
     * @return true when the events were loaded
     */
    private boolean readEvents(File file, boolean iLab) {
        // The events are reset and gEventsFrom_iLab cleared first, so a failed or canceled read
        // leaves no events and no iLab flag for the saves.
        myEventsDatabase.reset();
        gEventsFrom_iLab = false;
        boolean loaded = false;
        int line = 1;
        int length = 0;
        ProgressMonitor pm = new ProgressMonitor(null, "Reading Events File...", null, 1, (int) file.length());
        try (LineNumberReader input = new LineNumberReader(new InputStreamReader(new FileInputStream(file), gCurrentFileEncoding))) {
            String inputLine = input.readLine();
            while (inputLine != null && !pm.isCanceled()) {
                if (line > 1) {
                    String[] f = inputLine.split("\t");
                    // Both formats are tab-separated. An iLab row is item, start, duration, x, y,
                    // and the end is start plus duration: start 1200 with duration 250 gives end
                    // 1450.
                    if (iLab) {
                        int itemNr = Integer.parseInt(f[0]);
                        // Save Samples for iLab writes item 0 as 9999.
                        if (itemNr == 9999) itemNr = 0;
                        long start = Long.parseLong(f[1]);
                        long duration = Long.parseLong(f[2]);
                        // theItemDatabase turns the item number into its set, which is why Load
                        // Events (iLab) is enabled only once items are loaded.
                        myEventsDatabase.addEyetrackerEvent(new EyetrackerEvent("Fixation", theItemDatabase.convertItemNrToSet(itemNr),
                                start, start + duration, duration, Double.parseDouble(f[3]), Double.parseDouble(f[4])));
                    } else {
                        // Plain rows give type, set, start, end, duration, x and y, in that order.
                        myEventsDatabase.addEyetrackerEvent(new EyetrackerEvent(f[0], Integer.parseInt(f[1]), Long.parseLong(f[2]),
                                Long.parseLong(f[3]), Long.parseLong(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])));
                    }
                }
                length = length + inputLine.length() + Main.NEWLINE.length();
                pm.setProgress(length);
                line++;
                inputLine = input.readLine();
            }
            if (pm.isCanceled()) {
                myEventsDatabase.reset();
            } else {
                myEventsDatabase.setEventsFileName(file.getName());
                gEventsFrom_iLab = iLab;
                loaded = true;
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            // line still holds the number of the row that failed, because it is increased only
            // after a row has been parsed.
            sb.append("Error on Line: ").append(line).append(Main.NEWLINE).append(e.toString());
            showError(sb.toString(), "Error while processing Events file");
            myEventsDatabase.reset();
        }
        pm.close();
        return loaded;
    }

    /**
     * The Onset and Window of the main window in ms, or null, told in a dialog, when one of them is
     * not a number.
     */
    private int[] getOnsetAndWindow(MyAppGUI gui) {
        try {
            // Onset comes from jTextField1 and Window from jTextField2, with surrounding blanks
            // trimmed.
            return new int[] {Integer.parseInt(gui.jTextField1.getText().trim()), Integer.parseInt(gui.jTextField2.getText().trim())};
        } catch (NumberFormatException e) {
            showError("Onset and Window must be numbers (ms)." + Main.NEWLINE + e.toString(), "Nothing saved");
            return null;
        }
    }

    /**
     * Save Events Output: the files and options, the events of each item and the items.
     */
    public void saveFile(MyAppGUI gui, File file) {
        // The check runs before the PrintStream opens, so a bad Onset or Window writes nothing and
        // leaves any existing file untouched.
        int[] onsetAndWindow = getOnsetAndWindow(gui);
        if (onsetAndWindow == null) return;
        String eventType = (String) gui.jComboBox1.getSelectedItem();
        boolean fromCriticalOnset = gui.jCheckBox1.isSelected();
        // The PrintStream creates or truncates the file; each header line starts with # and has a
        // tab between label and value.
        try (PrintStream p = new PrintStream(file, gCurrentFileEncoding)) {
            p.println("# " + Main.APPLICATION_NAME + " " + Main.VERSION);
            p.println("# Item Information File:\t" + theItemDatabase.getItemInfofileName());
            p.println("# ROI File:\t" + theItemDatabase.getROIfileName());
            p.println("# Samples File:\t" + mySampleDatabase.getSampleFileName());
            p.println("# Events File:\t" + myEventsDatabase.getEventsFileName());
            p.println("# Event Type:\t" + eventType);
            p.println("# From Critical Onset:\t" + fromCriticalOnset);
            p.println("# Onset:\t" + onsetAndWindow[0]);
            p.println("# Window:\t" + onsetAndWindow[1]);
            p.println("#");
            // The events are written before the items, with the same options the header records,
            // and gEventsFrom_iLab passes on where the events came from.
            myEventsDatabase.printEvents(theItemDatabase, eventType, fromCriticalOnset, onsetAndWindow[0], onsetAndWindow[1], gEventsFrom_iLab, p);
            theItemDatabase.writeItems(p);
        } catch (IOException e) {
            showError(e.toString(), "Error while saving Events Output");
        }
    }

    public void saveTrialsToFile(MyAppGUI gui, File file) {
        int[] onsetAndWindow = getOnsetAndWindow(gui);
        if (onsetAndWindow == null) return;
        try (PrintStream p = new PrintStream(file, gCurrentFileEncoding)) {
            // This uses the same options as saveFile, but no header is written before the events.
            myEventsDatabase.printEventsPerItem(theItemDatabase, (String) gui.jComboBox1.getSelectedItem(), gui.jCheckBox1.isSelected(),
                    onsetAndWindow[0], onsetAndWindow[1], gEventsFrom_iLab, p);
        } catch (IOException e) {
            showError(e.toString(), "Error while saving Trials");
        }
    }

    public void save_iLab_File(MyAppGUI gui, File file) {
        try (PrintStream p = new PrintStream(file, gCurrentFileEncoding)) {
            mySampleDatabase.writeSamplesTo_iLAB(p);
        } catch (IOException e) {
            showError(e.toString(), "Error while saving Samples for iLab");
        }
    }

    public void saveQuickTimeMovie(MyAppGUI gui, File file) {
        // mySampleScreenView must exist here; it is null until View > Samples is first chosen.
        mySampleScreenView.saveQTMovie(file);
    }

    /**
     * Sizes the view's panel to the recorded resolution, and its scroll pane to the same size as
     * far as the screen leaves room beside the rest of the frame (height and width).
     */
    public void resizeWindow(JPanel panel, JScrollPane scrollPane, int height, int width) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int resolutionX = mySampleDatabase.getResolutionX();
        int resolutionY = mySampleDatabase.getResolutionY();
        panel.setPreferredSize(new Dimension(resolutionX, resolutionY));
        // The room is the screen minus what the frame adds around the scroll pane: a 1920 wide
        // screen, a 1300 wide frame and a 1280 wide pane give 1900, so a resolution 1280 wide fits
        // whole.
        int roomX = screen.width - (width - scrollPane.getWidth());
        // Height works the same way: a 1080 high screen, a 1100 high frame and a 1024 high pane
        // give 1004, so a 1024 high panel is shown 1004 high and scrolls.
        int roomY = screen.height - (height - scrollPane.getHeight());
        scrollPane.setPreferredSize(new Dimension(Math.min(resolutionX, roomX), Math.min(resolutionY, roomY)));
    }

    /**
     * Compares the first version number on the version page with Main.VERSION. At start it runs
     * on its own thread and tells only of a newer version; from the menu it also tells that the
     * program is up to date or that the page could not be read.
     */
    public void checkForNewVersionApp(final boolean atStart) {
        Runnable check = () -> {
            // The system property eou.versionUrl, when set, replaces Main.URL_VERSION.
            String url = System.getProperty("eou.versionUrl", Main.URL_VERSION);
            String message;
            try (InputStream in = new URL(url).openStream()) {
                // The whole page is read as UTF-8, and only the first number of the form
                // digits.digits counts: a page with 2.3 against a VERSION of 2.1 reports a newer
                // version.
                Matcher m = Pattern.compile("\\d+\\.\\d+").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!m.find()) {
                    throw new IOException("No version number in " + url);
                }
                // A VERSION that is not a number throws NumberFormatException, which the catch
                // treats like an unreadable page.
                if (Double.parseDouble(m.group()) > Double.parseDouble(Main.VERSION)) {
                    message = "Version " + m.group() + " of " + Main.APPLICATION_NAME + " is available at" + Main.NEWLINE + Main.URL_APPLICATION;
                    LOGGER.log(Level.INFO, message);
                    JOptionPane.showMessageDialog(null, message, "New Version", JOptionPane.INFORMATION_MESSAGE);
                    // A newer version is reported even at start, and the return skips the shared
                    // log and dialog below.
                    return;
                }
                message = Main.APPLICATION_NAME + " " + Main.VERSION + " is up to date.";
            } catch (IOException | RuntimeException e) {
                message = "Unable to check for a new version: " + e.toString();
            }
            LOGGER.log(Level.INFO, message);
            if (!atStart) {
                JOptionPane.showMessageDialog(null, message, "Check for New Version", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        // At start the network read runs on its own thread so the startup is not held up; from the
        // menu it runs on the calling thread, which waits for the page.
        if (atStart) {
            new Thread(check).start();
        } else {
            check.run();
        }
    }
}
