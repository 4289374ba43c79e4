// Stand-in for the Bukkit server API and its console: loads the plug-in named by the plugin.yml on
// the class path, enables it and drives it from standard input (join NAME, as NAME COMMAND..., or a
// console command), until the input ends.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit
{
	private static final CommandSender CONSOLE = new CommandSender()
	{
		public void sendMessage(String message) {System.out.println(message);}
		public boolean hasPermission(String name) {return true;}
		public String getName() {return "CONSOLE";}
	};
	private static PluginManager pluginManager;
	private static Map<String, Player> players;
	private static Map<?, ?> commands;
	private static JavaPlugin plugin;

	public static PluginManager getPluginManager() {return pluginManager;}
	public static Collection<Player> getOnlinePlayers() {return players.values();}
	public static CommandSender getConsoleSender() {return CONSOLE;}

	public static boolean dispatchCommand(CommandSender sender, String line)
	{
		String[] words = line.split(" ");
		if(!commands.containsKey(words[0])) {System.out.println("Unknown command: " + words[0]);return false;}
		// Calls the plug-in's onCommand directly, without checking any permission plugin.yml
		// declares for the command, unlike Bukkit, which refuses a sender lacking it before
		// onCommand runs.
		return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, Object> description = new Yaml().load(Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		players = new LinkedHashMap<>();
		pluginManager = new PluginManager();
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;)
		{
			String[] words = line.split(" ", 3);
			if(words[0].equals("join"))
			{
				Player player = new Player(words[1]);
				players.put(words[1], player);
				System.out.println(words[1] + " joined, UUID " + player.getUniqueId());
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if(words[0].equals("as")) {dispatchCommand(players.get(words[1]), words[2]);}
			else {dispatchCommand(CONSOLE, line);}
		}
	}
}
