package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velnenor.flix.debug.Logx;

import java.util.HashSet;

/**
 * Class that contains methods useful in the debugging of the {@link Component}
 * hierarchy.
 */
public class ComponentDebug {

    /**
     * Constants that turn on/off debugging.
     */
    public static final boolean DEBUG_ENABLED = false;
    /**
     * Per-component border rendering is toggled with setRenderBorders; this constant is a separate
     * global switch.
     */
    public static final boolean DEBUG_RENDER_ALL_BORDERS = false;

    /**
     * Each timed loop runs this many calls. Elapsed nanoseconds are divided by 1000000 to print
     * milliseconds.
     */
    protected static final int DEBUG_BENCHMARK_NBR_ITERATIONS = 1000000;
    /**
     * Number of times each benchmark case repeats its timed loop and prints a result.
     */
    protected static final int DEBUG_BENCHMARK_NBR_TESTS = 1;

    /**
     * Paint used for/reused in debug rendering.
     * */
    protected static final Paint sPaint = new Paint();
    protected static final int THIN_STROKE_WIDTH = 4;
    /**
     * 16 pixels wide. The culling outline draws this dark band first and the thin light band on
     * top of it.
     */
    protected static final int THICK_STROKE_WIDTH = 4 * 4;

    /**
     * If debug rendering should render the borders of the components.
     */
    protected boolean mRenderBorders;

    /**
     * If debug rendering should render the culling area given to components.
     */
    protected boolean mRenderCullingArea;

    /**
     * Private counter for benchmark(), benchmarkAll() and benchmarkAllAsync().
     */
    private static int sDebugCurrentBenchmark;

    /**
     * Component that debug methods belong to.
     */
    protected final Component mComponent;

    /**
     * Restore count for save() in beginNoTransform/endNoTransform.
     */
    private static int mNoTransformRestore;

    /**
     * Creates a new debug manager for a given component.
     * @param component the component
     */
    public ComponentDebug(final Component component) {
        mComponent = component;
    }

    /**
     * Sets if debug rendering is enabled for the borders of the component.
     * @param enabled true if rendering debug borders
     */
    public void setRenderBorders(final boolean enabled) {
        mRenderBorders = enabled;
    }

