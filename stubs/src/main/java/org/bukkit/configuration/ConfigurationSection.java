// Stand-in for the Bukkit server API: a configuration read and written by dotted paths, each dot
// going one nested section deeper.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ConfigurationSection
{
	private final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {this.values = values;}

	public Object get(String path)
	{
		Object value = values;
		for(String key : path.split("\\.")) {value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;}
		return value;
	}

	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(section.get(keys[i]) instanceof Map)) {section.put(keys[i], new LinkedHashMap<String, Object>());}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<>();
		// Every item, a map or null included, becomes text, unlike Bukkit, which keeps only
		// strings and primitive wrappers and skips other items.
		if(get(path) instanceof List<?> items) {items.forEach(item -> list.add(String.valueOf(item)));}
		return list;
	}

	public boolean contains(String path) {return get(path) != null;}

	public ConfigurationSection getConfigurationSection(String path)
	{
		return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
	}

	public void createSection(String path) {set(path, new LinkedHashMap<String, Object>());}
}
