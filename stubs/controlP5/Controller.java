// Part of the controlP5 stand-in (see ControlP5.java): a control's name, place and value.
package controlP5;

import processing.core.PApplet;

public class Controller {

  ControlP5 cp5;
  String name;
  int x, y, w, h;
  float value;

  Controller(ControlP5 theControlP5, String theName, int theX, int theY, int theW, int theH) {
    cp5 = theControlP5;
    name = theName;
    x = theX;
    y = theY;
    w = theW;
    h = theH;
  }

  public String name() {
    return name;
  }

  public float value() {
    return value;
  }

  boolean inside(int mx, int my) {
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }

  void press() {
  }

  void release() {
  }

  /**
   * Fixed colours here; controlP5 takes them from each control's settable colour scheme.
   */
  int color() {
    return value > 0 ? 0xff00aaff : 0xff003652;
  }

  void draw(PApplet p) {
    p.fill(color());
    p.rect(x, y, w, h);
    p.fill(255);
    p.text(name.toUpperCase(), x, y + h + 12);
  }
}
