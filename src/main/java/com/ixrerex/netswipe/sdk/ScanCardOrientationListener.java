/*
 * Feeds each known orientation reading into the activity's rotation manager and reacts when the
 * resolved screen orientation changes. In pseudo rotation mode a change goes to
 * handleOrientationChange. Separately, when rotation is enabled and the camera exists, entering
 * one of the four orientations posts a rotation task to the activity's handler.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.view.OrientationEventListener;

import com.ixrerex.netswipe.sdk.enums.RotationMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;

class ScanCardOrientationListener extends OrientationEventListener
{
	final ScanCardActivity activity;

	ScanCardOrientationListener(ScanCardActivity activity, Context context, int rate)
	{
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation)
	{
		// ORIENTATION_UNKNOWN is reported when the device lies flat; it is ignored so the current
		// mode is kept.
		if (orientation != ORIENTATION_UNKNOWN)
		{
			// Read before the update so the old and new orientation can be compared.
			ScreenOrientation previousMode = activity.mRotationManager.getOrientation();
			activity.mRotationManager.setOrientationDegrees(orientation);

			if (!activity.mRotationManager.isOrientation(previousMode) && activity.mRotationManager.isRotationMode(RotationMode.PSEUDO))
			{
				ScanCardActivity.handleOrientationChange(activity, previousMode);
			}

			// Portrait and inverted portrait count only when portrait is supported, while
			// landscape always counts: moving from PORTRAIT to LANDSCAPE posts the task, but a
			// repeated LANDSCAPE reading does not.
			if (activity.mRotationManager.isRotationEnabled() && (previousMode != ScreenOrientation.INVERTED_LANDSCAPE && activity.mRotationManager.getOrientation() == ScreenOrientation.INVERTED_LANDSCAPE ||
					previousMode != ScreenOrientation.LANDSCAPE && activity.mRotationManager.getOrientation() == ScreenOrientation.LANDSCAPE ||

					activity.mRotationManager.isPortraitSupported() && previousMode != ScreenOrientation.INVERTED_PORTRAIT && activity.mRotationManager.getOrientation() == ScreenOrientation.INVERTED_PORTRAIT ||
					activity.mRotationManager.isPortraitSupported() && previousMode != ScreenOrientation.PORTRAIT && activity.mRotationManager.getOrientation() == ScreenOrientation.PORTRAIT) && ScanCardActivity.camera != null)
			{
				activity.handler.post(new ScanCardRotationRunnable(this));
			}
		}
	}
}
