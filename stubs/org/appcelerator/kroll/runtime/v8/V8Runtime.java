// Stand-in for Titanium's V8 runtime, which can't be had here: the app's scripts run on Rhino
// instead, through the modules' own Rhino bindings (see RhinoRuntime).
package org.appcelerator.kroll.runtime.v8;

import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;

public final class V8Runtime extends RhinoRuntime
{
}
