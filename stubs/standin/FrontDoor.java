/*
 * Stand-in for the app's back-end servers: the public port. The JDK server refuses a request
 * path that starts with "//", which the real server takes as "/" and which the app sends for
 * DriverRequest's store paths ("/pages/..." after webUrl's "/"). This door rewrites that request
 * line and hands each connection (one request: StandInServer.serve closes it) to the JDK server.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class FrontDoor {
	static void open(int port, int backPort) throws IOException {
		ServerSocket door = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				Socket client = door.accept();
				daemon(() -> {
					try (Socket back = new Socket("127.0.0.1", backPort)) {
						InputStream in = client.getInputStream();
						ByteArrayOutputStream line = new ByteArrayOutputStream();
						for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
							line.write(b);
						}
						String first = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replaceFirst(" //+", " /") + "\n";
						back.getOutputStream().write(first.getBytes(StandardCharsets.ISO_8859_1));
						daemon(() -> copy(in, back.getOutputStream()));
						copy(back.getInputStream(), client.getOutputStream());
					} finally {
						client.close();
					}
				});
			}
		});
	}

	interface Job {
		void run() throws IOException;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the connection ended
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
			out.flush();
		}
	}
}
