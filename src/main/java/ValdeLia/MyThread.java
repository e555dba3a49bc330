/*
 * Runs one file load, file save or sample plot against a MyApp instance on a background thread. A
 * caller picks the job with setFunction and supplies its input with setFile or, for plotting,
 * setSamplesInfo, then starts the thread. run switches on the job kind and passes the stored
 * MyAppGUI and File to the matching MyApp method. The GUI is taken from the app at construction
 * and can be replaced with setGUI before the thread starts.
 */
package ValdeLia;

import java.io.File;
import java.util.List;

public class MyThread extends Thread {
    
    public enum Type { LOAD_ROI, LOAD_ITEMINFO, LOAD_SAMPLES_IVIEW, LOAD_SAMPLES_TOBII, LOAD_SAMPLES_EYELINK, PLOT_SAMPLES, LOAD_EVENTS, LOAD_EVENTS_ILAB, LOAD_EVENTS_EDF, SAVE, SAVE_TRIALS, SAVE_ILAB, SAVE_QUICKTIME }

    /**
     * Set at the start of run and cleared at its end, after the null-type error path as well.
     */
    boolean running = false;
    MyApp myApp;
    
    /**
     * Chooses the branch taken in run; if it is still null when run starts, only an error line is
     * printed.
     */
    Type theType;
    
    File theFile = null;
    MyAppGUI myAppGUI = null;
    
    List<DataPoint> dataPoints; 
    int itemNr;
    long start;
    long end;
    
    
    
    
    /** Constructor */
    public MyThread(MyApp app) {
        myApp = app;
        myAppGUI = app.getMyAppGUI();
    }
    
    public final void setFunction(Type type) {
        theType = type;
    }
    
    public final void setFile(File file) {
        theFile = file;
    }

    public final void setGUI(MyAppGUI gui) {
        myAppGUI = gui;
    }
    
    /**
     * Stores the inputs read only by the PLOT_SAMPLES branch; every other kind uses theFile.
     */
    public final void setSamplesInfo(List<DataPoint> points, int item, long startTime, long endTime) {
        dataPoints = points;
        itemNr = item;
        start = startTime; 
        end = endTime;
    }


    @Override
    public void run() {
        running = true;
        
        if (theType == null) 
            System.err.println("Error, type == null");
        else
            switch (theType) {
                case LOAD_ROI:
                    myApp.loadROIs(myAppGUI, theFile);
                    break;
                case LOAD_ITEMINFO:
                    myApp.loadItemInfo(myAppGUI, theFile);
                    break;
                case LOAD_SAMPLES_IVIEW:
                    // The three sample-loading kinds share loadSamplesFile and differ only in the
                    // EyeTrackerType they pass.
                    myApp.loadSamplesFile(myAppGUI, theFile, EyeTrackerType.iView);
                    break;
                case LOAD_SAMPLES_TOBII:
                    myApp.loadSamplesFile(myAppGUI, theFile, EyeTrackerType.Tobii);
                    break;
                case LOAD_SAMPLES_EYELINK:
                    myApp.loadSamplesFile(myAppGUI, theFile, EyeTrackerType.EyeLink);
                    break;
                case PLOT_SAMPLES:
                    // The wait cursor stays up for the whole plot and is restored only after
                    // plotSamplesFromThread returns.
                    myApp.mySampleScreenView.setWaitCursor();
                    myApp.mySampleScreenView.plotSamplesFromThread(dataPoints, itemNr, start, end);
                    myApp.mySampleScreenView.setNormalCursor();
                break;
            case LOAD_EVENTS:
                myApp.loadEventsFile(myAppGUI, theFile);
                break;
            case LOAD_EVENTS_ILAB:
                myApp.loadEventsFile_from_iLab(myAppGUI, theFile);
                break;
            case SAVE:
                myApp.saveFile(myAppGUI, theFile);
                break;
            case SAVE_TRIALS:
                myApp.saveTrialsToFile(myAppGUI, theFile);
                break;
            case SAVE_ILAB:
                myApp.save_iLab_File(myAppGUI, theFile);
                break;
            case SAVE_QUICKTIME:
                myApp.saveQuickTimeMovie(myAppGUI, theFile);
                break;
            default:
                System.err.println("Error, type not handled: " + theType);
                break;
            }        
        
        running = false;
    }
}
