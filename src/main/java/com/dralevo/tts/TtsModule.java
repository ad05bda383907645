/*
 * Module class with no behavior of its own beyond the base constructor.
 */
package com.dralevo.tts;

import org.appcelerator.kroll.KrollModule;

public class TtsModule extends KrollModule
{
    public TtsModule()
    {
        super();
    }
}
