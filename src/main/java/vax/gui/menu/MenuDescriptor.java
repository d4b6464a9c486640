package vax.gui.menu;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import vax.gui.Alignment;
import vax.state.StateUtils;

/**
 * Menu description loaded from JSON: the elements, the default and named styles, the alignment and
 * the scrollbar flag.
 */
public class MenuDescriptor
{
	// need to remember HashMap types so we know what to load during JSON de-serialization
	
	private HashMap<String, ?> menuSettings;
	
	private Alignment menuAlignment;
	private boolean alwaysShowScrollbar;
	
	private final HashMap<String, MenuElementDescriptor> menuElements = new HashMap<String, MenuElementDescriptor>();
	// default style to be inherited from for all MenuElements
	private MenuElementDescriptor defaultStyle;
	// map of general styles defined separately for making the menu more readable
	private final HashMap<String, MenuElementDescriptor> styleDefinitions = new HashMap<String, MenuElementDescriptor>();
	
	/**
	 * Loads a MenuDescriptor from a JSON file.
	 * @param filename the internal file to read
	 * @return the loaded descriptor
	 */
	public static MenuDescriptor load(String filename)
	{
		MenuDescriptor menuDescriptor = StateUtils.fromJSON(MenuDescriptor.class, Gdx.files.internal(filename).readString()); 	// JSON-deserialize file
		// An element with no id takes its map key, e.g. key "play" gives id "play".
		menuDescriptor.inheritIds();  // add ids
		return menuDescriptor;
	}
	
	private void inheritIds()
	{
		for (Map.Entry<String, MenuElementDescriptor> entry : menuElements.entrySet())
		{
			MenuElementDescriptor med = entry.getValue();
			if (med.id == null) med.id = entry.getKey();
		}
	}
	
	/**
	 * Returns the MenuElementDescriptor associated with a given key
	 * @param id the element key
	 * @return the element, or null if none
	 */
	public MenuElementDescriptor getMenuElement(String id)
	{
		// Returns null for an unknown id.
		return menuElements.get(id);
	}
	
	/**
	 * Returns the default MenuElementDescriptor associated, that all other MenuElements can inherit from.
	 */
	public MenuElementDescriptor getDefaultElement()
	{
		// Falls back to MenuElementDescriptor.DEFAULT when the JSON defines no default style.
		return defaultStyle != null ? defaultStyle : MenuElementDescriptor.DEFAULT;
	}
	
	public HashMap<String, ?> getMenuSettings()
	{
		return menuSettings;
	}
	
	/**
	 * Looks up a named style definition, not a menu element. Returns null if none matches.
	 */
	public MenuElementDescriptor getElementClass(String id)
	{
		return styleDefinitions.get(id);
	}
	
	public Alignment getMenuAlignment() { return menuAlignment; }
	
	/**
	 * Returns the alwaysShowScrollbar field.
	 */
	public boolean isAlwaysUseScrollbar() { return alwaysShowScrollbar; }
}
