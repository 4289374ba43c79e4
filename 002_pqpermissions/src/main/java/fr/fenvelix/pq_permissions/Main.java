/*
 * Grants or removes permissions on online players by command, keeps each player's changes as
 * replayable command strings in the config under "players.<uuid>", and on join dispatches those
 * strings from the console so the changes are applied again. onEnable registers the join listener,
 * then fills in any missing message keys. permadd and permdel look for the target by UUID string,
 * then by exact name, apply a permission attachment, append a "nologpermadd" or "nologpermdel"
 * entry and save. The nolog commands apply the change without writing history, so replaying them
 * does not grow the list. The playerFound and history fields are shared scratch state across all
 * handlers.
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
	 * Kept as a field because the forEach lambdas cannot assign a local; permadd and permdel reset
	 * it before each search, and any matching player sets it to true.
	 */
	boolean playerFound = false;
	/**
	 * Scratch list overwritten by every handler; it holds only whatever list was read last.
	 */
	List<String> history;
	@Override
	public void onEnable()
	{
		Bukkit.getPluginManager().registerEvents(this, this);
		// false skips reloadConfig and works on the config already loaded at startup.
		config_load_create(false);
	}
	public void config_load_create(boolean reload) {
		if(reload) {
			reloadConfig();
		}
		if(getConfig().getConfigurationSection("players") == null)
			getConfig().createSection("players");
		// Each call returns 1 only when it wrote a missing key, so a nonzero sum means at least
		// one default was added and the file is saved once; with a fresh config all six keys are
		// missing, the sum is 6 and one save follows.
		if((0
			+ test_or_set_config("lang.perm.add", "§2Perm ajoutée : ", 0, false, 1)
			+ test_or_set_config("lang.perm.unfind", "§4Joueur non trouvé", 0, false, 1)
			+ test_or_set_config("lang.perm.nomany", "§4arguments manquants : Pseudo ET Permission", 0, false, 1)
			+ test_or_set_config("lang.perm.noaccess", "§4Vous n'avez pas acces à cette commande", 0, false, 1)
			+ test_or_set_config("lang.perm.del", "§2Perm supprimée : ", 0, false, 1)
			+ test_or_set_config("lang.perm.deja", "§2Perm deja définie", 0, false, 1)
			) > 0 ) {
				saveConfig();
				System.out.println("[pq_permissions] yml edited");
		}
	}
	// typevalue : 1 = texte, 2 = entier, 3 = booléen
	public int test_or_set_config(String name, String defaultString, int defaultInt, boolean defaultBoolean, int typevalue) {
		// Only a key that is absent is set, so values already in the config are never overwritten;
		// for example, typevalue 2 stores defaultInt and returns 1, and any typevalue other than
		// 1, 2 or 3 stores the text "error".
		if(getConfig().get(name) == null) {
			getConfig().set(name, typevalue == 1 ? defaultString : typevalue == 2 ? defaultInt : typevalue == 3 ? defaultBoolean : "error");
			return 1;
		}
		return 0;
	}
	
		
	@Override
	public boolean onCommand(CommandSender sender, Command commande, String label, String[] args)
	{
		if (commande.getName().equals("pq_permissions")) { // liste des commandes privées
			sender.sendMessage("Commandes privé: permadd*, permdel°");
		}else if (commande.getName().equals("permadd")) { // ajout d'une permission a un joueur
			if(sender.hasPermission("permadd")) {
				if(args.length > 1) {
					playerFound = false;
					// The first pass compares the full UUID string; the name pass below runs only
					// when no UUID matched, and both comparisons are exact and case-sensitive.
					Bukkit.getOnlinePlayers().forEach(player -> {
						if(player.getUniqueId().toString().equals(args[0])) {
							// A permission the player already holds from any source is reported
							// back and nothing is recorded.
							if(player.hasPermission(args[1])) {
								sender.sendMessage(getConfig().getString("lang.perm.deja"));
							}else {
								player.addAttachment(this, args[1], true);
								// The entry is a console command whose first argument is the UUID,
								// such as "nologpermadd <uuid> fly", and it is the same form
								// onPlayerJoin dispatches on the next join.
								history = getConfig().getStringList("players." + player.getUniqueId());
								history.add("nologpermadd " + player.getUniqueId() + " " + args[1]);
								getConfig().set("players." + player.getUniqueId(), history);
								saveConfig();
								sender.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
								// Skips the second message when the sender targeted themselves.
								if(!player.getName().equals(sender.getName()))
									player.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
							}
							playerFound=true;
						}
					});
					if(!playerFound) {
						Bukkit.getOnlinePlayers().forEach(player -> {
							if(player.getName().equals(args[0])) {
								if(player.hasPermission(args[1])) {
									sender.sendMessage(getConfig().getString("lang.perm.deja"));
								}else {
									player.addAttachment(this, args[1], true);
									history = getConfig().getStringList("players." + player.getUniqueId());
									history.add("nologpermadd " + player.getUniqueId() + " " + args[1]);
									getConfig().set("players." + player.getUniqueId(), history);
									saveConfig();
									sender.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
									if(!player.getName().equals(sender.getName()))
										player.sendMessage(getConfig().getString("lang.perm.add") + args[1]);
								}
								playerFound=true;
							}
						});
					}
					if(!playerFound)
						sender.sendMessage(getConfig().getString("lang.perm.unfind"));
				}else {
					sender.sendMessage(getConfig().getString("lang.perm.nomany"));
				}
			}else {
				sender.sendMessage(getConfig().getString("lang.perm.noaccess"));
			}
		}else if(commande.getName().equals("permdel")) { // supression d'une permission a un joueur
			// The "permadd" node also gates removal.
			if(sender.hasPermission("permadd")) {
				if(args.length > 1) {
					playerFound = false;
					Bukkit.getOnlinePlayers().forEach(player -> {
						if(player.getUniqueId().toString().equals(args[0])) {
							if(player.hasPermission(args[1])) {
								// Removal adds an attachment set to false instead of deleting the
								// earlier grant; since adds and deletes are appended in order,
								// replay applies them in that same sequence.
								player.addAttachment(this, args[1], false);
								history = getConfig().getStringList("players." + player.getUniqueId());
								history.add("nologpermdel " + player.getUniqueId() + " " + args[1]);
								getConfig().set("players." + player.getUniqueId(), history);
								saveConfig();
								sender.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
								if(!player.getName().equals(sender.getName()))
									player.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
							}else {
								// The "deja" message is reused here for a player who does not hold
								// the permission.
								sender.sendMessage(getConfig().getString("lang.perm.deja"));
							}
							playerFound=true;
						}
					});
					if(!playerFound) {
						Bukkit.getOnlinePlayers().forEach(player -> {
							if(player.getName().equals(args[0])) {
								if(player.hasPermission(args[1])) {
									player.addAttachment(this, args[1], false);
									history = getConfig().getStringList("players." + player.getUniqueId());
									history.add("nologpermdel " + player.getUniqueId() + " " + args[1]);
									getConfig().set("players." + player.getUniqueId(), history);
									saveConfig();
									sender.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
									if(!player.getName().equals(sender.getName()))
										player.sendMessage(getConfig().getString("lang.perm.del") + args[1]);
								}else {
									sender.sendMessage(getConfig().getString("lang.perm.deja"));
								}
								playerFound=true;
							}
						});
					}
					if(!playerFound)
						sender.sendMessage(getConfig().getString("lang.perm.unfind"));
				}else {
					sender.sendMessage(getConfig().getString("lang.perm.nomany"));
				}
			}else {
				sender.sendMessage(getConfig().getString("lang.perm.noaccess"));
			}
		}else if(commande.getName().equals("nologpermadd")) {
			if(sender.hasPermission("permadd")) {
				if(args.length > 1) {
					// Matches by UUID only, with no name fallback, and writes nothing to the
					// config; success goes to standard output rather than to the sender.
					Bukkit.getOnlinePlayers().forEach(player -> {
						if(player.getUniqueId().toString().equals(args[0])) {
							if(player.hasPermission(args[1])) {
								sender.sendMessage("fail permissions : " + getConfig().getString("lang.perm.deja"));
							}else {
								player.addAttachment(this, args[1], true);
								System.out.println("[permission] add " + args[1] + " to player " + player.getName());
							}
							playerFound=true;
						}
					});
				}else {
					sender.sendMessage("fail permissions : " + getConfig().getString("lang.perm.nomany"));
				}
			}else {
				sender.sendMessage(getConfig().getString("lang.perm.noaccess"));
			}
		}else if(commande.getName().equals("nologpermdel")) {
			if(sender.hasPermission("permadd")) {
				if(args.length > 1) {
					// Success is silent; only a missing permission produces a message.
					Bukkit.getOnlinePlayers().forEach(player -> {
						if(player.getUniqueId().toString().equals(args[0])) {
							if(player.hasPermission(args[1])) {
								player.addAttachment(this, args[1], false);
							}else {
								sender.sendMessage("fail permissions : " + getConfig().getString("lang.perm.deja"));
							}
						}
					});
				}else {
					sender.sendMessage("fail permissions : " + getConfig().getString("lang.perm.nomany"));
				}
			}else {
				sender.sendMessage(getConfig().getString("lang.perm.noaccess"));
			}
		}
		// Returning true for every path means Bukkit never prints the command's usage text.
		return true;
	}
	// rejoue les commandes enregistrées du joueur à sa connexion
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		// Stored entries are dispatched in list order with the console as sender, which runs the
		// nolog commands on the joining player.
		if(getConfig().contains("players." + event.getPlayer().getUniqueId())) {
			this.history = getConfig().getStringList("players." + event.getPlayer().getUniqueId());
			history.forEach(entry -> {Bukkit.dispatchCommand(Bukkit.getConsoleSender(), entry);});
		}else {
			// An empty section is created on first join so that contains is true on every later
			// join.
			getConfig().createSection("players." + event.getPlayer().getUniqueId());
			saveConfig();
		}
	}
}
