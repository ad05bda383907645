// Stand-in for Titanium's Kroll annotations, which its build tools read to generate bindings.
package org.appcelerator.kroll.annotations;

public @interface Kroll
{
	@interface module
	{
		String name() default "";

		String id() default "";
	}

	@interface method
	{
	}

	@interface onAppCreate
	{
	}
}
