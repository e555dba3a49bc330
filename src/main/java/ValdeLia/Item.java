package ValdeLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * One stimulus item: its number, image, condition, set numbers, sample range, times, ROIs and
 * free-form messages. Every numeric field starts at -1, which the getters and duration() treat as
 * "not set".
 */
public class Item {
    private final int itemNumber;
    private List<ROI> theROIs;
    private String imageFileName;
    private String condStr;
    private int setNr;
    private int setNrForTrigger;
    private long startSamplePoint; // The sample when the item is shown.
    private long endSamplePoint;
    private long startTime;
    private long endTime;
    private int criticalOnset; // the delay before the relevant info appears on the screen.
    // can be used for finding fixation after item presentation.
    private Map <String, String> theMessages = new HashMap <String, String> (); 
    
    final static Logger LOGGER = Logger.getLogger(Item.class.getName());  

    /**
     * Only the first instance finds no FileHandler on this class logger and attaches the one from
     * Main. Later instances see it already attached, so log lines are not written twice. Without a
     * FileHandler in Main, the item is still built and only stderr is told.
     */
    public Item(int number){
       
    	// Check if we got a filehandler. If it is not set, try to set it.
	    Handler[] handlers = LOGGER.getHandlers();
	    boolean foundFileHandler = false;
	    for(Handler handler : handlers){
	        if(handler instanceof FileHandler)  { foundFileHandler = true;} 
	    }
	    if (!foundFileHandler){

	    	//The logger does not have handler setup by Main.
	    	// Lets figure out the position of the logger file hander 
	    	// from the Main logger and add that instance here.
	    	Handler[] handlers2 = Main.LOGGER.getHandlers();
	    	int i,fileHandlerNr=-1;
	    	for(i = 0; i < handlers2.length; i++){
		        if(handlers2[i] instanceof FileHandler) { fileHandlerNr = i; break;} 
		    }
	    	// we have a filehandler? 
	    	if (fileHandlerNr != -1)  {

	    		FileHandler f = (FileHandler) handlers2[fileHandlerNr];
	    		LOGGER.addHandler(f);
	    		LOGGER.log(Level.INFO, "Init Item");
	    	} else{ System.err.println("Item error: No logger filehandler in Main"); }
	    	
	    }

        // The -1 values are the "unset" markers that duration() and the output rows depend on.
        itemNumber = number;
        theROIs = null;
        condStr = "";
        imageFileName = "";
        setNr = -1;
        setNrForTrigger = -1;
        startSamplePoint = -1;
        endSamplePoint = -1;
        startTime = -1;
        endTime = -1;
        criticalOnset = -1;
    }

    /**
     * @return the getItemNumber
     */
    public final int getItemNumber() {
        return(itemNumber);
    }

    /**
     * @param list
     */
    public final void setROIs(List<ROI> list) {
        theROIs = list;
    }

    /**
     * @return theROIs
     */
    public final List<ROI> getROIs() {
        return(theROIs);
    }

    /**
     * @param condition
     */
    public final void setCondition(String condition) {
        condStr = condition;
    }

    /**
     * @return condStr
     */
    public final String getCondition() {
        return(condStr);
    }

    /**
     * @param fileName
     */
    public final void setImageFileName(String fileName) {

    	// Replace windows \ in path if necessary
	    String OS = System.getProperty("os.name");
	    // On any non-Windows system the warning is logged for every name, even one with no
	    // backslash, and each backslash becomes a forward slash.
	    if(!OS.startsWith("Windows")) {
	    	StringBuilder sb = new StringBuilder();
			sb.append("Windows path: ").append(fileName);
			LOGGER.log(Level.WARNING, sb.toString());
	    	fileName = fileName.replace("\\","/");
	    }
	    
        imageFileName = fileName;
    }

    /**
     * @return imageFileName
     */
    public final String getImageFileName() {
        return(imageFileName);
    }

    /**
     * @param time
     */
    public final void setStartTime(long time) {
        startTime = time;
    }

    /**
     * @return startTime
     */
    public final long getStartTime() {
        return(startTime);
    }

    /**
     * @param time
     */
    public final void setEndTime(long time) {
        endTime = time;
    }

    /**
     * @return endTime
     */
    public final long getEndTime() {
        return(endTime);
    }

