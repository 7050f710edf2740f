/*
 * Extracts each entry of a zip file into a destination folder, creating folders as needed and
 * rejecting any entry whose resolved path falls outside that folder.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {

	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		// The trailing separator keeps the prefix check from accepting a sibling such as "out2"
		// when the destination is "out".
		String destPath = new File(destDirectory).getCanonicalPath() + File.separator;
		try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(destDirectory, entry.getName());
				// Keep every entry inside the destination folder
				if (!(file.getCanonicalPath() + File.separator).startsWith(destPath))
					throw new IOException("Entry outside the destination folder: " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					zipIn.transferTo(out);
				}
			}
		}
	}
}
