/*
 * Reads a comma-separated file line by line and logs each key with its second column; nothing is
 * stored or returned.
 */
package com.solvirel.unity.notification;

import com.solvirel.unity.SolvirelDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class ResourceManager {

	public void loadFile(String languageDataFilePath) {
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ",";
		try {
			SolvirelDebug.Log("GCM Language Data Path: " + languageDataFilePath);
			// FileReader decodes with the platform's default charset.
			br = new BufferedReader(new FileReader(languageDataFilePath));
	        while ((line = br.readLine()) != null) {
	            // A line with no comma, such as an empty one, has a single element and is skipped.
	            String[] localization = line.split(cvsSplitBy);
	            // For example, "greet,Hello,Hola" logs key greet and en Hello; columns after the
	            // second are ignored.
	            if (localization.length > 1) {
	                SolvirelDebug.Log("GCM Localization [key= " + localization[0] + " , en="
	                            + localization[1] + "]");
	            }
	        }
		} catch (IOException e) {
			// A read or open failure is printed and the method returns normally.
			e.printStackTrace();
		} finally {
			// br stays null when opening failed, so only an opened reader is closed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
