/*
 * Keeps one process-wide table mapping numeric error codes to message strings. The table is held
 * in a Properties object and mirrored to an XML file in an app-private directory. The first
 * getInstance call builds the singleton and loads the file if it exists. updateErrorInfo replaces
 * the whole table and rewrites the file, while getErrorMessage reads only from memory.
 */
package com.meltavex.mobile.rmsdk.coreimpl.errorhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class ServerErrorUtils {
	
	/**
	 * Built once by getInstance; the Context from that first call is kept for all later file
	 * access, and contexts passed afterwards are ignored.
	 */
	private static ServerErrorUtils instance;
	
	private Context context;

	private Properties properties;

	private static final String DIR_NAME = "renrenerror";
	private static final String FILE_NAME = "error.xml";
		
	private static final String TAG = "ServerErrorUtils";
	private static final boolean DEBUG = true;
	
	private static final void LOGD(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
	
	private void dumpErrorMap() {
		if (properties != null) {
			Set<Object> keys = properties.keySet();
			if (keys != null) {
				Iterator<Object> keysIter = keys.iterator();
				while (keysIter.hasNext()) {
					// The cast holds because every key comes from setProperty with a String or
					// from loadFromXML, which yields String keys.
					String key = (String)keysIter.next();
					LOGD("[[dumpErrorMap]] key : " + key + " value :" + properties.getProperty(key));
				}
			}
		}
	}
	
	private void saveErrorInfoToFile(File file) {
		LOGD("[[saveErrorInfoToFile]] save data to file : " + file.getAbsolutePath());
		try (OutputStream outStream = new FileOutputStream(file)) {
			// On failure only the stack trace is printed; the in-memory table keeps the new
			// values, but the file may be missing until a later update succeeds.
			properties.storeToXML(outStream, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadErrorInfoFromFile(File file) {
		LOGD("[[loadErrorInfoFromFile]] load data from file : " + file.getAbsolutePath());
		try (InputStream inStream = new FileInputStream(file)) {
			// A failed load is only printed, leaving the table without the file's entries, so
			// lookups return null.
			properties.loadFromXML(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ServerErrorUtils(Context context) {
		this.context = context;
		this.properties = new Properties();
		
		File dataFile = new File(this.context.getDir(DIR_NAME, Context.MODE_PRIVATE),
								 FILE_NAME);
		
		if (dataFile.exists()) {
			loadErrorInfoFromFile(dataFile);
		}
		
		dumpErrorMap();
	}
	
	/**
	 * Synchronized so concurrent first calls cannot build two instances.
	 */
	public static synchronized ServerErrorUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ServerErrorUtils(context);
		}
		return instance;
	}
	
	public final String getErrorMessage(long key) {
		String errorMessage = null;
		// Negative codes, and codes with no entry, give null; for example, key 1001 is looked up
		// as the property "1001".
		if (key >= 0) {
			errorMessage = properties.getProperty(String.valueOf(key));
		}
		return errorMessage;
	}
	
	public final void updateErrorInfo(List<ErrorEntry> entries) {
		Log.d(TAG, "[[updateErrorInfo]] entry into >>>>>>>>>>");
		if (entries != null) {
			// Clearing first means codes missing from the new list are dropped; an empty list
			// leaves an empty table and an empty file, and for duplicate keys the last entry wins.
			properties.clear();
			
			for (ErrorEntry entry: entries) {
				LOGD("[[updateErrorInfo]] update property by key : " + entry.key + " value : " + entry.value);
				properties.setProperty(String.valueOf(entry.key), entry.value);
			}		
			
			File dataFile = new File(this.context.getDir(DIR_NAME, Context.MODE_PRIVATE),
									 FILE_NAME);
			if (dataFile.exists()) {
				// The old file is removed before the new table is written over the same path.
				dataFile.delete();
			}
			saveErrorInfoToFile(dataFile);
		}
	}
}
