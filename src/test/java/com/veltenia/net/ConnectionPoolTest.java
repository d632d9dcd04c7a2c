package com.veltenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The socket URL comes first; when it cannot be opened the pool moves on to the HTTP URL; once every URL has
 * failed the waiting requests fail and the next request starts again from the first URL. */
public class ConnectionPoolTest {

	private HttpServer http;

	@After
	public void stop() {
		if (http != null)
			http.stop(0);
	}

	@Test
	public void unreachableSocketFallsBackToHttp() throws Exception {
		// Bound and closed at once, so nothing listens on the port and the socket connect fails.
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int deadPort = probe.getLocalPort();
		probe.close();

		final int[] received = new int[1];
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/edsaCwsServlet/midlet.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Reads the int the client wrote, to check that the body got through.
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
		// The socket URL fails, so acquire returns the HTTP transport.
		Transport transport = pool.acquire();

		assertTrue(transport instanceof HttpTransport);
		// getName gives the URL the transport is using.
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
		// The answer comes back on another thread, hence the latch.
		transport.send(request);

		// onFailure also counts down, so a failure ends the wait early and the asserts below catch
		// it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(7, received[0]);
		assertEquals(42, answer[0]);
	}

	@Test
	public void failsWhenOutOfUrlsAndRecoversOnceServerIsBack() throws Exception {
		// Two free ports with nothing on them, so both URLs fail at first.
		int socketPort = deadPort(), httpPort = deadPort();
		// 127.0.0.1, as a url once connected is reused for any url on its host (the other test's is localhost)
		NetworkManager manager = new NetworkManager(new String[] { "socket://127.0.0.1:" + socketPort,
				"http://127.0.0.1:" + httpPort + "/edsaCwsServlet/midlet.do" }, 1, 1, 2);

		final CountDownLatch failed = new CountDownLatch(1);
		manager.enqueue(request(null, failed));
		assertTrue("request fails once every url is used up", failed.await(20, TimeUnit.SECONDS));

		// The HTTP server takes the port that failed before; the socket URL stays dead.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/edsaCwsServlet/midlet.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getRequestBody().close();
				exchange.sendResponseHeaders(200, 4);
				OutputStream out = exchange.getResponseBody();
				out.write(new byte[] { 0, 0, 0, 42 });
				out.close();
			}
		});
		http.start();

		final CountDownLatch answered = new CountDownLatch(1);
		final int[] answer = new int[1];
		// The manager starts from the first URL again, so this request reaches the HTTP server.
		manager.enqueue(request(answer, answered));
		assertTrue("the next request is sent again", answered.await(20, TimeUnit.SECONDS));
		assertEquals(42, answer[0]);
	}

	@Test
	public void closingAnIdleSocketTransportEndsItsThreads() throws Exception {
		// Clears the connected URLs cached by the other tests.
		GekkoMIDlet.clearConnectedUrls();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The threads alive before acquiring, so that this transport's threads can be told apart.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ConnectionPool pool = new ConnectionPool(1, 2, 1);
		// localhost: the other test's manager may still reconnect to 127.0.0.1, which a cached url would reuse here
		pool.setUrls(new String[] { "socket://localhost:" + server.getLocalPort() });
		assertTrue(pool.acquire() instanceof SocketTransport);
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith(SocketTransport.class.getName()))
				threads.add(t);
		// One writer thread and one reader thread.
		assertEquals(2, threads.size());
		// Waits until both threads block, so closeAll meets an idle transport.
		for (Thread t : threads)
			while (t.isAlive() && t.getState() != Thread.State.WAITING)
				Thread.sleep(10);

		pool.closeAll();
		for (Thread t : threads) {
			t.join(5000);
			assertTrue("the transport's writer and reader threads end", !t.isAlive());
		}
		server.close();
	}

	/**
	 * Port 0 gives a free port; after close nothing listens on it.
	 */
	private static int deadPort() throws IOException {
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		probe.close();
		return probe.getLocalPort();
	}

	/** Counts down on a response when answer is given, else on a failure. */
	private static Communication request(final int[] answer, final CountDownLatch done) throws IOException {
		Communication request = new Communication();
		request.openOutput().writeInt(7);
		request.setListener(new ResponseListener() {
			public void onResponse(String sender, ProtocolReader reader) throws Exception {
				// The failing request ignores a response and counts down only on failure.
				if (answer != null) {
					answer[0] = reader.readInt();
					done.countDown();
				}
			}

			public void onFailure(Throwable t) {
				if (answer == null)
					done.countDown();
			}
		});
		return request;
	}
}
