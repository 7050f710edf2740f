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

	private final List<String> lines = new ArrayList<>();

	@Override
	public synchronized void load(InputStream inStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.ISO_8859_1));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
			text.append(line).append('\n');
		}
		super.load(new StringReader(text.toString()));
	}

	public void addLine(String line) {
		lines.add(line);
	}

	// The key is written as passed: callers escape it themselves where they need to
	public void add(String key, String value) {
		put(key, value);
		lines.add(key + "=" + value);
	}

	@Override
	public void store(OutputStream out, String comments) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));
		writer.write("#" + comments);
		writer.newLine();
		for (String line : lines) {
			writer.write(line);
			writer.newLine();
		}
		writer.flush();
	}
}
