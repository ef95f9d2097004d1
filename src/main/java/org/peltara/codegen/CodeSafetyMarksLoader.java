/*
 * Reads an existing generated file and records the lines inside each user code block, keyed by
 * block name, so CodeBuilder can put them back after regeneration.
 */
package org.peltara.codegen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CodeSafetyMarksLoader extends CodeFile {
	
	private Hashtable<String, List<String> > marks;
	
	public CodeSafetyMarksLoader () {
		marks = new Hashtable<String,  List<String> > (10, 0.7f);
	}
	
	public Hashtable<String, List<String>> getMarks() {
		return marks;
	}
	
	public void parseStream (InputStream ins) throws IOException {
		// Marks from any previous parse are cleared, so the result reflects only this stream.
		prepareParse ();
		
		IStreamReaderWriterBuilder rw = (IStreamReaderWriterBuilder) AmCodeGenConsts.getObjectFactory().getInstance (IStreamReaderWriterBuilder.class);
		
		BufferedReader reader = new BufferedReader (rw.getReader (ins), 1024);
		String line = null;
		
		while ((line = reader.readLine ()) != null) {
			if (isLineBlockOpenTag (line)) {
				String blockName = getBlockName (line);
				// line is the block separations
				List<String> block = new Vector<String> ();
				readUntilEndUserBlock (reader, block);
				// A later block with the same name replaces an earlier one; the tag lines
				// themselves are not stored.
				getMarks().put (blockName, block);
			}
		}
	}

	public void parseFile (File f) throws IOException {
		// The stream is closed by try-with-resources even when parsing throws.
		try (InputStream ins = new FileInputStream (f)) {
			parseStream (ins);
		}
	}
	
	protected void readUntilEndUserBlock (BufferedReader reader, List<String> block) throws IOException {
		String line = null;
		// If no close tag follows, the block takes every remaining line.
		while ( (line = reader.readLine()) != null ) 
			if (isLineBlockCloseTag (line))
				break;
			else 
				block.add (line);
	}
	
	protected void prepareParse () {
		getMarks ().clear();
	}
}
