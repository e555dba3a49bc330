package ValdeLia;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for analysing events
 *
 */
public class EventsDatabase {

    /**
     * List of all events contained in the dataset. 
     */
    List<EyetrackerEvent>   theEventList;
    MyApp                   myApp;
    /**
     * Stores information about events file that was loaded. For information 
     * display only
     */
    String eventsFileName = "";
    
    /**
     * Shared by all instances, so a handler added here stays attached for the life of the class.
     */
    static final Logger LOGGER = Logger.getLogger(EventsDatabase.class.getName());
    
    /**
     * Init EventsDatabase
     * 
     * @param app
     */
    public EventsDatabase(MyApp app) {
        /**
         * Check whether logger is active and has a valid filehandler
         */
        Handler[] handlers = LOGGER.getHandlers();
        // The lookup is skipped once a FileHandler is attached. Without this check, each new
        // EventsDatabase would attach Main's handler again and every log line would be written
        // more than once.
        boolean foundFileHandler = false;
        for (Handler handler: handlers) {
              if (handler instanceof FileHandler) {
                  foundFileHandler = true;
                  break;
              }
        }
        if (!foundFileHandler) {
            // Reuse Main's FileHandler so this class logs to the same file. Without one, nothing
            // is added and records go only to the parent handlers.
            handlers = Main.LOGGER.getHandlers();
            int fileHandlerNr = -1;
            for (int h=0; h<handlers.length; h++) {
                if (handlers[h] instanceof FileHandler) {
                    fileHandlerNr = h;
                    break;
                }
            }
            if (fileHandlerNr != -1) {
                FileHandler f = (FileHandler) handlers[fileHandlerNr];
                LOGGER.addHandler(f);
                LOGGER.log(Level.INFO, "Init EventsDatabase");
            } else {
                System.err.println("EventsDatabase error: No logger filehandler in Main");
            }
        }
        myApp = app;
        // reset() leaves theEventList null; the list is created on the first addEyetrackerEvent.
        reset();
    }

    public final void reset() {
        // Clearing before dropping the reference also empties any list obtained earlier from
        // getEventList.
        if (theEventList != null) {
            theEventList.clear();
        }
        theEventList = null;
        eventsFileName = "";
    }
    
    /**
     * set file name of events file that is loaded. Only for information display
     * 
     * @param s 
     */
    public void setEventsFileName(String s) {
        eventsFileName = s;
    }
    
    /**
     * get file name of events file that is loaded. Only for information display
     * 
     * @return Events file name
     */
    public String getEventsFileName() {
        return eventsFileName;
    }
    
    /**
     * Add an EyetrackerEvent to the theEventList
     * @param e 
     */
    public void addEyetrackerEvent(EyetrackerEvent e) {
        // Created lazily, so the list is null until the first event and again after every reset.
        if (theEventList == null) {
            theEventList = new ArrayList<>();
        }
        theEventList.add(e);
    }
    
    /**
     * Returns the live list, or null when no event has been added since the last reset.
     */
    public List<EyetrackerEvent> getEventList() {
        return theEventList;
    }
    
    /**
     * Needs at least one added event, since theEventList is used without a null check. The type
     * must match exactly, unlike the prefix match in getEventsWithinTimeWindow.
     */
    public List<EyetrackerEvent> getEventListOfType(String requestedType) {
        List<EyetrackerEvent>   subList = new ArrayList<>();
        ListIterator<EyetrackerEvent> i = theEventList.listIterator();
        while (i.hasNext()) {
            EyetrackerEvent   e = i.next();
            if (e.getEventType().equals(requestedType)) {
                subList.add(e);
            }            
        }
        return subList;
    }
    
    /**
     * -1 means no event was added since the last reset; callers must not use it as a count.
     */
    public int length() {
        if (theEventList != null) {
            return theEventList.size();
        } else {
            LOGGER.log(Level.SEVERE, "theEventList == null");
            return -1;
        }
    }
    
