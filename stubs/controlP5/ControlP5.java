// Stand-in for the controlP5 library, which no registry serves: only what dumpXMLfromDocs calls.
// Draws its controls in the sketch's window and takes the sketch's mouse and key events.
package controlP5;

import java.util.LinkedHashMap;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {

  PApplet papplet;
  LinkedHashMap<String, Controller> controllers = new LinkedHashMap<String, Controller>();

  public ControlP5(PApplet theApplet) {
    papplet = theApplet;
    papplet.registerMethod("draw", this);
    papplet.registerMethod("mouseEvent", this);
    papplet.registerMethod("keyEvent", this);
  }

  // This stand-in plugs no controller to the sketch's fields, so there is nothing to initialize.
  public void setAutoInitialization(boolean theFlag) {
  }

  public Controller addToggle(String theName, boolean theValue, int x, int y, int w, int h) {
    return add(new Controller(this, theName, x, y, w, h) {
      void press() {
        value = 1 - value;
      }
    }, theValue ? 1 : 0);
  }

  public Textfield addTextfield(String theName, int x, int y, int w, int h) {
    return add(new Textfield(this, theName, x, y, w, h), 0);
  }

  public Bang addBang(String theName, int x, int y, int w, int h) {
    return add(new Bang(this, theName, x, y, w, h), 0);
  }

  <C extends Controller> C add(C c, float theValue) {
    c.value = theValue;
    controllers.put(c.name(), c);
    return c;
  }

  public Controller controller(String theName) {
    return controllers.get(theName);
  }

  public void draw() {
    for (Controller c : controllers.values()) {
      c.draw(papplet);
    }
  }

  public void mouseEvent(MouseEvent e) {
    for (Controller c : controllers.values()) {
      boolean inside = c.inside(e.getX(), e.getY());
      if (e.getAction() == MouseEvent.PRESS) {
        if (c instanceof Textfield) {
          ((Textfield) c).setFocus(inside);
        } else if (inside) {
          c.press();
        }
      } else if (e.getAction() == MouseEvent.RELEASE && inside) {
        c.release();
      }
    }
  }

  public void keyEvent(KeyEvent e) {
    if (e.getAction() == KeyEvent.PRESS) {
      for (Controller c : controllers.values()) {
        if (c instanceof Textfield && ((Textfield) c).focus) {
          ((Textfield) c).keyPressed(e.getKey());
        }
      }
    }
  }

  /**
   * Only bangs reach this here, and a sketch without a public controlEvent(ControlEvent) makes it
   * throw; controlP5 itself also reports toggles and submitted text fields, and skips sketches
   * that lack the method.
   */
  void broadcast(Controller c) {
    try {
      papplet.getClass().getMethod("controlEvent", ControlEvent.class).invoke(papplet, new ControlEvent(c));
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
