import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Properties that also keep their lines (comments, blank lines and entries) in order
public class CommentedProperties extends Properties {

	/**
	 * lines and keys are parallel lists: keys[i] belongs to lines[i], so every change must update
	 * both at the same index.
	 */
	private final List<String> lines = new ArrayList<>();
	// The key of each line, or null for comments and blank lines
	private final List<Object> keys = new ArrayList<>();

	@Override
	public synchronized void load(InputStream inStream) throws IOException {
		// ISO-8859-1 is the charset Properties.load(InputStream) uses, so lines are read the way
		// store writes them.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.ISO_8859_1));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Loading one line on its own gives its key, or an empty Properties for a comment or
			// blank line.
			Properties entry = new Properties();
			entry.load(new StringReader(line));
			lines.add(line);
			keys.add(entry.isEmpty() ? null : entry.keys().nextElement());
			text.append(line).append('\n');
		}
		// The whole text is loaded again so the map holds the same entries a plain Properties.load
		// would.
		super.load(new StringReader(text.toString()));
	}

	public void addLine(String line) {
		lines.add(line);
		keys.add(null);
	}

	// The key is written as passed: callers escape it themselves where they need to
	public void add(String key, String value) {
		put(key, value);
		lines.add(key + "=" + escape(value, false));
		keys.add(key);
	}

	// Rewrites the key's last line, or adds one, so that store keeps the change
	@Override
	public synchronized Object setProperty(String key, String value) {
		String line = escape(key, true) + "=" + escape(value, false);
		int i = keys.lastIndexOf(key);
		if (i < 0) {
			lines.add(line);
			keys.add(key);
		} else
			lines.set(i, line);
		return super.setProperty(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		// Every line with the key is dropped, because any copy left behind would bring the key
		// back on the next load.
		for (int i = keys.indexOf(key); i >= 0; i = keys.indexOf(key)) {
			keys.remove(i);
			lines.remove(i);
		}
		return super.remove(key);
	}

	// Escapes the text as Properties.store does, so that load reads it back unchanged
	private static String escape(String text, boolean key) {
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Only keys escape space, tab, form feed, '=', ':', '#' and '!', so the key "a b" is
			// written as "a\ b".
			if (c == '\\' || key && " \t\f=:#!".indexOf(c) >= 0)
				escaped.append('\\').append(c);
			else if (c == '\n' || c == '\r')
				escaped.append(c == '\n' ? "\\n" : "\\r");
			else if (c > 0xff)
				escaped.append(String.format("\\u%04x", (int) c));
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	@Override
	public void store(OutputStream out, String comments) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));
		// The header is one comment line, and a null comments is written as "#null".
		writer.write("#" + comments);
		writer.newLine();
		for (String line : lines) {
			writer.write(line);
			writer.newLine();
		}
		// The stream is flushed but not closed, so it stays open for the caller.
		writer.flush();
	}
}
