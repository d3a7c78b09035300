/* Stand-in for the jPCT engine's TextureManager, which no registry serves: the textures by name. */
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {

    private static final TextureManager instance = new TextureManager();

    private final Map<String, Texture> textures = new HashMap<String, Texture>();

    public static TextureManager getInstance() {
        return instance;
    }

    public void setVirtualizer(Virtualizer virtualizer) {
    }

    public boolean containsTexture(String name) {
        return textures.containsKey(name);
    }

    public void addTexture(String name, Texture texture) {
        textures.put(name, texture);
    }

    /**
     * No-op here; jPCT-AE moves the texture's data to the virtualizer.
     */
    public void virtualize(Texture texture) {
    }
}
