// Stand-in for Titanium's TiStylesheet: the app's compiled styles, of which this app has none.
package org.appcelerator.titanium;

public class TiStylesheet
{
}