    /**
     * @param samplePoint
     */
    public final void setStartSamplePoint(long samplePoint) {
        startSamplePoint = samplePoint;
    }

    /**
     * @return startSamplePoint
     */
    public final long getStartSamplePoint() {
        return(startSamplePoint);
    }

    /**
     * @param end
     */
    public final void setEndSamplePoint(long end) {
        endSamplePoint = end;
    }

    /**
     * @return endSamplePoint
     */
    public final long getEndSamplePoint() {
        return(endSamplePoint);
    }

    /**
     * @param onset
     */
    public final void setCriticalOnset(int onset) {
        criticalOnset = onset;
    }

    /**
     * @return criticalOnset
     */
    public final int getCriticalOnset() {
        return(criticalOnset);
    }

    /**
     * Set the set number. This might be different for EyeLink and Tobii data, which have
     * different number ranges.
     *
     * @param set
     */
    public final void setSet(int set) {
        setNr = set;
    }

    /**
     * Get the Set number.
     *
     * @return setNr
     */
    public final int getSet() {
        return(setNr);
    }

    /**
     * Set the set number used as trigger for this item.
     *
     * @param triggerSetNr
     */
    public final void setSetNrForTrigger(int triggerSetNr) {
        setNrForTrigger = triggerSetNr;
    }

    /**
     * Get the set number used as trigger for this item.
     *
     * @return setNrForTrigger
     */
    public final int getSetNrForTrigger() {
        return(setNrForTrigger);
    }

    /**
     * Return duration in number of reported samples, NOT DURATION IN TIME!
     * In other words, if the eyetracker is logging at 500 Hz and this method returns 1500 (samples)
     * then item was shown for 3s.
     *
     * @return duration
     */
    public final long duration() {
        // Both sample points must be set, or the result stays -1. Example: start 1000, end 2500
        // gives 1500 samples.
        long duration = -1;
        if(startSamplePoint != -1 && endSamplePoint != -1) {
            duration = endSamplePoint - startSamplePoint;
        }
        return(duration);
    }

    /**
     *
     * @param key The message key
     * @param elem The value for the message key
     */
    public void addMsg(String key, String elem) {
        theMessages.put(key, elem);
    }

    /**
     * Return the key elem from the hash table
     *
     * @param key
     * @return the value stored for key
     */
    public String getValue(String key) {
        return(theMessages.get(key));
    }

    /**
     * Builds the MSG header: four fixed columns, then the remaining message keys in HashMap
     * iteration order. printMsgElem walks the same map, so its values line up with these keys as
     * long as no message is added between the two calls.
     */
    public String printMsgKeys() {

        StringBuilder sb = new StringBuilder();
        sb.append("ITEMNR");
        sb.append("\t");
        sb.append("img_utility");
        sb.append("\t");
        sb.append("_startTime_");
        sb.append("\t");
        sb.append("_endTime_");
        sb.append("\t");
        sb.append("_duration_");
        Set<Map.Entry<String, String>> s = theMessages.entrySet();
        Iterator<Map.Entry<String, String>> i = s.iterator();

        // Iterate through HashMap entries(Key-Value pairs)
        while (i.hasNext()) {
            Map.Entry<String, String> m = i.next();

            // Get the key and value
            String key = m.getKey();
            // These four keys already sit in the fixed columns, so they are skipped here to avoid
            // printing them twice.
            if( !key.equals("img_utility") && !key.equals("_startTime_") && !key.equals("_endTime_") &&
               !key.equals("_duration_") ) {
                sb.append("\t");
                sb.append(key);
            }
        }
        return(sb.toString());
    }

