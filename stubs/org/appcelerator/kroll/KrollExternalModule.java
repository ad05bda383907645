// Stand-in for Titanium's KrollExternalModule: the bootstrap that a native module hands to the runtime.
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
