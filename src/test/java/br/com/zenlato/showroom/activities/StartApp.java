/*
 * Opens the room through ShowRoomTestBase's start and then only reads its state, printing the
 * serie, the title texture, six panel textures, the first TV's id, texture, centre and turning
 * flag, and the execution and tutorial states. It asserts nothing, so it fails only when something
 * throws.
 */
package br.com.zenlato.showroom.activities;

import org.robolectric.RuntimeEnvironment;

import br.com.zenlato.showroom.utils.Global;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;

/**
 * The README's start: launches MainActivity, picks the serie named by -Dserie (the first by
 * default), plays the GL thread's first surface and frame, which close the loading dialog, and
 * prints what the single view holds.
 */
public class StartApp extends ShowRoomTestBase {

    @Test
    public void start() {
        // The default is looked up even when -Dserie is set, since Java evaluates the argument
        // before the call.
        String serie = System.getProperty("serie",
                Global.getSerieList(RuntimeEnvironment.getApplication()).getSeries().get(0).getName());
        start(serie);
        StringBuilder panels = new StringBuilder();
        // Six panels, 6 to 11 inclusive, each texture after a space.
        for (int i = 6; i <= 11; i++)
            panels.append(' ').append(room.hexagon[i].getTexture());
        Object3D tv = room.tv[0];
        SimpleVector at = tv.getTransformedCenter();
        System.out.println("Serie: " + room.getTv1Serie().getName()
                + "\nTitle: " + room.hexagon[1].getTexture()
                + "\nPanels 6-11:" + panels
                + "\nModel: object " + tv.getID() + " wearing " + tv.getTexture()
                + String.format(" at (%.2f, %.2f, %.2f), turning %s", at.x, at.y, at.z, room.isTVRotate)
                + "\nState: " + room.getExecutionState() + ", tutorial " + room.tutorialState);
    }
}
