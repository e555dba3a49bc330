package ValdeLia;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  Basic data of the event:
 *	event type: e.g. Saccade, Fixation, Samples
 *	sets : sets this event belongs to
 *	start : start time, end : end time (in milliseconds)
 *	duration : duration of the event
 *	x : center point x. X coordinates in pixels
 *	y : center point y. Y coordinates in pixels
 * 
 */
public class EyetrackerEvent {

    /**
     * Type of event, e.g. fixation, saccade 
     */
    String      eventType;
    /**
     * Start time in ms
     */
    long        start;
    /**
     * End time in ms.
     */
    long        end;
    /**
     * Duration in ms.
     */
    long        duration;
    
    /**
     * Duration in ms. corrected if event not complete inside trial window   
     */
    long        correctedDuration;
    /**
     * x-coordinate of center of fixation
     */
    double      x;
    /**
     * y-coordinate of center of fixation
     */
    double      y;
    
    /**
     * Default is -1. Means that no roi has been set yet
     */
    int     roi;
    
    /**
     * Setnumbers this event belongs to.
     * Sometimes an Event (e.g. fixation) belongs to more than one set. 
     */
    List<Integer>   theSets = null;

    /**
     * Create instance of Event
     * @param e
     * @param set
     * @param start
     * @param end
     * @param duration
     * @param x 
     * @param y 
     */
    public EyetrackerEvent(String e, int set, long start, long end, long duration, double x, double y) {
        eventType = e;
        this.start = start;
        this.end = end;
        this.duration = duration;
        // Starts equal to duration, so an event never passed through getEventsWithinTimeWindow
        // reports its full duration.
        this.correctedDuration = duration;
        this.x = x;
        this.y = y;
        // -1 means no ROI has been assigned; nothing in this class derives the ROI from x and y.
        roi = -1;
        // The set is added even when it is -1. theSets is therefore never null after construction,
        // and an unassigned event carries -1.
        addSet(set);
    }
    
    /**
     * 
     * @return event type
     */
    public final String getEventType() {
        return eventType;
    }
    
    /**
     * 
     * @return start time of event
     */
    public final long getStart() {
        return start;
    }
    
    /**
     * 
     * @return end time of event
     */
    public final long getEnd() {
        return end;
    }
    
    /**
     * 
     * @return the duration of the event
     */
    public final long getDuration() {
        return duration;
    }
    
    /**
     * Get correctedDuration, duration data corrected for trialWindow
     * 
     * @return correctedDuration
     */
    public final long getCorrectedDuration() {
        return correctedDuration;
    }
    
    /**
     * Set correctedDuration. 
     * 
     * @param c Corrected value in milliseconds
     */
    public final void setCorrectedDuration(long c) {
        correctedDuration = c;
    }
    
    /**
     * 
     * @return the center x coordinate of fixation
     */
    public final double getX() {
        return x;
    }
    
    /**
     * 
     * @return the center y coordinate of fixation
     */
    public final double getY() {
        return y;
    }
    
    /**
     * @param r ROI number this Event belongs to
     */
    public final void setROI(int r) {
        roi = r;
    }

    /**
     * 
     * @return ROI number of this Event
     */
    public final int getROI() {
        return roi;
    }

    /**
     * Add a set if not already present
     * 
     * @param newSet
     */
    public final void addSet(int newSet) {
		if (theSets == null) {
		    theSets = new ArrayList<>();
		}
                
		// Sets are compared by value, so each set number is kept once even when the mapping runs
		// twice over the same items.
		if (!theSets.contains(newSet)){
                    theSets.add(newSet);
		}
    }
    
    /**
     * 
     * @return List of sets
     */
    public final List<Integer> getSets() {
        // Returns the live list, so changes made through it alter this event's sets.
        return theSets;
    }
    
    /**
     * Check whether event contains set i
     * 
     * @param i
     * @return true if item is present
     */
    public final boolean containsSet(int i) {
        return theSets.contains(i);
    }

}
