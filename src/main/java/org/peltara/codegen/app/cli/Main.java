/*
 * Runs the code generator from the command line. Arguments of the form -Dname=value are stripped
 * out and stored as system properties, and the rest go to a parser that knows the required
 * code-model, template and o parameters and a set of switches. After validation, a JSON code model
 * is loaded and handed, with the template and output paths, to a CodeBuilder. The switches set its
 * flags before it generates. The info switch prints the builder's settings and exits instead of
 * generating.
 */
package org.peltara.codegen.app.cli;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.peltara.cmdutils.parser.AmCmdLineParser;
import org.peltara.codegen.CodeBuilder;
import org.peltara.codegen.JsonCodeModelLoader;

/**
 * Principal class to execute the Code gen using the CLI
 *
 */
public class Main {

	private static String[] parseCmdLineProperties(String[] args) {
		// Removes properties (-Dname=value) and sets them as system properties
		List<String> programArgs = new ArrayList<String>();
		for (String arg : args) {
			if ( arg.startsWith("-D") ) {
				// The name runs up to the first '=' and the value is everything after it, so
				// -Dmode=a=b sets mode to a=b.
				String n = arg.substring(2, arg.indexOf("="));
				String v = arg.substring(arg.indexOf("=") + 1);
				System.getProperties().put(n, v);
			} else {
				programArgs.add(arg);
			}
		}
		return programArgs.toArray(new String[programArgs.size()]);
	}

	private static void executeMain(AmCmdLineParser parser) throws Exception {

		CodeBuilder.configureDefaultFactories();

		JsonCodeModelLoader codeloader = new JsonCodeModelLoader(new File(parser.getValueOf("code-model")));
		CodeBuilder builder = new CodeBuilder(new File(parser.getValueOf("o")),
				new File(parser.getValueOf("template")), codeloader.load());
		
		builder.setNoBackup(parser.isSet("nb"));
		builder.setStopIfExists(parser.isSet("stopIfExists"));
		builder.setDropOld(parser.isSet("dropOld"));
		
		// Builder settings are printed and the JVM exits with status 0, so generate is never
		// called.
		if (parser.isSet("info")) {
			System.out.println("Target file: " + builder.getTargetFile().getAbsolutePath());
			System.out.println("Template file: " + builder.getTemplateFile().getAbsolutePath());
			System.out.println("User Block Open Tag: " + builder.getBeginUserCodeBlockTag());
			System.out.println("User Block Close Tag: " + builder.getEndUserCodeBlockTag());
			System.out.println("Code Model: " + builder.getCodeModel().toString());
			System.exit(0);
		}

		builder.generate();
		if (parser.isSet("v")) {
			System.out.println("File: " + builder.getTargetFile().getAbsolutePath() + " generated!");
			builder.printGenerated(System.out);
		}

	}

	public static void main(String[] args) {

		AmCmdLineParser parser = new AmCmdLineParser();
		parser.addParam("code-model", "Model Definitions", true);
		parser.addParam("template", "Template file", true);
		parser.addParam("o", "Output file", true);
		parser.addSwitch("h", "Help", false);
		parser.addSwitch("nb", "No backup", false);
		parser.addSwitch("v", "Verbose", false);
		parser.addSwitch("info", "Display information about the generation but don't generate files!", false);
		parser.addSwitch("stopIfExists", "Don't generate the file if the target already exists", false);
		parser.addSwitch("dropOld", "Drop the old file ignoring code blocks", false);

		parser.parse(parseCmdLineProperties(args));

		// Help and failed validation both print usage and exit with status 0, before any
		// generation starts.
		if (parser.isSet("h") || !(parser.validate())) {
			printUsage(parser, System.out);
			System.exit(0);
		}

		if (parser.isSet("v")) {
			System.out.println("Running code generator at: " + new File(".").getAbsolutePath());
		}

		try {
			executeMain(parser);
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			if (parser.isSet("v")) {
				e.printStackTrace(System.err);
			}
		}

	}

	public static void printUsage(AmCmdLineParser parser, PrintStream out) {
		out.println("Am Code Gen Tool");
		out.println("Code generation utility based on Json File Format");
		out.println("===============================================");
		out.println("usage: amcodgentool <parameters>");
		out.println();
		out.println("Parameters:");
		out.println("==================");
		parser.printUsage(out);
	}
}
