// Stand-in for the book server (http://gdz-books.example/9/ and http://books.example/9/), which
// cannot be had here. On GET /9/<book>.ZIP it zips the answer files kept in <books>/<book>/ (the
// "<book>/" directory entry first, then "<book>/<file>" for each file) and sends the ZIP with its
// Content-Length; a book it has no folder for gets 404. The app's URLs stay as written: the JVM
// settings http.proxyHost/http.proxyPort point them here.
// Start: java stubs/server/bookserver/BookServer.java [port] [books folder]
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookServer {

	private static final Pattern BOOK = Pattern.compile("/9/(\\d+)\\.ZIP");

	public static HttpServer start(int port, final File books) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Matcher m = BOOK.matcher(exchange.getRequestURI().getPath());
			File dir = m.matches() ? new File(books, m.group(1)) : null;
			if (dir == null || !dir.isDirectory()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				send(exchange, zip(dir));
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(dir.getName() + "/"));
			zip.closeEntry();
			File[] files = dir.listFiles();
			Arrays.sort(files);
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(dir.getName() + "/" + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		File books = new File(args.length > 1 ? args[1] : "stubs/books");
		start(port, books);
		System.out.println("Book server on 127.0.0.1:" + port + ", books from " + books);
	}
}
