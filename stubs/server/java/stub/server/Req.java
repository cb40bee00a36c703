// Backend stand-in (stands in for the app's PHP backend): one request's parameters and uploaded files,
// read from the query string, a POST urlencoded form or a POST multipart/form-data body (all UTF-8).
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, List<byte[]>> files = new HashMap<>();
	private final Map<String, List<String>> fileNames = new HashMap<>();

	Req(HttpExchange x) throws IOException {
		form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find())
			multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		else
			form(new String(body, StandardCharsets.UTF_8));
	}

	/** The parameter, or "" when absent. */
	public String p(String name) {
		return params.getOrDefault(name, "");
	}

	/** The (first) file sent under this field, or null. */
	public byte[] file(String field) {
		List<byte[]> l = files(field);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The client-side name of the (first) file sent under this field, or "". */
	public String fileName(String field) {
		List<String> l = fileNames.getOrDefault(field, List.of());
		return l.isEmpty() ? "" : l.get(0);
	}

	/** All files sent under this field (several may share one name, e.g. "newimg[]"), in order. */
	public List<byte[]> files(String field) {
		return files.getOrDefault(field, List.of());
	}

	public List<String> fileNames(String field) {
		return fileNames.getOrDefault(field, List.of());
	}

	/** The user id that the `token` parameter was handed out for; Fail "103" when unknown or absent. */
	public String uid() {
		Map<String, Object> row = Db.one("SELECT user_id FROM tokens WHERE token = ?", p("token"));
		if (row == null)
			throw new Fail("103", "登录已过期");
		return String.valueOf(row.get("user_id"));
	}

	private void form(String s) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private void multipart(byte[] body, byte[] delim) {
		Pattern nameP = Pattern.compile("[; ]name=\"([^\"]*)\""), fileP = Pattern.compile("filename=\"([^\"]*)\"");
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // part ends with CRLF before the delimiter
			Matcher n = nameP.matcher(head), f = fileP.matcher(head);
			if (n.find()) {
				if (f.find()) {
					files.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(data);
					fileNames.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(f.group(1));
				} else {
					params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
