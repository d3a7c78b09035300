/*
 * Stand-in for the jPCT engine's Loader, which no registry serves. It reads an OBJ file's
 * vertices and faces: one Object3D per group, made of the vertices its faces use, scaled.
 */
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Loader {

    /**
     * Ignores mtl, unlike jPCT, which also reads the materials from it and the texture coordinates
     * from the file.
     */
    public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
        List<float[]> vertices = new ArrayList<float[]>();
        List<Object3D> parts = new ArrayList<Object3D>();
        List<float[]> part = new ArrayList<float[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(obj))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v")) {
                    vertices.add(new float[] { Float.parseFloat(t[1]) * scale,
                            Float.parseFloat(t[2]) * scale, Float.parseFloat(t[3]) * scale });
                } else if (t[0].equals("f")) {
                    for (int i = 1; i < t.length; i++)
                        part.add(vertices.get(Integer.parseInt(t[i].split("/")[0]) - 1));
                } else if ((t[0].equals("g") || t[0].equals("o")) && !part.isEmpty()) {
                    parts.add(new Object3D(part));
                    part = new ArrayList<float[]>();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (!part.isEmpty())
            parts.add(new Object3D(part));
        return parts.toArray(new Object3D[0]);
    }
}
