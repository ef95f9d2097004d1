/*
 * Base for loaders that produce the template code model. combineWithSystemProps copies a loaded
 * map, overlays every JVM system property as strings, and adds a builtin map holding the
 * generation time.
 */
package org.peltara.codegen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class CodeModelLoader
{
	public abstract Map load ();
	
	public Map combineWithSystemProps (Map s) {
		Map nativeProperties = new Hashtable (s.size ());
		nativeProperties.putAll (s);
		
		// System properties replace loaded keys of the same name.
		for (Map.Entry<?, ?> e : System.getProperties ().entrySet ()) {
			nativeProperties.put (e.getKey ().toString (), e.getValue ().toString ());
		}
		
		Map builtinProperties = new HashMap ();
		builtinProperties.put ("gentime", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date ()));
		nativeProperties.put ("builtin", builtinProperties);
		
		return nativeProperties;
	}
}
