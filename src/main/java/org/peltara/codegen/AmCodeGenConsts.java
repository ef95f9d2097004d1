/*
 * Holds one private key object for the shared object factory and looks that factory up by it on
 * each call.
 */
package org.peltara.codegen;

import org.peltara.sfactory.ObjectFactory;

public class AmCodeGenConsts
{
	private static Object objectFactoryId = new Object();
	
	public static Object getFactoryId () {
		return objectFactoryId;
	}
	
	public static ObjectFactory getObjectFactory() {
		return ObjectFactory.getFactory( objectFactoryId);
	}
}