    /**
     * Distinct set numbers in order of first appearance, including -1 if an event carries it.
     * itemDatabase is not read here.
     */
    public List<String> getAllSetsAsString(ItemDatabase itemDatabase) {
        List<String> theList = new ArrayList<>();
        if (theEventList != null) {
            ListIterator<EyetrackerEvent> i = theEventList.listIterator();
            while (i.hasNext()) {
                EyetrackerEvent   e = i.next();
                List<Integer>   allSets = e.getSets();
                ListIterator<Integer> j = allSets.listIterator();
                while (j.hasNext()) {
                    Integer iSet = j.next();
                    String  element = iSet.toString();
                    if (!theList.contains(element)) {
                        theList.add(element);
                    }
                }
            }
        }
        return theList;
    }
    
    public List<String> getAllSetsAsStringOLD(ItemDatabase itemDatabase) {
        int         curSet = -1;
        List<String> theList = new ArrayList<>();
        if (theEventList != null) {
            ListIterator<EyetrackerEvent> i = theEventList.listIterator();
            while (i.hasNext()) {
                EyetrackerEvent   e = i.next();
                List<Integer>   allSets = e.getSets();
                if (allSets.size() > 1) {
                    ListIterator<Integer> j = allSets.listIterator();
                    while (j.hasNext()) {
                        int set = j.next();
                        if (curSet != set) {
                            curSet = set;
                            if (curSet != -1) {
                                int itemNr = itemDatabase.convertSetToItemNr(curSet);
                                if (itemNr != -1) {
                                    String  element = Integer.toString(itemNr);
                                    theList.add(element);
                                }
                            }
                        }
                    }
                }
            }
        }
        return theList;
    }
    
    /**
     * 
     * @return  List of all event types as strings
     */
    public List<String> getAllEventTypesAsString() {
        // Distinct event types in order of first appearance; the result is empty when no events
        // are loaded.
        List<String> theList = new ArrayList<>();
        if (theEventList != null) {
            ListIterator<EyetrackerEvent> i = theEventList.listIterator();
            while (i.hasNext()) {
                EyetrackerEvent   e = i.next();
                String type = e.getEventType();
                if (!theList.contains(type)) {
                    theList.add(type);
                }
            }
        }
        return theList;
    }
    
