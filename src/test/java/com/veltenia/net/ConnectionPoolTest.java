package com.veltenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The socket URL comes first; when it cannot be opened the pool moves on to the HTTP URL. */
public class ConnectionPoolTest {

	private HttpServer http;

	@After
	public void stop() {
		if (http != null)
			http.stop(0);
	}

	@Test
	public void unreachableSocketFallsBackToHttp() throws Exception {
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int deadPort = probe.getLocalPort();
		probe.close();

		final int[] received = new int[1];
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/edsaCwsServlet/midlet.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				received[0] = new DataInputStream(exchange.getRequestBody()).readInt();
				exchange.sendResponseHeaders(200, 4);
				OutputStream out = exchange.getResponseBody();
				out.write(new byte[] { 0, 0, 0, 42 });
				out.close();
			}
		});
		http.start();
		String httpUrl = "http://localhost:" + http.getAddress().getPort() + "/edsaCwsServlet/midlet.do";

		ConnectionPool pool = new ConnectionPool(1, 2, 1);
		pool.setUrls(new String[] { "socket://localhost:" + deadPort, httpUrl });
		Transport transport = pool.acquire();

		assertTrue(transport instanceof HttpTransport);
		assertEquals(httpUrl, transport.getName());

		final int[] answer = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		Communication request = new Communication();
		request.openOutput().writeInt(7);
		request.setListener(new ResponseListener() {
			public void onResponse(String sender, ProtocolReader reader) throws Exception {
				answer[0] = reader.readInt();
				done.countDown();
			}

			public void onFailure(Throwable t) {
				done.countDown();
			}
		});
		transport.send(request);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(7, received[0]);
		assertEquals(42, answer[0]);
	}
}
