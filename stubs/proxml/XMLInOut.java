// Part of the proxml stand-in (see XMLElement.java): saves an element as a file in the sketch's folder.
package proxml;

import processing.core.PApplet;

public class XMLInOut {

  PApplet papplet;

  public XMLInOut(PApplet theApplet) {
    papplet = theApplet;
  }

  public void saveElement(XMLElement theElement, String theFilename) {
    papplet.saveXML(theElement, theFilename);
  }
}
