/*
 * Rejects names ending in app.log; accepts names in the inherited logFileNamesSet or ending in
 * .dmp.
 */
package com.vc.utils.file;

import java.io.File;

public class CrashFileNameFilter extends LogsFilenameFilter {

	@Override
	public boolean accept(File dir, String fileName) {
		if (fileName.endsWith("app.log"))
			return false;
		else
			return logFileNamesSet.contains(fileName) || fileName.endsWith(".dmp");
	}
}
