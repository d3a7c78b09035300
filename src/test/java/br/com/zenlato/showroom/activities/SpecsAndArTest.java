/*
 * Drives the room's menu into the specifications screen and the AR screen, checking what each
 * receives and shows and that going back restores the single-TV display. The AR case also hands
 * Robolectric the camera permission and the preview surface by hand. It then runs frames so the
 * room moves from CHANGETV back to TVDISPLAY with the chosen serie loaded.
 */
package br.com.zenlato.showroom.activities;

import static br.com.zenlato.showroom.activities.ShowRoomActivity.ExecutionState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.showroom.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

public class SpecsAndArTest extends ShowRoomTestBase {

    @Test
    public void specificationsShowTheSerieAndBackReturnsToTheSingleView() {
        // Stored before start, so the room it starts can read it.
        storeTutorialSeen();
        start("LM7600");
        click(R.id.menu);
        click(R.id.spec_btn);
        SpecActivity specs = opened(SpecActivity.class);
        String text = ((TextView) specs.findViewById(R.id.left)).getText().toString();
        // LM7600's text must list 42, 47 and 55 inches and include the dual-core string but not
        // the widi one; the single combined assert does not say which part missed.
        assertTrue(text.startsWith("LM7600") && text.contains("42, 47, 55 inches")
                && text.contains(specs.getString(R.string.dual_core)) && !text.contains(specs.getString(R.string.widi)));
        back(specs);
        assertEquals(TVDISPLAY, room.getExecutionState());
    }

    @Test
    public void arViewShowsTheTvOverThePreviewAndBringsTheSerieBack() throws Exception {
        storeTutorialSeen();
        start("LM8600");
        click(R.id.menu);
        click(R.id.ar_btn);
        ARActivity ar = opened(ARActivity.class);
        // The serie travels as its number, 8600 for LM8600, and its sizes as an integer list.
        assertEquals(8600, ar.getIntent().getIntExtra("serie", 0));
        assertEquals(Arrays.asList(47, 55), ar.getIntent().getIntegerArrayListExtra("tv_sizes"));

        ViewGroup sizes = (ViewGroup) ar.findViewById(R.id.sizes);
        assertEquals(2, sizes.getChildCount());
        sizes.getChildAt(1).performClick();
        // The second button is 55, so the width is 1280 * 55 / 100 = 704 in integer arithmetic.
        assertEquals(1280 * 55 / 100, ar.findViewById(R.id.tv_picture).getLayoutParams().width);

        // Robolectric only records the request, so the grant and its result are delivered by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(ar).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ar.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The camera stays unopened until the preview surface exists, whose callbacks are fired by
        // hand below.
        assertNull(field(ar, "camera"));
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(
                (SurfaceView) ar.findViewById(R.id.preview))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        Camera camera = (Camera) field(ar, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // Back leaves the room in CHANGETV; the switch completes only as frames run, so ten are
        // run.
        back(ar);
        assertEquals(CHANGETV, room.getExecutionState());
        frames(10);
        assertEquals(TVDISPLAY, room.getExecutionState());
        assertEquals("LM8600", room.getTv1Serie().getName());
        // The new texture must sit on the same object that the world still holds under its id.
        assertEquals("textura_lm8600", room.tv[0].getTexture());
        assertSame(room.tv[0], room.world.getObject(room.tv[0].getID()));
    }
}
