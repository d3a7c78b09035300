/*
 * Drives comparison mode end to end. compare opens the chooser from the single view, picks a
 * second serie and plays the transition frame by frame. The tests then check the two models and
 * their panels, changing either side, the specs and differences screens, touches on the compared
 * side, and the way back. Every test stores the tutorial flag first, so no tutorial step takes the
 * touches.
 */
package br.com.zenlato.showroom.activities;

import static br.com.zenlato.showroom.activities.ShowRoomActivity.ExecutionState.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.data.Serie;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ComparisonTest extends ShowRoomTestBase {

    /** Opens the chooser from the single view's menu, picks the serie and plays the 43-frame turn. */
    void compare(String first, String second) {
        storeTutorialSeen();
        start(first);
        click(R.id.menu);
        click(R.id.compare_btn);
        CompareActivity chooser = opened(CompareActivity.class);
        // Six series minus the one on display, which CompareActivity leaves out.
        assertEquals(5, chooser.getListView().getCount());
        choose(chooser, second);
        returned(chooser);
        // The transition takes 43 frames: after 42 the room is still animating, and the 43rd lands
        // in COMPARISON.
        frames(42);
        assertEquals(ANIMATION2, room.getExecutionState());
        frame();
        assertEquals(COMPARISON, room.getExecutionState());
    }

    void assertCompares(String left, String right) throws Exception {
        assertShows(left);
        Serie serie = (Serie) field(room, "tv2Serie");
        assertEquals(right, serie.getName());
        // Panel 2 carries the right title and panels 12 to 17 the compared serie's first six
        // features, mirroring panels 1 and 6 to 11 on the left.
        assertEquals(right + "_title", room.hexagon[2].getTexture());
        for (int i = 0; i < 6; i++)
            assertEquals(serie.getFeatures().get(i).getFeatureId(), room.hexagon[12 + i].getTexture());
        assertEquals("textura_" + serie.getImage(), room.compareTV[0].getTexture());
        // The compared model must also be the object the world holds under its id, not only a
        // field.
        assertSame(room.compareTV[0], room.world.getObject(room.compareTV[0].getID()));
    }

    @Test
    public void pickedSerieTurnsTheRoomIntoTheComparison() throws Exception {
        compare("LM6400", "LM9500");
        assertCompares("LM6400", "LM9500");
        assertAt(-2.48f, -1.4f, 4.035f, room.tv[0]);
        assertAt(2.48f, -1.435f, 4.035f, room.compareTV[0]);
        Set<String> spots = new HashSet<String>();
        Object3D[] shown = { room.tv[0], room.compareTV[0], room.hexagon[6], room.hexagon[7], room.hexagon[8],
                room.hexagon[9], room.hexagon[10], room.hexagon[11], room.hexagon[12], room.hexagon[13],
                room.hexagon[14], room.hexagon[15], room.hexagon[16], room.hexagon[17] };
        for (Object3D obj : shown) {
            SimpleVector p = onScreen(obj);
            assertTrue(p.x >= 0 && p.x < 1280 && p.y >= 0 && p.y < 720);
            // Projected centres fall into 10 px cells. Having as many distinct cells as objects
            // means no two of the fourteen land on the same spot.
            spots.add(Math.round(p.x / 10) + "," + Math.round(p.y / 10));
        }
        assertEquals(shown.length, spots.size());
    }

    @Test
    public void backOutOfTheChooserKeepsTheSingleView() {
        storeTutorialSeen();
        start("LM6400");
        click(R.id.menu);
        click(R.id.compare_btn);
        // Backing out returns without a pick, and the room stays in the single view.
        back(opened(CompareActivity.class));
        assertEquals(TVDISPLAY, room.getExecutionState());
    }

    @Test
    public void eitherComparedTvCanBeChanged() throws Exception {
        compare("LM6400", "LM9500");
        Object3D oldLeft = room.tv[0], oldRight = room.compareTV[0];
        click(R.id.menu);
        click(R.id.changeTV_btn);
        CompareActivity chooser = opened(CompareActivity.class);
        // The chooser for the left side leaves out the serie already on the right.
        assertEquals("LM9500", chooser.getIntent().getStringExtra("serie_name"));
        choose(chooser, "LM7600");
        returned(chooser);
        assertEquals(COMPARISON, room.getExecutionState());
        assertCompares("LM7600", "LM9500");
        // The replaced model is removed from the world, not left behind.
        assertNull(room.world.getObject(oldLeft.getID()));

        click(R.id.menu);
        click(R.id.changeCompareTV_btn);
        chooser = opened(CompareActivity.class);
        choose(chooser, "LM8600");
        returned(chooser);
        assertCompares("LM7600", "LM8600");
        assertNull(room.world.getObject(oldRight.getID()));
    }

    @Test
    public void specificationsAndDifferencesShowBothSeries() {
        compare("LM6400", "LM9500");
        click(R.id.menu);
        click(R.id.tec_spec_btn);
        CompareSpecsActivity specs = opened(CompareSpecsActivity.class);
        String left = ((TextView) specs.findViewById(R.id.left)).getText().toString();
        String right = ((TextView) specs.findViewById(R.id.right)).getText().toString();
        // Specs list every size of each serie: the left has 32, 42, 47, 55 and the right only 47,
        // 55.
        assertTrue(left.startsWith("LM6400") && left.contains("32, 42, 47, 55") && left.contains(specs.getString(R.string.widi)));
        assertTrue(right.startsWith("LM9500") && right.contains("47, 55") && right.contains(specs.getString(R.string.dual_core)));
        back(specs);
        assertEquals(COMPARISON, room.getExecutionState());

        click(R.id.menu);
        click(R.id.differ_btn);
        MainDifferences differences = opened(MainDifferences.class);
        left = ((TextView) differences.findViewById(R.id.left)).getText().toString();
        right = ((TextView) differences.findViewById(R.id.right)).getText().toString();
        assertTrue(left.contains(differences.getString(R.string.magic_remote_ready))
                && left.contains(differences.getString(R.string.widi)) && left.contains("32, 42 inches"));
        assertTrue(right.contains(differences.getString(R.string.magic_remote_voice))
                && right.contains(differences.getString(R.string.dual_core)) && !right.contains("inches"));
        // A feature both series share is left out of the differences.
        assertFalse(left.contains(differences.getString(R.string.cinema_screen)));
        back(differences);
        assertEquals(COMPARISON, room.getExecutionState());
    }

    @Test
    public void rightPanelsAndTheComparedTvAnswerTouches() {
        compare("LM6400", "LM9500");
        // Panel 14 is the compared serie's third feature, and the dialog shows its description.
        tap(room.hexagon[14]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.magic_remote_voice),
                ((TextView) dialog.findViewById(R.id.dialog_description)).getText().toString());
        // A touch in the bottom-left corner, away from every object, closes the open dialog.
        touch(MotionEvent.ACTION_DOWN, 20, 700);
        assertFalse(dialog.isShowing());

        Object3D tv = room.compareTV[0];
        tap(tv);
        // Tapping the compared model stops only its own turning and leaves the left model's flag
        // as it was.
        assertFalse(room.isCompareTVRotate);
        assertTrue(room.isTVRotate);
        SimpleVector p = onScreen(tv);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        float[] before = tv.getRotationMatrix();
        touch(MotionEvent.ACTION_MOVE, p.x - 50, p.y);
        // A 50 px drag to the left turns the compared model by +0.5 rad, the mirror of the single
        // view's -0.5 for a drag to the right.
        assertEquals(0.5, turn(before, tv.getRotationMatrix()), 1e-4);
    }

    @Test
    public void backTurnsTheRoomToTheSingleView() {
        compare("LM6400", "LM9500");
        Object3D compared = room.compareTV[0];
        room.onBackPressed();
        assertEquals(ANIMATION3, room.getExecutionState());
        frames(42);
        // The way back also takes 43 frames.
        assertEquals(ANIMATION3, room.getExecutionState());
        frame();
        assertEquals(TVDISPLAY, room.getExecutionState());
        assertAt(0.1792f, -1.4f, 4.733f, room.tv[0]);
        assertSame(room.tv[0], room.world.getObject(room.tv[0].getID()));
        assertNull(room.world.getObject(compared.getID()));
        // The single view's arrow and the compare button return once the room shows one model
        // again.
        assertEquals(View.VISIBLE, ShowRoomActivity.next.getVisibility());
        assertNotNull(room.findViewById(R.id.compare_btn));
    }
}
