/*
 * Collects get-property extensions and installs them on a Velocity event cartridge.
 */
package org.peltara.codegen;

import org.apache.velocity.app.event.EventCartridge;

public interface IMethodExtender
{
	void extendCartrige (EventCartridge cartridge);
	void registerGet (IGetMethodExtension getExt);
}
