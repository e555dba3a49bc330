/*
 * Keeps an off-screen image the size of the panel and paints it onto the panel. The image receives
 * gaze samples, eyetracker events, an item's background picture and its rectangular ROIs, and the
 * class also writes QuickTime movies of sample paths. The canvas plotting methods draw the
 * background and ROIs once, before the first point that passes their filter, and then draw the
 * points. drawBackground and drawROIs grow the image when a picture or ROI does not fit; they
 * replace theImage and set updatedTheImage, so callers must take a new Graphics from theImage, and
 * after drawROIs returns true they must draw the background and ROIs again. setMyApp supplies the
 * app, the databases and the display flags that the plotting methods read.
 */
package ValdeLia;

import ch.randelshofer.media.quicktime.QuickTimeOutputStream;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * Swing panel whose whole visible content is theImage; all drawing goes into that buffer, and
 * repaint copies it to the screen.
 */
public class MyGraphicsJPanel extends javax.swing.JPanel {
    MyApp myApp;
    ItemDatabase theItemDatabase = null;
    SampleDatabase theSampleDatabase = null;
    /**
     * Off-screen buffer; it is replaced, not resized, whenever a larger size is needed, so a
     * Graphics taken from an earlier buffer no longer reaches the screen.
     */
    BufferedImage theImage;
    /**
     * Current buffer size; setMyApp sets it to the sample resolution, and drawBackground and
     * drawROIs only ever raise it, e.g. 640 wide with an 800-wide picture becomes 800.
     */
    private int width;
    private int height;
    private final int dotSize;
    /**
     * Set true when drawBackground or drawROIs replaced theImage; callers test it after those
     * calls so that they take a Graphics on the new buffer.
     */
    private boolean updatedTheImage = false;
    /**
     * Default screen configuration, used to create every buffer so it matches the screen's pixel
     * format.
     */
    GraphicsConfiguration gc;
    
    Color myDrawingColor = Color.BLACK;
    Color myBackgroundColor = Color.YELLOW;
    Color myROIcolor = Color.BLUE;
    static final DecimalFormat df = new DecimalFormat("0.00");
    
    // logger
    static final Logger LOGGER = Logger.getLogger(MyGraphicsJPanel.class.getName());
    
    /**
     * Shares a log file with Main: if this class's logger has no FileHandler yet, the first
     * FileHandler of Main.LOGGER is added; because the logger is static and shared, later panels
     * find it and skip this step.
     */
    public MyGraphicsJPanel() {
        
        // Selecting a file handler for the log files
        Handler theHandlers[] = LOGGER.getHandlers();
        boolean fhFound = false;
        
        // 1) Searching for existing FileHandlers
        for (Handler h:theHandlers) {
         if (h instanceof FileHandler) {
          fhFound = true;
          break;
         } //if
        } //for
        
        // 2) No FileHandler Found, take first FileHandler from
        //    Main.LOGGER
        if (!fhFound) {
         Handler mainHandlers[] = Main.LOGGER.getHandlers();
         int fileHandlerNr = -1;
         for (int h=0;h<mainHandlers.length;h++) {
          if  (mainHandlers[h] instanceof FileHandler) {
           fileHandlerNr = h;
           break;
          }
         }
         if (fileHandlerNr!= -1) {
          FileHandler f = (FileHandler)mainHandlers[fileHandlerNr];
          LOGGER.addHandler(f);
          LOGGER.log(Level.INFO, "Init MyGraphicsJPanel");
         }
         else System.err.println("MyGraphicsJPanel error: No filehandler in Main");
        } //if (!fhFound)
        
        initComponents();
        // Starting size before any sample database is known; setMyApp may replace it.
        width=640; height=480;
        // The final dotSize is assigned here once; every centred dot uses it.
        dotSize = 2;  // diameter sample
        
        GraphicsEnvironment ge =
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        gc = gs.getDefaultConfiguration();
        // Opaque buffer compatible with the default screen.
        theImage = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
        clearScreen();
        // The panel's bounds and preferred size follow the buffer so that layout gives it room for
        // the whole image.
        setBounds(0, 0, theImage.getWidth(), theImage.getHeight());
        setPreferredSize(new java.awt.Dimension(theImage.getWidth(), theImage.getHeight()));
        setBackground(Color.BLACK);
    }
    
