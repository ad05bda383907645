/*
 * The app's launch activity, with every behavior inherited unchanged from TiRootActivity.
 */
package com.galrozo.mbs;

import org.appcelerator.titanium.TiRootActivity;

public final class BibleStudyActivity extends TiRootActivity
{
}
