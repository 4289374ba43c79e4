/*
 * Grants and revokes permissions on online players through chat commands and keeps a per-player
 * log of each change in the plugin config so it can be applied again later. permadd and permdel
 * find the target by UUID string first, then by name. They add a permission attachment set to true
 * or false, message both sides and append a replayable command line under players.<uuid>. When a
 * player joins, the handler runs each logged line from the console as nologpermadd or
 * nologpermdel. Those two commands set the attachment again without logging.
 */
package fr.fenvelix.pq_permissions;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
	/**
	 * Kept as a field because the forEach lambdas below cannot assign a local variable; it carries
	 * the match result from the UUID pass to the name pass and the not-found message.
	 */
	boolean playerFound =false;
	/**
	 * Scratch list shared by the command branches and the join handler, reloaded from the config
	 * before each use.
	 */
	List<String> history;
	@Override
	public void onEnable() 
	{
		Bukkit.getPluginManager().registerEvents(this, this);
		// Runs once at enable, after the listener is registered, so the players section and
		// message texts exist before any command or join reads them.
		config_load_create(false);
	}
	public void config_load_create(boolean reload) 
	{
		// With reload true the file on disk is read again first, so edits made outside the server
		// are kept rather than overwritten by the defaults below.
		if(reload) {reloadConfig();}
		if(getConfig().getConfigurationSection("players")==null) {getConfig().createSection("players");}
		
		int addedDefaults=0;
		
		addedDefaults += test_or_set_config("lang.perm.add", "§2Perm ajoutée : ",0,false, 1);
		addedDefaults += test_or_set_config("lang.perm.unfind", "§4Joueur non trouvé",0,false, 1);
		addedDefaults += test_or_set_config("lang.perm.nomany", "§4arguments manquants : Pseudo ET Permission ET Valeur",0,false, 1);
		addedDefaults += test_or_set_config("lang.perm.noaccess", "§4Vous n'avez pas acces à cette commande",0,false, 1);
		addedDefaults += test_or_set_config("lang.perm.del", "§2Perm supprimée : ",0,false, 1);
		addedDefaults += test_or_set_config("lang.perm.deja", "§2Perm deja définie",0,false, 1); 
		
		// The file is written only when at least one key was missing, so an unchanged config is
		// not rewritten on each load.
		if(addedDefaults>0) {saveConfig();System.out.println("[pq_permissions] yml edited");}
	}
	/**
	 * Returns 1 when the key was absent and a default was set, 0 otherwise, so callers can add up
	 * the results. typevalue selects which default is stored: 1 string, 2 int, 3 boolean, and any
	 * other value stores the text "error".
	 */
	public int test_or_set_config(String name, String defaultString, int defaultInt, boolean defaultBoolean , int typevalue) 
	{
		if(getConfig().get(name)==null) {getConfig().set(name, (typevalue==1)?defaultString:(typevalue==2)?defaultInt:(typevalue==3)?defaultBoolean:"error");return 1;} 
		return 0;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command commande, String label, String[] args)
	{
		// Branches on the registered command name rather than the typed label, so aliases reach
		// the same branch.
		if(commande.getName().equals("pq_permissions"))
		{
			sender.sendMessage("Commandes privé: permadd*, permdel°");
			
			
		} else 
		{
			if(commande.getName().equals("permadd"))
			{
				if(sender.hasPermission("permadd"))
				{
					// Needs at least three arguments (target, permission, value); the value is
					// only written into the log line, and the attachment is always set to true.
					if(args.length>2) 
					{
							playerFound = false;
							// First pass treats args[0] as a UUID string, for example
							// "069a79f4-...", which is the form the replayed log lines use.
							Bukkit.getOnlinePlayers().forEach(player->
							{
								if(player.getUniqueId().toString().equals(args[0]))
								{
									if(player.hasPermission(args[1]))
									{
										sender.sendMessage(getConfig().getString("lang.perm.deja"));
									} else
									{
										player.addAttachment(this, args[1], true);
										
										sender.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
										
										if(!player.getName().equals(sender.getName())) {player.sendMessage(getConfig().getString("lang.perm.add") + args[1]);}
										
										// Appends to the player's existing list, so with earlier
										// grants for a and b the list becomes three entries, for
										// example "nologpermadd <uuid> c true" after the first
										// two.
										history = getConfig().getStringList("players."+player.getUniqueId());
										history.add("nologpermadd " + player.getUniqueId() + " " + args[1] + " " + args[2]);
										getConfig().set("players."+player.getUniqueId(), history);
										saveConfig();
										
									}playerFound = true;
								}
							});
							// Name fallback runs only when no UUID matched; for "/permadd Steve
							// x.y true", "Steve" never equals a UUID string, so the match is made
							// here.
							if(!playerFound) {
								Bukkit.getOnlinePlayers().forEach(player->
								{
									if(player.getName().equals(args[0]))
									{
										if(player.hasPermission(args[1]))
										{
											sender.sendMessage(getConfig().getString("lang.perm.deja"));
										} else
										{
											player.addAttachment(this, args[1], true);
											
											sender.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
											
											if(!player.getName().equals(sender.getName())) {player.sendMessage(getConfig().getString("lang.perm.add") + args[1]);}
											
											history = getConfig().getStringList("players."+player.getUniqueId());
											history.add("nologpermadd " + player.getUniqueId() + " " + args[1] + " " + args[2]);
											getConfig().set("players."+player.getUniqueId(), history);
											saveConfig();
											
										}playerFound = true;
									}
								});
							}
							// playerFound stays false only when neither pass matched an online
							// player, so offline targets get this message and nothing is logged.
							if(!playerFound) {sender.sendMessage(getConfig().getString("lang.perm.unfind"));}
					} else {sender.sendMessage(getConfig().getString("lang.perm.nomany"));}
				} else {sender.sendMessage(getConfig().getString("lang.perm.noaccess"));}
			} else 
			{
				if(commande.getName().equals("permdel"))
				{
					if(sender.hasPermission("permadd"))
					{
						// Two arguments are enough here: target and permission.
						if(args.length>1) 
						{
								playerFound = false;
								Bukkit.getOnlinePlayers().forEach(player->
								{
									if(player.getUniqueId().toString().equals(args[0]))
									{
										if(player.hasPermission(args[1]))
										{
											// Adds a new attachment with the value false rather
											// than removing the earlier one; the player's
											// effective permission then rests on how Bukkit
											// resolves both attachments.
											player.addAttachment(this, args[1], false);
											
											sender.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
											
											if(!player.getName().equals(sender.getName())) {player.sendMessage(getConfig().getString("lang.perm.del") + args[1]);}
											
											history = getConfig().getStringList("players."+player.getUniqueId());
											history.add("nologpermdel " + player.getUniqueId() + " " + args[1]);
											getConfig().set("players."+player.getUniqueId(), history);
											saveConfig();
										} else
										{
											sender.sendMessage(getConfig().getString("lang.perm.deja"));
										}playerFound = true;
									}
								});
								if(!playerFound) {
									Bukkit.getOnlinePlayers().forEach(player->
									{
										if(player.getName().equals(args[0]))
										{
											if(player.hasPermission(args[1]))
											{
												player.addAttachment(this, args[1], false);
												
												sender.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
												
												if(!player.getName().equals(sender.getName())) {player.sendMessage(getConfig().getString("lang.perm.del") + args[1]);}
												
												history = getConfig().getStringList("players."+player.getUniqueId());
												history.add("nologpermdel " + player.getUniqueId() + " " + args[1]);
												getConfig().set("players."+player.getUniqueId(), history);
												saveConfig();
											} else
											{
												sender.sendMessage(getConfig().getString("lang.perm.deja"));
											}playerFound = true;
										}
									});
								}
								if(!playerFound) {sender.sendMessage(getConfig().getString("lang.perm.unfind"));}
						} else {sender.sendMessage(getConfig().getString("lang.perm.nomany"));}
					} else {sender.sendMessage(getConfig().getString("lang.perm.noaccess"));}
				} else {
					// Replay form of permadd, run from the join handler: UUID match only, and no
					// message to the target, no log entry and no save, so replaying never adds to
					// the history.
					if(commande.getName().equals("nologpermadd"))
					{
						
						if(sender.hasPermission("permadd"))
						{
							if(args.length>2) 
							{
									
									Bukkit.getOnlinePlayers().forEach(player->
										{
											if(player.getUniqueId().toString().equals(args[0]))
											{
												System.out.println("[permission] ok player" + player.getName());
												if(player.hasPermission(args[1])) {sender.sendMessage("merd permissions : " + getConfig().getString("lang.perm.deja"));}
												else
												{
													System.out.println("[permission] add " + args[1] + " true");
													player.addAttachment(this, args[1], true);
												}
												playerFound = true;
											}
										}
									);
									
							} else {sender.sendMessage("merd permissions : " + getConfig().getString("lang.perm.nomany"));}
							
						} else {sender.sendMessage(getConfig().getString("lang.perm.noaccess"));}
					
					
					
					} else {if(commande.getName().equals("nologpermdel"))
					{
						
						if(sender.hasPermission("permadd"))
						{
							// Same replay shape for removals; like permdel it needs only the UUID
							// and the permission.
							if(args.length>1) 
							{
									
									Bukkit.getOnlinePlayers().forEach(player->
										{
											if(player.getUniqueId().toString().equals(args[0]))
											{
												if(player.hasPermission(args[1]))
												{
													player.addAttachment(this, args[1], false);
												} else {sender.sendMessage("merd permissions : " + getConfig().getString("lang.perm.deja"));}
											}
										}
									);
									
							} else {sender.sendMessage("merd permissions : " + getConfig().getString("lang.perm.nomany"));}
							
						} else {sender.sendMessage(getConfig().getString("lang.perm.noaccess"));}
					
					
					
					}}
				
				}
				
			}
			
		}
		
		
		// Returning true for every command stops Bukkit from printing the usage text from
		// plugin.yml.
		return true;
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) 
	{
		// replay the stored permission commands of this player from the console
		if(getConfig().contains("players." + event.getPlayer().getUniqueId())) {
			// Each stored entry is a full command line such as "nologpermadd <uuid> perm true",
			// dispatched as the console, so the entries run in the order they were logged.
			history = getConfig().getStringList("players." + event.getPlayer().getUniqueId());
			history.forEach(entry->{
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), entry);
			});
		} else {getConfig().createSection("players." + event.getPlayer().getUniqueId());saveConfig();}
		
	}
	}
