package com.velnenor.home.apptray;

import android.content.res.Resources;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * The zone at the top edge of the app tray that takes an app dragged out of the tray to the
 * desktop. It shows whether the desktop has room: when it is shown and the desktop is full, it
 * says so and its drop area is hidden, so a drag over it stays in the app tray.
 */
public class AppTrayDropZoneView extends Component {

    /**
     * Tells the drop zone whether the desktop has room for a dropped app.
     */
    public interface AppTrayDropZoneSpaceCallback {

        /**
         * @return True if the desktop has room for one more item.
         */
        boolean isSpaceAvailable();
    }

    private final NinePatchImage mBackground;

    private final Image mIcon;

    private final Label mLabel;

    /**
     * A child of its own, with its own id, so the drop target can be hidden while the zone stays
     * shown.
     */
    private final Component mDropArea;

    private AppTrayDropZoneSpaceCallback mSpaceCallback;

    /**
     * Creates the drop zone.
     *
     * @param scene The scene.
     * @param id The id of the drop zone.
     * @param dropAreaId The id of the drop area that takes the drop target.
     */
    public AppTrayDropZoneView(Scene scene, int id, int dropAreaId) {
        super(scene);
        setId(id);
        setName("AppTrayDropZoneView");
        mBackground = new NinePatchImage(scene, R.drawable.home_apptray_dropzone);
        addChild(mBackground);
        mIcon = new Image(scene, R.drawable.home_apptray_dropzone_home);
        addChild(mIcon);
        mLabel = new Label(scene, R.string.home_app_tray_shortcut_dropzone);
        addChild(mLabel);
        mDropArea = new Component(scene);
        mDropArea.setId(dropAreaId);
        mDropArea.setName("AppTrayDropZoneDropArea");
        addChild(mDropArea);
        // Runs after all children exist, because layout touches each one.
        updateConfiguration();
    }

    /**
     * @param callback The callback asked for room on the desktop each time the zone is shown.
     */
    public void setAppTrayDropZoneSpaceCallback(AppTrayDropZoneSpaceCallback callback) {
        mSpaceCallback = callback;
    }

    /**
     * @return The component that the drop target of the zone is set on.
     */
    public Component getDropArea() {
        return mDropArea;
    }

    @Override
    public void setVisible(boolean visible) {
        // Room is checked only on the change from hidden to shown. A desktop that fills while the
        // zone is visible shows up only the next time it is shown.
        if (visible && !isSetToVisible()) {
            // Without a callback, room is assumed.
            boolean spaceAvailable = mSpaceCallback == null || mSpaceCallback.isSpaceAvailable();
            Resources res = getScene().getContext().getResources();
            mBackground.setNinePatchBitmap(NinePatchImage.decodeNinePatch(res, spaceAvailable
                    ? R.drawable.home_apptray_dropzone : R.drawable.home_apptray_dropzone_full,
                    null));
            // With the icon hidden, layout centres the label alone.
            mIcon.setVisible(spaceAvailable);
            mLabel.setText(res, spaceAvailable ? R.string.home_app_tray_shortcut_dropzone
                    : R.string.home_error_desktop_full_txt);
            // A hidden drop area keeps a drag over the zone in the app tray.
            mDropArea.setVisible(spaceAvailable);
            // Laid out again because the icon's visibility and the label text have just changed.
            layout();
        }
        // Hiding passes straight through with no check.
        super.setVisible(visible);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        layout();
    }

    /**
     * Reads the text size again, for a changed configuration.
     */
    public void updateConfiguration() {
        mLabel.setTextSizeDimen(R.dimen.dropzone_text_size);
        layout();
    }

    /**
     * Drops the space callback.
     */
    public void onDestroy() {
        // After this, each later showing assumes the desktop has room.
        mSpaceCallback = null;
    }

    private void layout() {
        // The background and the drop area both take the full size of the zone.
        mBackground.setContentSize(getWidth(), getHeight());
        Layouter.place(mBackground, 0.5f, 0.5f, this, 0.5f, 0.5f);
        mDropArea.setSize(getWidth(), getHeight());
        Layouter.place(mDropArea, 0.5f, 0.5f, this, 0.5f, 0.5f);
        // The icon is visible only when there is room. The label is placed against the icon, so
        // the icon must be placed first.
        if (mIcon.isSetToVisible()) {
            Layouter.place(mIcon, 1.0f, 0.5f, this, 0.5f, 0.5f);
            Layouter.place(mLabel, 0.0f, 0.5f, mIcon, 1.0f, 0.5f);
        } else {
            Layouter.place(mLabel, 0.5f, 0.5f, this, 0.5f, 0.5f);
        }
    }
}
