/*
 * Starts the dumpXMLfromDocs sketch once, finds its component among the open frames, and then
 * drives it with posted mouse and key events against a SpreadsheetServer on a free local port.
 * Each test first serves a folder of CSV worksheets. It then calls run, which types the email and
 * password, clicks the button and polls the status field until the status leaves its in-progress
 * texts. Both tests share the one sketch, so run clears the text fields and the status before each
 * attempt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import controlP5.Textfield;
import processing.core.PApplet;
import processing.data.XML;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Drives the sketch's window as a user would, against the stand-in spreadsheet service.
public class dumpXMLfromDocsTest {

  static dumpXMLfromDocs sketch;

  @BeforeClass
  public static void startSketch() throws Exception {
    dumpXMLfromDocs.main(new String[0]);
    // Waits until the sketch component is found and has drawn twice, so setup has finished and the
    // controls exist before any event is posted.
    while (sketch == null || sketch.frameCount < 2) {
      Thread.sleep(100);
      for (Frame frame : Frame.getFrames()) {
        for (Component c : ((JFrame) frame).getContentPane().getComponents()) {
          if (c instanceof dumpXMLfromDocs) {
            sketch = (dumpXMLfromDocs) c;
          }
        }
      }
    }
  }

  @Test
  public void savesTheRowsOfAllWorksheets() throws Exception {
    serve(sketch.thedocname);
    File saved = new File(sketch.sketchPath(sketch.thedocname + ".xml"));
    assertEquals("Done!", run("user@example.com", "secret"));
    XML[] rows = new XML(saved).getChildren("ROW");
    saved.delete();
    // Three rows are expected: two from A.csv and one from B.csv, so the rows of every worksheet
    // land in one file.
    assertEquals(3, rows.length);
    // The CSV cell holds a real line break, and the saved value is expected to hold a backslash
    // followed by n.
    assertEquals("paid on\\nthe first", rows[0].getString("note"));
    // The server sends no cell for Food's empty note, so that row gets no note attribute.
    assertFalse(rows[1].hasAttribute("note"));
    assertEquals("Travel", rows[2].getString("item"));
  }

  @Test
  public void reportsNoMatchAndWrongPassword() throws Exception {
    // Served under a title other than the sketch's document name, the run still ends in "Done!"
    // but writes no file.
    serve("Other");
    assertEquals("Done!", run("user@example.com", "secret"));
    assertFalse(new File(sketch.sketchPath(sketch.thedocname + ".xml")).exists());
    assertEquals("Authentication failed!", run("user@example.com", "wrong"));
  }

  static void serve(String title) throws Exception {
    File folder = Files.createTempDirectory("sheets").toFile();
    new File(folder, title).mkdir();
    Files.writeString(new File(folder, title + "/A.csv").toPath(), "Item,Note\nRent,\"paid on\nthe first\"\nFood,\n");
    Files.writeString(new File(folder, title + "/B.csv").toPath(), "Item,Note\nTravel,train\n");
    // Binding port 0 picks a free port, which is closed again so the server can bind it.
    ServerSocket free = new ServerSocket(0);
    free.close();
    SpreadsheetServer.main(new String[] {"" + free.getLocalPort(), folder.getPath(), "user@example.com", "secret"});
    System.setProperty("gdata.server", "http://localhost:" + free.getLocalPort());
  }

  static String run(String user, String password) throws Exception {
    type(110, 30, user);
    type(110, 70, password);
    Textfield status = (Textfield) sketch.controlP5.controller("fuck");
    status.setText("");
    click(270, 110);
    // Polls for at most 300 × 100 ms = 30 s. It stops early on any text other than an empty one,
    // "getting ready", one starting "Found", or "Going to save file".
    for (int i = 0; i < 300 && status.getText().matches("|getting ready|Found.*|Going to save file"); i++) {
      Thread.sleep(100);
    }
    return status.getText();
  }

  static void type(int x, int y, String text) {
    click(x, y);
    // Forty backspaces clear up to 40 characters left from an earlier run, and only PRESS events
    // are posted because the text field handles key presses.
    for (char key : (PApplet.BACKSPACE + "").repeat(40).concat(text).toCharArray()) {
      sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
    }
  }

  static void click(int x, int y) {
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, x, y, PApplet.LEFT, 1));
  }
}
