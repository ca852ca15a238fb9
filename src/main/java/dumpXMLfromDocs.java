/*
 * A Processing sketch with a small form that downloads every row of one spreadsheet, named in
 * docname.txt, and saves the rows as an XML file. Pressing the run bang starts a SimpleThread.
 * That thread reads the username and password fields and builds a SimpleSpreadsheetManager, whose
 * constructor does all the work: sign in, find the spreadsheet by title, read each worksheet's
 * list feed, and save the result. The UI thread and the worker share the ControlP5 controls, and
 * progress or error text goes to the bottom status field named "fuck".
 */
import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import controlP5.Bang;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.Textfield;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import processing.core.PApplet;

import proxml.XMLElement;
import proxml.XMLInOut;

public class dumpXMLfromDocs extends PApplet {

		ControlP5 controlP5;
		 
		Textfield myTextfieldName,myTextfieldPassword;
		PApplet p;
		String thedocname;
		 
		boolean isLive = false;
		SimpleThread simpleThread;
		 
		public void setup() {
		  size(400, 200);
		 
		  controlP5 = new ControlP5(this);
		  
		  // Only the first line of docname.txt is used, as the spreadsheet title; without one, a run shows an error.
		  String[] lines=loadStrings("docname.txt");
		  // loadStrings gives null when the file can't be read, and an empty file gives no lines;
		  // both leave thedocname null, which the manager reports through its IOException branch.
		  thedocname=lines!=null && lines.length>0 ? lines[0] : null;
		  
		  // Kept so the inner classes can hand the applet to XMLInOut when saving.
		  p = this;
		 
		  controlP5.setAutoInitialization(false);
		 
		  // The toggle's name "live" is how controlEvent looks up its value later.
		  controlP5.addToggle("live", false, 100, 100, 20, 20);
		 
		 
		  myTextfieldName = controlP5.addTextfield("username", 100, 20, 200, 20);
		  myTextfieldName.setFocus(true); 
		  myTextfieldName.setAutoClear(false);
		  
		  myTextfieldPassword = controlP5.addTextfield("password", 100, 60, 200, 20);
		 
		  myTextfieldPassword.setPasswordMode(true); 
		  myTextfieldPassword.setAutoClear(false);
		 
		  // The bang's name "run" is the name controlEvent matches on.
		  controlP5.addBang("run", 260, 100, 40, 20).setTriggerEvent(1);
		 
		  // status line along the bottom edge
		  controlP5.addTextfield("fuck", -1, height-20, width+1, 20).setAutoClear(false);
		 
		}
		 
		public void draw() {
		  background(0);
		}
		 
		/**
		 * ControlP5 calls this for controller events; events from anything but the run bang are
		 * ignored.
		 */
		public void controlEvent(ControlEvent theEvent) {
		  if (theEvent.controller() instanceof Bang) {

		    if (theEvent.controller().name().equals("run")) {
		      // The toggle value is a float 0 or 1, so parseInt then parseBoolean turns 1 into
		      // true and 0 into false.
		      isLive = parseBoolean(parseInt(controlP5.controller("live").value()));   
		      // Only a non-empty username starts a run, and not while an earlier run is still going.
		      if (myTextfieldName.getText().length()>0 && (simpleThread==null || !simpleThread.isAlive())) {
		        simpleThread = new SimpleThread();
		        simpleThread.start();
		        
		      }
		    }
		  }
		 
		}

		
		  /**
		   * Runs the network download off the animation thread, so draw keeps repainting while the
		   * feeds load.
		   */
		  class SimpleThread extends Thread {
			  public void start() {
				    super.start();
				 
				  }	
			  
			  public void run() {
			    runUpdate();
			  }

			  /**
			   * Reads the fields when the thread starts, so edits made during a run don't affect
			   * it.
			   */
			  public void runUpdate() {
				    Textfield fuck = (Textfield) controlP5.controller("fuck");
				    fuck.setText("getting ready");
				    fuck.update(); 
				  
				 String[] userpass = {myTextfieldName.getText(),
						 myTextfieldPassword.getText()							 
				 };

			    // The constructor does the whole download and save; the object itself is not kept.
			    new SimpleSpreadsheetManager(userpass,thedocname,fuck);


			  }
			  

			  public void quit() {
			    System.out.println("Quitting.");		
			    interrupt();
			  }
			}
		
		/**
		 * Launches the sketch by class name and passes any command-line arguments after it.
		 */
		public static void main(String _args[]) {
			String[] appletArgs = new String[] { "dumpXMLfromDocs" };
			if (_args != null) {
				PApplet.main(concat(appletArgs, _args));
			} else {
				PApplet.main(appletArgs);
			}
		}

		

		
	    class SimpleSpreadsheetManager { 
	        /**
	         * Collects one ROW child per row across all worksheets of the matched spreadsheet;
	         * each run builds a new manager, so it starts empty.
	         */
	        XMLElement file = new XMLElement("ROOT");
			  
