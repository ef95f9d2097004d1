/*
 * Checks the code generator end to end: before each test a JSON model and a template are written
 * into a fresh temporary folder, and each test runs Main in a child JVM whose working directory is
 * that folder. Tests then read the generated target file, what Main printed on stdout, and the
 * stderr file. The template ends with a user block between the "// bucb" and "// eucb" markers,
 * which the regeneration tests edit.
 */
package org.peltara.codegen.app.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.peltara.codegen.CodeBuilder;
import org.peltara.codegen.JsonCodeModelLoader;

/**
 * Runs the code generator as a user does, one test for each of its jobs
 */
public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File model;
	private File template;
	private File out;
	private File errors;

	@Before
	public void writeInputs() throws IOException {
		// The model holds a plain value, a nested object and a list, so the template can test
		// direct access, dotted access and a loop.
		model = write("model.json", "{\"name\": \"customer\", \"owner\": {\"team\": \"sales\"}, \"fields\": [\"id\", \"email\"]}");
		template = write("template.vm", "class $name of $owner.team at $builtin.gentime\n#foreach ($f in $fields)\n  field $f\n#end\n"
				+ "// bucb body\n  template line\n// eucb\n");
		out = new File(tmp.getRoot(), "gen/Customer.java");
		// redirectError(File) truncates this file on each run, so it holds only the stderr of the
		// latest run.
		errors = new File(tmp.getRoot(), "stderr.txt");
	}

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// writeString overwrites an existing file, so tests call write again to swap in another
		// template or model.
		Files.writeString(f.toPath(), text);
		return f;
	}

	private String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	/**
	 * Runs Main in a child JVM, as the jar does, and returns what it printed on stdout
	 */
	private String run(String... args) throws Exception {
		// The child uses this JVM's own java binary and class path, so it loads the same classes,
		// stubs included.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// stderr goes to a file, so only stdout needs draining and the child cannot block on a
		// full stderr pipe.
		Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectError(errors).start();
		// stdout is read to the end before waitFor; waiting first could hang if the child filled
		// the pipe buffer. The exit code is never checked.
		String printed = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return printed;
	}

	private String generate(String... options) throws Exception {
		List<String> args = new ArrayList<String>(List.of("-code-model", model.getPath(), "-template", template.getPath(), "-o", out.getPath()));
		args.addAll(Arrays.asList(options));
		return run(args.toArray(new String[0]));
	}

	@Test
	public void generatesTheTargetFromModelAndTemplate() throws Exception {
		generate();
		String text = read(out);
		// $builtin.gentime must render as dd/dd/dddd dd:dd:dd, and the trailing (.|\n)* allows the
		// user block after the fields.
		assertTrue(text, text.matches("class customer of sales at \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\n  field id\n  field email\n(.|\n)*"));
	}

	@Test
	public void commandLinePropertiesReachTheTemplate() throws Exception {
		write("template.vm", "by $who");
		generate("-Dwho=me");
		assertEquals("by me", read(out));
	}

	@Test
	public void templateHelpers() throws Exception {
		write("template.vm", "$name.upFirst $amcgg.gen_seqname $amcgg.randint");
		// The format option makes gen_seqname render as the current year; randint may be any run
		// of digits.
		generate("-Drvo_gen_seqname_format=yyyy");
		String text = read(out);
		assertTrue(text, text.matches("Customer " + Year.now() + " \\d+"));
	}

	@Test
	public void regenerationKeepsTheUserBlocks() throws Exception {
		generate();
		// One edit is inside the user block and one is outside any block, so the test can tell
		// kept text from overwritten text.
		Files.writeString(out.toPath(), read(out).replace("template line", "user line").replace("class customer", "class edited"));
		write("template.vm", read(template) + "// bucb extra\n  extra line\n// eucb\n");
		generate();
		String text = read(out);
		// Edited block text survives, a block new in the template comes from the template, and the
		// edit outside any block is overwritten.
		assertTrue(text, text.contains("  user line\n") && text.contains("  extra line\n") && text.startsWith("class customer"));
		assertFalse(text, text.contains("template line"));

		// A second, in-process run, so this JVM's open descriptors can be listed under
		// /proc/self/fd, which exists only on Linux.
		CodeBuilder.configureDefaultFactories();
		CodeBuilder builder = new CodeBuilder(out, template, new JsonCodeModelLoader(model).load());
		builder.generate();
		builder.printGenerated(new PrintStream(OutputStream.nullOutputStream()));
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse("the target is left open", fd.getCanonicalFile().equals(out.getCanonicalFile()));
	}

	@Test
	public void regenerationBacksUpTheOldFileUnlessNoBackup() throws Exception {
		generate();
		String old = read(out);
		generate();
		// The backup is named after the target plus .bak, inside codegen-bkp beside the target.
		File backup = new File(out.getParentFile(), "codegen-bkp/Customer.java.bak");
		assertEquals(old, read(backup));

		// Deleted first, so a file found after -nb could only come from that run.
		backup.delete();
		generate("-nb");
		assertFalse(backup.exists());

		// The folder is empty by now, so it can be deleted and replaced by a plain file of the
		// same name, which blocks the backup.
		backup.getParentFile().delete();
		Files.writeString(backup.getParentFile().toPath(), "not a folder");
		generate();
		assertTrue(read(errors), read(errors).contains("Error: The backup folder"));
	}

	@Test
	public void dropOldDropsTheUserBlocks() throws Exception {
		generate();
		Files.writeString(out.toPath(), read(out).replace("template line", "user line"));
		generate("-dropOld");
		assertTrue(read(out).contains("template line"));
		assertFalse(read(out).contains("user line"));
	}

	@Test
	public void stopIfExistsLeavesTheTargetAlone() throws Exception {
		out.getParentFile().mkdirs();
		Files.writeString(out.toPath(), "keep");
		generate("-stopIfExists");
		assertEquals("keep", read(out));
	}

	@Test
	public void infoPrintsTheSettingsWithoutGenerating() throws Exception {
		// The model is printed as a map, which is why name=customer is looked for, and no target
		// is written.
		String printed = generate("-info");
		assertTrue(printed, printed.contains("Target file: " + out.getAbsolutePath() + "\nTemplate file: " + template.getAbsolutePath()
				+ "\nUser Block Open Tag: bucb\nUser Block Close Tag: eucb\nCode Model: {"));
		assertTrue(printed, printed.contains("name=customer"));
		assertFalse(out.exists());
	}

	@Test
	public void verbosePrintsTheGeneratedFile() throws Exception {
		String printed = generate("-v");
		assertTrue(printed, printed.contains("File: " + out.getAbsolutePath() + " generated!\nclass customer"));
	}

	@Test
	public void helpAndMissingParamsPrintTheUsage() throws Exception {
		String printed = run("-h");
		assertTrue(printed, printed.contains("usage:") && printed.contains("-code-model <value>") && printed.contains("-dropOld"));
		// -o is left out here, so a required param is missing.
		printed = run("-code-model", model.getPath(), "-template", template.getPath());
		assertTrue(printed, printed.contains("usage:"));
	}

	@Test
	public void errorsAreReportedAndNothingIsWritten() throws Exception {
		template.delete();
		generate();
		assertTrue(read(errors), read(errors).contains("Error: Unable to find resource"));
		assertFalse(out.exists());

		write("template.vm", "x");
		// The target now points at a folder; the template is restored first so that the template
		// error does not fire again.
		out = tmp.getRoot();
		generate();
		assertTrue(read(errors), read(errors).contains("Error: The target file: " + out.getAbsolutePath() + " cannot be a directory!"));

		write("model.json", "{\"name\": ");
		// A fresh target name, so the exists check shows that a bad model writes nothing.
		out = new File(tmp.getRoot(), "Bad.java");
		generate();
		assertTrue(read(errors), read(errors).contains("Error: Unable to load the code model: " + model.getAbsolutePath()));
		assertFalse(out.exists());
	}
}
