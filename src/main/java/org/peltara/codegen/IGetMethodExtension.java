package org.peltara.codegen;

import org.apache.velocity.context.Context;
import org.apache.velocity.util.introspection.Info;

/**
 * An utility interface that allows you to extend the get property method during template generation.
 * <p>
 * This simply means that whenever you place an $mystuff.prop inside the template, if you 
 * create an implementation of this {@link IGetMethodExtension} and declare to override the get
 * method for the 'prop' property, then, you can implement the code that will return the value 
 * that $mystuff.prop should be replaced.
 * </p>
 */
public interface IGetMethodExtension
{
	/**
	 * The name after the dot, so "upFirst" makes $x.upFirst call extend.
	 */
	String getPropertyName ();
	/**
	 * The returned object is what the template prints; CodeBuilder's extensions all return
	 * Strings.
	 */
	Object extend (Context context, String reference, Object value, Info info);
}
