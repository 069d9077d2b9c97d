/*
 * Wraps a namespace-aware SAX reader and feeds it an XML file found by name in one of several
 * places. Callers set a ContentHandler first and then call parseXMLFile, which streams the file
 * through the reader, so results arrive only through that handler's callbacks. The same reader and
 * handler are reused across calls. Exceptions are printed and swallowed, so a caller gets no
 * return value or exception that separates success from failure.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLProvider {
    File fileChecker;

    SAXParserFactory saxPF;
    SAXParser saxP;
    XMLReader xmlR;

    /**
     * Copied once when the object is built, so later changes to GameEngine.DebugMode do not affect
     * this instance.
     */
    boolean DebugMode = GameEngine.DebugMode;

    public XMLProvider() {
        try {
            saxPF = SAXParserFactory.newInstance();
            saxPF.setNamespaceAware(true);
            saxP = saxPF.newSAXParser();
            xmlR = saxP.getXMLReader();
            // do not resolve external entities
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before parseXMLFile, because parse events go to this handler.
     */
    public void setContentHandler(ContentHandler mContentHandler) {
        xmlR.setContentHandler(mContentHandler);
    }

    // filename imported, without complete path
    public void parseXMLFile(String assetXMLName) {
        if (DebugMode)
            Log.d(getClass().getName(), "parseXMLFile begin " + assetXMLName);
        InputStream inputStream = null;
        try {
            // The lookup order is external storage path, then internal storage path, then the root
            // of the APK assets, then a network pull; the first location that has the file wins.
            fileChecker = new File(GameEngine.extStoragePath + assetXMLName);
            if (fileChecker.exists()) {
                inputStream = new FileInputStream(GameEngine.extStoragePath + assetXMLName);
            } else {
                fileChecker = new File(GameEngine.intStoragePath + assetXMLName);
                if (fileChecker.exists()) {
                    inputStream = new FileInputStream(GameEngine.intStoragePath + assetXMLName);
                } else if (Arrays.asList(GameEngine.mActivity.getResources().getAssets().list("")).contains(assetXMLName)) {
                    inputStream = GameEngine.mActivity.getAssets().open(assetXMLName);
                } else if (Networking.isOnline()) {
                    // Assets does not contain requested filename
                    Networking networking = new Networking();
                    // The sku is the name up to the first dot, so "level1.xml" gives "level1".
                    String sku = assetXMLName.substring(0, assetXMLName.indexOf("."));
                    if (networking.clientPullXML(sku))
                        inputStream = GameEngine.mActivity.openFileInput(assetXMLName);
                }
            }
            BufferedInputStream binputStream = new BufferedInputStream(inputStream);
            xmlR.parse(new InputSource(binputStream));
            // Closing the buffered stream also closes the one beneath it; the finally block closes
            // again for the case where parse throws.
            binputStream.close();
            inputStream.close();
            if (DebugMode)
                Log.d(getClass().getName(), "parseXMLFile end");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
