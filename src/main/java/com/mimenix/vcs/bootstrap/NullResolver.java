/*
 * Entity resolver that answers every external entity lookup with an empty input, whatever the
 * publicId or systemId.
 */
package com.mimenix.vcs.bootstrap;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NullResolver implements EntityResolver {
	  public InputSource resolveEntity(String publicId, String systemId)
	      throws SAXException,IOException 
	  {
	    return new InputSource(new StringReader(""));
	  }
}
