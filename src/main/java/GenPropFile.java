/*
 * Turns a packaged archive into four commented properties files, one for each environment suffix
 * (-loc, -dev, -hmg, -prd). main unzips the input archive into a fresh temp folder and unzips the
 * first inner file whose name matches there. It then parses the matching XML file under META-INF.
 * getProperties turns each flow name into project and operation entries and collects every
 * ConfigurableProperty uri/override pair. generatePropertiesFile then walks those merged entries
 * four times to build the grouped sections of each output file. Any exception stops the run with
 * only its message printed.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenPropFile {

	/**
	 * Target of saveProperties and loadProperties; nothing in main or generatePropertiesFile reads
	 * it.
	 */
	static File file;

	/**
	 * Writes every entry of p to the shared file under the header "Properties", then echoes the
	 * map to the console.
	 */
	static void saveProperties(Properties p) throws IOException {
		FileOutputStream fr = new FileOutputStream(file);
		p.store(fr, "Properties");
		fr.close();
		System.out.println("After saving properties:" + p);
	}

	static void loadProperties(Properties p) throws IOException {
		// To load the previously saved properties
		FileInputStream fi = new FileInputStream(file);
		p.load(fi);
		fi.close();
		System.out.println("After Loading properties:" + p);
	}

	/**
	 * Returns the first listed name containing ".appzip" or "broker.xml", or "" when none does.
	 * File.list gives no set order, so with several matches the choice depends on the filesystem.
	 */
	public static String getFileFromDirectory(String directory) {
		File aDirectory = new File(directory);

		String[] filesInDir = aDirectory.list();
		String file = "";
		for (int i = 0; i < filesInDir.length; i++) {
			if (filesInDir[i].contains(".appzip"))
				return filesInDir[i];
			else if (filesInDir[i].contains("broker.xml"))
				return filesInDir[i];
		}

		return file;
	}

	public static void main(String[] argv) {

		// Fallback paths, used whenever fewer than two arguments are given.
		String input = "c:\\Temp\\iib\\ApiHierarquiaV1-v1.0.0.bar";
		String output = "c:\\Temp\\iib\\broker.properties";

		// Only prints the usage line; the run continues with the fallback paths above.
		if (argv.length < 2) {
			System.out.println("Usage: props <inputFile.bar> <outputFile.properties>");
		} else {
			input = argv[0];
			output = argv[1];
		}

		try {
			// A random UUID gives each run its own extraction folder under the temp directory.
			String destDirectory = getTempDir() + UUID.randomUUID();

			UnzipUtility unzipper = new UnzipUtility();
			unzipper.unzip(input, destDirectory);

			String appzipFile = getFileFromDirectory(destDirectory);

			// The inner archive is extracted into the same folder, so its META-INF lands beside
			// the outer contents.
			unzipper.unzip(destDirectory + File.separator + appzipFile, destDirectory);

			String brokerFile = getFileFromDirectory(destDirectory + File.separator + "META-INF");
			System.out.println(destDirectory + File.separator + brokerFile);
			File fXmlFile = new File(destDirectory + File.separator + "META-INF" + File.separator + brokerFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the archive
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// Merges adjacent text nodes so attribute and element reads see one consistent tree.
			doc.getDocumentElement().normalize();

			HashMap<String, String> mapCompiledMessageFlow = getProperties(doc, "CompiledMessageFlow");

			HashMap<String, String> mapConfigurableProperty = getProperties(doc, "ConfigurableProperty");

			Properties props = new Properties();
			props.putAll(mapCompiledMessageFlow);
			// Added after the flow entries, so a ConfigurableProperty with the same key overrides
			// them.
			props.putAll(mapConfigurableProperty);
			// Flow names without a gen./br. ...V1 flow give no project
			props.putIfAbsent("project", "");

			// The environment goes before the last dot of the file name, not of its folders
			String lastDot = "\\.(?=[^./\\\\]*$)";

			// The lookahead matches only a dot followed by no further dot or slash, so
			// "c:\out\b.properties" becomes "c:\out\b-loc.properties". A file name without a dot
			// is left unchanged, and then all four calls write the same path.
			generatePropertiesFile(props, output.replaceFirst(lastDot, "-loc."), "DEV", "Desenvolvimento");

			generatePropertiesFile(props, output.replaceFirst(lastDot, "-dev."), "DEV", "Desenvolvimento");

			generatePropertiesFile(props, output.replaceFirst(lastDot, "-hmg."), "HMG", "Homologacao");

			generatePropertiesFile(props, output.replaceFirst(lastDot, "-prd."), "PRD", "Producao");




		} catch (Exception e) {
			// Files written before the failure stay on disk.
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Builds one output file from props: additional instances, then HTTP/SOAP input settings, then
	 * provider security profiles, then a comment block per operation. amb and ambiente only change
	 * the text of the operation comments.
	 */
	public static void generatePropertiesFile(Properties props, String output, String amb, String ambiente) throws IOException {
		File propFile = new File(getTempDir() + UUID.randomUUID() + ".properties");

		propFile.createNewFile();

		CommentedProperties cp = new CommentedProperties();
		// Loading a newly created empty temp file makes cp start with no entries.
		cp.load(new FileInputStream(propFile));

		// Makes each section header appear once, before the first key that matches that section.
		Boolean comment = true;

		// propertyNames follows hash order, so keys within a section come out unsorted.
		Enumeration<String> enums = (Enumeration<String>) props.propertyNames();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();

			if (key.contains("additionalInstances")) {

				if (comment) {
					cp.addLine("# Intanscias Adicionais");
					comment = false;
				}

				// Every additionalInstances key gets the value "20" regardless of its value in
				// props.
				cp.add(key, "20");
				cp.addLine("");
			}
		}

		comment = true;
		enums = (Enumeration<String>) props.propertyNames();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			String value = props.getProperty(key);

			// && binds tighter than ||, so each exclusion list applies only to its own HTTP Input
			// or SOAP Input term. urlSelector, useHTTPS and allowQueryWSDL keys match
			// unconditionally.
			if (key.contains("urlSelector") || key.contains("useHTTPS") || key.contains("allowQueryWSDL")
					|| key.contains("HTTP Input") && !key.contains("decompressInputMessage")
							&& !key.contains("validateMaster") && !key.contains("faultFormat")
					|| key.contains("SOAP Input") && !key.contains("componentLevel") && !key.contains("policySet")
							&& !key.contains("policySetBindings") && !key.contains("sendProcessingFaultsToFailure")
							&& !key.contains("validateFailureAction") && !key.contains("validateMaster")) {

				if (comment) {
					// Only the first matching key picks the header, even if later keys belong to
					// the other input type.
					if (key.contains("gen."))
						cp.addLine("# Configuracoes HTTP Input");
					else
						cp.addLine("# Configuracoes SOAP Input");
					comment = false;
				}

				// Slashes are stripped from the key name; the value is copied as is.
				cp.add(key.replace("/", ""), value);
			}
		}

		comment = true;
		enums = (Enumeration<String>) props.propertyNames();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			String value = props.getProperty(key);

			// Provider profiles: securityProfileName keys that are neither input nodes nor contain
			// ".Ws" or "gen.".
			if (key.contains("securityProfileName") && !key.contains("HTTP Input") && !key.contains("SOAP Input")
					&& !key.contains(".Ws") && !key.contains("gen.")) {

				if (comment) {
					cp.addLine("");
					cp.addLine("# Perfil de Seguranca para os Provedores");
					comment = false;
				}

				cp.add(key.replace("/", ""), value);
			}

		}

		enums = (Enumeration<String>) props.propertyNames();

		cp.addLine("");

		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			String value = props.getProperty(key);


			// contains is case-sensitive, so "packageOperation" is skipped and only the
			// "operationN" keys from getProperties match.
			if (key.contains("operation")) {

				// With project "Colaborador" and value "Pessoa.Get" this gives
				// "GS.IIB.COLABORADOR.PESSOA.GET".
				String grupo = "GS.IIB." + props.getProperty("project").toUpperCase() + "." + value.toUpperCase();
				cp.addLine("# "+ grupo);
				cp.addLine("# Grupo AD: CN=GS.IIB." + amb + "." + props.getProperty("project") + "." + value);


				// Lists three group CNs: the project group, the operation without its
				// .Get/.Post/.Put/.Delete suffix, and the full operation name.
				String securityProfile = "ldap://corp.example:389/|" +
						"(CN=GS.IIB." + amb + "." + props.getProperty("project") + ",OU=" + props.getProperty("project") + ",OU="+ambiente+",OU=IBM-IIB,OU=SEGURANCA,OU=GRUPOS,OU=TAXONOMIA,dc=corp,dc=example)" +
						"(CN=GS.IIB." + amb + "." + props.getProperty("project") + "." + value.replace(".Get", "").replace(".Post", "").replace(".Put", "").replace(".Delete", "") + ",OU=" + props.getProperty("project") + ",OU="+ambiente+",OU=IBM-IIB,OU=SEGURANCA,OU=GRUPOS,OU=TAXONOMIA,dc=corp,dc=example)" +
						"(CN=GS.IIB." + amb + "." + props.getProperty("project") + "." + value + ",OU=" + props.getProperty("project") + ",OU="+ambiente+",OU=IBM-IIB,OU=SEGURANCA,OU=GRUPOS,OU=TAXONOMIA,dc=corp,dc=example)";

				cp.addLine("# Security Profile: "+securityProfile);

				// Emits a ready-to-copy command line as a comment; the escaped quotes keep the
				// profile string as a single quoted argument.
				cp.addLine("# Comando: mqsicreateconfigurableservice IN_HML01 -c SecurityProfiles -o " + grupo + " " + 
						"-n mapping,rejectBlankpassword,propagation,passwordValue,keyStore,authorizationConfig,authenticationConfig," +
						"idToPropagateToTransport,trustStore,authentication,authorization,mappingConfig,transportPropagationConfig " +
						"-v \"NONE\",\"TRUE\",\"TRUE\",\"PLAIN\",\"Reserved for future use\",\\\""+securityProfile+"\\\"," +
						"\\\"ldap://corp.example:389/dc=corp,dc=example?sAMAccountName\\\",\"Message ID\",\"Reserved for future use\",\"LDAP\",\"LDAP\",\"\",\"\")");
				cp.addLine("");
			}
		}

		// An existing file at output is replaced.
		FileOutputStream fos = new FileOutputStream(new File(output));
		cp.store(fos, "");

	}

	/**
	 * Guarantees a trailing separator, so callers can append a name straight onto the result.
	 */
	public static String getTempDir() {
		String property = "java.io.tmpdir";

		// Get the temporary directory and print it.
		String tempDir = System.getProperty(property);

		System.out.println("OS current temporary directory is " + tempDir);

		if (!tempDir.endsWith(File.separator))
			tempDir += File.separator;

		return tempDir;
	}

	/**
	 * For CompiledMessageFlow elements, it derives project and operation entries from the name
	 * attribute. For every element found by tagName, it adds the uri to override pairs of its
	 * descendant ConfigurableProperty elements. Duplicate keys keep the last value read.
	 */
	public static HashMap<String, String> getProperties(Document doc, String tagName) {
		HashMap<String,String> map = new HashMap<>();

		NodeList nList = doc.getElementsByTagName(tagName);
		System.out.println("----------------------------");

		for (int i = 0; i < nList.getLength(); i++) {

			Node nNode = nList.item(i);

			if (nNode.getNodeName().equals("CompiledMessageFlow")) {
				System.out.println("NAME: " + ((Element)nNode).getAttribute("name"));
				// Overwritten by each flow, so only the last flow's name remains.
				map.put("packageOperation",((Element)nNode).getAttribute("name"));
				String[] s = null;

				// The verb checks run in sequence, so when a name holds several verbs the last one
				// checked decides s.
				if(((Element)nNode).getAttribute("name").toLowerCase().contains("obter")) {
					// For "XObterPessoa" the split gives ["X", "Pessoa"], and s[1] becomes
					// "Pessoa.Get".
					s = ((Element)nNode).getAttribute("name").split("(?i)obter");
					s[1] = s[1] + ".Get";
				}
					
				if(((Element)nNode).getAttribute("name").toLowerCase().contains("consultar")) {
					s = ((Element)nNode).getAttribute("name").split("(?i)consultar");
					s[1] = s[1] + ".Get";
				}

				if(((Element)nNode).getAttribute("name").toLowerCase().contains("incluir")) {
					s = ((Element)nNode).getAttribute("name").split("(?i)incluir");
					s[1] = s[1] + ".Post";
				}
					
				if(((Element)nNode).getAttribute("name").toLowerCase().contains("alterar")) {
					s = ((Element)nNode).getAttribute("name").split("(?i)alterar");
					s[1] = s[1] + ".Put";
				}
					
				if(((Element)nNode).getAttribute("name").toLowerCase().contains("atualizar")) {
					s = ((Element)nNode).getAttribute("name").split("(?i)atualizar");
					s[1] = s[1] + ".Put";
				}
					
				if(((Element)nNode).getAttribute("name").toLowerCase().contains("deletar")) {
					s = ((Element)nNode).getAttribute("name").split("(?i)deletar");
					s[1] = s[1] + ".Delete";
				}
					
				if(s != null) {
					// The node index i makes each flow's operation key distinct, such as
					// operation0 and operation1.
					map.put("operation"+i, s[1]);
				}

				if(((Element)nNode).getAttribute("name").contains("gen.") && ((Element)nNode).getAttribute("name").contains("V1")) {
					// For "gen.ApiColaboradorV1" the split gives ["", ".ApiColaboradorV1"], and
					// removing ".Api" and "V1" leaves "Colaborador".
					String[] p = ((Element)nNode).getAttribute("name").split("gen");
					
					map.put("project", p[p.length-1].replace(".Api", "").replace("V1", ""));
				}
				
				if(((Element)nNode).getAttribute("name").contains("br.") && ((Element)nNode).getAttribute("name").contains("V1")) {
					// Splits on "Ws", so the project comes from the text after the last "Ws", with
					// "V1" removed.
					String[] p = ((Element)nNode).getAttribute("name").split("Ws");
					
					map.put("project", p[p.length-1].replace(".Ws", "").replace("V1", ""));
				}
				
		

			}

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				// getElementsByTagName on an element searches only its descendants, not the
				// element itself.
				NodeList nListConfigurableProperty = eElement.getElementsByTagName("ConfigurableProperty");
				for (int j = 0; j < nListConfigurableProperty.getLength(); j++) {
					Node configurableProperty = nListConfigurableProperty.item(j);
					System.out.println(((Element)configurableProperty).getAttribute("uri") + "=" +((Element)configurableProperty).getAttribute("override"));
					map.put(((Element)configurableProperty).getAttribute("uri"),((Element)configurableProperty).getAttribute("override"));
				}
			}
		}

		return map;
	}
}