    /**
     * Enables or disables border debug rendering recursively on all children.
     * @param enabled if borders should be rendered
     */
    public void setRenderBordersOnDescendants(final boolean enabled) {
        Component c = mComponent;
        // A component with no child list counts as having no children, so leaves end the recursion
        // without a null access.
        int nbrChildren = c.mChildren != null ? c.mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = c.mChildren.get(i);
            // Only descendants are changed. This component's own flag stays as it was.
            child.getDebug().setRenderBorders(enabled);
            // Recurses depth-first through the whole subtree below this child.
            child.getDebug().setRenderBordersOnDescendants(enabled);
        }
    }

    /**
     * Sets if debug rendering is enabled for the culling area given to the
     * component.
     * @param enabled true if rendering culling info
     */
    public void setRenderCullingArea(final boolean enabled) {
        mRenderCullingArea = enabled;
    }

    /**
     * Renders borders:
     *  - Size of the component (red),
     *  - Padding region of the component (blue),
     *  - Margin region of the component (green)
     * @param component component
     * @param canvas canvas to draw with
     */
    public static void renderBorders(final Component component, final Canvas canvas) {
        Component c = component;
        // Size region
        Paint p = sPaint;
        // The Paint is shared, so style and color are set again on every call.
        p.setStyle(Paint.Style.FILL);
        // Colors are ARGB. An alpha of 0x0f keeps the size fill faint, so content stays readable
        // beneath the overlays.
        p.setColor(0x0fff0000);
        canvas.drawRect(0, 0, c.mWidth, c.mHeight, p);

        // Padding region
        p.setColor(0x7f0000ff);
        // Padding lies outside the size rectangle, so these coordinates are negative or extend
        // past width and height. The left strip covers the full height, including the top and
        // bottom padding rows.
        canvas.drawRect(-c.mPadding.left, -c.mPadding.top, 0, c.mHeight + c.mPadding.bottom, p);
        // The top and bottom strips span only the width, so they don't overlap the side strips.
        // Overlaps would stack the translucent color and look darker.
        canvas.drawRect(0, -c.mPadding.top, c.mWidth, 0, p);
        canvas.drawRect(c.mWidth, -c.mPadding.top,
                c.mWidth + c.mPadding.right, c.mHeight + c.mPadding.bottom, p);
        canvas.drawRect(0, c.mHeight, c.mWidth, c.mHeight + c.mPadding.bottom, p);

        // Margin region
        p.setColor(0x7f00ff00);
        // Margin is drawn inside the size rectangle, inset from each edge. The left and right
        // strips span the full height.
        canvas.drawRect(0, 0, c.mMargin.left, c.mHeight, p);
        // The top and bottom strips lie between the left and right margin strips, so the overlay
        // does not double up at the corners.
        canvas.drawRect(c.mMargin.left, 0, c.mWidth - c.mMargin.right, c.mMargin.top, p);
        canvas.drawRect(c.mWidth - c.mMargin.right, 0, c.mWidth, c.mHeight, p);
        canvas.drawRect(c.mMargin.left, c.mHeight - c.mMargin.bottom,
                c.mWidth - c.mMargin.right, c.mHeight, p);

        // Draw a thin border around the size
        p.setStyle(Paint.Style.STROKE);
        // Stroke width 0 gives a hairline, one pixel wide whatever the canvas scale.
        p.setStrokeWidth(0);
        p.setColor(0xafffff00);
        // The stroke is inset by 1 so the right and bottom edges fall on the last pixel inside the
        // size.
        canvas.drawRect(0, 0, c.mWidth - 1, c.mHeight - 1, p);
    }

    /**
     * Renders area used for culling.
     * @param component component
     * @param canvas canvas to draw with
     */
    public static void renderCullingArea(final Component component, final Canvas canvas) {
        Component c = component;
        float cl, ct, cr, cb;
        // Without a culling area, the whole canvas is outlined instead.
        if (c.mCullingArea != null) {
            cl = c.mCullingArea.left;
            ct = c.mCullingArea.top;
            cr = c.mCullingArea.right;
            cb = c.mCullingArea.bottom;
        } else {
            cl = 0;
            ct = 0;
            cr = canvas.getWidth() + 0;
            cb = canvas.getHeight() + 0;
        }

        // The culling area is given in coordinates without this component's drawn offset, so the
        // offset is undone first. It is reapplied at the end.
        canvas.translate(-c.getDrawnLeft(), -c.getDrawnTop());

        Paint p = sPaint;
        p.setStyle(Paint.Style.FILL);
        p.setColor(0x3fff00ff);
        // The area fill is drawn first; the outline bands are drawn over it.
        canvas.drawRect(cl, ct, cr, cb, sPaint);

        // Half of 16 is 8. Each edge gets a 16 pixel band centred on the edge line.
        int k = THICK_STROKE_WIDTH / 2;
        p.setColor(0xff000000);
        // Top and bottom bands span the full width including the overhang at the corners. The side
        // bands run only between them, so the corners are not drawn twice.
        canvas.drawRect(cl - k, ct - k, cr + k, ct + k, sPaint);
        canvas.drawRect(cl - k, cb - k, cr + k, cb + k, sPaint);
        canvas.drawRect(cl - k, ct + k, cl + k, cb - k, sPaint);
        canvas.drawRect(cr - k, ct + k, cr + k, cb - k, sPaint);

        // Half of 4 is 2, giving a 4 pixel light line centred inside the dark band.
        k = THIN_STROKE_WIDTH / 2;
        p.setColor(0xffffffff);
        canvas.drawRect(cl - k, ct - k, cr + k, ct + k, sPaint);
        canvas.drawRect(cl - k, cb - k, cr + k, cb + k, sPaint);
        canvas.drawRect(cl - k, ct + k, cl + k, cb - k, sPaint);
        canvas.drawRect(cr - k, ct + k, cr + k, cb - k, sPaint);

        // Undoes the earlier translate instead of using save/restore, so the canvas returns to the
        // matrix it had when this method was entered.
        canvas.translate(c.getDrawnLeft(), c.getDrawnTop());
    }

    /**
     * Begins rendering without any additional transformations. The canvas
     * matrix is set to the root matrix of the given scene.
     * @param canvas canvas to draw with
     * @param scene current scene
     */
    public static void beginNoTransform(final Canvas canvas, final Scene scene) {
        // The save count is stored so that endNoTransform can restore to exactly this level, even
        // if more saves were made in between.
        mNoTransformRestore = canvas.save();
        // This replaces the whole matrix rather than concatenating, so any component transforms
        // drop out until endNoTransform.
        canvas.setMatrix(scene.getRootMatrix());
    }

    /**
     * Ends rendering without any additional transformations.
     * @param canvas canvas to draw with
     */
    public static void endNoTransform(final Canvas canvas) {
        // Restores to the count saved by the most recent beginNoTransform. It must be paired with
        // that call on the same canvas.
        canvas.restoreToCount(mNoTransformRestore);
    }

    /**
     * Performs a recursive search through all Components for Bitmaps and sums
     * the memory being used by those Bitmaps. This method adds the bitmap
     * memory usage for all children of the specified component. If a Bitmap is
     * used by more than one Component in the search, only one instance of the
     * bitmap memory usage is added to the sum.
     * 
     * <p>
     * Example, to measure bitmap usage of the entire scene:
     * 
     * <pre>
     * ComponentDebug.getBitmapMemoryUsage(scene.getRootComponent());
     * </pre>
     * 
     * @param root the root component for the memory tabulation
     * @return the memory usage, in bytes
     */
    public static int getBitmapMemoryUsage(final Component root) {
        // A fresh set per call means sharing is detected only within this one traversal.
        return getBitmapMemoryUsage(root, false, new HashSet<Bitmap>());
    }

    /**
     * Performs a recursive search through all Components for Bitmaps and sums
     * the memory being used by those Bitmaps. This method can also log each
     * Component that is using a Bitmap, and the amount of memory they are using.
     * Note that bitmaps shared by several components are only counted and
     * logged for the first component found.
     * 
     * <p>
     * Example, to measure bitmap usage of the entire scene:
     * 
     * <pre>
     * ComponentDebug.getBitmapMemoryUsage(scene.getRootComponent(), true);
     * </pre>
     * 
     * @param root the root component for the memory tabulation
     * @param printBitmapUsers whether each bitmap user should be logged
     * @return the memory usage, in bytes
     */
    public static int getBitmapMemoryUsage(final Component root, final boolean printBitmapUsers) {
        return getBitmapMemoryUsage(root, printBitmapUsers, new HashSet<Bitmap>());
    }

    /**
     * Counts the memory being used by bitmaps. The {@code bitmaps} set prevents
     * counting each bitmap more than once if bitmaps are shared between
     * components.
     */
    protected static int getBitmapMemoryUsage(final Component c,
            final boolean printBitmapUsers, final HashSet<Bitmap> bitmaps) {
        // A null root or child adds nothing, so the recursion needs no checks at the call sites.
        if (c == null) {
            return 0;
        }
        int memoryUsage = 0;
        if (c instanceof Component.BitmapComponent) {
            Bitmap b = ((Component.BitmapComponent) c).getBitmap();
            // add returns false for a bitmap already counted, so a shared bitmap is counted and
            // logged only once: for the first component found in depth-first order.
            if (b != null && bitmaps.add(b)) {
                // Size is rows times stride, including any row padding. For example, 100 rows of
                // 400 bytes give 40000 bytes.
                memoryUsage += b.getHeight() * b.getRowBytes();
                if (printBitmapUsers) {
                    // At this point memoryUsage holds only this component's bitmap, because
                    // children are added after.
                    Logx.Short.i("Bitmap memory usage: "
                            + memoryUsage + " bytes, used by " + c);
                }
            }
        }
        int nbrChildren = c.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = c.getChild(i);
            // A child's total includes its whole subtree.
            memoryUsage += getBitmapMemoryUsage(child, printBitmapUsers, bitmaps);
        }
        return memoryUsage;
    }

    /**
     * Prints the component tree, not including invisible components or
     * components that are culled.
     * 
     * @param root tree root
     */
    public static void printTree(final Component root) {
        // The defaults skip invisible and culled components, and their entire subtrees.
        printTree(root, false, false);
    }

    /**
     * Prints the component tree.
     * 
     * @param root tree root
     * @param printInvisible whether invisible components should be printed
     * @param printCulled whether culled components should be printed
     */
    public static void printTree(final Component root,
            final boolean printInvisible,
            final boolean printCulled) {
        // A single builder is reused for every line, to avoid allocating one per component.
        StringBuilder buf = new StringBuilder();
        Logx.Short.i("Printing scene tree:");
        int count = printTree(root, printInvisible, printCulled, 0, 0, buf);
        Logx.Short.i("");
        Logx.Short.i("Component count: " + count);
    }

    /**
     * Prints the tree structure of a branch, skipping components if invisible
     * and/or culled depending on parameters.
     */
    private static int printTree(final Component root,
            final boolean printInvisible,
            final boolean printCulled,
            final int level,
            int count,
            final StringBuilder buf) {
        final int padding = 3;
        // The builder is cleared before each line. It is safe to share because each line is logged
        // before recursing.
        buf.setLength(0);
        // Each level indents by 3 spaces; level 2 gives 6.
        for (int i = 0; i < level; i++) {
            for (int j = 0; j < padding; j++) {
                buf.append(' ');
            }
        }
        buf.append(root);
        Logx.Short.i(buf.toString());
        int n = root.getNbrChildren();
        for (int i = 0; i < n; i++) {
            Component child = root.getChild(i);
            // A skipped child also hides its whole subtree and adds nothing to the count.
            if ((printInvisible || child.isVisible()) && (printCulled || !child.isCulled())) {
                count = printTree(child, printInvisible, printCulled, level + 1, count, buf);
            }
        }
        // The count includes this component. A root with two printed leaf children returns 3.
        return count + 1;
    }

    /**
     * Runs the entire benchmark in a new thread. Output is written to stdout.
     * @param canvas canvas to benchmark with
     * @see #benchmark(Canvas)
     */
    public static void benchmarkAllAsync(final Canvas canvas) {
        // The step counter is static and unsynchronized, so running this alongside another
        // benchmark run shares the same position.
        new Thread(new Runnable() {
            @Override
            public void run() {
                benchmarkAll(canvas);
            }
        }).start();
    }

    /**
     * Run entire benchmark synchronously and blocking. Output is written to
     * stdout.
     * @param canvas canvas to benchmark with
     * @see #benchmark(Canvas)
     */
    public static void benchmarkAll(
            final Canvas canvas) {
        // Steps through every case until benchmark returns false, which happens once the counter
        // passes the last case and resets to 0.
        while (benchmark(canvas)) {

        }
    }

    /**
     * Performs one benchmarked operation. Output is written to stdout.
     * @param canvas canvas to benchmark with
     * @return {@code true} if next test should be performed, {@code false} if
     *   all tests have been performed, in which case the next call starts over.
     * @see #benchmarkAllAsync(Canvas)
     */
    public static boolean benchmark(final Canvas canvas) {

        // Objects are allocated on every call, outside the timed loops, so allocation is not
        // measured.
        Matrix m1 = new Matrix();
        Matrix m2 = new Matrix();
        Matrix m3 = new Matrix();
        RectF r1 = new RectF();
        float[] p1 = new float[8];

        float v1 = 1.5f;
        float v2 = 2.5f;
        float v3 = 5.0f;


        Camera camera = new Camera();

        // Pre-increment makes the first call run case 1. After case 21 the next call reaches
        // default and resets.
        switch (++sDebugCurrentBenchmark) {
        case 1:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                int a = 0;
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {

                    // The sum goes into a local, so the loop does real work. This case is reported
                    // as warmup and runs before the measured cases.
                    a += Math.sin(i);

                    }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: "
                        + DEBUG_BENCHMARK_NBR_ITERATIONS
                        + " warmup iterations: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        // Canvas.
        case 2:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // These canvas cases change the given canvas's matrix cumulatively, for
                    // example a million translates. Only the timing matters, not the final state.
                    canvas.getMatrix(m1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.getMatrix: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 3:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    canvas.setMatrix(m1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.setMatrix: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 4:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    canvas.concat(m1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.concat: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 5:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    canvas.translate(v1, v2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.translate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 6:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    canvas.rotate(v1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.rotate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 7:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    canvas.scale(v1, v2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.scale: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 8:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // The save is paired with a restore inside the loop, so the canvas save stack
                    // does not grow.
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.restore();
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Canvas.save/restore: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;

        // Matrix
        case 9:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // m1 and m2 start as identity, so repeated concatenation keeps values bounded.
                    m1.preConcat(m2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Matrix.preConcat: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 10:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    m1.postConcat(m2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Matrix.postConcat: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 11:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    m1.setConcat(m2, m3);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Matrix.setConcat: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        // Matrix
        case 12:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    m1.preTranslate(v1, v2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Matrix.preTranslate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 13:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    m1.postTranslate(v1, v2);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Matrix.postTranslate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;

        // Camera
        case 14:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    camera.translate(v1, v2, v3);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.translate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 15:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    camera.rotate(v1, v2, v3);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.rotate: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 16:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    camera.rotateX(v1);
                    camera.rotateY(v2);
                    camera.rotateZ(v3);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.rotateX/Y/Z: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 17:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                float x = 0;
                float z = 0;
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // x and z are 0, so only rotateY runs. This measures the cost of skipping zero
                    // rotations with the checks compared with case 16.
                    if (x != 0) {
                        camera.rotateX(x);
                    }
                    if (v2 != 0) {
                        camera.rotateY(v2);
                    }
                    if (z != 0) {
                        camera.rotateZ(z);
                    }
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.rotate(X)/Y/(Z) if: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 18:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    camera.getMatrix(m1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.getMatrix(): "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 19:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // The save is paired with a restore, so the camera stack stays balanced.
                    camera.save();
                    camera.restore();
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: Camera.save/restore: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;

        case 20:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // p1 has 8 floats: x,y for the 4 corners written by transformRectangle.
                    ComponentTransform.transformRectangle(0, 0, 100, 100, m1, p1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: ComponentTransform.transformRectangle: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;
        case 21:
            for (int t = 0; t < DEBUG_BENCHMARK_NBR_TESTS; t++) {
                long s = System.nanoTime();
                for (int i = 0; i < DEBUG_BENCHMARK_NBR_ITERATIONS; i++) {
                    // The bounds are taken over all 8 values in p1, which case 20 filled when
                    // running in order.
                    ComponentTransform.calculateBoundingRect(p1, 0, p1.length, r1);
                }
                System.out.println("### ["
                        + Thread.currentThread().getName()
                        + "] Benchmark: ComponentTransform.calculateBoundingRect: "
                        + (System.nanoTime() - s) / 1000000
                        + " ms");
            }
            break;


        default:
            // All tests done; the next call starts over.
            sDebugCurrentBenchmark = 0;
            break;
        }

        // Returns false only on the call that resets the counter, so that call ran no test.
        return sDebugCurrentBenchmark != 0;
    }


}
