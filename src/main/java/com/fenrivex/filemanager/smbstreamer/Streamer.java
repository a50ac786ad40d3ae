/*
 * The single instance from getInstance maps URL paths to SmbFiles. setStreamSrc, on the caller's
 * thread, replaces the map and starts listening once. serve, on the server's request threads,
 * looks up the request path and streams that SMB file, honouring one byte range. The instance lock
 * guards the map between those threads.
 */
package com.fenrivex.filemanager.smbstreamer;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * The HTTP server on 127.0.0.1:7871 through which players read SMB files: the current source (and the
 * files handed with it) is served at the path of its smb:// URL, with byte ranges.
 */
public class Streamer extends NanoHTTPD {
	private static final String TAG = "Streamer";
	private static Streamer sInstance;
	/**
	 * Keyed by pathOf of each file, which must match the URI a player requests.
	 */
	private final Map<String, SmbFile> mSources = new HashMap<String, SmbFile>();

	private Streamer() {
		super("127.0.0.1", 7871);
	}

	public static synchronized Streamer getInstance() {
		if (sInstance == null) {
			sInstance = new Streamer();
		}
		return sInstance;
	}

	/** Serves file, and the extras beside it, in place of the earlier source; starts the server on first use. */
	public synchronized void setStreamSrc(SmbFile file, List<SmbFile> extras) {
		// Clearing first means a request for an earlier source now gets 404.
		mSources.clear();
		mSources.put(pathOf(file), file);
		if (extras != null) {
			for (SmbFile f : extras) {
				mSources.put(pathOf(f), f);
			}
		}
		// isAlive stops a second call from binding the port again; a failed start is only logged.
		if (!isAlive()) {
			try {
				// The true runs the server threads as daemons, so they do not keep the process
				// alive.
				start(SOCKET_READ_TIMEOUT, true);
			} catch (IOException e) {
				Log.e(TAG, "cannot listen on 127.0.0.1:7871", e);
			}
		}
	}

	private static String pathOf(SmbFile f) {
		return new File(Uri.parse(f.getPath()).getPath()).getPath();
	}

	@Override
	public Response serve(IHTTPSession session) {
		SmbFile file;
		synchronized (this) {
			file = mSources.get(session.getUri());
		}
		if (file == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
		try {
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String range = session.getHeaders().get("range");
			boolean partial = range != null && range.startsWith("bytes=");
			if (partial) {
				// Only the first listed range is used. For example, bytes=0-499 gives start 0 and
				// end 499, and bytes=500- keeps end at length-1.
				String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
				if (r[0].isEmpty()) {
					// A suffix range: bytes=-500 on a 2000-byte file runs from 1500 to 1999.
					start = Math.max(0, length - Long.parseLong(r[1]));
				} else {
					start = Long.parseLong(r[0]);
					if (!r[1].isEmpty()) {
						end = Math.min(end, Long.parseLong(r[1]));
					}
				}
				// For example, start 3000 on a 2000-byte file answers 416 with the total length.
				if (start > end) {
					Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
					res.addHeader("Content-Range", "bytes */" + length);
					return res;
				}
			}
			InputStream in = new SmbFileInputStream(new SmbFile(file.getURL(), (NtlmPasswordAuthentication) file.getPrincipal()));
			// The response length end-start+1 bounds what is sent: 500 bytes for bytes=0-499.
			in.skip(start);
			Response res = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
					getMimeTypeForFile(file.getName()), in, end - start + 1);
			res.addHeader("Accept-Ranges", "bytes");
			if (partial) {
				res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
			return res;
		} catch (IOException | RuntimeException e) {
			// A malformed Range header, which makes the parsing throw, ends here as a 500, just
			// like an SMB failure.
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
		}
	}
}
