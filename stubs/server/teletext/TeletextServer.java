/*
 * Stands in for the teletext server, which can't be reached here. It answers the app's requests
 * for page images and link maps from a data folder that holds one folder per region:
 * page-<N>.png and page-<N>.<subpage>.png for the images, map-<N>.html for the <map> blocks of
 * page N, one per subpage. It is started on a loopback port, and the app reaches it through
 * Java's proxy settings.
 */
package teletext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class TeletextServer implements HttpHandler {

	private static final String IMAGES = "/televideo/pub/tt4web/";
	private static final String LINKS = "/televideo/pub/popupTelevideo.jsp";

	private final File data;

	public TeletextServer(File data) {

		this.data = data;
	}

	public void handle(HttpExchange exchange) throws IOException {

		String path = exchange.getRequestURI().getPath();
		String type = "text/html";
		int status = 200;
		byte[] body;

		if (path.startsWith(IMAGES)) {

			// A page or subpage with no image is answered with a page that is no image.
			File image = new File(data, path.substring(IMAGES.length()));
			if (image.isFile()) {
				body = Files.readAllBytes(image.toPath());
				type = "image/png";
			}
			else
				body = html("", "Pagina non disponibile");
		}
		else if (path.equals(LINKS)) {

			Map<String, String> query = query(exchange.getRequestURI().getQuery());
			File map = new File(data, query.get("r") + "/map-" + query.get("p") + ".html");
			body = html(map.isFile() ? Files.readString(map.toPath()) : "", "");
		}
		else {
			status = 404;
			body = html("", "Non trovato");
		}

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The link maps stand in the head, before the body.
	 */
	private static byte[] html(String head, String text) {

		return ("<html><head>\n" + head + "</head>\n<body class=\"popup\">" + text + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String query) {

		Map<String, String> values = new HashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		return values;
	}
}
