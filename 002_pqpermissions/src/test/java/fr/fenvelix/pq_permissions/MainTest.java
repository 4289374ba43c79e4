/*
 * Exercises the permission commands through whole server starts: run() pipes console lines into
 * Bukkit.main and hands back the printed output, and each test asserts on it and on the YAML
 * written to disk. config.yml is the state that survives from one run() to the next, which is why
 * emptyServer removes it before every test. UUIDs are name-based, so a run that only joins a
 * player yields the UUID later runs pass as an argument. Here permadd and permdel take just a
 * player and a node.
 */
package fr.fenvelix.pq_permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.Before;
import org.junit.Test;

// Drives part 002 through the stand-in server's console, one start per run(), in target/.
public class MainTest
{
	private static final Path CONFIG = Path.of("plugins", "pq_permissions", "config.yml");

	@Before
	public void emptyServer() throws Exception {Files.deleteIfExists(CONFIG);}

	private static String run(String... lines) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Without a trailing \n the final line is still read; no lines at all means an empty
		// stream, so the start only enables the plugin.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// Restoring System.out in finally keeps a start that throws from swallowing JUnit's later
		// output.
		try {Bukkit.main(new String[0]);} finally {System.setOut(console);}
		return out.toString(StandardCharsets.UTF_8);
	}

	// The UUID printed by the last join of a run.
	private static String uuid(String output) {return output.replaceAll("(?s).*UUID (\\S+).*", "$1");}

	/**
	 * After the first run creates the file, the duplicate message is rewritten to Already; the
	 * repeated permadd must show §2Already, so run 2 kept the edit.
	 */
	@Test
	public void startWritesMessagesOnceAndKeepsEditedOnes() throws Exception
	{
		assertTrue(run().contains("[pq_permissions] yml edited\n"));
		String yml = Files.readString(CONFIG);
		for(String key : new String[] {"players:", "add:", "unfind:", "nomany:", "noaccess:", "del:", "deja:"}) {assertTrue(key, yml.contains(key));}
		Files.writeString(CONFIG, yml.replace("Perm deja définie", "Already"));
		String out = run("join Bob", "permadd Bob fly", "permadd Bob fly");
		assertFalse(out.contains("yml edited"));
		assertTrue(out.contains("§2Already"));
	}

	@Test
	public void pqPermissionsListsTheCommands() throws Exception
	{
		assertTrue(run("pq_permissions").contains("Commandes privé: permadd*, permdel°"));
	}

	@Test
	public void permaddGrantsByNameOrUuidAndLogsIt() throws Exception
	{
		String alice = uuid(run("join Alice")), bob = uuid(run("join Bob"));
		String out = run("join Alice", "join Bob", "permadd Alice permadd", "as Alice permadd " + bob + " fly",
			"as Bob permadd Alice fly", "permadd Bob", "permadd Carol fly", "permadd Bob fly");
		// Both grants go to the sender first and the target second: the fly line for Alice is her
		// reply as sender, Bob's is his notice.
		assertTrue(out.contains("[Alice] §2Perm ajoutée : permadd\n[Alice] §2Perm ajoutée : fly\n[Bob] §2Perm ajoutée : fly\n"));
		// Lacking a permadd attachment, Bob is refused; then the console leaves out the node,
		// names Carol who never joined, and repeats Bob's grant.
		assertTrue(out.contains("[Bob] §4Vous n'avez pas acces à cette commande\n§4arguments manquants : Pseudo ET Permission\n"
			+ "§4Joueur non trouvé\n§2Perm deja définie\n"));
		String yml = Files.readString(CONFIG);
		// Even when the command named the player, the logged line holds the UUID.
		assertTrue(yml.contains("- nologpermadd " + alice + " permadd\n") && yml.contains("- nologpermadd " + bob + " fly\n"));
	}

	@Test
	public void permdelRevokesByNameOrUuidAndLogsIt() throws Exception
	{
		String bob = uuid(run("join Bob"));
		String out = run("join Bob", "permadd Bob fly", "permadd Bob walk", "permdel " + bob + " fly", "permdel Bob walk",
			"permdel Bob fly", "permdel " + bob + " walk", "as Bob permdel Bob fly", "permdel Bob", "permdel Carol fly");
		// Once a node is gone, revoking it again prints the duplicate-grant message.
		assertTrue(out.contains("§2Perm supprimée : fly\n[Bob] §2Perm supprimée : fly\n§2Perm supprimée : walk\n[Bob] §2Perm supprimée : walk\n"
			+ "§2Perm deja définie\n§2Perm deja définie\n[Bob] §4Vous n'avez pas acces à cette commande\n"
			+ "§4arguments manquants : Pseudo ET Permission\n§4Joueur non trouvé\n"));
		String yml = Files.readString(CONFIG);
		assertTrue(yml.contains("- nologpermdel " + bob + " fly\n") && yml.contains("- nologpermdel " + bob + " walk\n"));
	}

	@Test
	public void nologCommandsApplyWithoutWriting() throws Exception
	{
		String bob = uuid(run("join Bob"));
		String out = run("join Bob", "nologpermadd " + bob + " fly", "permadd Bob fly", "nologpermdel " + bob + " fly",
			"nologpermdel " + bob + " fly", "nologpermadd " + bob);
		// The successful nologpermdel prints nothing, so the duplicate reply to permadd is
		// immediately followed by the second nologpermdel failing with a prefix.
		assertTrue(out.contains("§2Perm deja définie\nfail permissions : §2Perm deja définie\nfail permissions : §4arguments manquants"));
		assertFalse(Files.readString(CONFIG).contains("nologperm"));
	}

	@Test
	public void joinReplaysGrantsAndRevocationsInOrder() throws Exception
	{
		run("join Bob", "permadd Bob fly", "permadd Bob walk", "permdel Bob walk");
		String out = run("join Bob", "permadd Bob fly", "permdel Bob walk", "join Carol");
		// Grants and the revocation replay in log order, so Bob holds fly but not walk and both
		// commands change nothing; Carol, the last join, is then stored as an empty map.
		assertTrue(out.contains("§2Perm deja définie\n§2Perm deja définie\n"));
		assertTrue(Files.readString(CONFIG).contains(uuid(out) + ": {}"));
	}
}
