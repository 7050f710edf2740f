/*
 * Checks that Props.main, run without arguments, copies a fixed template file to a fixed output
 * file under a "#Teste save properties" header and appends its standard commented entries after
 * the template lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class PropsTest {

	File template = new File("c:\\Temp\\iib\\template.properties");
	File out = new File("c:\\Temp\\iib\\out.properties");

	/**
	 * Deleting both files after each test keeps the next run from reading an earlier template or
	 * output.
	 */
	@AfterEach
	void removeFiles() {
		template.delete();
		out.delete();
	}

	@Test
	void appendsTheStandardEntriesToTheTemplate() throws Exception {
		Files.write(template.toPath(), List.of("# Template", "broker.name=IN_HML01", ""));

		Props.main(new String[0]);

		assertEquals(List.of("#Teste save properties", "# Template", "broker.name=IN_HML01", "",
				"# Intanscias Adicionais", "gen.ApiColaboradorV1\\#additionalInstances=20", "",
				"# Perfil de Seguranca para os Provedores",
				"gen.ApiColaboradorV1\\#HTTP=Input.securityProfileName=Default_Propagation"),
				Files.readAllLines(out.toPath()));
	}
}
