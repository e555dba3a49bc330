/*
 * Sets up a file log under the user's home directory and writes a banner with the application
 * name, version and every JVM system property to it. It then builds the application model and its
 * window and links each to the other. On the Swing event thread, it shows the window and has the
 * model check for a newer version. A logging failure is printed to standard error and startup
 * continues.
 */
package ValdeLia;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Main {
    static final String APPLICATION_NAME = "Eyetracker Output Utility"; 
    static final String SHORTNAME = "EOU"; 
    final static String VERSION = "1.31";
    final static String DATE = "6 April 2020";
    final static String COPYRIGHT = "Jane Example";
    final static String AFFILIATION = "Example Institute";
    final static String EMAIL = "jane@eou-app.example";
    
    final static String URL_APPLICATION = "https://eou-app.example/eou/";    
  
    final static String URL_VERSION = "https://eou-app.example/eou/eouVersion.htm";
    static final Logger LOGGER = Logger.getLogger(Main.class.getName());
    static final String LOGFILENAME = "ValdeLia.log";
    
    static final String NEWLINE =  System.getProperty("line.separator");
    static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    public static void main(String[] args) {
        
        // Open the log file
        // ~/EOU/ValdeLia.log
        String logDir = System.getProperty("user.home") + FILE_SEPARATOR + SHORTNAME;
        // If the directory cannot be made, the FileHandler below throws and the catch reports it,
        // so the run goes on without a file log.
        new File(logDir).mkdirs();
        String theLogFile = logDir + FILE_SEPARATOR + LOGFILENAME;
        try {
            // The path is read as a FileHandler pattern, and without an append flag each run
            // replaces the previous log.
            FileHandler f = new FileHandler(theLogFile);  
            f.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(f); 
        } catch (IOException e) {
            System.err.println( e.toString() + "Main(): Unable to create logger in Main");
        }
        
        // Document system
        Properties prop = System.getProperties();
        Enumeration en = prop.propertyNames(); 
        
        final StringBuilder sb = new StringBuilder();
        sb.append(NEWLINE); 
        sb.append("#####################################################").append(NEWLINE); 
        sb.append(APPLICATION_NAME).append(NEWLINE); 
        sb.append("Version: ").append(VERSION).append(NEWLINE);
        sb.append("Date: ").append(DATE).append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE); 
        while(en.hasMoreElements()){
            final String key = (String)en.nextElement(); 
            // Each property name is looked up again, so the value logged is the current one.
            sb.append(key).append(" = ").append(System.getProperty(key)).append(NEWLINE);
        } 
        
        // The whole banner goes out as one INFO record, so it stays together in the log.
        LOGGER.log(Level.INFO, sb.toString());
        // End document system
        
        // GUI
        final MyApp main = new MyApp();
        
        final MyAppGUI frame = new MyAppGUI(main);
        // The model gets its window before the event-thread task runs, so the version check can
        // already reach it.
        main.setMyAppGUI(frame);
        
        EventQueue.invokeLater(() -> {
            frame.setVisible(true); 
            // This runs only after the window is made visible, and on the event thread.
            main.checkForNewVersionApp(true); 
        });
    }
    
}
