/*
 * Checks the single view: the list that starts it, the first frame, turning by tap and drag, and
 * feature dialogs. It also covers wrapping arrows, the menu popup, the tutorial steps, and reuse
 * of the scene when a second showroom opens. Most tests store the tutorial flag first; the two
 * tutorial tests leave it unset so the tutorial runs.
 */
package br.com.zenlato.showroom.activities;

import static br.com.zenlato.showroom.activities.ShowRoomActivity.ExecutionState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.activities.ShowRoomActivity.TutorialState;
import br.com.zenlato.showroom.data.Feature;
import br.com.zenlato.showroom.utils.CustomDialog;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SingleViewTest extends ShowRoomTestBase {

    @Test
    public void listsTheSeriesAndOpensThePickedOne() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.getListView();
        // Six series, listed first to last in series.xml order.
        assertEquals(6, list.getCount());
        assertEquals("LM6400", list.getItemAtPosition(0));
        assertEquals("LM9600", list.getItemAtPosition(5));
        pick(main, "LM8600");
        // Picking finishes the list, and the serie reaches the showroom as "serie_name".
        assertTrue(main.isFinishing());
        assertEquals("LM8600", room.getIntent().getStringExtra("serie_name"));
    }

    @Test
    public void firstSurfaceShowsTheSerieTurning() {
        storeTutorialSeen();
        pick(Robolectric.setupActivity(MainActivity.class), "LM7600");
        room.renderer.onSurfaceChanged(null, 1280, 720);
        // onSurfaceChanged shows a loading dialog, and the first frame hides it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        frame();
        assertFalse(loading.isShowing());
        assertEquals(TVDISPLAY, room.getExecutionState());
        assertShows("LM7600");
        assertAt(0.1792f, -1.4f, 4.733f, room.tv[0]);
        // With the third serie on display, the previous and next models are the tvList entries
        // just before and after it.
        assertSame(room.tvList.get(1), room.tv_previous);
        assertSame(room.tvList.get(3), room.tv_next);

        float[] before = room.tv[0].getRotationMatrix();
        frame();
        // Each frame turns a turning model by one degree.
        assertEquals(Math.toRadians(1), turn(before, room.tv[0].getRotationMatrix()), 1e-5);
    }

    @Test
    public void tapTogglesTurningAndOnlyALongDragTurns() {
        storeTutorialSeen();
        start("LM6400");
        Object3D tv = room.tv[0];
        tap(tv);
        assertFalse(room.isTVRotate);
        tap(tv);
        assertTrue(room.isTVRotate);

        SimpleVector p = onScreen(tv);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        float[] before = tv.getRotationMatrix();
        // 31 px stays under the drag threshold, which is 32 px on a 1280 px screen, so the model
        // does not turn.
        touch(MotionEvent.ACTION_MOVE, p.x + 31, p.y); // under 2.5% of 1280 px
        assertArrayEquals(before, tv.getRotationMatrix(), 0);
        touch(MotionEvent.ACTION_MOVE, p.x + 50, p.y);
        // Past the threshold, the angle is measured from the touch-down point. So 50 px gives -0.5
        // rad and 80 px gives -0.8, not their sum: one pixel is a hundredth of a radian.
        assertEquals(-0.5, turn(before, tv.getRotationMatrix()), 1e-4);
        touch(MotionEvent.ACTION_MOVE, p.x + 80, p.y);
        assertEquals(-0.8, turn(before, tv.getRotationMatrix()), 1e-4);
        touch(MotionEvent.ACTION_UP, p.x + 80, p.y);
        frame();
        // The frame after release adds no turn, although the model was set turning before the
        // drag.
        assertEquals(-0.8, turn(before, tv.getRotationMatrix()), 1e-4);
    }

    @Test
    public void featurePanelOpensItsDialogUntilTheNextTouch() {
        storeTutorialSeen();
        start("LM6700");
        Dialog loading = ShadowDialog.getLatestDialog();
        touch(MotionEvent.ACTION_DOWN, 20, 700);
        // A touch away from every object opens no dialog, so the latest dialog is still the
        // loading one.
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Panel 8 is the third feature, since the serie's features start at panel 6.
        tap(room.hexagon[8]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        Feature feature = room.getTv1Serie().getFeatures().get(2);
        assertEquals(room.getString(feature.getDescriptionRes()),
                ((TextView) dialog.findViewById(R.id.dialog_description)).getText().toString());
        // The icon is the drawable named by the feature id plus "_icon".
        assertEquals(room.getResources().getIdentifier(feature.getFeatureId() + "_icon", "drawable",
                room.getPackageName()), shadowOf(((ImageView) dialog.findViewById(R.id.dialog_icon))
                        .getDrawable()).getCreatedFromResId());
        touch(MotionEvent.ACTION_DOWN, 20, 700);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void arrowsChangeTheTvWrappingAtBothEnds() {
        storeTutorialSeen();
        start("LM9600");
        Object3D last = room.tv[0];
        click(R.id.changeTV_next);
        // From the last serie, next wraps to the first. The change takes 20 frames and removes the
        // old model from the world.
        assertEquals(CHANGETV_NEXT, room.getExecutionState());
        frames(20);
        assertEquals(TVDISPLAY, room.getExecutionState());
        assertShows("LM6400");
        assertNull(room.world.getObject(last.getID()));

        click(R.id.changeTV_previous);
        assertEquals(CHANGETV_PREVIOUS, room.getExecutionState());
        frames(20);
        assertShows("LM9600");
        // Going back reuses the same model object instead of loading another.
        assertSame(last, room.tv[0]);
    }

    @Test
    public void menuButtonAndKeyToggleThePopup() {
        storeTutorialSeen();
        start("LM6400");
        click(R.id.menu);
        // Child 1 of the flipper is the popup with the menu buttons, and the next arrow hides
        // while it is open.
        assertEquals(1, ShowRoomActivity.flipper.getDisplayedChild());
        for (int id : new int[] { R.id.compare_btn, R.id.ar_btn, R.id.spec_btn, R.id.tutorial_btn })
            assertTrue(room.findViewById(id).isShown());
        assertEquals(View.GONE, ShowRoomActivity.next.getVisibility());
        // The menu key closes the popup the button opened, bringing back child 0 and the arrow.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(0, ShowRoomActivity.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, ShowRoomActivity.next.getVisibility());
    }

    @Test
    public void tutorialStepsFollowTheUserAndCarryOutTheArrowAtTheEnd() {
        start("LM6400");
        assertEquals(TutorialState.TOUCH_TV, room.tutorialState);
        assertEquals(View.VISIBLE, room.findViewById(R.id.tutorialLayout).getVisibility());
        tap(room.tv[0]);
        assertEquals(TutorialState.DRAG_TV, room.tutorialState);
        SimpleVector p = onScreen(room.tv[0]);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_MOVE, p.x + 60, p.y);
        touch(MotionEvent.ACTION_UP, p.x + 60, p.y);
        assertEquals(TutorialState.TOUCH_ARROWS, room.tutorialState);
        click(R.id.changeTV_next);
        // During the tutorial, the next arrow only advances the step, and the room stays in
        // TVDISPLAY.
        assertEquals(TutorialState.TOUCH_FEATURES, room.tutorialState);
        assertEquals(TVDISPLAY, room.getExecutionState());
        tap(room.hexagon[7]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch(MotionEvent.ACTION_DOWN, 20, 700);
        // Closing the feature dialog moves on to the menu step.
        assertEquals(TutorialState.TOUCH_MENU, room.tutorialState);
        click(R.id.menu);
        assertEquals(TutorialState.END, room.tutorialState);
        assertTrue(room.settings.getBoolean("tutorial3D", false));
        // Finishing the tutorial stores the flag and carries out the arrow pressed earlier. So the
        // second serie is already current while the change animates.
        assertEquals(CHANGETV_NEXT, room.getExecutionState());
        assertEquals("LM6700", room.getTv1Serie().getName());
    }

    @Test
    public void skippedTutorialStaysDoneAndTheNextShowRoomReusesTheScene() {
        start("LM6400");
        View skip = ((ViewFlipper) room.findViewById(R.id.tutorialFlipper)).getChildAt(1);
        // Five skip clicks run through every step to END.
        for (int i = 0; i < 5; i++)
            skip.performClick();
        assertEquals(TutorialState.END, room.tutorialState);
        World world = room.world;
        Object3D firstTv = room.tv[0];

        ShowRoomActivity first = room;
        // Back from the showroom starts a new list and finishes the showroom.
        room.onBackPressed();
        Intent list = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        pick(Robolectric.buildActivity(MainActivity.class, list).setup().get(), "LM9500");
        room.renderer.onSurfaceChanged(null, 1280, 720);
        frame();
        // The second showroom keeps the first one's world and tutorial state, swapping in the
        // picked serie and dropping the first model.
        assertSame(world, room.world);
        assertEquals(TutorialState.END, room.tutorialState);
        assertEquals(TVDISPLAY, room.getExecutionState());
        assertShows("LM9500");
        assertNull(world.getObject(firstTv.getID()));
        assertAt(0.1792f, -1.435f, 4.733f, room.tv[0]);
    }
}
