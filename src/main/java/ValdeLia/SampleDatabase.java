/*
 * Keeps an ordered in-memory list of eye-tracker samples together with the settings used to read
 * them: sample rate, minimum fixation duration, dispersion threshold and screen resolution.
 * Samples arrive one at a time through addDataPoint, and each carries a trigger number that ties
 * it to an Item in an ItemDatabase. processSamplesIntoItemInfo reads those triggers to fill in
 * each item's start and end sample points. The two setTriggerInfo methods work the other way and
 * write triggers onto samples from item times. The remaining methods list trigger runs, pick out a
 * time window of one item's samples, and export the list in the iLab samples layout.
 */
package ValdeLia;

import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ProgressMonitor;

public class SampleDatabase {

    /**
     * Null until the first addDataPoint call and again after reset. getTotalDuration treats the
     * first and last samples in insertion order as the earliest and latest.
     */
    List<DataPoint> theDataPoints;
    /**
     * When true, trigger 0 is left out of both trigger lists; reset switches it on.
     */
    boolean skipTriggerZero;
    String sampleFileName;
    int sampleRate;    // in Hz
    int minimumFixationDuration; // in ms
    int dispersionThreshold; // in pixels
    int resolutionX; // in pixels
    int resolutionY; // in pixels
    
    /**
     * Static, so every instance shares it. Each constructor call first checks for an attached
     * FileHandler, so Main's handler is added at most once and records are not published twice.
     */
    static final Logger LOGGER = Logger.getLogger(SampleDatabase.class.getName());
    
    public SampleDatabase() {
        
        boolean foundFileHandler = false;
        for (Handler handler : LOGGER.getHandlers())
            if (handler instanceof FileHandler) {
                foundFileHandler = true;
                break;
            }
        
        if (foundFileHandler == false) {
            
            // Borrows the first FileHandler of Main's logger so that this class logs to the same
            // file. If Main has none, only a message on standard error is printed.
            int fileHandlerNr = -1;
            Handler[] handlers = Main.LOGGER.getHandlers();
            
            for (int h = 0; h < handlers.length; h++)
                if (handlers[h] instanceof FileHandler) {
                    fileHandlerNr = h;
                    break;
                }
            
            if (fileHandlerNr != -1) {
                FileHandler fileHandler = (FileHandler)handlers[fileHandlerNr];
                LOGGER.addHandler(fileHandler);
                LOGGER.log(Level.INFO, "Init SampleDatabase");
            } else
                System.err.println("SampleDatabase error: No logger filehandler in Main");
        }    
        
        reset();
    }
        
    /**
     * Clearing before dropping the reference also empties any list handed out earlier by
     * getDataPoints, because that method returns this same list object.
     */
    public final void reset() {
        
        if (theDataPoints != null)  // Empty list if needed
            theDataPoints.clear();
        
        // From here on, length and the other methods that use theDataPoints without a null check
        // need at least one addDataPoint call first. The two trigger-list methods return an empty
        // list instead.
        theDataPoints = null;
        skipTriggerZero = true;
        sampleFileName = "";
        // sampleRate stays 0 until setSampleRate is called. The end-point and sample-duration
        // calculations below divide by it, so it must be set before they run.
        sampleRate = 0;
        minimumFixationDuration = 80;    // Defaults 
        dispersionThreshold = 10;        // Defaults 
        resolutionX = 640;               // Defaults 
        resolutionY = 480;               // Defaults 
    }    
    
    public final void setSampleRate(int rate) {
        sampleRate = rate;
    }
    
    public final int getSampleRate() {
        return this.sampleRate;
    }
    
    public final void setMinimumFixationDuration(int duration) {
        minimumFixationDuration = duration;
    }
    
    public final int getMinimumFixationDuration() {
        return  minimumFixationDuration;
    }
    
    public final void setDispersionThreshold(int threshold) {
        dispersionThreshold = threshold;
    }
    
    public final int getDispersionThreshold() {
        return dispersionThreshold;
    }
    
    public final void setResolutionX(int x) {
        resolutionX = x;
    }
    
    public final int getResolutionX() {
        return resolutionX;
    }
    
    public final void setResolutionY(int y) {
        resolutionY = y;
    }
    
    public final int getResolutionY() {
        return resolutionY;
    }
    
    
    public void setSampleFileName(String fileName) {
        this.sampleFileName = fileName;
    }
    
