/*
 * Maps level descriptors to score stats and serializes through libGDX Json as a single object
 * keyed by descriptor strings. write() uses each key's toString as the field name. read() parses
 * each field name back with the String constructor and reads its value as ScoreStats. A key with a
 * null part is written as "null", which read() cannot parse.
 */
package com.solleza.beyondpool.state;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.solleza.beyondpool.game.ScoreStats;

import java.util.HashMap;
import java.util.Map;

public class ScoreStatsLevelMap extends HashMap<LevelNumberDescriptor, ScoreStats> implements Json.Serializable
{
	@Override
	public void write(Json json)
	{
		for(Map.Entry<LevelNumberDescriptor, ScoreStats> entry : this.entrySet())
			json.writeValue(entry.getKey().toString(), entry.getValue(), ScoreStats.class);
	}
	
	@Override
	public void read(Json json, JsonValue jsonData)
	{
		for(JsonValue child = jsonData.child; child != null; child = child.next)
		{
			LevelNumberDescriptor levelNumberDescriptor = new LevelNumberDescriptor(child.name);
			// Looks the value up by the child's name within the parent object rather than reading
			// the child directly.
			ScoreStats scoreStats = json.readValue(child.name, ScoreStats.class, jsonData);
			put(levelNumberDescriptor, scoreStats);
		}
	}
}
