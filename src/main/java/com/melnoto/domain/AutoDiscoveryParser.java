/*
 * Reads a discovery XML file with a Xerces SAX parser and turns each host element into a
 * DiscoveredHost. parseXml registers this object as both the content handler and the error
 * handler, so the callbacks below run during the parse call. startElement stores a host's
 * attributes in the instance fields. The matching endElement builds the host from those fields and
 * appends it to the list that parseXml returns. Parse and open errors are logged rather than
 * thrown, so a caller can get back a partial or empty list.
 */
package com.melnoto.domain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AutoDiscoveryParser extends DefaultHandler {

  private static final Log LOG = LogFactory.getLog("profiler");

  protected StringBuffer accumulator;

  private String fullOs;

  private String os;

  private String ip;

  private String name;

  /**
   * Never cleared, so a second parseXml call on the same instance returns the hosts of both files.
   */
  private List allDiscoveredHosts = new ArrayList();

  /**
   * Parses the given xml file and returns the discovered hosts
   */
  public List parseXml(String filePath) throws IOException, FileNotFoundException {

    // The parser is created per call, but its handlers write into this object's shared fields, so
    // one instance should not parse two files at once.
    XMLReader parser = new SAXParser();
    parser.setContentHandler(this);

    parser.setErrorHandler(this);

    try {

      // Keep external entities and DTDs from being loaded
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // A missing file is caught below and an empty list is returned, but an IOException raised
      // while reading goes to the caller.
      InputSource xmlFile = new InputSource(new FileReader(new File(filePath)));
      parser.parse(xmlFile);

    } catch (SAXException saxe) {

      LOG.error(saxe.getMessage(), saxe);

    } catch (FileNotFoundException fnfe) {

      LOG.error(fnfe.getMessage(), fnfe);

    }

    return allDiscoveredHosts;
  }

  public void startDocument() {

    // Created here because characters and startElement use it without a null check, so those
    // callbacks depend on startDocument running first.
    accumulator = new StringBuffer();

  }

  public void characters(char buffer[], int start, int length) {

    accumulator.append(buffer, start, length);

  }

  public void startElement(String url, String localName, String qname, Attributes attributes) {

    accumulator.setLength(0); // Quick way to clear buffer

    if (localName.equalsIgnoreCase("host")) {

      // Attributes.getValue gives null for an absent attribute, so a host without, for example,
      // fullos is built with a null value.
      fullOs = attributes.getValue("fullos");
      os = attributes.getValue("os");
      ip = attributes.getValue("ip");
      name = attributes.getValue("name");

    }

  }

  public void endElement(String url, String localName, String qname) {

    try {
      // Elements named discover are skipped outright; any other element named host, at any depth,
      // adds a host.
      if (!localName.equalsIgnoreCase("discover")) {

        if (localName.equalsIgnoreCase("host")) {

          // Uses whatever the most recent host start tag stored; the fields are not reset, so they
          // keep those values until the next host element.
          DiscoveredHost newHost = new DiscoveredHost(ip, name, os, fullOs);
          allDiscoveredHosts.add(newHost);

        }

      }

    } catch (Exception e) {
      // A failure building one host is logged and parsing continues with the next element.
      LOG.error(e.getMessage(), e);
    }
  }

  public void endDocument() {

  }

  /**
   * These three callbacks only log, so recoverable problems do not stop the parse; a fatal parse
   * error still ends in the SAXException caught in parseXml.
   */
  public void warning(SAXParseException exception) {
    LOG.warn(exception.getMessage(), exception);
  }

  public void error(SAXParseException exception) {
    LOG.error(exception.getMessage(), exception);
  }

  public void fatalError(SAXParseException exception) {
    LOG.fatal(exception.getMessage(), exception);
  }
}
