// Part of the controlP5 stand-in (see ControlP5.java): what the sketch's controlEvent is handed.
package controlP5;

public class ControlEvent {

  Controller controller;

  ControlEvent(Controller theController) {
    controller = theController;
  }

  public Controller controller() {
    return controller;
  }
}
