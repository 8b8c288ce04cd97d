package com.velnenor.home.trashcan;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;

import java.util.ArrayList;

/**
 * Animated trashcan with a lid, into which items are thrown using a bendable mesh.
 */
public class TrashcanView extends Component {
    private static final long LID_OPEN_ANIMATION_DURATION = 500;
    private static final long LID_CLOSE_ANIMATION_DURATION_SLOW = 500;
    private static final long LID_CLOSE_ANIMATION_DURATION_FAST = 200;
    private static final float LID_OPEN_ROTATION = 125;
    private static final int THROW_ITEM_ANIMATION_DURATION_MILLIS = 350;

    /**
     * @param scene The scene in which the Component is created.
     */
    public TrashcanView(Scene scene) {
        super(scene);
        setId(R.id.trashcan);

        Image binImage = new Image(scene, R.drawable.trash_bin);
        binImage.setId(R.id.trashcan_bin);
        addChild(binImage);

        Image lidImage = new Image(scene, R.drawable.trash_lid);
        lidImage.setId(R.id.trashcan_lid);
        addChild(lidImage);
        // Pivot near the left bottom edge, so the Z rotation swings the lid open like a hinge.
        lidImage.setPivotPoint(0.15f, 1);
        lidImage.setPreventLayoutMirroring(true);

        // Puts the lid's bottom centre on the bin's top centre before the bounds are computed from
        // both children.
        Layouter.place(lidImage, 0.5f, 1, binImage, 0.5f, 0);
        Layouter.envelopDescendants(this);

        //Expand the size of the trashcan, since it needs space,
        //both for animation, and for visualization.
        setSize(getWidth() * 1.8f, getHeight() * 1.8f);
    }

    /**
     * Opens the lid of the Trashcan with a predefined animation.
     */
    public void openLid() {
        Component lid = findById(R.id.trashcan_lid);
        ComponentAnimation lidOverAnimation = new ComponentAnimation(
        lid, LID_OPEN_ANIMATION_DURATION);
        // Always rotates from 0 to the open angle, so opening an already open lid snaps it back to
        // 0 first.
        lidOverAnimation.setRotationZ(0, LID_OPEN_ROTATION);
        lidOverAnimation.setInterpolator(new OvershootInterpolator());
        mScene.addTask(lidOverAnimation);
    }

    /**
     * Closes the lid of the Trashcan with a predefined animation.
     *
     * @param listener that will be notified then the animation is done.
     * @param immediately closes the lid with a short animation without bounce.
     */
    public void closeLid(Animation.Listener listener, boolean immediately) {
        Component lid = findById(R.id.trashcan_lid);
        long duration = immediately ? LID_CLOSE_ANIMATION_DURATION_FAST
                : LID_CLOSE_ANIMATION_DURATION_SLOW;
        ComponentAnimation lidOutAnimation = new ComponentAnimation(
        lid, duration);
        //In case there should be an animation when closing, let's bounce
        lidOutAnimation.setInterpolator(immediately ? null : new BounceInterpolator());
        // Always rotates from the open angle to 0, even if the lid was not fully open.
        lidOutAnimation.setRotationZ(LID_OPEN_ROTATION, 0);
        if (listener != null) {
            lidOutAnimation.addListener(listener);
        }
        mScene.addTask(lidOutAnimation);
    }

    /**
     * Throws an item into the bin with an animation.
     *
     * @param image to be thrown into the bin.
     * @param listener that will be notified then the animation is done.
     */
    public void throwItem(Image image, Animation.Listener listener) {
        //Check if the transferImage has a bitmap, if not, we skip this animation.
        if (image.getBitmap() != null) {
            Animation a = createThrowAnimation(image);
            if (listener != null) {
                a.addListener(listener);
            }
            mScene.addTask(a);
        }
    }

