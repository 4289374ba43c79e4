// Stand-in for the Bukkit server API: an online player, whose UUID is derived from the name; a
// node is granted as its newest attachment says, and refused when it has none.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender
{
	private final String name;
	private final UUID uniqueId;
	private final Map<String, Boolean> attachments = new HashMap<>();

	public Player(String name)
	{
		this.name = name;
		uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {return name;}
	public UUID getUniqueId() {return uniqueId;}
	public void sendMessage(String message) {System.out.println("[" + name + "] " + message);}
	public boolean hasPermission(String name) {return attachments.getOrDefault(name, false);}
	/**
	 * Returns nothing, unlike Bukkit, which returns a PermissionAttachment.
	 */
	public void addAttachment(JavaPlugin plugin, String name, boolean value) {attachments.put(name, value);}
}
