/*
 * Lets Velocity templates read properties that normal introspection cannot resolve. Extensions are
 * registered by property name, and a handler added to an event cartridge looks up the failing
 * property and delegates to the matching extension.
 */
package org.peltara.codegen.template;

import java.util.Hashtable;
import java.util.Map;

import org.peltara.codegen.IGetMethodExtension;
import org.peltara.codegen.IMethodExtender;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.InvalidReferenceEventHandler;
import org.apache.velocity.context.Context;
import org.apache.velocity.util.introspection.Info;

public class MethodExtenderImpl implements IMethodExtender {

	/**
	 * the registered get-method extensions, keyed by property name
	 */
	private Map<String, IGetMethodExtension> extendProperties = new Hashtable<String, IGetMethodExtension>(10, 0.7f);
	
	public Map<String, IGetMethodExtension> getExtendedProperties() {
		return extendProperties;
	}
	
	public void extendCartrige(EventCartridge cartridge) {
		// The handler reads the map on every call, so extensions registered after this call still
		// take effect.
		cartridge.addInvalidReferenceEventHandler(new InvalidReferenceEventHandler() {

			public Object invalidGetMethod(Context context, String reference, Object object, String property,
					Info info) {

				if (property == null)
					return null;

				if (getExtendedProperties().containsKey(property))
					return getExtendedProperties().get(property).extend(context, reference, object, info);
				// A property with no registered extension yields null.
				return null;
			}

			public boolean invalidSetMethod(Context context, String leftreference, String rightreference, Info info) {
				return false;
			}

			public Object invalidMethod(Context context, String reference, Object object, String method, Info info) {
				return null;
			}

		});

	}

	/**
	 * A later extension with the same property name replaces the earlier one, and Hashtable
	 * rejects a null name with NullPointerException.
	 */
	public void registerGet(IGetMethodExtension extend) {
		getExtendedProperties().put(extend.getPropertyName(), extend);
	}

}
