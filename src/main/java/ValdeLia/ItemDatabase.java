/*
 * Keeps an in-memory list of Item objects built from tab-separated item-information and ROI files,
 * and answers lookups by item number, set number, trigger set number or time. processItemInfofile
 * feeds each line to addItemInfo, which creates or updates items; processROIfile feeds lines to
 * addItemROIs, which needs the item to exist already, so the info file has to be loaded first.
 * Both readers stop at the first line that fails, and only the item-info reader calls reset
 * afterwards. writeItems prints item info, then ROIs, then message tables as three sections.
 */
package ValdeLia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class ItemDatabase {

    /**
     * Supplies gCurrentFileEncoding, which both file readers use to decode their input.
     */
    MyApp myApp;
    /**
     * Stays null until the first item is added, and reset sets it back to null. getItemFromSetNr,
     * the two convert methods, getItemListAsString and showItems iterate it without a null check,
     * so they need items to be loaded first.
     */
    List <Item> theItemList;
	String ROIfileName;
	String itemInfoFileName;
    // Some item files do have trigger information.
    boolean setTriggerFromItemFile = false;

    final static Logger LOGGER = Logger.getLogger(ItemDatabase.class.getName());
	
 public ItemDatabase (MyApp app){
		
       // Check if we got a filehandler. If it is not set, try to set it.
	    Handler[] handlers = LOGGER.getHandlers();
	    // LOGGER is static, so only the first ItemDatabase attaches Main's FileHandler. Later
	    // instances find it already present and skip the copy.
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
		        // Takes the first FileHandler on Main.LOGGER and ignores any others.
		        if(handlers2[i] instanceof FileHandler) { fileHandlerNr = i; break;} 
		    }
	    	// we have a filehandler? 
	    	if (fileHandlerNr != -1)  {

	    		FileHandler f = (FileHandler) handlers2[fileHandlerNr];
	    		LOGGER.addHandler(f);
	    		LOGGER.log(Level.INFO, "Init ItemDatabase");
	    	} else{ System.err.println("ItemDatabase error: No filehandler in Main"); }
	    	
	    }

		myApp = app;
		
		reset();
	}
	
	public final void reset(){
	
		 ROIfileName = "";
		 itemInfoFileName = "";
	     setTriggerFromItemFile = false;
		
		// Clearing before dropping the reference also empties the list for any caller still
		// holding what getItemList returned.
		if (theItemList != null) {theItemList.clear();}
	    theItemList = null;
	}
	
	/**
	 * Return the List <Item>
	 * @return theItemList
	 */
	public List <Item> getItemList(){ return(theItemList); }

	public void setROIfileName(String s){ ROIfileName = s; }
		
	public String getROIfileName() { return(ROIfileName); }
	
	public void setItemInfofileName(String s){ itemInfoFileName = s; }
	
	public String getItemInfofileName() { return(itemInfoFileName); }
	
	/**
	 * Returns 0 instead of failing when no list exists yet.
	 */
	public int getNumberOfItems(){
		int s = 0;
		if(theItemList != null) s = theItemList.size();
		return(s);
	}
	
	public void addItem (Item i){
		if (theItemList == null) {theItemList = new ArrayList<Item>();} 
		theItemList.add(i);		
	}
	
	// Add ROI information to item already found in the item list.
	public boolean addItemROIs(String[] fields) {
		
		int itemNr = -1;
		boolean err = false;

		try{
			// fields[0] must hold the item number. A non-integer, including an empty string, shows
			// a dialog, and the method returns true.
			itemNr = Integer.parseInt(fields[0]);
		}
		catch (Exception ex) {
			StringBuilder sb = new StringBuilder();
			sb.append(ex.toString());
			JOptionPane.showMessageDialog(null,"Unable to get item information in ROI file.",ex.getClass().getName(),JOptionPane.ERROR_MESSAGE);
			LOGGER.log(Level.SEVERE, sb.toString());
			err = true;
		}
		
		if(!err) {
			// getItem does a linear search and returns null when the ROI line names an item the
			// info file did not create.
			Item theItem = getItem(itemNr);
			
			if (theItem == null) {
				StringBuilder sb = new StringBuilder();
				sb.append("Item in ROI file does not exist in Item Information database.").append(Main.NEWLINE);
				sb.append("Load an item information file before the ROI information file.").append(Main.NEWLINE);	
				JOptionPane.showMessageDialog(null,sb.toString(),"No item information available",JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.SEVERE,"theItem == null");
				err = true;
			}
			else {
				// Item.addROIs uses the same convention, where true means failure, so its result
				// passes straight through.
				err = theItem.addROIs(fields); 
			}
		}
		return(err);
	}	
	
	public boolean addItemInfo(String[] fields, int itemColumn, int imageColumn, int onsetColumn, int conditionColumn, int setForTriggerColumn,  int startTimeColumn,  int endTimeColumn) {

		int itemNr = -1;
		Item theItem = null;
		boolean err = false;

		// The list is created here so that a new item can be appended below.
		if(theItemList == null) { theItemList = new ArrayList<Item>(); }

		try{
			// Get the itemNumber. 
			itemNr = Integer.parseInt(fields[itemColumn]);
			// A repeated item number reuses the existing Item, so a later line overwrites the
			// fields of an earlier one instead of adding a duplicate.
			theItem = getItem(itemNr);
			if(theItem == null) {
				// No item with itemNr yet, create it.
				theItem = new Item(itemNr);	
				theItemList.add(theItem);				
			}
		}
		catch (Exception ex) {
			StringBuilder sb = new StringBuilder();
			sb.append(ex.toString());
			JOptionPane.showMessageDialog(null,"Error while processing Item Information file.",ex.getClass().getName(),JOptionPane.ERROR_MESSAGE);
			LOGGER.log(Level.SEVERE, sb.toString());
			err = true;
		}
		
		if(!err) {
			// process the line and store the information, presumably the item already exist in the list
			// since we created it above?
			if(theItem != null) {
				try{
					
	
				// The image and onset columns are required. If the line is too short or the onset
				// is not an integer, the exception is caught below and the line counts as an
				// error. The later columns are optional and checked against fields.length.
				theItem.setImageFileName(fields[imageColumn]);
				theItem.setCriticalOnset(Integer.parseInt(fields[onsetColumn]));	
				
				// do we have a condition associated with the item? 	
				if(conditionColumn<fields.length)	theItem.setCondition(fields[conditionColumn]);
				
				// do we have a trigger set number for this item?
				if(setForTriggerColumn < fields.length) {
					int n = Integer.parseInt(fields[setForTriggerColumn]);
					theItem.setSetNrForTrigger(n);
					// The flag becomes true at the first item whose trigger set is not -1 and
					// stays true until reset. For example, trigger values -1, -1, 7 on three lines
					// set it on the third line.
					if(!setTriggerFromItemFile && n != -1) {
						LOGGER.log(Level.INFO,"setTriggerFromItemFile is true");
						setTriggerFromItemFile = true;
					}
				}
				
				// Only the end column's presence is checked, so this assumes startTimeColumn <
				// endTimeColumn. With the defaults 5 and 6, a line of 7 fields supplies both. The
				// values are parsed as int, then widened to long.
				if(endTimeColumn<fields.length){			
					int start = Integer.parseInt(fields[startTimeColumn]);	
					theItem.setStartTime(start);
					int end = Integer.parseInt(fields[endTimeColumn]);	
					theItem.setEndTime(end);
				}
			}
			catch (Exception ex) {
				StringBuilder sb = new StringBuilder();
				sb.append(ex.toString());
				JOptionPane.showMessageDialog(null,"Error while processing Item Information file.",ex.getClass().getName(),JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.SEVERE, sb.toString());
				err = true;
			}
			}
			else {
				StringBuilder sb = new StringBuilder();
				sb.append("Unable to find itemNr: ").append(itemNr).append(Main.NEWLINE);
				Object[] options = { "Ok"};
				JOptionPane.showOptionDialog(null,sb.toString(),"Item not Found!",JOptionPane.ERROR_MESSAGE,JOptionPane.ERROR_MESSAGE,null,options,options[0]);
				LOGGER.log(Level.SEVERE,"Unable to find item: {0}",itemNr);
				err = true;
			}
		}
		return(err);
	}
	
	/**
	 * Returns the first item with that number, or null when none matches or the list is still
	 * null.
	 */
	public Item getItem(int itemNr) {
		
		Item foundItem = null;
		
		if(theItemList != null) {
			ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext()){
				Item theItem = i.next();
				if(theItem.getItemNumber() == itemNr ) { foundItem = theItem; break; }
			}
		}
		return(foundItem);
	}
	
	/**
	 * Matches on the trigger set number read from the item file, not on getSet. The first match
	 * wins.
	 */
	public Item getItemFromSetNr(int setNr){
		Item foundItem = null;
		
		ListIterator <Item> i = theItemList.listIterator();
		while(i.hasNext()){
			Item theItem = i.next();
			if(theItem.getSetNrForTrigger() == setNr)  {foundItem = theItem; break;} 
		}
		return (foundItem);
	}
	
	/**
	 * getSet is -1 until one of the createSetNumbers methods runs, so before that only setNr -1
	 * matches, and it matches the first item.
	 */
	public int convertSetToItemNr(int setNr) {
		int itemNr = -1;
		
		ListIterator <Item> i = theItemList.listIterator();
		while(i.hasNext()){
			Item theItem = i.next();
			if(theItem.getSet() == setNr) {itemNr = theItem.getItemNumber(); break;} 
		}
		return (itemNr);
	}
	
	public int convertItemNrToSet(int itemNr) {
		int setNr = -1;
		
		ListIterator <Item> i = theItemList.listIterator();
		while(i.hasNext()){
			Item theItem = i.next();
			if(theItem.getItemNumber() == itemNr) {setNr = theItem.getSet(); break;} 
		}
		return (setNr);
	}

	/**
	 * Gives each item a set number equal to its item number; for example, item 12 gets set 12.
	 */
	public void createSetNumbers_Tobii(){
		
		if(theItemList != null) {
			ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext())
			{
				Item theItem = i.next();
				theItem.setSet(theItem.getItemNumber());
			}
		}
	}
	
	// Set the Set number = itemNr.
	public void createSetNumbers_EyeLink(){

		if(theItemList != null) {
			ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext())
			{
				Item theItem = i.next();
				theItem.setSet(theItem.getItemNumber());
			}
		}
	}
	
	/**
	 * The range check includes both ends, and when ranges overlap the earlier item in the list
	 * wins. Items without times keep start and end at -1, so they match only time -1.
	 */
	public Item getItemBasedOnTime (long time) {
		
		Item foundItem = null;
		
		if(theItemList != null){
			ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext())
			{
				Item theItem = i.next();
				
				if (theItem.getStartTime() <= time) {
					if (time <= theItem.getEndTime()) {foundItem = theItem; break;}
				}
			}
		}
		return (foundItem);
		
	}
	
	
	public List<String> getItemListAsString (){
		List<String> theList = new ArrayList<String>();
		ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext())
			{
				Item theItem = i.next();
				theList.add(Integer.toString(theItem.getItemNumber())); 
			}
		return (theList);	
	}
	
	// GUI code
    public boolean processROIfile(MyAppGUI appGUI, String fileName, int fileLength, FileInputStream inputStream) {
        
    	int line = 1;
        int length = 0;
        boolean err = false;
        
        // The monitor's range is the file length. Progress is estimated as characters per line
        // plus Main.NEWLINE's length, because readLine strips line terminators.
        ProgressMonitor pm =  new ProgressMonitor(null,"Reading ROI File...",null,1,fileLength);
        
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream,myApp.gCurrentFileEncoding));
            String inputLine = input.readLine();
            // On error the next line is not read, so after the dialog the loop exits through the
            // !err test.
            while(inputLine != null && !pm.isCanceled() && !err) {
                String[] elements = inputLine.split("\t");
                err = addItemROIs(elements); // add the ROIs to the items in the list
                if(!err) {
                	// Progress and the line counter advance only after a line succeeds, so the
                	// error message reports the failing line's number.
                	length = length + inputLine.length() + Main.NEWLINE.length();
                	pm.setProgress(length);
                	line++;
                	inputLine = input.readLine(); 
                }
                else {
                	StringBuilder sb = new StringBuilder();
                	sb.append("Error on Line: ").append(line).append("                  ").append(Main.NEWLINE);
                	JOptionPane.showMessageDialog(null,sb.toString(),"Error while processing ROI file",JOptionPane.ERROR_MESSAGE);
                	LOGGER.log(Level.SEVERE, sb.toString());
                }
            } // while
        
        } catch(IOException e) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(e.toString()).append(" at line: ").append(line);
        	JOptionPane.showMessageDialog(null,"Error while processing ROI file.",e.getClass().getName(),JOptionPane.ERROR_MESSAGE);
        	LOGGER.log(Level.SEVERE, sb.toString());
        	err = true;
        }
        // The monitor is closed both after normal completion and after an IOException.
        pm.close();
        return(err); 
    }
    
	/**
	 * 
	 * @param appGUI
	 * @param fileName
	 * @param fileLength
	 * @param inputStream
	 * @return true if an error occurred
	 */
	public boolean processItemInfofile(MyAppGUI appGUI, String fileName, int fileLength, FileInputStream inputStream) {
	
		int line = 1;
		int length = 0;
		boolean err = false;
	 
		 // Hook to GUI 
		ProgressMonitor pm =  new ProgressMonitor(null,"Reading Item Info File...",null,1,fileLength);
		
		try {
			
		BufferedReader input = new BufferedReader(new InputStreamReader(inputStream,myApp.gCurrentFileEncoding));
		String inputLine = input.readLine();
		while(inputLine != null && !err && !pm.isCanceled()) {
			String[] elements = inputLine.split("\t");
			// Column order is fixed here: item, image, onset, condition, trigger set, start time,
			// end time.
			err = addItemInfo(elements,0,1,2,3,4,5,6); // populate the item list
			if(!err){
				length = length + inputLine.length() + Main.NEWLINE.length();
				pm.setProgress(length);
				line++;
				inputLine = input.readLine();
			}
			else {
				StringBuilder sb = new StringBuilder();
				sb.append("Error on Line: ").append(line).append("                  ").append(Main.NEWLINE);
				JOptionPane.showMessageDialog(null,sb.toString(),"Error while processing Item Information file",JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.SEVERE, sb.toString());
			}
		}

		// A cancel or a bad line drops every item, including those from earlier good lines, so a
		// failed load leaves no partial item list.
		if(pm.isCanceled() || err) {reset(); }

	} catch(IOException e) {
		StringBuilder sb = new StringBuilder();
    	sb.append(e.toString()).append(" at line: ").append(line);
    	JOptionPane.showMessageDialog(null,"Error while processing Item Information file.",e.getClass().getName(),JOptionPane.ERROR_MESSAGE);
    	LOGGER.log(Level.SEVERE, sb.toString());
    	err = true;
    	// The item list is dropped after a read failure, as it is for a bad line.
    	reset();
	}

	pm.close();
	return(err);
	}
	
	public void showItems() {
		System.out.println("All Items....");
		ListIterator <Item> i = theItemList.listIterator();
		while(i.hasNext()){
			Item item = i.next();
			  System.out.println(item.getItemNumber() + "\t" + item.getSet() + "\t" + item.getSetNrForTrigger() + "\t" + item.showItemROI());
		  }
	  }
	
	/**
	 * Writes '#'-prefixed section headers followed by tab-separated rows, one row per item in list
	 * order.
	 */
	public void writeItems(PrintStream p) {
		
		// Without an item list the method only logs and writes nothing to p.
		if (theItemList == null) {LOGGER.log(Level.SEVERE, "theItemList == null"); return;}
		p.println("#");
		p.println("# Item Info:");
		p.println("#");
		p.println("#ITEMNR\tSETNR\tIMAGE_FILE\tSTART_SAMPLE\tEND_SAMPLE\tSAMPLE_DURATION\tCRITICAL_ONSET\tITEM_CONDITION\tSETNR_FOR_TRIGGER\tSTART_TIME\tEND_TIME\tDUR_TIME");
		ListIterator <Item> i = theItemList.listIterator();
			while(i.hasNext())
			{
				Item item = i.next();
			    p.println(item.showItemInfo());	
			}
		
		// showItemROI returns an empty string for items without ROIs, so those are skipped. The
		// section header appears once, before the first item that has ROIs.
		int cnt = 0;
		ListIterator <Item> roiIterator = theItemList.listIterator();
			while(roiIterator.hasNext())
			{
				Item item = roiIterator.next();
				String s = item.showItemROI();
				if(!s.isEmpty()) {
					if(cnt == 0) {
						p.println("#");
						p.println("# Item ROIs:");
						p.println("#");
					}
				p.println(s);
				cnt++;
				}
			}	
		
		cnt = 0;
		ListIterator <Item> msgIterator = theItemList.listIterator();
			while(msgIterator.hasNext()){
				Item item = msgIterator.next();
		
				// printMsgKeys always starts with the fixed column names, so s is never empty and
				// every item prints a row. The header row comes from the first item's message keys
				// only.
				String s = item.printMsgKeys();
				if(!s.isEmpty()) {
					 if(cnt == 0) { 
							p.println("#");
							p.println("# Item MSG:");
							p.println("#");
							p.print("#");
						    p.println(s);
					}

				   p.println(item.printMsgElem());
				   cnt++;
				}
			}	
	}
}
