/*
 * Toggle item that lights the camera flash as a torch and turns it off again, keeping the opened
 * Camera in a field between calls. The enabled flag drives the icon and flips on each click before
 * turnOn or turnOff runs; a failed open resets it to false.
 */
package app.filetask;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.Toast;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

import java.util.List;

public class FlashlightContentItem implements ContentItem {

	protected Context context;
	/**
	 * Non-null only while the torch mode is set; turnOn opens it and turnOff releases it.
	 */
	private Camera camera;

	private boolean enabled;

	public FlashlightContentItem(Context context) {
		this.context = context;
		enabled = false;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.duswipe_item_flashlight);
	}

	@Override
	public void onClick(View iView) {
		enabled = !enabled;
		if (enabled) {
			turnOn();
		} else {
			turnOff();
		}
		SwipeApp.getInstance().refresh();
		SwipeAnalytics.reportEvent(context, "ds_ssc", "ds_ssfc");
	}

	@Override
	public Drawable getIcon() {
		if (enabled) {
			return context.getResources().getDrawable(R.drawable.tile_flaishlight_on);
		} else {
			return context.getResources().getDrawable(R.drawable.tile_flaishlight_off);
		}
	}

	@Override
	public boolean isAddItem() {
		return false;
	}

	@Override
	public Object getKey() {
		return "flashlight";
	}

	public void turnOn() {
		// Does nothing when a camera is already held, so repeated calls do not open it twice.
		if (camera == null) {
			try {
				camera = Camera.open();
				// A dummy texture gives the preview a target so startPreview can run without a
				// visible surface.
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
				Camera.Parameters p = camera.getParameters();
				List<String> allModes = p.getSupportedFlashModes();
				if (allModes != null && allModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					return;
				}
				// no torch mode, give the camera back
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception ex) {
				// Any failure, such as the camera being in use elsewhere, shows a toast, clears
				// enabled and releases a partly opened camera.
				Toast.makeText(context, R.string.duswipe_toast_flashLigt_used_by_other, Toast.LENGTH_SHORT).show();
				enabled = false;
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		}
	}

	public void turnOff() {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<String> allModes = parameters.getSupportedFlashModes();
				// Flash mode is set to off only when supported; the preview is stopped and the
				// camera released either way.
				if (allModes != null && allModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (RuntimeException e) {
				SwipeLog.error("FlashlightContentItem", "turnOffFlashLight", e);
			}
		}
	}
}
