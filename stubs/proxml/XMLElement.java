// Stand-in for the proxml library, which no registry serves: an element built on Processing's own XML.
package proxml;

import processing.data.XML;

public class XMLElement extends XML {

  public XMLElement(String theName) {
    super(theName);
  }

  public void addAttribute(String theKey, String theValue) {
    setString(theKey, theValue);
  }
}
