/*
 * Exercises the HTTP helpers against a local JDK HttpServer. MAjaxParams builds the parameters,
 * AsyncHttpClient sends them, and a BaseAsyncHttpCallBack subclass keeps the status and body it
 * was given. Each test gets a server on a fresh port, and run blocks until the callback's onFinish
 * fires. The assertions then compare the text the server echoed.
 */
package com.fenrivex.filemanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String url;

	/** "/echo" answers 200 with the method and the decoded query or body; "/fail" answers 500. */
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into url. The context "/"
		// catches every path, so /echo and /fail share one handler.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A GET carries its parameters in the query. A POST has none there, so the handler
			// falls back to the request body, and both methods echo the same decoded text.
			String in = ex.getRequestURI().getRawQuery();
			if (in == null) {
				in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			boolean fail = ex.getRequestURI().getPath().equals("/fail");
			byte[] out = (ex.getRequestMethod() + " " + URLDecoder.decode(in, "UTF-8")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(fail ? 500 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static class CallBack extends BaseAsyncHttpCallBack {
		/**
		 * Written on the callback path and polled by the test thread in run, hence volatile.
		 */
		volatile boolean done;

		@Override
		public void onFinish() {
			super.onFinish();
			done = true;
		}
	}

	private static CallBack run(boolean post, String to, RequestParams p, CallBack cb) throws InterruptedException {
		// Reset first so that a reused callback waits for its own answer instead of returning at
		// once on the previous one.
		cb.done = false;
		if (post) {
			new AsyncHttpClient().post(to, p, cb);
		} else {
			new AsyncHttpClient().get(to, p, cb);
		}
		// Polls for at most 200 × 25 ms, about 5 s. Each pass idles the main looper so callbacks
		// posted to it can run.
		for (int i = 0; i < 200 && !cb.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", cb.done);
		return cb;
	}

	@Test
	public void sendsParamsAndKeepsBodyAndStatus() throws Exception {
		MAjaxParams p = new MAjaxParams();
		p.put("name", "文件 1");
		p.put("gone", "x");
		// After remove only name is left, so the decoded param string is exactly "name=文件 1".
		p.remove("gone");
		assertEquals("name=文件 1", URLDecoder.decode(p.getParamString(), "UTF-8"));
		CallBack cb = run(false, url + "/echo", p, new CallBack());
		assertEquals(200, cb.status);
		assertEquals("GET name=文件 1", cb.result);

		run(true, url + "/echo", p, cb);
		assertEquals("POST name=文件 1", cb.result);
	}

	@Test
	public void uploadsAFileAsMultipart() throws Exception {
		File f = tmp.newFile("note.txt");
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write("hello".getBytes(StandardCharsets.UTF_8));
		}
		MAjaxParams p = new MAjaxParams();
		p.put("doc", f);
		String body = run(true, url + "/echo", p, new CallBack()).result;
		// The echo returns the raw multipart body, which must name the field doc and the file
		// note.txt and hold the file's content.
		assertTrue(body, body.contains("name=\"doc\"; filename=\"note.txt\"") && body.contains("hello"));
	}

	@Test
	public void aFailureKeepsTheLastBodyAndStatus() throws Exception {
		CallBack cb = run(false, url + "/echo", new MAjaxParams(), new CallBack());
		assertEquals("GET ", cb.result);
		// A 500 answer must leave status and result exactly as the earlier 200 answer set them.
		run(false, url + "/fail", new MAjaxParams(), cb);
		assertEquals(200, cb.status);
		assertEquals("GET ", cb.result);
	}
}
