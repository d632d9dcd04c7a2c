package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltenia.cxml.Element;
import com.veltenia.net.ProtocolReader;

import network.MessageTypes;

/**
 * A replacement listings server on loopback, speaking the app's binary protocol (com.veltenia.cxml with
 * network.MessageTypes) over its two transports:
 * socket - each request is one element followed by "END"; the reply is one element; the connection stays open;
 * HTTP - POST /edsaCwsServlet/midlet.do with one element as the body; the reply is 200 with one element.
 * Usage: java stubserver.ListingsServer [--socket-port N] [--http-port N] [--data DIR] [--upgrade MESSAGE]
 * (port 0 = a free port; defaults 1066, 8180, stubs/server/data). Prints "READY socket=P http=P" when listening.
 */
public final class ListingsServer {
	public static final String PATH = "/edsaCwsServlet/midlet.do";

	public final Answers answers;
	private final ServerSocket sockets;
	private final HttpServer http;
	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "listings-server");
			t.setDaemon(true);
			return t;
		}
	});
	private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

	private ListingsServer(Answers answers, int socketPort, int httpPort) throws IOException {
		this.answers = answers;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		sockets = new ServerSocket(socketPort, 50, loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		http.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serveHttp(exchange);
			}
		});
		http.setExecutor(workers);
		http.start();
		workers.execute(new Runnable() {
			public void run() {
				acceptSockets();
			}
		});
	}

	/** Starts a server on loopback; port 0 picks a free port. */
	public static ListingsServer start(int socketPort, int httpPort, File dataDir) throws IOException {
		return new ListingsServer(new Answers(dataDir), socketPort, httpPort);
	}

	public int socketPort() {
		return sockets.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public String socketUrl() {
		return "socket://127.0.0.1:" + socketPort();
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + httpPort() + PATH;
	}

	public void stop() {
		try {
			sockets.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (clients) {
			for (Socket s : clients)
				close(s);
		}
		http.stop(0);
		workers.shutdownNow();
	}

	private void acceptSockets() {
		while (!sockets.isClosed()) {
			try {
				final Socket s = sockets.accept();
				workers.execute(new Runnable() {
					public void run() {
						serveSocket(s);
					}
				});
			} catch (IOException e) {
				if (!sockets.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** Request element + "END", reply element, until the client closes; an unknown request closes the socket. */
	private void serveSocket(Socket s) {
		try {
			clients.add(s);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			ProtocolReader reader = new ProtocolReader(in);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				Element request;
				try {
					request = MessageTypes.registry.read(reader);
				} catch (EOFException closed) {
					break;
				}
				byte[] end = new byte[3];
				in.readFully(end);
				if (!"END".equals(new String(end, "US-ASCII")))
					throw new IOException("request not followed by END");
				Element reply = reply("socket", request);
				if (reply == null)
					break;
				MessageTypes.registry.write(reply, out);
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("socket: " + e);
		} finally {
			clients.remove(s);
			close(s);
		}
	}

	/** POST of one element; 200 with the reply element, 400 for an undecodable or unknown request. */
	private void serveHttp(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, new byte[0]);
				return;
			}
			Element reply = null;
			try {
				byte[] body = readAll(exchange.getRequestBody());
				reply = reply("http", MessageTypes.registry.read(new ProtocolReader(new DataInputStream(
						new ByteArrayInputStream(body)))));
			} catch (IOException e) {
				System.out.println("http: " + e);
			}
			if (reply == null) {
				send(exchange, 400, "bad request".getBytes("US-ASCII"));
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			MessageTypes.registry.write(reply, new DataOutputStream(bytes));
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			send(exchange, 200, bytes.toByteArray());
		} finally {
			exchange.close();
		}
	}

	private Element reply(String transport, Element request) {
		Element reply;
		try {
			reply = answers.answer(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		System.out.println(transport + " " + request.getName() + " -> " + (reply == null ? "(none)" : reply.getName()));
		return reply;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int socketPort = Integer.getInteger("listings.socketPort", 1066).intValue();
		int httpPort = Integer.getInteger("listings.httpPort", 8180).intValue();
		String data = System.getProperty("listings.data", "stubs/server/data"), upgrade = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--socket-port"))
				socketPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--http-port"))
				httpPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data"))
				data = args[i + 1];
			else if (args[i].equals("--upgrade"))
				upgrade = args[i + 1];
			else
				throw new IllegalArgumentException("unknown option " + args[i]);
		}
		ListingsServer server = start(socketPort, httpPort, new File(data));
		server.answers.upgradeMessage = upgrade;
		System.out.println("READY socket=" + server.socketPort() + " http=" + server.httpPort());
		synchronized (server) {
			try {
				server.wait(); // the worker threads are daemons: run until the process is stopped
			} catch (InterruptedException e) {
				server.stop();
			}
		}
	}
}