    public final void setMyApp(MyApp app) {
        myApp = app;
        theItemDatabase = myApp.getMyItemDatabase();
        theSampleDatabase = myApp.getMySampleDatabase();
        // The image is rebuilt, and so cleared, when the X or the Y resolution differs from the
        // current size.
        if ((theSampleDatabase.getResolutionX() != width) || (theSampleDatabase.getResolutionY() !=height)) {
            // E.g. a 1024 x 768 resolution against 640 x 480 gives a new, empty 1024 x 768 buffer;
            // an equal size keeps the current drawing.
            width = theSampleDatabase.getResolutionX(); height = theSampleDatabase.getResolutionY();
            theImage = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
            clearScreen();
            setBounds(0, 0, width, height);
            setPreferredSize(new java.awt.Dimension(width, height));
            setSize(width, height);
            // validate lays the panel out again after its size changed.
            validate();

        } //  if ((theSampleDatabase.getResolutionX() != width) ...
    }
    
/**
 * Only the exact, case-sensitive names Black, White and Yellow are recognised; any other string
 * leaves the colour unchanged, and null throws NullPointerException.
 */
public void setDrawingColor(String cStr) {
 if (cStr.equals("Black"))  myDrawingColor = Color.BLACK;
 if (cStr.equals("White"))   myDrawingColor = Color.WHITE;
 if (cStr.equals("Yellow"))  myDrawingColor = Color.YELLOW;           
} //setDrawingColor

/**
 * Same rules as setDrawingColor: three exact names, anything else leaves the colour unchanged.
 */
public void setBackgroundColor(String cStr) {
 if (cStr.equals("Black"))  myBackgroundColor = Color.BLACK;
 if (cStr.equals("White"))   myBackgroundColor = Color.WHITE;
 if (cStr.equals("Yellow"))  myBackgroundColor = Color.YELLOW;           
} //setBackgroundColor
    
@Override
    public void paintComponent(Graphics g) {
        // super first fills the panel with its background colour, black, and then the buffer is
        // copied at the origin, so any area beyond the buffer stays black.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.drawImage(theImage, null, 0, 0);
    }
    /**
     * Draws one dot into the buffer; drawOval(x-1, y-1, 2, 2) puts the 2-pixel circle around (x,
     * y), e.g. point (100, 50) spans 99..101 by 49..51.
     */
    public void plot(int x, int y)  {
        
        Graphics2D gp = theImage.createGraphics();
        if (gp != null) {
            gp.setColor(myDrawingColor);
            gp.drawOval(x-1,y-1, dotSize, dotSize);
            repaint();
        }
        else
            JOptionPane.showMessageDialog(null, "Unable to create graphics", "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    
    /**
     * Clears the buffer here, on the calling thread, and then hands every sample to the plotting
     * thread; itemNr -1 selects by time, against the window from 0 to the database length.
     */
    public void plotAllSamples(SampleDatabase sampleDatabase) {
        clearScreen();
        List<DataPoint> theDataPoints = sampleDatabase.getDataPoints();
        plotSamples(theDataPoints, -1, 0, sampleDatabase.length());
    }
    
    /**
     * Returns as soon as the thread starts; the drawing happens later, so the buffer is not
     * complete when this returns.
     */
    public void plotSamples(List<DataPoint> theDataPoints, int itemNr, long from, long to) {
        MyThread sampleThread = new MyThread(myApp);
        sampleThread.setFunction(MyThread.Type.PLOT_SAMPLES);
        sampleThread.setSamplesInfo(theDataPoints, itemNr,from, to);
        // the thread does the drawing through plotSamplesFromThread
        sampleThread.start();
    } //plotSamples
    
    // Call from MyThread, don't use otherwise
    public void plotSamplesFromThread(List<DataPoint> theDataPoints, 
            int itemNr, long from, long to) {
        
        DataPoint d;
        long dTime;
       
        Graphics2D gp = theImage.createGraphics();        
        int currentItemNumber;
        String curImageStr = "";
        boolean firstTime = false;
        
        Color savedColor = gp.getColor();
        gp.setColor(myDrawingColor);
        
        ListIterator<DataPoint> i = theDataPoints.listIterator();        
        while (i.hasNext()) {
            d = i.next();
            dTime = d.getTimeStamp();
            currentItemNumber = d.getTrigger();
            // A point passes when itemNr is -1 and its timestamp lies in (from, to], or when its
            // trigger equals itemNr; e.g. from 0 and to 1000 takes timestamps 1..1000 and skips 0.
            // With itemNr -1, points whose trigger is -1 also pass at any time.
            if (((itemNr == -1) && (dTime > from) && (dTime <= to)) || currentItemNumber == itemNr) {
                
                // Background and ROIs are set up once, before the first passing point; with no
                // item database the points go onto whatever the buffer already holds.
                if ((theItemDatabase != null) && (!firstTime)) {
                    Color savedColor2;
                    if (myApp.gShowItemImage) {
                    Color savedItemColor = gp.getColor();
                    // drawBackground returns the name of the picture it drew and skips loading
                    // when that name matches curImageStr.
                    curImageStr = drawBackground(gp, currentItemNumber, curImageStr);
                    gp.setColor(savedItemColor);
                    }
                    else {
                        savedColor2 = gp.getColor();
                        gp.setColor(myBackgroundColor);
                        // Without item pictures, the whole buffer is filled with the background
                        // colour instead.
                        gp.fillRect(0,0,theImage.getWidth(), theImage.getHeight());
                        gp.setColor(savedColor2);
                    } //if (myApp.gShowItemImage)
                    
                    // updatedTheImage means drawBackground switched to a new, larger theImage. The
                    // drawing colour is kept across the new Graphics. The flag is only cleared at
                    // the start of plotEvents and plotSamplesToEvents.
                    if (updatedTheImage == true) {
                        savedColor2 = gp.getColor();
                        gp = theImage.createGraphics();
                        gp.setColor(savedColor2);
                    } //if (updatedTheImage == true)
                   
                    if (myApp.gShowROIs && drawROIs(gp, currentItemNumber)) {
                        // drawROIs enlarged theImage: the background and the ROIs are drawn again
                        // on the new image, and the samples after them.
                        gp = theImage.createGraphics();
                        gp.setColor(myBackgroundColor);
                        if (myApp.gShowItemImage) curImageStr = drawBackground(gp, currentItemNumber, "");
                        else gp.fillRect(0,0,theImage.getWidth(), theImage.getHeight());
                        drawROIs(gp, currentItemNumber);
                        gp.setColor(myDrawingColor);
                    }
                    firstTime = true;
                } //if ((theItemDatabase != null) && (!firstTime))
 
                // Coordinates are rounded to the nearest pixel, e.g. 12.5 becomes 13 and 12.4
                // becomes 12.
                int x = (int)Math.round(d.getX());
                int y = (int)Math.round(d.getY()); 
                gp.drawOval(x-1,y-1, dotSize, dotSize);
            } //if ...        
        } //while iterating through items
        
        // Restores the entry colour and repaints once for the whole batch.
        gp.setColor(savedColor);
        repaint();
    } //plotSamplesFromThread
    
    /**
     * Plots on the calling thread and chooses points by trigger only: -1 takes all of them, any
     * other value only matching triggers. With an item database it always draws the picture and
     * ROIs, whatever gShowItemImage and gShowROIs say.
     */
    public void plotSamplesToEvents(SampleDatabase sampleDatabase, int requestedItemNr) {
        List<DataPoint> theDataPoints = sampleDatabase.getDataPoints();
        DataPoint d;
        Graphics2D gp = theImage.createGraphics();
        int currentItemNumber;
        long sampleNr;
        boolean found = false;
        String curImageStr = "";        
        boolean firstTime = false;       
        Color savedColor = gp.getColor();
        gp.setColor(myDrawingColor);
        // Reset before drawing, so the test below only sees replacements made by this call.
        updatedTheImage = false;
        
        ListIterator<DataPoint> i = theDataPoints.listIterator();
        while (i.hasNext()) {
            d = i.next();
            sampleNr = d.getSampleNumber();
            currentItemNumber = d.getTrigger();
            
            if ((requestedItemNr == -1) || (requestedItemNr == currentItemNumber)) {
                
                if ((theItemDatabase != null) && (!firstTime)) {
                    curImageStr = drawBackground(gp, currentItemNumber, curImageStr);
                    drawROIs(gp, currentItemNumber);
                    // drawBackground or drawROIs replaced theImage: both are drawn again on the
                    // new image, and the samples after them.
                    if (updatedTheImage == true) {
                        gp = theImage.createGraphics();
                        gp.setColor(myDrawingColor);
                        curImageStr = drawBackground(gp, currentItemNumber, "");
                        drawROIs(gp, currentItemNumber);
                    }
                    firstTime = true;
                } //if ((theItemDatabase != null) && (!firstTime))
                
                int x = (int)Math.round(d.getX());
                int y = (int)Math.round(d.getY());                
                // Dots here are 3-pixel circles with their corner at (x, y), unlike the centred
                // dotSize dots used elsewhere.
                gp.drawOval(x,y,3,3);
            } //if ((requestedItemNr == -1) || (requestedItemNr == currentItemNumber))            
        } //while iterating through items
        
        gp.setColor(savedColor);
        repaint();
    } //plotSamplesToEvents
 
    /**
     * Writes one movie frame per passing sample, with the time scale equal to the sample rate, so
     * each frame lasts one sample period. Each frame shows the background, the ROIs and the
     * 4-pixel line from the previous valid point to the current one.
     */
    public void createQTmovie(List<DataPoint> theDataPoints, int itemNr, File file, 
            QuickTimeOutputStream.VideoFormat format,
            float quality) throws IOException {
        
        QuickTimeOutputStream out = null;
        int currentItemNumber;
        Graphics2D gp; // Shapes, Image, Text, etc..  
        BufferedImage img;
        // Frames are drawn on a separate buffer of the current panel size.
        img = gc.createCompatibleImage(width, height , Transparency.OPAQUE);
        gp = img.createGraphics();
        String curImageStr = "";
        boolean firstFrame = true;
        boolean firstDataPoint = true;
        long cnt = 0;
        int fps = myApp.mySampleDatabase.getSampleRate();
        int numberOfSamplesItem;
        int x = 0,y = 0;
        
        ListIterator<DataPoint> i = theDataPoints.listIterator();        
        // The first pass only counts passing samples, which gives the progress range and the
        // logged duration.
        while (i.hasNext()) {
            DataPoint d = i.next();
            currentItemNumber = d.getTrigger();
            if (itemNr == -1 || currentItemNumber == itemNr) cnt++;
        }
        numberOfSamplesItem = (int)cnt;
        cnt = 0;
        ProgressMonitor pm = new ProgressMonitor(null, "Creating QuickTime Movie...", null, 1, numberOfSamplesItem);
        // After 500 ms the monitor decides whether to show its dialog.
        pm.setMillisToDecideToPopup(500);
        LOGGER.log(Level.INFO, "Creating Quicktime Movie...");
        LOGGER.log(Level.INFO, "Number of Samples: {0}", numberOfSamplesItem);
        // E.g. 1500 samples at 50 Hz give 30 seconds.
        double duration = ((double)numberOfSamplesItem / myApp.mySampleDatabase.getSampleRate());
        LOGGER.log(Level.INFO, "Duration: {0} sec", Math.round(duration));

        try {
            // creates a new File for output stream
            out = new QuickTimeOutputStream(file, format);
            out.setVideoCompressionQuality(quality); // 1f = 100%
            
            // one time unit per sample
            out.setTimeScale(fps);
            
            Color savedColor = gp.getColor();
            gp.setColor(myDrawingColor);
            
            gp.setStroke(new java.awt.BasicStroke(4));            
            ListIterator<DataPoint> pointIterator = theDataPoints.listIterator();
            while (pointIterator.hasNext()) {
                DataPoint d = pointIterator.next();
                currentItemNumber = d.getTrigger();
                if (itemNr == -1 || currentItemNumber == itemNr) {
                        // firstFrame is set again after every frame, so this block runs for each
                        // frame and redraws the background and ROIs on the cleared buffer.
                        if ((theItemDatabase != null) && (firstFrame)) {
                            Stroke savedStroke = gp.getStroke();
                            if (myApp.gShowItemImage) {
                                Color savedColor2 = gp.getColor();
                                curImageStr = drawBackground(gp, currentItemNumber, curImageStr);
                                gp.setColor(savedColor2);
                            }
                            else {
                                Color savedColor2 = gp.getColor();
                                gp.setColor(myBackgroundColor);
                                gp.fillRect(0,0,theImage.getWidth(), theImage.getHeight());
                                gp.setColor(savedColor2);
                            } //if (myApp.gShowItemImage)
                            
                            if (myApp.gShowROIs) drawROIs(gp, currentItemNumber);
                            gp.setStroke(savedStroke);
                            firstFrame = false;
                        } //if ((theItemDatabase != null) && (firstFrame))
                        int newX = (int)Math.round(d.getX());
                        int newY = (int)Math.round(d.getY());
                        // Either coordinate rounding to 0, e.g. (0.3, 240), counts as invalid.
                        if ((newX == 0) || (newY == 0)) {
                            // no valid position: keep the previous point
                        }
                        else {
                            // No line is drawn for the first passing sample, which has no
                            // predecessor.
                            if (!firstDataPoint) {
                                gp.drawLine(x,y, newX, newY);
                            }
                        x = newX; y = newY;   
                        } //if ((newX == 0) || (newY == 0))
                    // The frame is written before clearing, so it contains this sample's segment.
                    out.writeFrame(img, 1); // duration of 1 frame
                    
                    firstFrame = true;
                    gp.setColor(Color.WHITE);
                    
                    // Clears the frame buffer for the next sample; curImageStr is reset because
                    // the picture is gone and drawBackground must load it again.
                    gp.clearRect(0, 0, img.getWidth(), img.getHeight());
                    gp.setColor(myDrawingColor);
                    curImageStr = "";                    
                    cnt++;
                    pm.setProgress((int)cnt);
                    if (firstDataPoint) firstDataPoint = false;
                } // if (itemNr == -1 || currentItemNumber == itemNr)
            } //while
            gp.setColor(savedColor);
        } finally {
            if (null != gp) {
                gp.dispose();
            }
            if (null != out) {
                out.close();
            }
            pm.close();
            LOGGER.log(Level.INFO, "Total Number of Frames: {0}", cnt);
        }
    } // createQTmovie
    
 /**
  * Draws every event in the list or, when requestedSet is not -1, only the events whose
  * containsSet accepts it; the picture and ROIs are those of requestedItemNr for all events.
  */
 public void plotEvents(List<EyetrackerEvent> theEventList, int requestedItemNr, int requestedSet) {
     Graphics2D gp = theImage.createGraphics();
     EyetrackerEvent theEyetrackerEvent = null;
     int duration;
     boolean drawSomeThing;
     // Event labels count drawn events only, starting at 1.
     int cnt = 1;
     
     boolean firstTime = false;
     
     String curImageStr = "";
     
     // -1 marks that no earlier event has been drawn for the path.
     int prevX = -1, prevY = -1;          
     
     Stroke savedStroke = gp.getStroke();
     gp.setStroke(new java.awt.BasicStroke(2));  
     
     Color savedColor = gp.getColor();
     gp.setColor(myDrawingColor);
     
     updatedTheImage = false;
     
     ListIterator<EyetrackerEvent> i = theEventList.listIterator();     
     while (i.hasNext()) {
         
         theEyetrackerEvent = i.next();

         drawSomeThing = (((requestedSet != -1) && theEyetrackerEvent.containsSet(requestedSet))
         || requestedSet == -1);
         if (drawSomeThing) {
             
             // Assigned in both branches below, so it is definitely set for the test that follows.
             Color savedColor2;
             
             if (!firstTime) {
                 if (myApp.gShowItemImage) {
                     savedColor2 = gp.getColor();
                     curImageStr = drawBackground(gp, requestedItemNr, curImageStr);
                 }
                 else {
                     savedColor2 = gp.getColor();
                     gp.setColor(myBackgroundColor);
                     gp.fillRect(0,0,theImage.getWidth(), theImage.getHeight());
                     gp.setColor(savedColor2);
                 } //if (myApp.gShowItemImage)                 
               
                // The new Graphics gets the drawing colour saved before drawBackground, so the
                // events keep it.
                if (updatedTheImage == true) {
                    gp = theImage.createGraphics();
                    gp.setColor(savedColor2);
                } //if (updatedTheImage == true)                                  
                 
                if (myApp.gShowROIs && drawROIs(gp, requestedItemNr)) {
                    // drawROIs enlarged theImage: the background and the ROIs are drawn again on
                    // the new image, and the events after them.
                    gp = theImage.createGraphics();
                    // Stroke 2 is set again because a new Graphics starts with the default stroke.
                    gp.setStroke(new java.awt.BasicStroke(2));
                    gp.setColor(myBackgroundColor);
                    if (myApp.gShowItemImage) curImageStr = drawBackground(gp, requestedItemNr, "");
                    else gp.fillRect(0,0,theImage.getWidth(), theImage.getHeight());
                    drawROIs(gp, requestedItemNr);
                    gp.setColor(myDrawingColor);
                }
                firstTime = true;
             } //if (!firstTime)   
             
             int x = (int)Math.round(theEyetrackerEvent.getX());
             int y = (int)Math.round(theEyetrackerEvent.getY());             
             
             gp.drawOval(x-1,y-1, dotSize, dotSize);
             if (myApp.gShowEventDuration) {
              // The ring radius is the duration divided by 40, e.g. 400 gives a ring of diameter
              // 20 around the dot.
              duration = Math.round(theEyetrackerEvent.getDuration() / 40);
              int ax = x - duration;
              int ay = y - duration;
              gp.drawOval(ax,ay,2*duration,2*duration);
             }
             if (myApp.gShowEventNumbers) {
                String startT = Integer.toString(cnt);
                // The number is drawn with its baseline starting at the event's position.
                gp.drawString(startT, x,y);
             } // myShowEventNumbers
             
             if (myApp.gShowEventPath) {
                 // Consecutive drawn events are joined, skipping the first, which has no
                 // predecessor.
                 if (prevX != -1) {
                     gp.drawLine(prevX, prevY, x, y);
                 }
                 prevX = x; prevY = y; 
             }
             cnt++;
         } //if (drawSomeThing)
     } //while iterating through items
     gp.setColor(savedColor);
     gp.setStroke(savedStroke);
     repaint();
 } //plotEvents

/**
 * Loads the item's picture from gCurrentPathItemFile plus the separator and draws it, unless the
 * picture name is empty or equals curImageStr. Returns the name of the picture tried, or
 * curImageStr unchanged when nothing new was attempted.
 */
public String drawBackground(Graphics2D g, int itemNr, String curImageStr) {
        String s = "";
        Item theItem = theItemDatabase.getItem(itemNr);
        if (theItem != null) {
            String imageName = theItem.getImageFileName();
            if (!(imageName.equals("")) && !(curImageStr.equals(imageName))) {
                BufferedImage img = null;
                try {
                    s = myApp.gCurrentPathItemFile.trim() + myApp.cFileSeparator + imageName;
                    // A read failure is logged and leaves img null, so nothing is drawn;
                    // ImageIO.read also returns null for a format it cannot decode.
                    img = ImageIO.read(new  File(s));
                } catch(IOException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Unable to read: ").append(s).append(" > ").append(e.toString());
                    LOGGER.log(Level.SEVERE, sb.toString());
                }
                
                
                int w, h;
                if (img != null) {
                    w = img.getWidth(); h = img.getHeight();
                    
                    // A larger picture grows the buffer to the larger of each dimension, e.g. 640
                    // x 480 with an 800 x 400 picture gives 800 x 480. The new Graphics replaces
                    // only the local g, so the caller's Graphics still targets the old buffer.
                    if ((w > width) || (h > height)) {
                        width = Math.max(width, w);
                        height = Math.max(height, h);
                        Color savedColor = g.getColor();
                        theImage = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
                        g = theImage.createGraphics();
                        updatedTheImage = true;
                        g.setColor(savedColor);
                        setBounds(0, 0, width, height);
                        setPreferredSize(new java.awt.Dimension(width, height));
                    } //if ((w > width) || (h > height))
                    
                    int imageX, imageY;
                    // Only a picture covering the whole buffer is drawn at the origin without a
                    // fill; a smaller one is centred on a background fill, e.g. 800 x 400 in 800 x
                    // 480 gives offset (0, 40).
                    if ((w >= width) && (h >= height)) {
                        imageX = 0;
                        imageY = 0;
                    }
                    else {
                        // new blank background 
                        Color savedColor =  g.getColor();
                        g.setColor(myBackgroundColor);
                        g.fillRect(0, 0, width, height);
                        g.setColor(savedColor);
                        imageX = Math.round((width-w) / 2);
                        imageY = Math.round((height-h) / 2);
                    }                    
                    g.drawImage(img, null, imageX, imageY);
                } //if (img != null)
                // Recorded even when reading failed, so the same name is not tried again until
                // curImageStr changes.
                curImageStr = imageName;
            } //if (!(imageName.equals("")) && !(curImageStr.equals(imageName)))
         } //if (theItem != null)
        else {
            // A missing item 0 is not logged as a warning.
            if  (itemNr != 0) {
                LOGGER.log(Level.WARNING, "theItem == null [item not in database], itemNr = {0}", itemNr);
            }
        } //if (theItem != null)
        return curImageStr;
    } //drawBackground

 /**
  * Clears the buffer and draws the picture and ROIs of each list entry whose number equals itemNr;
  * drawBackground and drawROIs look the item up again in theItemDatabase, not in d.
  */
 public void showItem(ItemDatabase d, int itemNr) {
     Graphics2D gp = theImage.createGraphics();
     List<Item> theItemList = d.getItemList();
     ListIterator<Item> i = theItemList.listIterator();
     Item theItem = null;
     String curImageStr = "";
     
     clearScreen();
     while (i.hasNext()) {
         theItem = i.next();
         if (theItem.getItemNumber() == itemNr) {
             
             curImageStr = drawBackground(gp, itemNr, curImageStr);
             
             // Takes a Graphics on the current buffer when the flag is set; the flag may also come
             // from an earlier call, as it is not reset here.
             if (updatedTheImage == true) {
                 gp = theImage.createGraphics();                 
             }
            boolean refresh = drawROIs(gp, itemNr);
            // When drawROIs enlarged the image, the background and the ROIs are drawn once more,
            // on the new image.
            if (refresh) {  
              gp = theImage.createGraphics();
              curImageStr = drawBackground(gp, itemNr, "");
                drawROIs(gp, itemNr);
            }
            } //    if (theItem.getItemNumber() == itemNr)
        } //while iterating through itemList;
     } //showItem()
 
 /**
  * Draws each ROI of the item as a 2-pixel rectangle in myROIcolor, labelled "ROI: n" with n
  * counting from 1 in list order. Returns true when some ROI reached past the buffer and the
  * buffer was replaced.
  */
 public boolean drawROIs(Graphics2D g, int itemNr) {
     Item theItem;
     Color savedColor;
     int roiNr = 1;
       Stroke savedStroke = g.getStroke();
       boolean refreshBackgroundImage = false;
      
      g.setStroke(new java.awt.BasicStroke(2));
      
      theItem = theItemDatabase.getItem(itemNr);
        if (theItem != null) {
            List<ROI> roiList = theItem.getROIs();
            
            if (roiList != null) {
                ListIterator<ROI> i = roiList.listIterator();
                ROI theROI;
                Rectangle theRect;
                while (i.hasNext()) {
                    theROI = i.next();
                    theRect = theROI.getRect();
                   
                    // Right and bottom edges, e.g. x 500 and width 200 give 700.
                    int roiImageWidth = theRect.x + theRect.width;
                    int roiImageHeight = theRect.y + theRect.height;
                    
                    // The ROI can reach beyond the current image: the image
                    // is enlarged and the caller has to redraw the background
                    if ((roiImageWidth > width) || (roiImageHeight > height)) {
                        width = Math.max(width, roiImageWidth);
                        height = Math.max(height, roiImageHeight);
                        savedColor = g.getColor();
                        theImage = gc.createCompatibleImage(width, height, Transparency.OPAQUE);
                        // Later ROIs go onto the new, blank buffer and those drawn before are
                        // lost, which is why a true result means the caller redraws everything.
                        g = theImage.createGraphics();
                        updatedTheImage = true;
                        g.setColor(savedColor);
                        setBounds(0, 0, width, height);
                        setPreferredSize(new java.awt.Dimension(width, height));
                        LOGGER.log(Level.INFO, "New Image Size: {0} x {1}", new Object[]{width, height});
                        refreshBackgroundImage = true;
                    } //if ((roiImageWidth > width) || (roiImageHeight > height))
                    // draw the ROI
                    savedColor = g.getColor();
                    g.setColor(myROIcolor);
                    g.drawRect(theRect.x, theRect.y, theRect.width, theRect.height);
                    // The label sits 40 pixels left of the right edge and 20 below the top, e.g.
                    // rect (100, 50, 200, 80) puts it at (260, 70).
                    g.drawString("ROI: " + Integer.toString(roiNr), theRect.x + theRect.width - 40, theRect.y + 20);
                    g.setColor(savedColor);
                    roiNr++;
                } //while (i.hasNext())
            } //if (roiList != null)
        } //if (theItem != null) {
        // Restores the entry stroke on the Graphics in use, which is the new one if the buffer was
        // replaced.
        g.setStroke(savedStroke);
    return refreshBackgroundImage;
    } //drawROIs

     
/**
 * Fills the whole buffer with the Graphics' background colour through clearRect and asks for a
 * repaint; the method is final, so the call from the constructor cannot reach a subclass override.
 */
public final void clearScreen() {
    Graphics2D gp = theImage.createGraphics();
    if (gp != null)  {
        gp.clearRect(0, 0, theImage.getWidth(), theImage.getHeight());
        repaint();
    }
    else
        JOptionPane.showMessageDialog(null, "Unable to create graphics", "Error", JOptionPane.ERROR_MESSAGE);
} // clearScreen

    /**
     * Sets a 640 x 480 minimum size and a GroupLayout from org.jdesktop.layout whose single gap
     * prefers 640 by 480 and may stretch to Short.MAX_VALUE; the listener forwards mouse-entered
     * events to formMouseEntered.
     */
    private void initComponents() {
        setMinimumSize(new java.awt.Dimension(640, 480));
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 640, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 480, Short.MAX_VALUE)
        );
    }

    private void formMouseEntered(java.awt.event.MouseEvent evt) {
    }
}
