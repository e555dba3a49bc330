package ValdeLia;

/**
 * One eye-tracker sample. Time, position, sample number and set are fixed at construction; only
 * the trigger and the pupil data can change afterwards.
 */
public class DataPoint {
    private final long            timeStamp;
    private final int             sampleNumber;
    private final double          x;
    private final double          y;
    private double                pupilData;
    private final int             set;
    private int                   trigger;

    /**
     * Create DataPoint instance
     * 
     * @param startTime Start time in milliseconds
     * @param sn        Sample number
     * @param s         Set number
     * @param t         Trigger
     * @param x         X-coordinate in pixels
     * @param y         Y-coordinate in pixels
     */
    public DataPoint(long startTime, int sn, int s, int t, double x, double y) {
        // EventsDatabase subtracts the first sample's time stamp from event start and end times,
        // so this value is read on the same clock as the events.
        timeStamp = startTime;
        sampleNumber = sn;
        this.x = x;
        this.y = y;
        set = s;
        trigger = t;
        // Pupil data defaults to 0
        pupilData = 0;
    }

    /**
     * Get timeStamp (in msecs)
     * 
     * @return timeStamp
     */
    public final long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Get sampleNumber
     * 
     * @return sampleNumber
     */
    public final int getSampleNumber() {
        return sampleNumber;
    }

    /**
     * Get set number
     * 
     * @return Set number
     */
    public final int getSet() {
        return set;
    }

    /**
     * Get current trigger information
     * 
     * @return Trigger
     */
    public final int getTrigger() {
        return trigger;
    }

    public final void setTrigger(int t) {
        trigger = t;
    }

    /**
     * Get x-coordinate (in pixels)
     * 
     * @return x
     */
    public final double getX() {
        return x;
    }

    /**
     * Get y-coordinate (in pixels)
     * @return y
     */
    public final double getY() {
        return y;
    }

    /**
     * Pupil data stays 0 until it is set, so a stored 0 cannot be told apart from a value that was
     * never supplied.
     */
    public final void setPupilData(double d) {
        pupilData = d;
    }

    public final double getPupilData() {
        return pupilData;
    }
    
}
