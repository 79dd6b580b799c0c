/*
 * Builds the entries for one directory on a worker thread. At root it takes FileUtils' readable
 * and writable root dirs, elsewhere the readable and writable children of path. The paths gathered
 * in the activity's children_Path are sorted, turned into File objects and sent with MSG_SUCCESS
 * to the activity's handler.
 */
package com.weltetia.cloud.jbox.activity;

import android.os.Message;

import com.weltetia.cloud.jbox.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FileListLoader implements Runnable {
	
	final UploadFromAllActivity activity;

	private final String path;

	FileListLoader(UploadFromAllActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		List<File> files = new ArrayList<File>();
		if (activity.isRootPath)
		{
			List<File> fl=FileUtils.getReadAndWriteRootDirs();
			for(File f:fl){
				activity.children_Path.add(f.getAbsolutePath());
			}
		}
		else {
			File file = new File(path);
			// A path that is not a directory, or a null listFiles result, adds nothing, so the
			// handler receives an empty list and shows the empty view.
			if (file.isDirectory()) {
				File[] fl = file.listFiles();
				if (fl != null) {
					for (File f : fl) {
						if (!f.canRead()
								|| !f.canWrite())
							continue;
						activity.children_Path.add(f.getAbsolutePath());
					}
				}
			}
		}
		
		// StrCompare is an inner class and needs the activity instance to build; the order is
		// case-insensitive, e.g. "apple" sorts before "Banana".
		Collections.sort(activity.children_Path , activity.new StrCompare());
		for (String p : activity.children_Path)
			files.add(new File(p));
		Message msg = new Message();
		msg.what = UploadFromAllActivity.MSG_SUCCESS;
		msg.obj = files;
		activity.handler.sendMessage(msg);
	}
}
