// Replacement for the maker's org.peltara.cmdutils library, which no registry serves,
// written from the calls of org.peltara.codegen.app.cli.Main.
package org.peltara.cmdutils.parser;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Command line parser of params (-name VALUE) and switches (-name)
 */
public class AmCmdLineParser {

	private static class Option {
		String name;
		String description;
		boolean required;
		boolean takesValue;
	}

	private Map<String, Option> options = new LinkedHashMap<String, Option>();
	private Map<String, String> given = new HashMap<String, String>();
	private boolean undeclaredGiven = false;

	public void addParam(String name, String description, boolean required) {
		addOption(name, description, required, true);
	}

	public void addSwitch(String name, String description, boolean required) {
		addOption(name, description, required, false);
	}

	private void addOption(String name, String description, boolean required, boolean takesValue) {
		Option option = new Option();
		option.name = name;
		option.description = description;
		option.required = required;
		option.takesValue = takesValue;
		options.put(name, option);
	}

	public void parse(String[] args) {
		for (int i = 0; i < args.length; i++) {
			Option option = args[i].startsWith("-") ? options.get(args[i].substring(1)) : null;
			if (option == null)
				undeclaredGiven = true;
			else
				given.put(option.name, option.takesValue && i + 1 < args.length ? args[++i] : null);
		}
	}

	public boolean isSet(String name) {
		return given.containsKey(name);
	}

	public String getValueOf(String name) {
		return given.get(name);
	}

	public boolean validate() {
		if (undeclaredGiven)
			return false;
		for (Option option : options.values())
			if (option.required && (!isSet(option.name) || option.takesValue && getValueOf(option.name) == null))
				return false;
		return true;
	}

	public void printUsage(PrintStream out) {
		for (Option option : options.values())
			out.println("  -" + option.name + (option.takesValue ? " <value>" : "") + "\t" + option.description
					+ (option.required ? " (required)" : " (optional)"));
	}
}
