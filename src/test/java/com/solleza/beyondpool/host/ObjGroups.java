package com.solleza.beyondpool.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * Reads an OBJ data file's text on its own: the groups in file order, each with the bounds of the
 * vertices its faces use. Tests hold the loaded models against it.
 */
public class ObjGroups {
	public static Map<String, BoundingBox> read(final String internalPath) {
		List<Vector3> vertices = new ArrayList<Vector3>();
		Map<String, BoundingBox> groups = new LinkedHashMap<String, BoundingBox>();
		BoundingBox group = null;
		for (String line : Gdx.files.internal(internalPath).readString().split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t[0].equals("v")) {
				vertices.add(new Vector3(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])));
			} else if (t[0].equals("g") || t[0].equals("o")) {
				group = groups.computeIfAbsent(t[1], name -> new BoundingBox().inf());
			} else if (t[0].equals("f")) {
				for (int i = 1; i < t.length; i++) group.ext(vertices.get(Integer.parseInt(t[i].split("/")[0]) - 1));
			}
		}
		return groups;
	}

	public static boolean same(final BoundingBox a, final BoundingBox b) {
		return a.min.epsilonEquals(b.min, 1e-4f) && a.max.epsilonEquals(b.max, 1e-4f);
	}
}
