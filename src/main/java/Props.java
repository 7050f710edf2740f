/*
 * Loads a fixed template into CommentedProperties and appends two sections: an additionalInstances
 * entry, then a securityProfileName entry, each under a comment header. It stores the result to a
 * second fixed path. File errors print a stack trace.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Props {

	public static void main(String[] args) {

		CommentedProperties cp = new CommentedProperties();
		File propFile = new File("c:\\Temp\\iib\\template.properties");

		try {
			cp.load(new FileInputStream(propFile));
			cp.addLine("# Intanscias Adicionais");
			cp.add("gen.ApiColaboradorV1\\#additionalInstances", "20"); 
			cp.addLine("");
			cp.addLine("# Perfil de Seguranca para os Provedores");
			cp.add("gen.ApiColaboradorV1\\#HTTP=Input.securityProfileName", "Default_Propagation");

			FileOutputStream fos = new FileOutputStream(new File("c:\\Temp\\iib\\out.properties"));
			cp.store(fos, "Teste save properties");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
