package com.obdera.encode;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Stand-in for the encryption library's local proxy on 127.0.0.1:11211, which the player gives
 * to MediaPlayer instead of the real address. Offline it serves an encoded local file, decrypted
 * with the key, at the path of the file (HttpUtils.getLocalUrl); online it fetches
 * "/ssec/..." from the host as "/sec/..." and relays it. It answers "Range: bytes=N-" requests.
 */
public class EncodeServer {

	static volatile boolean running;
	private static ServerSocket serverSocket;
	private static Thread acceptThread;
	private static volatile boolean online;
	private static volatile String host;
	private static volatile String key;

	public EncodeServer(Context context) {
	}

	public void setOnline(boolean isOnline) {
		online = isOnline;
	}

	public void setHost(String realHost) {
		host = realHost;
	}

	public void setKey(String fileKey) {
		key = fileKey;
	}

	public synchronized void start() {
		if (running) {
			return;
		}
		try {
			final ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 11211));
			serverSocket = socket;
			running = true;
			acceptThread = new Thread(new Runnable() {
				public void run() {
					while (!socket.isClosed()) {
						try {
							final Socket client = socket.accept();
							new Thread(new Runnable() {
								public void run() {
									serve(client);
								}
							}).start();
						} catch (IOException e) {
							// closed by stop()
						}
					}
				}
			}, "EncodeServer");
			acceptThread.setDaemon(true);
			acceptThread.start();
		} catch (IOException e) {
			running = false;
		}
	}

	public synchronized void stop() {
		running = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
				// the port is free once the accepting thread has left accept()
				acceptThread.join(2000);
			} catch (Exception e) {
				// already closed
			}
			serverSocket = null;
		}
	}

	private static void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String path = readLine(in).split(" ")[1];
			long from = 0;
			for (String line; !(line = readLine(in)).isEmpty();) {
				if (line.toLowerCase().startsWith("range: bytes=")) {
					from = Long.parseLong(line.substring(13, line.indexOf('-')).trim());
				}
			}
			OutputStream out = client.getOutputStream();
			InputStream body;
			long length;
			if (online) {
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + host
						+ path.replaceFirst("^/ssec", "/sec")).openConnection();
				if (c.getResponseCode() != 200) {
					out.write(("HTTP/1.1 " + c.getResponseCode() + " Error\r\nContent-Length: 0\r\n\r\n").getBytes());
					return;
				}
				body = c.getInputStream();
				length = c.getContentLength();
				body.skip(from);
			} else {
				File file = new File(URLDecoder.decode(path, "UTF-8"));
				body = Encode.isEncode(file.getPath()) == 1 ? Encode.open(file, key, from) : null;
				length = file.length() - Encode.HEADER;
				if (body == null) {
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
					return;
				}
			}
			out.write(((from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (length - 1)
					+ "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n") + "Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\n"
					+ (length < 0 ? "" : "Content-Length: " + (length - from) + "\r\n") + "Connection: close\r\n\r\n").getBytes());
			byte[] buf = new byte[64 * 1024];
			for (int n; (n = body.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			body.close();
		} catch (Exception e) {
			// the player closed the connection
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
