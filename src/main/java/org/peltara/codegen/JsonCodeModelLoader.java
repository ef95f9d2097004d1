/*
 * Loads the code model from a JSON file, building JSON objects as Hashtables and arrays as
 * ArrayLists, then merges in system properties through combineWithSystemProps.
 */
package org.peltara.codegen;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class JsonCodeModelLoader extends CodeModelLoader
{
	private File file;
	
	public JsonCodeModelLoader () {}
	
	public JsonCodeModelLoader (File f) {
		this.file = f;
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public Map load () {
		try (FileReader reader = new FileReader (file)) {
			JSONParser parser = new JSONParser ();
			// The cast requires the top-level JSON value to be an object; an array or a scalar
			// makes it fail, and that failure is reported through the catch below.
			Map propertiesToChange = (Hashtable) parser.parse (reader, new ContainerFactory () {
				public List creatArrayContainer() {
					return new ArrayList ();
				}
				
				public Map createObjectContainer() {
					return new Hashtable();
				}
			});
			return combineWithSystemProps (propertiesToChange);
		}
		catch (Exception e) {
			// Parse and I/O failures are rethrown as IllegalArgumentException carrying the file's
			// path, the cause's text and the cause itself.
			throw new IllegalArgumentException ("Unable to load the code model: " + file.getAbsolutePath () + " (" + e + ")", e);
		}
	}

}
