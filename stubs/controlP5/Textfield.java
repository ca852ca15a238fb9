// Part of the controlP5 stand-in (see ControlP5.java): a one-line text field that takes typed keys.
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller {

  volatile String text = "";
  boolean focus, autoClear = true, passwordMode;

  Textfield(ControlP5 theControlP5, String theName, int x, int y, int w, int h) {
    super(theControlP5, theName, x, y, w, h);
  }

  public void setFocus(boolean theFlag) {
    focus = theFlag;
  }

  public void setAutoClear(boolean theFlag) {
    autoClear = theFlag;
  }

  public void setPasswordMode(boolean theFlag) {
    passwordMode = theFlag;
  }

  public String getText() {
    return text;
  }

  public void setText(String theText) {
    text = theText;
  }

  // The field is drawn anew every frame, so a new text shows without more work.
  public void update() {
  }

  void keyPressed(char k) {
    if (k == PApplet.BACKSPACE) {
      text = text.substring(0, Math.max(0, text.length() - 1));
    } else if (k == PApplet.ENTER || k == PApplet.RETURN) {
      if (autoClear) {
        text = "";
      }
    } else if (k != PApplet.CODED && k != PApplet.DELETE && k >= ' ') {
      text += k;
    }
  }

  int color() {
    return focus ? 0xff0a64a0 : 0xff003652;
  }

  void draw(PApplet p) {
    super.draw(p);
    p.text(passwordMode ? text.replaceAll(".", "*") : text, x + 4, y + 14);
  }
}