    public String getSampleFileName() {
        return this.sampleFileName;
    }
    
        
    /** Add datapoint (trigger ref, x ref, y ref, etc. info) to database */
    public void addDataPoint(DataPoint dataPoint) {
        
        // Is this the first item, init list
        if (theDataPoints == null)
            theDataPoints = new ArrayList<DataPoint>();
        
        theDataPoints.add(dataPoint);    // Add data point to db
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it change this database; the
     * result is null before the first sample.
     */
    public List<DataPoint> getDataPoints() {
        return theDataPoints;
    }
    
    public int length() {
        return theDataPoints.size();
    }
    
    /**
     * Both end accessors need at least one sample; on an empty list, get throws
     * IndexOutOfBoundsException.
     */
    public DataPoint getFirstDataPoint() {
        return theDataPoints.get(0);
    }
    
    public DataPoint getLastDataPoint() {
        return theDataPoints.get(theDataPoints.size() - 1);
    }
    
    /** Returns the time between the first and the last recorded sample, in timestamp units */
    public long getTotalDuration() {
        // The difference between the last and first timestamps, or 0 for an empty list. For
        // example, samples stamped 1000 and 5000 give 4000.
        long d = 0;
        if (theDataPoints.size() > 0) {
            d = getLastDataPoint().getTimeStamp() - getFirstDataPoint().getTimeStamp();
        }
        
        return d;
    }
    
    
    /** Return list of all unique triggers */
    public List<Integer> getAllTriggers() {
        // A trigger is added each time it differs from the previous sample's trigger, so the
        // result lists runs, not distinct values: triggers 1,1,2,1 give [1, 2, 1, -1]. Starting
        // curTrigger at -1 makes the first sample whose trigger is not -1 count as a change.
        int curTrigger = -1;
        List<Integer> theList = new ArrayList<Integer>();
        
        // With a null list the result stays empty and does not get the closing -1.
        if (theDataPoints != null) {
        
            ListIterator<DataPoint> i = theDataPoints.listIterator();
            while (i.hasNext()) {
                DataPoint d = i.next();

                int trigger = d.getTrigger();

                if (curTrigger != trigger) {
                    curTrigger = trigger;

                    if (curTrigger != -1) {
                        // A skipped 0 still updates curTrigger, so with skipTriggerZero on,
                        // triggers 1,0,1 give [1, 1, -1].
                        if (skipTriggerZero == false || curTrigger != 0)
                            theList.add(curTrigger);
                    }
                }
            }

            // Add the last one (-1)
            theList.add(-1);
        }
        
        return theList;
    }    
    
    /**
     * Makes the same walk as getAllTriggers and converts each value with Integer.toString, so both
     * lists have the same length and order.
     */
    public List<String> getAllTriggersAsString() {
    
        int curTrigger = -1;
        List<String> theList = new ArrayList<String>();
        
        if (theDataPoints != null) {
        
            ListIterator<DataPoint> i = theDataPoints.listIterator();
            while (i.hasNext()) {
                DataPoint d = i.next();

                int trigger = d.getTrigger();

                if (curTrigger != trigger) {
                    curTrigger = trigger;

                    if (curTrigger != -1) {
                        if (skipTriggerZero == false || curTrigger != 0)
                            theList.add(Integer.toString(curTrigger));
                    }
                }
            }

            // Add the last one (-1)
            theList.add(Integer.toString(-1));
        }
        
        return theList;    
    }
    
    
    public void processSamplesIntoItemInfo(ItemDatabase itemDatabase) {
        // Walks the samples in order. At every trigger change it ends the previous item at its own
        // last sample and starts the new one at the first sample with the new trigger. Items
        // missing from itemDatabase are skipped. End points add one sample duration: at 250 Hz,
        // round(1/250*1000) = 4, so a last sample at 10000 gives an end of 10004.
        long dTime = 0;
        // prevTime trails dTime by one sample, so at a trigger change it holds the timestamp of
        // the old item's last sample.
        long prevTime = 0;
        
        // Stays false until the first trigger change. That change only opens an item, because
        // there is no earlier item to close.
        boolean found = false;
                
        System.out.println("processSamplesIntoItemInfo");
        
        // Because this starts at -1, leading samples with trigger -1 cause no change and are not
        // assigned to any item.
        int currentItemNr = -1;
        
        ListIterator<DataPoint> i = theDataPoints.listIterator();
        while (i.hasNext()) {
            DataPoint d = i.next();
            prevTime = dTime;
            dTime = d.getTimeStamp();
                 
            int itemNr = d.getTrigger();
            if (itemNr != currentItemNr) {
            
                if (found == false) {
            
                    Item theItem = itemDatabase.getItem(itemNr);
                    if (theItem != null) {
                        theItem.setSet(d.getSet());
                        theItem.setStartSamplePoint(dTime);
                    }   
                    
                    found = true;
                } else {  
                    
                    // A trigger that appears in several separate runs has its start and end
                    // overwritten by each run, so the item keeps the bounds of its last run.
                    Item theItem = itemDatabase.getItem(currentItemNr);
                    if (theItem != null)
                        theItem.setEndSamplePoint(prevTime + Math.round((1.0/sampleRate) * 1000.0));
                    
                    theItem = itemDatabase.getItem(itemNr);
                    if (theItem != null) {
                        theItem.setSet(d.getSet());
                        theItem.setStartSamplePoint(dTime);
                    }    
                }
                
                currentItemNr = itemNr;
            }
        
        }
       
        // The loop never closes the final run, so it is closed here using dTime, which now holds
        // the last sample's timestamp.
        if (found) {
            Item theItem = itemDatabase.getItem(currentItemNr);
            if (theItem != null)
                theItem.setEndSamplePoint(dTime + Math.round((1.0/sampleRate) * 1000.0));
        }    
    }
    
    
    
    /** Set triggers of samples based on start and end time in itemDatabase */
    public void setTriggerInfoBasedOnItemDatabase(ItemDatabase itemDatabase) {
        
        // Every sample is rescanned for each item, so where item windows overlap, the later item
        // in the list wins. Samples outside every window keep their current trigger.
        List<Item> theItemList = itemDatabase.getItemList();
        if (theItemList != null) {
            
            ListIterator<Item> i = theItemList.listIterator();
            while (i.hasNext()) {
                
                Item theItem = i.next();
                
                long start = theItem.getStartTime();
                long end = theItem.getEndTime();
                
                // Item times are compared with raw sample timestamps; -1 in either time marks it
                // as missing.
                if (start != -1 && end != -1) {
                
                    ListIterator<DataPoint> j = theDataPoints.listIterator();
                    while (j.hasNext()) {
                        DataPoint d = j.next();

                        // The window is half-open: with start 1000 and end 2000, a sample at 1996
                        // gets the item number but a sample at 2000 does not.
                        if (d.getTimeStamp() >= start && d.getTimeStamp() < end)
                            d.setTrigger(theItem.getItemNumber());
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "No start and end time, time: {0}", theItem.getItemNumber());
                }                  
            }            
        }
    }    
    
    
    /** Set triggers of samples based on start and end time in itemDatabase */
    public void setTriggerInfoBasedOnItemDatabase_EyeLink(ItemDatabase itemDatabase) {
        // d keeps the last sample visited across all items and is only tested for null at the end
        // of each item.
        DataPoint d = null;
        // Taken once from the first sample and kept for every item, so item times are read as
        // offsets from the first recorded sample.
        long firstTimeStamp = -1;
        // Holds the timestamp of the sample handled just before the current one. It carries over
        // from the previous item's scan until overwritten.
        long curTimeStamp = -1;
        
        List<Item> theItemList = itemDatabase.getItemList();
        
        if (theItemList != null) {
            
            ListIterator<Item> i = theItemList.listIterator();
            while (i.hasNext()) {
                
                Item theItem = i.next();
                
                long start = theItem.getStartTime();
                long end = theItem.getEndTime();
                
                boolean foundStart = false;
                
                // Unlike the other variant, an item here needs a non-negative start and an end
                // later than the start.
                if (start >= 0 && end > start) {
                    
                    ListIterator<DataPoint> j = theDataPoints.listIterator();
                    while (j.hasNext()) {
                                                
                        d = j.next();
                        
                        if (firstTimeStamp == -1)
                            firstTimeStamp = d.getTimeStamp();
                        
                        // For example, with the first sample at 500000, a sample at 502000 has a
                        // realTime of 2000 and falls inside an item spanning 1500 to 2500.
                        long realTime = d.getTimeStamp() - firstTimeStamp;
                        
                        if (realTime >= start && realTime < end) {
                            
                            if (foundStart == false) {
                                // The start point is stored as the raw timestamp, not as the
                                // relative time used in the window test.
                                theItem.setStartSamplePoint(d.getTimeStamp());
                                foundStart = true;
                            }
                            
                            d.setTrigger(theItem.getItemNumber());
                            
                        } else if (foundStart == true && realTime >= end) {
                            // The scan stops at the first sample past the window. At 500 Hz one
                            // sample lasts round(1000/500) = 2, so a window whose last sample is
                            // at 501998 ends at 502000.
                            theItem.setEndSamplePoint(curTimeStamp + Math.round((1.0/this.sampleRate) * 1000.0));
                            break;
                        }
                        
                        curTimeStamp = d.getTimeStamp();
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Error in start and end time, time: {0}", theItem.getItemNumber());
                }                  
                
                // Sets the end again after the scan. After a break, curTimeStamp is unchanged, so
                // the value is the same. When the window runs to the last sample, this is the only
                // place the end is set.
                if (d != null)
                    if (foundStart == true)
                        theItem.setEndSamplePoint(curTimeStamp + Math.round((1.0/this.sampleRate) * 1000.0));
            }            
        }
    }       
    
    
    
    
    /**
     * Returns, in order, the samples carrying requestedItemNr whose time since that item's first
     * sample, divided by 1000, is above the item's critical onset and at most 1000 above it. The
     * item must be present in itemDatabase whenever any sample carries that number, because its
     * critical onset is read for each such sample.
     */
    public List<DataPoint> convertSamplesToEvents(SampleDatabase sampleDatabase, ItemDatabase itemDatabase, int requestedItemNr) {
        
        List<DataPoint> buffer = new ArrayList<DataPoint>();
        
        Item theItem = itemDatabase.getItem(requestedItemNr);
         
        // At 250 Hz a sample lasts 4.0 ms, so the default 80 ms minimum fixation is 20 samples.
        double sampleDuration = (1.0 / this.sampleRate) * 1000.0; // Sample duration in ms 
        double minFixationDurationInSamples = this.minimumFixationDuration / sampleDuration; 
        
        
        boolean onsetWindow = false;
        double curX = 0, curY = 0;
        long firstTimeStamp = 0;
        boolean first = true;
        long trialDuration = 0;
                
        int blinks = 0;
        
        // The logging and the StringBuilder text below are produced only when this is true.
        boolean DEBUG = false;
        StringBuilder sb = new StringBuilder();
        
        if (DEBUG) {
            
            LOGGER.log(Level.INFO, "SampleDuration: {0}", sampleDuration);
            LOGGER.log(Level.INFO, "MinFixDurInSamples: {0}", minFixationDurationInSamples);
            LOGGER.log(Level.INFO, "RequestedItemNr: {0}", requestedItemNr);
        }
        
        // Go through all samples and try to detect fixations based on dispersion threshold
        ListIterator<DataPoint> i = theDataPoints.listIterator();
        while (i.hasNext()) {
            DataPoint d = i.next();

            // First check if the trial changed
            int currentItemNumber = d.getTrigger();
            
            
            if (requestedItemNr == currentItemNumber) {
                
                // Keep track of first timestamp
                if (first == true) {
                    // firstTimeStamp comes from the first matching sample, even when the matching
                    // samples are spread over separate runs.
                    firstTimeStamp = d.getTimeStamp();
                    first = false;
                }
                
                // Start of a new trial, initialize
                if (onsetWindow == false) {
                    onsetWindow = true;
                    
                    curX = d.getX();
                    curY = d.getY();
                }
                
                // Check if the current trialDuration is after the critical onset
                trialDuration = (d.getTimeStamp() - firstTimeStamp) / 1000;
                if (trialDuration > theItem.getCriticalOnset()) {
                
                    if (trialDuration <= theItem.getCriticalOnset() + 1000) {
                         
                        // In case of a blink/eye missing
                        if (d.getX() == 0 && d.getY() == 0) {

                            blinks++;
                            
                            if (DEBUG)
                                sb.append("Blink ").append(blinks).append(Main.NEWLINE);

                        } else {

                            double distance = Point2D.distance(curX, curY, d.getX(), d.getY());

                            // Test if distance is larger than dispersion threshold
                            if (distance > dispersionThreshold) {
                                // Sacade detected

                                if (DEBUG) {
                                    sb.append("Sacade? ").append(distance).append(Main.NEWLINE);
                                }

                            } 

                            if (buffer.size() > minFixationDurationInSamples) {

                                if (DEBUG)
                                    sb.append("Fixation ").append(d.getX()).append(" ").append(d.getY()).append(" ").append(buffer.size()).append(Main.NEWLINE);
                            }
                        }    

                        buffer.add(d);
                    }
                }
                
                // Has this been within the dispersion threshold? Then keep current x and y
                if (d.getX() != 0 && d.getY() != 0) {
                    curX = d.getX();
                    curY = d.getY();
                }    
            }
            
        }    
        

        if (DEBUG) {
            LOGGER.log(Level.INFO, sb.toString());
            LOGGER.log(Level.INFO, "Trail Duration based on timestamp (ms): {0}", trialDuration);
            LOGGER.log(Level.INFO, "Duration based on samples (ms): {0}", buffer.size() * sampleDuration);
            LOGGER.log(Level.INFO, "Critical onset (ms): {0}", theItem.getCriticalOnset());
        }
        return buffer;
    }
    
    // Largest distance of any sample in the list from the first sample
    public final double maxDistance(List<DataPoint> theList) {
        double maxDistance = 0;
        // false means the reference point has not been taken yet. A null, empty or one-sample list
        // gives 0, and samples at (0, 0) count as ordinary positions.
        boolean first = false;
        double curX = 0, curY = 0;
        
        if (theList == null)
            return maxDistance;
        
        ListIterator<DataPoint> i = theList.listIterator();
        while (i.hasNext()) {
            DataPoint d = i.next();
            
            if (first == false) {
                curX = d.getX();
                curY = d.getY();
                first = true;
            } else {
                
                double distance = Point2D.distance(curX, curY, d.getX(), d.getY());
                if (distance > maxDistance)
                    maxDistance = distance;
            }
        }
        return maxDistance;
    }
    
    
    
    
    /** Exports a samples dataset to a iLAB samples file format */
    public void writeSamplesTo_iLAB(PrintStream p) {
        
        // Each sample is held in the current fields and written one pass later, once the next
        // sample shows whether it is the last of its item. Rows hold x, y, pupil data and a marker
        // column separated by tabs. Samples with trigger -1 are held but never written.
        int currentItemNumber = -1;
        double currentX = -1; 
        double currentY = -1;
        double currentPupilData = -1;    
        int cnt = 1;
        // true means the current item's first written row still needs its item-number marker.
        // false means that marker was written, so the item's closing row gets 150 and sets this
        // back to true.
        boolean first = true;
        
        // Needs a non-null sample list. The monitor has no parent component and is advanced once
        // per loop pass.
        ProgressMonitor pm = new ProgressMonitor(null, "Saving Samples File for ILAB...\n", null, 1, theDataPoints.size());
        
        // After the last sample a sample with trigger -1 writes the sample held, as at an item
        // change.
        DataPoint lastSample = new DataPoint(-1, -1, -1, -1, -1, -1);
        ListIterator<DataPoint> i = theDataPoints.listIterator();
        // The loop makes one pass past the real samples, feeding lastSample, only when the held
        // sample belongs to an item, so the last item's closing row is still written.
        while (i.hasNext() || currentItemNumber != -1) {
            
            DataPoint d = i.hasNext() ? i.next() : lastSample;
            
            int itemNumber = d.getTrigger();
                        
            if (currentItemNumber != itemNumber) {
                if (currentItemNumber > -1) {
                    
                    // An item's closing row prints rounded integers, while the other rows print
                    // the double values unrounded.
                    p.print((int)Math.round(currentX));
                    p.print("\t");
                    p.print((int)Math.round(currentY));
                    p.print("\t");
                    p.print((int)Math.round(currentPupilData));
                    p.print("\t");
                    
                    if (first != true) {
                        p.print("150");
                        first = true;
                    } else {
                        p.print("");
                    }   
                        
                    p.println();
                }    
                
                currentX = d.getX();
                currentY = d.getY();
                currentPupilData = d.getPupilData();
                currentItemNumber = itemNumber;              
                
            } else if (currentItemNumber != -1) {
                
                p.print(currentX);
                p.print("\t");
                p.print(currentY);
                p.print("\t");
                p.print(currentPupilData);
                p.print("\t");

                if (first == true) {
                    // Item 0 is written as 9999 in the marker column.
                    if (currentItemNumber == 0)
                        p.print("9999");
                    else
                        p.print(currentItemNumber);
                    
                    p.println();
                    
                    first = false;
                } else {
                    p.println("");
                }
                
                currentX = d.getX();
                currentY = d.getY();
                currentPupilData = d.getPupilData();
                currentItemNumber = itemNumber;
            } else {
                
                // A held trigger -1 followed by another -1 sample writes nothing; the new sample
                // just replaces the held one.
                currentX = d.getX();
                currentY = d.getY();
                currentPupilData = d.getPupilData();
                currentItemNumber = itemNumber; 
            }

            cnt++;
            pm.setProgress(cnt);
        }    
        
        pm.close();
    }
    
}
