/*
 * Walks the app as a user would under Robolectric. pick starts a showroom from the list, opened
 * and returned play the screens it starts for a result, and frame calls the renderer's onDrawFrame
 * by hand. Touches go to the showroom's content view. onScreen projects 3D objects through a frame
 * buffer the size of the configured screen, so taps land where the renderer draws.
 */
package br.com.zenlato.showroom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.utils.Global;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as a user does and plays the GL thread's part at 1280x720. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public abstract class ShowRoomTestBase {

    /**
     * The same size as the surface that start reports, so projected points are screen pixels.
     */
    static final FrameBuffer SCREEN = new FrameBuffer(1280, 720);

    ShowRoomActivity room;
    private ActivityController<ShowRoomActivity> controller;
    private Intent request;

    /** Each test starts its app anew, with no earlier showroom to copy. */
    @Before
    public void forgetEarlierShowRoom() throws Exception {
        // Clearing the static field makes each test build its scene anew. The reuse test relies on
        // that field persisting within a single test.
        Field master = ShowRoomActivity.class.getDeclaredField("master");
        master.setAccessible(true);
        master.set(null, null);
    }

    static Object field(Object obj, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    void storeTutorialSeen() {
        // commit writes synchronously, so the showroom created next already reads the flag as set.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("tutorial3D", true).commit();
    }

    static void choose(ListActivity screen, String serie) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(serie))
                list.performItemClick(null, i, i);
    }

    /** Picks the serie in MainActivity's list and opens the showroom it starts. */
    ShowRoomActivity pick(MainActivity main, String serie) {
        choose(main, serie);
        // MainActivity's click started the showroom; setup then creates, starts and resumes it
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
        room = controller.get();
        return room;
    }

    /** The first surface and the first frame. */
    ShowRoomActivity start(String serie) {
        pick(Robolectric.setupActivity(MainActivity.class), serie);
        // The surface size comes first, and then the first frame hides the loading dialog.
        room.renderer.onSurfaceChanged(null, 1280, 720);
        frame();
        return room;
    }

    void frame() {
        room.renderer.onDrawFrame(null);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++)
            frame();
    }

    void click(int id) {
        room.findViewById(id).performClick();
    }

    /** The screen the showroom started for a result, as it starts over the paused showroom. */
    <T extends Activity> T opened(Class<T> screen) {
        // Pausing and stopping the showroom first matches what Android does when a new screen
        // covers it.
        controller.pause().stop();
        // Kept so that returned can hand the result back against this request.
        request = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Hands the finished screen's result to the showroom, which then comes back. */
    void returned(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // receiveResult calls the showroom's onActivityResult with the screen's code and intent.
        // Restart, start and resume then follow, as when the covering screen goes away.
        shadowOf(room).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        controller.restart().start().resume();
    }

    void back(Activity screen) {
        // onBackPressed finishes the screen with whatever result it already set, which is
        // RESULT_CANCELED unless it set one.
        screen.onBackPressed();
        returned(screen);
    }

    void touch(int action, float x, float y) {
        // The showroom's first content child is the GL view, which takes the touches.
        View glView = ((ViewGroup) room.findViewById(android.R.id.content)).getChildAt(0);
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static SimpleVector onScreen(Object3D obj) {
        return Interact2D.projectCenter3D2D(SCREEN, obj);
    }

    void tap(Object3D obj) {
        SimpleVector p = onScreen(obj);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** The angle about the y axis that turns one rotation matrix into the other. */
    static double turn(float[] from, float[] to) {
        double sin = 0, cos = 0;
        for (int k = 0; k < 3; k++) {
            // Reads the arrays as 3x3 row-major matrices. The new first row dotted with the old
            // first row gives the cosine, and with the old third row the sine. When to equals
            // from, sin is 0 and cos is 1, so the turn is 0.
            sin += to[k] * from[6 + k];
            cos += to[k] * from[k];
        }
        return Math.atan2(sin, cos);
    }

    /** The left title, panels 6-11 and the model in the world wear the serie's names. */
    void assertShows(String name) {
        Serie serie = room.getTv1Serie();
        assertEquals(name, serie.getName());
        // Panel 1 is the left title, and panels 6 to 11 hold the serie's first six features in
        // series.xml order.
        assertEquals(name + "_title", room.hexagon[1].getTexture());
        for (int i = 0; i < 6; i++)
            assertEquals(serie.getFeatures().get(i).getFeatureId(), room.hexagon[6 + i].getTexture());
        Object3D tv = room.tv[0];
        assertEquals("textura_" + serie.getImage(), tv.getTexture());
        // The displayed model must be the tvList entry at the serie's position in series.xml.
        assertSame(room.tvList.get(Global.getSerieList(room).getSeriePosition(name)), room.tv);
        assertSame(tv, room.world.getObject(tv.getID()));
        assertEquals(2f, tv.getScale(), 1e-4);
    }

    static void assertAt(float x, float y, float z, Object3D obj) {
        SimpleVector at = obj.getTransformedCenter();
        assertEquals(x, at.x, 1e-3);
        assertEquals(y, at.y, 1e-3);
        assertEquals(z, at.z, 1e-3);
    }
}
