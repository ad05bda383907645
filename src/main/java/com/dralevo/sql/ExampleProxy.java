package com.dralevo.sql;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

/**
 * View proxy whose view is a composite layout. Its message accessors only log text or return a
 * fixed string.
 */
public class ExampleProxy extends TiViewProxy {

	// Standard Debugging variables
	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new ExampleView(this);
		
		/*
		 * If you want your view to always take up the entire allocated space, regardless of the text content
		 * you can set the auto fills properties here.
		 */		
		view.getLayoutParams().autoFillsHeight = true;
		// Both fills are set before the view is returned, so the layout takes the whole allocated
		// area whatever its content.
		view.getLayoutParams().autoFillsWidth = true;
		
		return view;
	}
	
	private class ExampleView extends TiUIView {

		public ExampleView(TiViewProxy proxy) {
			super(proxy);
			
			TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;
			
			// The "layout" creation property picks the arrangement; unknown values keep the default.
			if (proxy.hasProperty("layout")) {
				String layout = TiConvert.toString(proxy.getProperty("layout"));
				
				// Matching is exact and case-sensitive; "Horizontal" keeps the default.
				if(layout.equals("horizontal")) {
					arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
				} else if(layout.equals("vertical")) {
					arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
				}
			}
			
			// Create the view. Alternatively, if the view supports dynamic arrangements, those should
			// be set here as well
			setNativeView(new TiCompositeLayout(proxy.getActivity(), arrangement));
		}
		
		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
		
	}
	
	@Override
	public void handleCreationDict(KrollDict options) {
		// The superclass runs first so standard creation properties are applied before this check.
		super.handleCreationDict(options);
		// Properties given on the javascript side at creation arrive in "options".
		if(options.containsKey("message")) {
			Log.d(LCAT, "example created with message: " + options.get("message"));
		}
	}
	
	// Logs the given message.
	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}
	
	// Only logs; the message is not stored.
	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}
	
	public String getMessage() {
		// Always the same string, whatever was passed to setMessage.
		return "Hello World from my module";
	}

}