    public String printMsgElem() {

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> s = theMessages.entrySet();

        // Print some message info
        sb.append(itemNumber);
        sb.append("\t");
        // A missing fixed key comes back as null, and StringBuilder writes it as the text "null",
        // so the column count stays the same.
        sb.append(theMessages.get("img_utility"));
        sb.append("\t");
        sb.append(theMessages.get("_startTime_"));
        sb.append("\t");
        sb.append(theMessages.get("_endTime_"));
        sb.append("\t");
        sb.append(theMessages.get("_duration_"));

        // Iterate through HashMap entries(Key-Value pairs)
        Iterator<Map.Entry<String, String>> i = s.iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> m = i.next();

            // Get the key and value
            String key = m.getKey();
            String value = m.getValue();
            if( !key.equals("img_utility") && !key.equals("_startTime_") &&
                !key.equals("_endTime_") && !key.equals("_duration_") ) {
                sb.append("\t");
                sb.append(value);
            }
        }
        return(sb.toString());
    }

    /**
     * fields[0] is the item number, followed by groups of four integers, one group per ROI. Any
     * previous ROIs are dropped first. If parsing fails partway, true is returned and the ROIs
     * parsed before the failure stay set until the caller drops them.
     */
    public boolean addROIs(String[] fields) {

        int elements = fields.length;
        String itemNrStr = fields[0];
        boolean err = false;

        if(theROIs != null) {
            // clear() empties the list object itself, which may be the same list handed in through
            // setROIs.
            theROIs.clear();
            theROIs = null;
        }
        int n = 1; // first item is the itemNr

        // Create a list of ROIs
        if(elements >= 5 && (elements - 1) % 4 == 0) {
            try {
                while(n < elements) {
                    ROI roi = new ROI(Integer.parseInt(fields[n]), Integer.parseInt(fields[n + 1]),
                            Integer.parseInt(fields[n + 2]), Integer.parseInt(fields[n + 3]));
                    if(theROIs == null) {
                        theROIs = new ArrayList <ROI> ();
                    }
                    theROIs.add(roi);
                    n += 4;
                }
            } catch(Exception ex) {
            	StringBuilder sb = new StringBuilder();
            	sb.append("Error in ROI of Item: ").append(itemNrStr).append("\n");
            	sb.append(ex.toString()).append("\n");
                JOptionPane.showMessageDialog(null, sb.toString(), "", JOptionPane.ERROR_MESSAGE);
                LOGGER.log(Level.SEVERE, sb.toString());
                err = true;
            }
        } else{
        	StringBuilder sb = new StringBuilder();
        	sb.append("Error in ROI of Item: ").append(itemNrStr).append("\n");
            JOptionPane.showMessageDialog(null, sb.toString(), "", JOptionPane.ERROR_MESSAGE);
            LOGGER.log(Level.SEVERE, sb.toString());
            err = true;
        }
        return(err);
    }

    // Return the ROI positions in which this fixation is located.
    public int inROI(int posX, int posY) {

        int n = 0;
        int posInROI = -1;

        if(theROIs != null) {
            for (ROI roi : theROIs) {
                boolean inROI = roi.withinROI(posX, posY);
                if(inROI) {
                    posInROI = n;
                    break;
                }
                n++;
            }
        }

        return(posInROI);
    }

    /**
     * Returns an empty string when the item has no ROIs; writeItems relies on that to skip the
     * item. Each ROI is followed by a tab, including the last.
     */
    public String showItemROI() {
        StringBuilder b = new StringBuilder();

        if(theROIs != null) {
            b.append(itemNumber);
            int numberOfROIs = theROIs.size();
            b.append("\t");
            b.append(numberOfROIs);
            b.append("\t");
            ListIterator <ROI> i = theROIs.listIterator();
            while(i.hasNext()) {
                ROI roi = i.next();
                b.append(roi.showROI());
                b.append("\t");
            }
        }
        return(b.toString());
    }

    /**
     * The column order must match the ITEM Info header written by ItemDatabase.writeItems. With
     * both times unset, the last column is -1 - -1 = 0.
     */
    public String showItemInfo() {
        StringBuilder b = new StringBuilder();
        b.append(itemNumber);
        b.append("\t");
        b.append(setNr);
        b.append("\t");
        b.append(imageFileName);
        b.append("\t");
        b.append(startSamplePoint);
        b.append("\t");
        b.append(endSamplePoint);
        b.append("\t");
        b.append(duration());
        b.append("\t");
        b.append(criticalOnset);
        b.append("\t");
        b.append(condStr);
        b.append("\t");
        b.append(setNrForTrigger);
        b.append("\t");
        b.append(startTime);
        b.append("\t");
        b.append(endTime);
        b.append("\t");
        b.append(endTime-startTime);

        return(b.toString());
    }

}