	        SpreadsheetService myService;
	        SpreadsheetFeed sheetFeed;
	        SpreadsheetEntry sheet;
	        WorksheetEntry worksheet;
	        

	       
	        // Finds the spreadsheet titled docname and saves all of its rows as docname.xml.
	        SimpleSpreadsheetManager(String userpass[],String docname,Textfield fuck) {
	        
	        	try {
            	    // Thrown here so the IOException branch shows the error message.
            	    if (docname==null) throw new IOException("docname.txt has no first line");
            	    // -Dgdata.server=http://localhost:8090 sends the sign-in and the feeds to that server.
            	    String server = System.getProperty("gdata.server");
            	    if (server == null) {
            	        myService = new SpreadsheetService("My Application");
            	    } else {
            	        URL serverUrl = new URL(server);
            	        myService = new SpreadsheetService("My Application", serverUrl.getProtocol(), serverUrl.getAuthority());
            	    }

            	    // Sign-in happens here; bad credentials end up in the AuthenticationException
            	    // branch.
            	    myService.setUserCredentials(userpass[0], userpass[1]);

            	    URL SPREADSHEET_FEED_URL = new URL(
            	            (server == null ? "https://spreadsheets.google.com" : server) + "/feeds/spreadsheets/private/full");

            	    System.out.println("Getting Spreadsheet entries...\n");

            	    // Make a request to the API to fetch information about all
            	    // your spreadsheets.
            	    sheetFeed = myService.getFeed(SPREADSHEET_FEED_URL,
            	            SpreadsheetFeed.class);
            	    List<SpreadsheetEntry> spreadsheets = sheetFeed.getEntries();

            	    // Compares titles exactly; the break after saving means the first match wins.
            	    // If nothing matches, no file is written, yet the status still ends at
            	    // "Done!".
            	    for (int i = 0; i < spreadsheets.size(); i++) {
            	        sheet = spreadsheets.get(i);
            	        System.out.println("\t" + sheet.getTitle().getPlainText());
            	        if (sheet.getTitle().getPlainText().equals(docname)) {
            	            System.out.println("\t\t\tthis is the one");
            	            fuck.setText("Found it...");
            	            fuck.update();

            	            List<WorksheetEntry> worksheets = sheet.getWorksheets();
            	            // Rows of every worksheet go, in order, under the same ROOT.
            	            for(int j=0;j<worksheets.size();j++) {
            	                worksheet=worksheets.get(j);
            	                fuck.setText("Found sheet "+worksheet.getTitle().getPlainText()+". Off to get data.");
            	                fuck.update();

            	                URL listFeedUrl  = worksheet.getListFeedUrl();

            	                ListFeed listFeed = myService.getFeed(listFeedUrl, ListFeed.class);

            	                for (ListEntry row : listFeed.getEntries()) {  
            	                    // The tags are the row's column keys; each one becomes an
            	                    // attribute name.
            	                    Set<String> tags = row.getCustomElements().getTags();

            	                    XMLElement temp= new XMLElement("ROW");
            	                    for (String key : tags) {
            	                        String value = row.getCustomElements().getValue(key);

            	                        // Null values are skipped, so that row simply lacks the
            	                        // attribute.
            	                        if (value!=null) {
            	                            // newlines are stored as a literal \n in the attribute
            	                            String escaped=new String();

            	                            char chars[]=value.toCharArray();
            	                            // For example, "a" newline "b" becomes the four
            	                            // characters a, backslash, n, b.
            	                            for(int i1=0;i1<chars.length;i1++) {
            	                                if (chars[i1]=='\n') {
            	                                    escaped=escaped+"\\n";
            	                                } else {
            	                                    escaped=escaped+chars[i1];
            	                                }
            	                            }

            	                            temp.addAttribute(key, escaped);
            	                        }
            	                    }
            	                    // Added even when no attribute was set, so the row count
            	                    // matches the feed.
            	                    file.addChild(temp);
            	                }
            	            }


            	            fuck.setText("Going to save file");
            	            fuck.update();
            	            XMLInOut xmlOut = new XMLInOut(p);
            	            // For example, a docname of "Budget" is saved as Budget.xml.
            	            xmlOut.saveElement(file, docname+".xml"); 
            	            break;
            	        }
            	    } 
            	    fuck.setText("Done!");
            	    
	        	} catch (AuthenticationException e) {
	        		e.printStackTrace();
	        		fuck.setText("Authentication failed!");
	        	} catch (MalformedURLException e) {
	        		e.printStackTrace();
	        		fuck.setText("Invalid document URL!");
	        	} catch (ServiceException e) {
	        		e.printStackTrace();
	        		fuck.setText("Google spreasheet service error!");
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        		fuck.setText("Error reading docname.txt or writing your output file");
	           	  }

	        }
	        
	      
	    }

}