    private Animation createThrowAnimation(Image transferImage) {
        // The thrown copy shares the transfer image's bitmap; the transfer image itself is only
        // hidden by the caller.
        final MeshImage meshImage = new MeshImage(mScene, transferImage.getBitmap());

        //We create a 11x11 mesh, for the transfer bitmap, and position it by
        //its size.
        Mesh mesh = new Mesh(11, 11);
        mesh.evenlyDestribute(0, 0, transferImage.getWidth(), transferImage.getHeight());

        // The target is a flat line one eighth of the bin's width, centred under the image at its
        // bottom edge.
        float targetMeshWidth = (findById(R.id.trashcan_bin).getWidth() / 8f);
        Mesh targetMesh = new Mesh(11, 11);
        targetMesh.evenlyDestribute(
            transferImage.getWidth() / 2.0f - targetMeshWidth / 2.0f,
            transferImage.getHeight(),
            transferImage.getWidth() / 2.0f + targetMeshWidth / 2.0f,
            transferImage.getHeight());

        //Let's define the initial velocities, for the mesh vertices.
        //The velocity grows linearly with the row, from the minimum at the top row
        //towards four times (x) and twice (y) the minimum.
        float velX0 = (transferImage.getWidth() / 2.0f - targetMeshWidth / 2.0f) / THROW_ITEM_ANIMATION_DURATION_MILLIS;
        float velY0 = 1 * transferImage.getHeight() / THROW_ITEM_ANIMATION_DURATION_MILLIS;
        float velX1 = 4 * velX0;
        float velY1 = 2 * velY0;

        ArrayList<Mesh.Vertex> vertexList = mesh.getVertexList();
        for (int i = 0, vN = vertexList.size(); i < vN; i++) {
            int y = i / mesh.getWidth();
            Mesh.Vertex v = vertexList.get(i);

            // Row y goes up to height - 1, so the bottom row gets 10/11 of the way to velX1, not
            // all of it.
            v.vX = velX0 + y / (mesh.getHeight() - 0.0f) * (velX1 - velX0);
            v.vY = velY0 + y / (mesh.getHeight() - 0.0f) * (velY1 - velY0);
        }

        //Now we define the animation for the mesh
        //By passing on both meshes we do vertex per vertex animation.
        //The vertices will be moved towards the targetmesh until they reach it.
        //The speed is decided by the startvelocity of the vertices
        Animation animation = new TargetAnimation(THROW_ITEM_ANIMATION_DURATION_MILLIS, meshImage,
                mesh, targetMesh) {
            @Override
            public void onStart() {
                super.onStart();
                // The mesh image is added only when the animation starts and removed when it
                // finishes, so it is never left in the view.
                TrashcanView.this.addChild(meshImage);
                Layouter.place(meshImage, 0.5f, 1, TrashcanView.this.findById(R.id.trashcan_bin), 0.5f, 0);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                TrashcanView.this.removeChild(meshImage);
            }
        };

        // Accelerates the interpolated value; onUpdate moves the vertices by elapsed time instead.
        animation.setInterpolator(new AccelerateInterpolator(1.5f));
        return animation;
    }

    /**
     * Animation used when moving a Mesh into the Trashcan.
     */
    private class TargetAnimation extends Animation {

        protected final MeshImage mMeshImage;
        private final Mesh mMesh;
        private final Mesh mTargetMesh;
        /**
         * Value range per millisecond, computed when the animation starts.
         */
        private float mVelocity;

        public TargetAnimation(long duration, MeshImage meshImage, Mesh mesh, Mesh targetMesh) {
            super(duration);
            mMeshImage = meshImage;
            mMesh = mesh;
            mTargetMesh = targetMesh;
        }

        @Override
        public void onStart() {
            mVelocity = (mEnd - mStart) / mDuration;
        }

        @Override
        public void onUpdate(float value, float delta) {
            ArrayList<Mesh.Vertex> vList = mMesh.getVertexList();
            ArrayList<Mesh.Vertex> vTarget = mTargetMesh.getVertexList();
            // t is the frame's time in milliseconds. Each step moves a vertex by its velocity times
            // this t, clamped at its target, so vertices stop at the target and never pass it.
            float t = delta / mVelocity;
            for (int i = vList.size() - 1; i > -1; i--) {
                //Move each vertex towards its target vertex, stopping once it is reached.
                Mesh.Vertex v = vList.get(i);
                Mesh.Vertex vt = vTarget.get(i);
                // Each axis moves only toward the target and is clamped at it; a vertex already on
                // target stays still.
                if (v.x > vt.x) {
                    v.x -= v.vX * t;
                    v.x = v.x < vt.x ? vt.x : v.x;
                } else if (v.x < vt.x) {
                    v.x += v.vX * t;
                    v.x = v.x > vt.x ? vt.x : v.x;
                }
                if (v.y > vt.y) {
                    v.y -= v.vY * t;
                    v.y = v.y < vt.y ? vt.y : v.y;
                } else if (v.y < vt.y) {
                    v.y += v.vY * t;
                    v.y = v.y > vt.y ? vt.y : v.y;
                }
            }
            // Copies the moved vertices into the image and asks the scene to redraw every frame.
            mMeshImage.updateMesh(mMesh);
            TrashcanView.this.getScene().invalidate();
        }
    }
}
