package br.com.zenlato.showroom.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a user does and plays the GL thread's part at 1280x720. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public abstract class ShowRoomTestBase {

    static final FrameBuffer SCREEN = new FrameBuffer(1280, 720);

    ShowRoomActivity room;

    /** Each test starts its app anew, with no earlier showroom to copy. */
    @Before
    public void forgetEarlierShowRoom() throws Exception {
        Field master = ShowRoomActivity.class.getDeclaredField("master");
        master.setAccessible(true);
        master.set(null, null);
    }

    void storeTutorialSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("tutorial3D", true).commit();
    }

    /** Picks the serie in the list that MainActivity shows and opens the showroom it starts. */
    ShowRoomActivity pick(MainActivity main, String serie) {
        ListView list = main.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(serie))
                list.performItemClick(null, i, i);
        Intent intent = shadowOf(main).getNextStartedActivity();
        room = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup().get();
        return room;
    }

    /** The first surface, then frames until the loading dialog closes. */
    ShowRoomActivity start(String serie) {
        pick(Robolectric.setupActivity(MainActivity.class), serie);
        room.renderer.onSurfaceChanged(null, 1280, 720);
        Dialog loading = ShadowDialog.getLatestDialog();
        while (loading.isShowing())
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

    void touch(int action, float x, float y) {
        View glView = ((ViewGroup) room.findViewById(android.R.id.content)).getChildAt(0);
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    SimpleVector onScreen(Object3D obj) {
        return Interact2D.projectCenter3D2D(SCREEN, obj);
    }

    void tap(Object3D obj) {
        SimpleVector p = onScreen(obj);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }
}
