/*
 * Registers each of the four Java class names with its Rhino prototype class, so that lookups by
 * name, such as the module's create methods, can find the matching prototype.
 */
package com.dralevo.sql;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class dmariesqlandroidGeneratedBindings {
	public static void init() {
		KrollBindings.addExternalBinding("com.dralevo.sql.DBProxy", com.dralevo.sql.DBProxyPrototype.class);
		KrollBindings.addExternalBinding("com.dralevo.sql.DmariesqlandroidModule", com.dralevo.sql.DmariesqlandroidModulePrototype.class);
		KrollBindings.addExternalBinding("com.dralevo.sql.CursorProxy", com.dralevo.sql.CursorProxyPrototype.class);
		KrollBindings.addExternalBinding("com.dralevo.sql.ExampleProxy", com.dralevo.sql.ExampleProxyPrototype.class);
	}
}
