/*
 * Tests GenPropFile by packing a broker.xml into an appzip nested inside a bar archive in the
 * temporary folder, running main on it and reading the four per-environment properties files
 * written beside the given output path; the helpers build flow XML as strings that can also go
 * straight to getProperties.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GenPropFileTest {

	@TempDir
	File dir;

	static String flow(String name, String properties) {
		return "<CompiledMessageFlow name=\"" + name + "\">" + properties + "</CompiledMessageFlow>";
	}

	static String property(String uri, String override) {
		return "<ConfigurableProperty uri=\"" + uri + "\" override=\"" + override + "\"/>";
	}

	/**
	 * Builds an in-memory zip with one entry; bar calls it twice, so broker.xml sits inside an
	 * appzip that is itself the only entry of the bar.
	 */
	static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content);
		}
		return bytes.toByteArray();
	}

	File bar(String broker) throws IOException {
		File bar = new File(dir, "app.bar");
		Files.write(bar.toPath(), zip("ApiXxxV1.appzip", zip("META-INF/broker.xml", broker.getBytes())));
		return bar;
	}

	/**
	 * Wraps the flows in a Broker root, parses them with a DOM parser and asks getProperties for
	 * the values it derives from the CompiledMessageFlow elements.
	 */
	static HashMap<String, String> flowProperties(String flows) throws Exception {
		String xml = "<Broker>" + flows + "</Broker>";
		return GenPropFile.getProperties(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes())), "CompiledMessageFlow");
	}

	@Test
	void writesTheFourEnvironmentFilesFromTheBar() throws Exception {
		String broker = "<Broker>"
				+ flow("gen.ApiXxxV1", property("gen.ApiXxxV1#additionalInstances", "0")
						+ property("gen.ApiXxxV1#HTTP Input.useHTTPS", "true")
						+ property("gen.ApiXxxV1#HTTP Input.decompressInputMessage", "false"))
				+ flow("obterXxx", property("obterXxx#Provider.securityProfileName", "Default_Propagation"))
				+ flow("DeletarYyy", "") + "</Broker>";
		File bar = bar(broker);

		File out = new File(dir, "out.v1");
		out.mkdir();
		GenPropFile.main(new String[] { bar.getPath(), new File(out, "broker.properties").getPath() });

		// Pairs each file suffix with the environment name expected in the AD group line, so the
		// loc file is expected to carry the DEV group.
		String[][] environments = { { "loc", "DEV" }, { "dev", "DEV" }, { "hmg", "HMG" }, { "prd", "PRD" } };
		for (String[] environment : environments) {
			List<String> lines = Files.readAllLines(new File(out, "broker-" + environment[0] + ".properties").toPath());
			// additionalInstances is expected as 20 even though the bar sets 0, and one operation
			// comment is expected for each of obterXxx and DeletarYyy.
			assertTrue(lines.containsAll(List.of("# Intanscias Adicionais", "gen.ApiXxxV1#additionalInstances=20",
					"# Configuracoes HTTP Input", "gen.ApiXxxV1#HTTP Input.useHTTPS=true",
					"# Perfil de Seguranca para os Provedores", "obterXxx#Provider.securityProfileName=Default_Propagation",
					"# GS.IIB.XXX.XXX.GET", "# GS.IIB.XXX.YYY.DELETE",
					"# Grupo AD: CN=GS.IIB." + environment[1] + ".Xxx.Yyy.Delete")), lines::toString);
			// decompressInputMessage is set in the bar, yet it must appear in none of the
			// environment files.
			assertFalse(lines.toString().contains("decompressInputMessage"), lines::toString);
		}
	}

	@Test
	void namesOperationsAndProjectsFromFlowNames() throws Exception {
		HashMap<String, String> map = flowProperties(flow("gen.ApiXxxV1", "") + flow("obterA", "") + flow("consultarB", "")
				+ flow("incluirC", "") + flow("alterarD", "") + flow("atualizarE", "") + flow("deletarF", ""));
		// Operations are expected to be numbered from 1 in flow order: obter and consultar map to
		// Get, incluir to Post, alterar and atualizar to Put, and deletar to Delete, while
		// gen.ApiXxxV1 takes no number and gives the project Xxx.
		String[] operations = { "A.Get", "B.Get", "C.Post", "D.Put", "E.Put", "F.Delete" };
		for (int i = 0; i < operations.length; i++)
			assertEquals(operations[i], map.get("operation" + (i + 1)));
		assertEquals("Xxx", map.get("project"));

		assertEquals("Cliente", flowProperties(flow("br.com.example.WsClienteV1", "")).get("project"));
	}

	@Test
	void writesTheFilesWhenNoFlowNamesTheProject() throws Exception {
		File bar = bar("<Broker>" + flow("obterXxx", "") + "</Broker>");

		GenPropFile.main(new String[] { bar.getPath(), new File(dir, "broker.properties").getPath() });

		// With no flow naming the project, the group keeps an empty segment, hence the double dot
		// before Xxx.
		assertTrue(Files.readAllLines(new File(dir, "broker-dev.properties").toPath()).contains("# Grupo AD: CN=GS.IIB.DEV..Xxx.Get"));
	}

	@Test
	void writesNoFileForAMissingBar() {
		GenPropFile.main(new String[] { new File(dir, "missing.bar").getPath(), new File(dir, "broker.properties").getPath() });

		// The temporary folder is still empty afterwards, so main writes no output for a bar that
		// does not exist.
		assertEquals(0, dir.list().length);
	}
}
