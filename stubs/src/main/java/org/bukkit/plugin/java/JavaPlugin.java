// Stand-in for the Bukkit server API: a plug-in, with its configuration kept in
// plugins/<name from plugin.yml>/config.yml as UTF-8 YAML.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin
{
	private final Path file = Path.of("plugins", new Yaml().<Map<String, Object>>load(
		getClass().getClassLoader().getResourceAsStream("plugin.yml")).get("name").toString(), "config.yml");
	private Map<String, Object> values;

	public void onEnable() {}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {return false;}

	public ConfigurationSection getConfig()
	{
		if(values == null) {reloadConfig();}
		return new ConfigurationSection(values);
	}

	/**
	 * Reads only the file on disk, unlike Bukkit, which also sets the config.yml bundled in the
	 * plug-in's jar as defaults.
	 */
	public void reloadConfig()
	{
		values = new LinkedHashMap<>();
		if(Files.exists(file))
		{
			try(Reader in = Files.newBufferedReader(file))
			{
				Map<String, Object> loaded = new Yaml().load(in);
				if(loaded != null) {values = loaded;}
			} catch(IOException e) {throw new UncheckedIOException(e);}
		}
	}

	public void saveConfig()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try
		{
			Files.createDirectories(file.getParent());
			try(Writer out = Files.newBufferedWriter(file)) {new Yaml(options).dump(values, out);}
		} catch(IOException e) {throw new UncheckedIOException(e);}
	}
}
