// Stand-in for the Kanbox cloud SDK (not served by any registry). The cloud is a folder on this
// machine, named by the system property "kanbox.root"; cloud paths ("/docs/a.txt") lie under it.
// Each request runs on its own thread and answers its listener with the cloud's JSON.
package com.kanbox.api;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Kanbox {
	private static final int OP_MOVE = 2;
	private static final int OP_COPY = 3;
	private static final int OP_GET_FILE_LIST = 4;

	private interface Request {
		String run() throws KanboxException, IOException, JSONException;
	}

	public static void getFileList(final String path, RequestListener listener) {
		send(OP_GET_FILE_LIST, listener, new Request() {
			public String run() throws KanboxException, IOException, JSONException {
				File dir = file(path);
				if (!dir.isDirectory()) {
					throw new KanboxException("no such folder: " + path, 404);
				}
				File[] files = dir.listFiles();
				Arrays.sort(files);
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				JSONArray contents = new JSONArray();
				for (File f : files) {
					BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
					contents.put(new JSONObject().put("fullPath", path.replaceAll("/+$", "") + "/" + f.getName())
							.put("modificationDate", fmt.format(new Date(f.lastModified())))
							.put("fileSize", f.isDirectory() ? 0 : f.length()).put("isFolder", f.isDirectory())
							.put("isShared", false).put("creationDate", a.creationTime().toMillis()));
				}
				return new JSONObject().put("status", "ok").put("contents", contents).toString();
			}
		});
	}

	public static void moveFile(String sourcePath, String destPath, RequestListener listener) {
		transfer(OP_MOVE, sourcePath, destPath, listener);
	}

	public static void copyFile(String sourcePath, String destPath, RequestListener listener) {
		transfer(OP_COPY, sourcePath, destPath, listener);
	}

	private static void transfer(final int op, final String sourcePath, final String destPath,
			RequestListener listener) {
		send(op, listener, new Request() {
			public String run() throws KanboxException, IOException, JSONException {
				File src = file(sourcePath), dest = file(destPath);
				if (!src.exists()) {
					throw new KanboxException("no such file: " + sourcePath, 404);
				}
				if (dest.exists()) {
					throw new KanboxException("already exists: " + destPath, 409);
				}
				if (op == OP_MOVE) {
					if (src.isDirectory()) {
						FileUtils.moveDirectory(src, dest);
					} else {
						FileUtils.moveFile(src, dest);
					}
				} else if (src.isDirectory()) {
					FileUtils.copyDirectory(src, dest);
				} else {
					FileUtils.copyFile(src, dest);
				}
				return new JSONObject().put("status", "ok").toString();
			}
		});
	}

	private static File file(String path) throws KanboxException {
		String root = System.getProperty("kanbox.root");
		if (root == null || !new File(root).isDirectory()) {
			throw new KanboxException("no cloud folder (kanbox.root): " + root, 503);
		}
		return new File(root, path);
	}

	private static void send(final int op, final RequestListener listener, final Request request) {
		new Thread() {
			public void run() {
				String response;
				try {
					response = request.run();
				} catch (KanboxException e) {
					listener.onError(e, op);
					return;
				} catch (Exception e) {
					listener.onError(new KanboxException(e.toString(), 500), op);
					return;
				}
				listener.onComplete(response, op);
			}
		}.start();
	}
}
