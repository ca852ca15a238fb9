// Part of the controlP5 stand-in (see ControlP5.java): a button that tells the sketch's controlEvent.
package controlP5;

public class Bang extends Controller {

  int triggerEvent;

  Bang(ControlP5 theControlP5, String theName, int x, int y, int w, int h) {
    super(theControlP5, theName, x, y, w, h);
  }

  // 0 triggers on the press, 1 on the release.
  public Bang setTriggerEvent(int theEvent) {
    triggerEvent = theEvent;
    return this;
  }

  void press() {
    if (triggerEvent == 0) {
      cp5.broadcast(this);
    }
  }

  void release() {
    if (triggerEvent == 1) {
      cp5.broadcast(this);
    }
  }
}