    /**
     * Set SetInfo in EyetrackerEvent instances based on ItemDatabase data
     * 
     * EventDatabase must be loaded before this method is called
     * ItemDatabase must be loaded before this method is called
     * SampleDatabase must be loaded before this method is called
     * 
     * @param itemDatabase
     * @param sampleDatabase 
     */
    public void setSetInfoBasedOnItemDatabase_EyeLink(ItemDatabase itemDatabase, SampleDatabase sampleDatabase) {
        // Preconditions: sampleDatabase has a first data point, and theEventList is non-null
        // whenever the item list is non-null.
        List<Item> theItemList = itemDatabase.getItemList(); 
        /**
         * Get very first sample
         */
        DataPoint first = sampleDatabase.getFirstDataPoint();
        /**
         * Get timestamp
         */
        long firstTimeStamp = first.getTimeStamp();

        if (theItemList != null) {
            ListIterator<Item> i = theItemList.listIterator();
            while (i.hasNext()) {
                Item theItem = i.next(); 
                long   start = theItem.getStartTime();
                long   end = theItem.getEndTime();
                // Items with a negative start or a non-positive length are logged and get no
                // events.
                if (start >= 0 && end > start) {
                    ListIterator<EyetrackerEvent> j = theEventList.listIterator();
                    while (j.hasNext()) {
                        EyetrackerEvent   e = j.next();   
                        // remove timeStamp offset
                        long    startMS = e.getStart() - firstTimeStamp;
                        long    endMS = e.getEnd() - firstTimeStamp;
                        // The overlap test uses strict bounds. An event ending exactly at an
                        // item's start, or starting exactly at its end, is not assigned. An event
                        // that spans two items gets both item numbers.
                        if (startMS < end && endMS > start) {
                            e.addSet(theItem.getItemNumber());
                        } 
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Error in start and end time, time: {0}", theItem.getItemNumber());
                }
            }
        }
    }
      
    /**
     * get list of EyetrackerEvent instances which comply to set nr, type and additional criteria
     * EventType may be "All Types", in that case no type needs to be satisfied. 
     * When iLab is set the end time of an event is taken as start time + duration,
     * otherwise the end time of the event is used.
     * 
     * @param theItem
     * @param requestedEventType
     * @param useWindow
     * @param onset
     * @param windowDuration
     * @param iLab 
     * @return 
     */
    public final List<EyetrackerEvent> getEventsWithinTimeWindow(Item theItem, String requestedEventType, boolean useWindow, int onset, int windowDuration, boolean iLab) {
        // Side effect: resets correctedDuration to 0 on every event of the requested set, then
        // sets it on the events returned. A value read later belongs to the last call only, and
        // events of the set that are not returned keep 0.
        List<EyetrackerEvent> theList = new ArrayList<>();
        // Get requested set
        int  requestedSet = theItem.getSet();
        long startTimeTrial = 0;
        long eventEndTime = 0; // Initialise time with 0
        long totalDuration = 0;
        long totalTime = 0;
        long criticalOnset = 0;
        long criticalEnd = 0;
        // All Types
        boolean showAllTypes = false;
        // Flag used for the first selected event 
        boolean firstEvent = true;
        // Use local variable only for debugging within this method
        boolean       DEBUG = false;

        if (requestedEventType.equals("All Types")) {
            showAllTypes = true;
        }
        
        /**
         * 
         *  Create list of events if event set = requestedSet and
         *  correct duration if necessary (depending on trial window)
         */
        // No events loaded: the item has none
        if (theEventList == null) return theList;
        ListIterator<EyetrackerEvent> i = theEventList.listIterator();
        while (i.hasNext()) {
            EyetrackerEvent e = i.next();
            List<Integer> theSets = e.getSets();
            ListIterator<Integer> j = theSets.listIterator();
            while (j.hasNext()) {
                int set = j.next();
                // Set -1 never matches, so an item with set -1 always gets an empty list.
                if (set != -1 && set == requestedSet) {    
                    e.setCorrectedDuration(0);

                    // The window is anchored on the first event of the set in list order, whatever
                    // its type. That event is the earliest only if the list is in time order.
                    if (firstEvent) {
                        /**
                         * critical onset = start of the first event + critical onset of the item + onset
                         * critical end = critical onset + window duration
                        */
                        startTimeTrial = e.getStart();
                        // Example: the first event starts at 10000, the item's critical onset is
                        // 300, onset is 200 and the window is 500. The window then runs from 10500
                        // to 11000.
                        criticalOnset = e.getStart() + theItem.getCriticalOnset() + onset;
                        
                        // A window without a given duration (-1) uses the item duration
                        if (windowDuration == -1 && useWindow) {
                            // A window of -1 means the item's length. The parameter changes only
                            // for this call.
                            windowDuration = (int) (theItem.getEndTime() - theItem.getStartTime());
                        }    
                        criticalEnd = e.getStart() + theItem.getCriticalOnset() + onset + windowDuration;
                        
                        firstEvent = false;
                    }

                    String eventType = e.getEventType();
                    // "All Types" excludes Samples. Otherwise the type is a prefix match, so "Fix"
                    // also selects "Fixation".
                    if ((showAllTypes && !eventType.equals("Samples")) || eventType.startsWith(requestedEventType)) {
                        // ############################
                        // find events between time windows and correct duration
                        // ############################
                        // start time of the event
                        long eventStartTime = e.getStart();
                        // end time of the event
                        if (iLab) {
                            // For iLab, the end is start plus duration instead of the stored end.
                            eventEndTime = eventStartTime + e.getDuration();
                        } else {
                            eventEndTime = e.getEnd();
                        }
                        // Without a window, every matching event is returned with its full
                        // duration and the window bounds are ignored.
                        if (!useWindow) {
                            e.setCorrectedDuration(e.getDuration());
                            theList.add(e);
                        } else {
                            // Events wholly outside the window match no branch; they are left out
                            // and keep a corrected duration of 0. Continuing the example, an event
                            // at 10400–10700 gets 200 and one at 10900–11200 gets 100.
                            if (eventStartTime >= criticalOnset && eventEndTime <= criticalEnd) {
                                // Event starts after critical onset and ends before critical end. Duration does not need to be corrected
                                // Fixations:                   +---++---++---++---+
                                // Window:                        x++++++++++++++++x
                                // onset fix. duration:         |-----------------|
                                e.setCorrectedDuration(e.getDuration());
                                theList.add(e);
                            } else if (eventStartTime < criticalOnset && eventEndTime > criticalOnset && eventEndTime <= criticalEnd) {
                                // Fixations:                 +---++---++---++---+
                                // Window:                      x+++++++++++++++x
                                // onset fix. duration:       |-------|
                                e.setCorrectedDuration(eventEndTime - criticalOnset);
                                theList.add(e);
                            } else if (eventStartTime >= criticalOnset && eventStartTime < criticalEnd && eventEndTime > criticalEnd) {
                                // Fixations:                      +---++---++---++---+
                                // Window:                         x++++++++++++++++++++x
                                // onset fix. duration:                         |--------|
                                e.setCorrectedDuration(criticalEnd - eventStartTime);
                                theList.add(e);
                            } else if (eventStartTime <= criticalOnset && eventEndTime >= criticalEnd) {
                                // Fixations:				   +---++---++---++---+
                                // Window:                            x++++++++++x
                                // onset fix. duration:               |----------|
                                e.setCorrectedDuration(criticalEnd - criticalOnset);
                                theList.add(e);
                            }
                        }
                    }
                    // These totals cover every event of the set, of any type, and feed only the
                    // debug log.
                    totalDuration = totalDuration + e.getDuration();
                    totalTime = e.getEnd() - startTimeTrial;
                }
            }
        }
        if (DEBUG && theList.size() > 0)  {
            StringBuilder sb = new StringBuilder("");
            sb.append(Main.NEWLINE).append("Item: ").append(theItem.getItemNumber()).append(Main.NEWLINE);
            sb.append("Number of: ").append(requestedEventType).append(" Events : ").append(theList.size()).append(Main.NEWLINE);
            if (useWindow) {
                sb.append("UseWindow: TRUE").append(Main.NEWLINE);
                sb.append("Window: from ").append(criticalOnset).append(" to ").append(criticalEnd).append(Main.NEWLINE);
            } else {
                sb.append("UseWindow: FALSE").append(Main.NEWLINE);
            }
            sb.append("Total Duration of type: ").append(totalDuration).append(Main.NEWLINE);
            sb.append("Start trial time: ").append(startTimeTrial).append(Main.NEWLINE);
            sb.append("End trial time: ").append(eventEndTime).append(Main.NEWLINE);
            sb.append("Total time: ").append(totalTime).append(Main.NEWLINE);
            // Log result
            LOGGER.log(Level.INFO, sb.toString());
        }	
        // return eventlist based on event criteria
        return theList;
    }
    
    /**
     * Print all EyetrackerEvent instances that satisfy set nr, type and additional criteria
     * EventType may be "All Types", in that case no type needs to be satisfied
     * 
     * @param itemDatabase
     * @param requestedEventType
     * @param fromCriticalOnset
     * @param onset
     * @param window
     * @param iLab
     * @param p 
     */
    public final void printEvents(ItemDatabase itemDatabase, String requestedEventType, boolean fromCriticalOnset, int onset, int window, boolean iLab, PrintStream p) {
        Item        theItem = null;
        List<Item>  theItemList = itemDatabase.getItemList();
        StringBuilder b = new StringBuilder("");
        int           totalDurationItems = 0;
        int           correctedTotalDurationItems = 0;
        
        if (theItemList == null) {
            LOGGER.log(Level.SEVERE, "theItemList == null");
            return ;
        }

        int     cnt = 0;
        ListIterator<Item> i = theItemList.listIterator();
        while (i.hasNext()) {
            theItem = i.next();
            List<EyetrackerEvent> eventsList = getEventsWithinTimeWindow(theItem, requestedEventType, fromCriticalOnset, onset, window, iLab);  
            // Items with set -1, or with no events in the window, get a zero summary row instead.
            if (eventsList != null && eventsList.size() > 0 && theItem.getSet() != -1) {
                // The header is printed only once, before the first item that has events.
                if (cnt == 0) {
                    // Print header 
                    p.println("# Columns:");
                    p.println("#");
                    p.println("# ITEMNR\tSET\tCRITICAL_ONSET\tEVENT_TYPE\tX\tY\tSTART\tEND\tDURATION\tCOR_DUR\tROI_NUMBER\tITEM_CONDITION");
                }
                // print all events belonging to selected type
                ListIterator<EyetrackerEvent> j = eventsList.listIterator();
                while (j.hasNext()) {
                    EyetrackerEvent e = j.next();
                    p.print(theItem.getItemNumber());
                    p.print("\t");
                    p.print(theItem.getSet());
                    p.print("\t");
                    p.print(theItem.getCriticalOnset());
                    p.print("\t");
                    p.print(e.getEventType());
                    p.print("\t");
                    p.print(e.getX());
                    p.print("\t");
                    p.print(e.getY());
                    p.print("\t");
                    p.print(e.getStart());
                    p.print("\t");
                    p.print(e.getEnd());
                    p.print("\t");
                    p.print(e.getDuration());
                    p.print("\t");
                    p.print(e.getCorrectedDuration());
                    p.print("\t");
                    // Check for ROI
                    int x = (int) Math.round(e.getX());
                    int y = (int) Math.round(e.getY());
                    // return ROI for point x,y
                    p.print(theItem.inROI(x, y) + 1);
                    p.print("\t");
                    p.print(theItem.getCondition());
                    
                    p.print(Main.NEWLINE);
                }
                // Get duration
                int totalDuration = getTotalDuration(eventsList);
                int correctedTotalDuration = getTotalDurationCorrected(eventsList);
                totalDurationItems = totalDurationItems + totalDuration;
                correctedTotalDurationItems = correctedTotalDurationItems + correctedTotalDuration;
                
                b.append(theItem.getItemNumber());
                b.append("\t");
                b.append(eventsList.size());
                b.append("\t");
                b.append(totalDuration);
                b.append("\t");
                b.append(correctedTotalDuration);
                b.append(roiInfo(theItem, eventsList, eventsList.size(), correctedTotalDuration));
                b.append("\t");
                b.append(theItem.getCondition());
                b.append(Main.NEWLINE);
                cnt++;
            } else {
                // No events found for current item
                b.append(theItem.getItemNumber());
                b.append("\t");
                b.append("0");
                b.append("\t");
                b.append("0");
                b.append("\t");
                b.append("0"); // corrected duration
                if (theItem.getROIs() != null) {
                    // One group of four zero columns per ROI, plus one for "outside", matching the
                    // columns from roiInfo.
                    for (int n=0; n<theItem.getROIs().size()+1; n++) {
                        b.append("\t0\t0\t0\t0");  
                    }
                }
                b.append("\t");
                b.append(theItem.getCondition());
                b.append(Main.NEWLINE);
            }
        }
        // Add total duration and total corrected duration
        b.append("# Total Duration:\t").append(totalDurationItems).append(Main.NEWLINE);
        b.append("# Total Corrected Duration:\t").append(correctedTotalDurationItems).append(Main.NEWLINE);
        
        // theItem is the last item of the list, so the summary block is printed only if that item
        // has ROIs. b is never empty here because the totals were appended.
        if (b.length() > 0 && theItem != null && theItem.getROIs() != null) {
            p.println("#");
            p.println("# Total number (count) and duration of [ " + requestedEventType + " ] events for each item (based on Event Output) in each ROI");
            p.println("#");
            p.println("# Columns:");
            p.println("#");
            p.print("# ITEMNR\tCOUNT\tDURATION\tCORRECTED_DURATION");
            // Column group 0 holds events outside all ROIs.
            for (int n=0; n<theItem.getROIs().size()+1; n++) {
                p.print("\tROI_" + n + "_FIX\tROI_" + n + "_FIXPERC\tROI_" + n + "_CORDUR\tROI_" + n + "_CORDUR_PERC");
            }
            p.println("\tITEM_CONDITION");
            p.println(b.toString());
        }
    }
    
    /**
     * Return ROI info for an Item: for each ROI (index 0 is outside any ROI)
     * the count, count percentage, corrected duration and duration percentage
     * of the given events.
     * 
     * @param theItem
     * @param eventsList
     * @param totalFixCount
     * @param totalCorrectedDuration
     * @return  
     */
    public final String roiInfo(Item theItem, List<EyetrackerEvent> eventsList, int totalFixCount, int totalCorrectedDuration) {
        StringBuilder b = new StringBuilder();
        // "00.00" pads to two integer digits: 5.5 prints as 05.50 and 100 as 100.00.
        DecimalFormat df = new DecimalFormat("00.00");
        // Returns an empty string when the item has no ROIs, so its summary row then has no ROI
        // columns.
        if (theItem.getROIs() != null) {
            int numberOfROIs = theItem.getROIs().size() + 1; // incl 0
            int[] r = new int[numberOfROIs];
            int[] correctedDurations = new int[numberOfROIs];
            for (int n=0; n<numberOfROIs; n++) {
                r[n] = 0;
                correctedDurations[n] = 0;
            }
            // Iterate through eventlist and count fixations in each ROI
            ListIterator<EyetrackerEvent> j = eventsList.listIterator();
            while (j.hasNext()) {
                EyetrackerEvent e = j.next();
                // Check for ROI
                int x = (int) Math.round(e.getX());
                int y = (int) Math.round(e.getY());
                // return ROI for point x,y
                // Because inROI returns -1 if outside ROI but we need that for
                // array below we need to increment by 1
                int roi = theItem.inROI(x, y) + 1;
                r[roi] = r[roi]+1;
                correctedDurations[roi] = (int) (correctedDurations[roi] + e.getCorrectedDuration());
            }
            for (int n=0; n<numberOfROIs; n++) {
                b.append("\t");
                b.append(r[n]);
                b.append("\t");
                // Example: 3 of 6 events in a ROI gives 50.00. Callers pass eventsList.size(),
                // which is above zero there.
                double percentFix = (((double) r[n] / totalFixCount) * 100);
                b.append(df.format(percentFix));
                b.append("\t");
                b.append(correctedDurations[n]);
                b.append("\t");
                // If totalCorrectedDuration is 0, this double division gives NaN or infinity
                // rather than an exception.
                double percentDur = (((double) correctedDurations[n] / totalCorrectedDuration) * 100);
                b.append(df.format(percentDur)); 
            }
        }
        return b.toString();
    }
    
    /**
     * Print all EyetrackerEvent instances that satisfy set nr, type and additional criteria
     * EventType may be "All Types", in that case no type needs to be satisfied
     * 
     * @param p 
     */
    public void printEventsPerItem(ItemDatabase itemDatabase, String requestedEventType, boolean fromCriticalOnset, int onset, int window, boolean iLab, PrintStream p) {
        // Unlike printEvents, this needs a non-null item list. The summary lists only items that
        // have events.
        List<Item>  theItemList = itemDatabase.getItemList();
        StringBuilder b = new StringBuilder();
        // Handle "All Types" option
        boolean showAllTypes = false;
        if (requestedEventType.equals("All Types")) {
            showAllTypes = true;
        }
        
        // Print header 
        p.println("# Columns:");
        p.println("#");
        p.println("# ITEMNR\tSET\tEVENT_TYPE\tX\tY\tSTART\tEND\tDURATION\tCOR_DUR\tROI_NUMBER\tITEM_CONDITION");
       
        ListIterator<Item> i = theItemList.listIterator();
        while (i.hasNext()) {
            Item        theItem = i.next();
            List<EyetrackerEvent> eventsList = getEventsWithinTimeWindow(theItem, requestedEventType, fromCriticalOnset, onset, window, iLab);  
            if (eventsList != null && eventsList.size() > 0 && theItem.getSet() != -1) {
                ListIterator<EyetrackerEvent> j = eventsList.listIterator();
                while (j.hasNext()) {
                    EyetrackerEvent e = j.next();
                    p.print(theItem.getItemNumber());
                    p.print("\t");
                    p.print(theItem.getSet());
                    p.print("\t");
                    p.print(e.getEventType());
                    p.print("\t");
                    p.print(e.getX());
                    p.print("\t");
                    p.print(e.getY());
                    p.print("\t");
                    p.print(e.getStart());
                    p.print("\t");
                    p.print(e.getEnd());
                    p.print("\t");
                    p.print(e.getDuration());
                    p.print("\t");
                    p.print(e.getCorrectedDuration());
                    p.print("\t");
                    // Check for ROI
                    int x = (int) Math.round(e.getX());
                    int y = (int) Math.round(e.getY());
                    // return ROI for point x,y
                    p.print(theItem.inROI(x, y) + 1);
                    p.print("\t");
                    p.print(theItem.getCondition());
                    
                    p.print(Main.NEWLINE);
                }
                // Get duration
                int d = getTotalDuration(eventsList);
                b.append(theItem.getItemNumber());
                b.append("\t");
                b.append(eventsList.size());
                b.append("\t");
                b.append(d);
                b.append("\t");
                b.append(theItem.getCondition());
                b.append(Main.NEWLINE);
            }
        }
        if (b.length() > 0) {
            p.println("#");
            p.println("# Total number (count) and duration of [ " + requestedEventType + " ] events for each item (based on Event Output)");
            p.println("#");
            p.println("# Columns:");
            p.println("#");
            p.println("# ITEMNR\tCOUNT\tDURATION\tITEM_CONDITION");
            p.println(b.toString());
        }
    }
    
    /**
     * Return total duration of eventlist
     * 
     * @param eventsList
     * @return 
     */
    public int getTotalDuration(List<EyetrackerEvent> eventsList) {
        int totalDuration = 0;
        ListIterator<EyetrackerEvent> j = eventsList.listIterator();
        while (j.hasNext()) {
            EyetrackerEvent e = j.next();
            // Long durations are cast to int at each step, so totals beyond the int range wrap.
            totalDuration = (int) (totalDuration + e.getDuration());
        }
        return totalDuration;
    }
    
    /**
     * Return total corrected duration of eventlist
     * 
     * @param eventsList
     * @return 
     */
    public int getTotalDurationCorrected(List<EyetrackerEvent> eventsList) {
        int totalDuration = 0;
        ListIterator<EyetrackerEvent> j = eventsList.listIterator();
        while (j.hasNext()) {
            EyetrackerEvent e = j.next();
            totalDuration = (int) (totalDuration + e.getCorrectedDuration());
        }
        return totalDuration;
    }
    
}
