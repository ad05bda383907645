/*
 * Gives the app its Titanium stylesheet type, inheriting all TiStylesheet behavior unchanged.
 */
package com.galrozo.mbs;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet
{
}
