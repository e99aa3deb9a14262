package com.solnovex.bukkit.scizzrhome;

import com.iConomy.iConomy;
import com.iConomy.system.Holdings;
import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;
import com.solnovex.bukkit.scizzrhome.listeners.Server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Homes are kept in map_Homes under keys of the form owner:name. Basic homes use the name
 * "default", and shared homes use "global" as the owner.
 */
public class SolnovexHome extends JavaPlugin {
	private YamlConfiguration config;
	private YamlConfiguration confOld;
	private YamlConfiguration confNew;

	// etc
	Logger log = Logger.getLogger("MineCraft");

	// permissions
	public static PermissionHandler permissionHandler;

	// iConomy
	public iConomy iConomyPlugin = null;
	/**
	 * Price messages read element 1 as the currency word, so the list must hold at least two
	 * entries before any such message is sent.
	 */
	public static ArrayList<String> iMajor;

	// files and folder locations
	private final String FILE_HOMES = "homes.txt";
	private File map_Folder;

	// map of saved homes
	private HashMap<String, Location> map_Homes = new HashMap<String, Location>();

	// plugin information
	public static PluginDescriptionFile info;

	// plugin manager
	public PluginManager pm;

	// config options
	String prefix;

	Boolean optPrefix;

	Boolean optBasicEnabled;
	Double optBasicUse;
	Double optBasicSet;

	Boolean optAdvancedEnabled;
	Double optAdvancedUse;
	Double optAdvancedSet;

	Boolean optGlobalEnabled;
	Double optGlobalUse;
	Double optGlobalSet;

	Boolean optLimitsEnabled;
	Integer optLimitsAdvanced;
	Integer optLimitsGlobal;

	/**
	 * info is read first because loadConfig uses it for the header and the version stamp.
	 */
	@Override
	public void onEnable() {
		// get plugin version
		info = this.getDescription();

		// load/create config file
		try {
			// Errors are only printed and enabling carries on, so the option fields may stay null.
			this.loadConfig();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}

		// register events and register plugin manager
		this.pm = this.getServer().getPluginManager();
		// Two separate listener instances are registered, both at Monitor priority.
		pm.registerEvent(Event.Type.PLUGIN_ENABLE, new Server(this),
				Event.Priority.Monitor, this);
		pm.registerEvent(Event.Type.PLUGIN_DISABLE, new Server(this),
				Event.Priority.Monitor, this);

		// permissions
		setupPermissions();

		// set data folder
		this.map_Folder = this.getDataFolder();

		// check to see if data folder is present
		if (!this.map_Folder.exists()) {
			// folder was not found
			log.info("[" + info.getName()
					+ "] Missing config folder. Making a new one.");
			// create folder
			this.map_Folder.mkdir();
		}

		// check for saved homes list
		File homelist = new File(this.map_Folder.getAbsolutePath()
				+ File.separator + this.FILE_HOMES);
		// check to see if homes list file is present
		if (!homelist.exists()) {
			// file not found
			System.out.print("[" + info.getName()
					+ "] Missing home list. Making a new one.");
			// create file
			try {
				// An empty list file loads as zero homes and counts as a successful load.
				homelist.createNewFile();
				log.info("[" + info.getName()
						+ "] Home list creation successful.");
			} catch (IOException ex) {
				// unable to create file
				log.info("[" + info.getName()
						+ "] Home list creation unsuccessful.");
			}
		}
		// load homes
		if (loadHomes()) {
			// homes loaded successfully
			log.info("[" + info.getName() + "] Home list loaded successfully.");
			// check if homes need to be lowercased
			if (this.needLower()) {
				// homes need to be lowercased
				log.info("[" + info.getName()
						+ "] Home list needs to be lower-cased.");
				// save all homes
				if (lowerHomes()) {
					// all homes saved successfully
					log.info("[" + info.getName()
							+ "] Home list converted successfully.");
				}
			}
		} else {
			// homes could not be loaded
			log.info("[" + info.getName() + "] Home list could not be loaded.");
		}

		log.info("[" + info.getName() + "] " + info.getVersion() + " enabled.");
	}

	/**
	 * Every change already calls saveHomes, so nothing is written on disable.
	 */
	public void onDisable() {
		// log
		log.info("[" + info.getName() + "] " + info.getVersion() + " disabled.");
	}

	// FILE LOADING/CREATING

	private boolean loadConfig() throws FileNotFoundException, IOException,
			InvalidConfigurationException {

		// Three paths: a new file gets the defaults, an existing file is checked and possibly
		// regenerated, and in both cases the file is read again below.
		File file = new File(this.getDataFolder(), "config.yml");

		if (!file.exists()) {
			// if the config does not exist, create it
			try {
				// make the folder
				this.getDataFolder().mkdir();
				// create the config
				file.createNewFile();
				// get the config
				this.config = new YamlConfiguration();
				this.config.load(file);
				this.makeConfig(this.config, file);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// check config
			this.config = new YamlConfiguration();
			this.config.load(file);
			this.checkConfig();
		}
		// get config
		this.config = new YamlConfiguration();
		// Reloaded into a fresh object so the values read below are exactly what is on disk after
		// any regeneration.
		this.config.load(file);
		// config header
		this.config
				.options()
				.header("#SolnovexHome Configuration File\r\n#  basic:                       Basic settings\r\n#      prefix: true                 Show prefix after each in-game command\r\n#      version: "
						+ info.getVersion()
						+ "             Plugin version (DO NOT CHANGE)\r\n"
						+ "#  economy:                     Economy settings\r\n"
						+ "#      basic:                       Basic homes (/home, /home set, /home clear)\r\n"
						+ "#          enabled: false               Should iConomy be used?\r\n"
						+ "#          use: 25.0                    Price for /home\r\n"
						+ "#          set: 125.0                   Price for /home set\r\n"
						+ "#      advanced:                    Advanced homes (/home <name>, /home set <name>, /home clear <name>)\r\n"
						+ "#          enabled: false               Should iConomy be used?\r\n"
						+ "#          use: 50.0                    Price for /home <name>\r\n"
						+ "#          set: 250.0                   Price for /home set <name>\n"
						+ "#      global:                      Global homes (/home a:<name>, /home set-all <name>, /home clear-all <name>)\r\n"
						+ "#          enabled: false               Should iConomy be used?\r\n"
						+ "#          use: 75.0                    Price for /home a:<name>\r\n"
						+ "#          set: 300.0                   Price for /home set-all <name>\r\n"
						+ "#      limits:                      Home limits (0 = unlimited, 1+ = limit)\r\n"
						+ "#          enabled: false               Should limits be enforced?\r\n"
						+ "#          advanced: 0                  Advanced homes limit");
		// Saving writes the header into the file, and the reload makes the in-memory copy match
		// it.
		this.config.save(file);
		this.config.load(file);
		// populate variables
		this.optPrefix = (Boolean) this.config.get("basic.prefix");
		// basic.prefix must exist as a boolean; a missing key makes this unboxing throw
		// NullPointerException.
		if (optPrefix) {
			this.prefix = "[" + info.getName() + "] ";
		} else {
			this.prefix = "";
		}
		this.optBasicEnabled = (Boolean) this.config
				.get("economy.basic.enabled");
		// The casts require each price to load as a YAML float. A value written as 25 instead of
		// 25.0 loads as Integer and fails the Double cast.
		this.optBasicUse = (Double) this.config.get("economy.basic.use");
		this.optBasicSet = (Double) this.config.get("economy.basic.set");
		this.optAdvancedEnabled = (Boolean) this.config
				.get("economy.advanced.enabled");
		this.optAdvancedUse = (Double) this.config.get("economy.advanced.use");
		this.optAdvancedSet = (Double) this.config.get("economy.advanced.set");
		this.optGlobalEnabled = (Boolean) this.config
				.get("economy.global.enabled");
		this.optGlobalUse = (Double) this.config.get("economy.global.use");
		this.optGlobalSet = (Double) this.config.get("economy.global.set");
		this.optLimitsEnabled = (Boolean) this.config.get("limits.enabled");
		this.optLimitsAdvanced = (Integer) this.config.get("limits.advanced");

		return true;
	}

	/**
	 * A missing "basic" section, or a version that differs from the running plugin's, triggers a
	 * full regeneration through updateConfig.
	 */
	private void checkConfig() throws IOException, InvalidConfigurationException {
		// check/validate config
		if (this.config.get("basic") == null) {
			// generate new blank file
			log.info("[" + info.getName()
					+ "] Generating default config file.");
			this.updateConfig();
		} else {
			// check version number
			int vOld = this.vStrip((String) this.config.get("basic.version"));
			// basic.version must be a YAML string. A value that loads as a number fails the String
			// cast, and a missing one makes vStrip throw.
			int vNew = this.vStrip(info.getVersion());
			if (vOld != vNew) {
				log.info("[" + info.getName() + "] Updating config file.");
				this.updateConfig();
			}
		}
	}

	/**
	 * Writes every default key with a save and reload after each set, so a failure partway leaves
	 * a file holding the keys written so far.
	 */
	private void makeConfig(YamlConfiguration conf, File file)
			throws IOException, InvalidConfigurationException {
		// allows re-use
		// basic settings
		conf.set("basic.prefix", true);
		conf.save(file);
		conf.load(file);
		conf.set("basic.version", info.getVersion());
		conf.save(file);
		conf.load(file);

		// economic settings
		conf.set("economy.basic.enabled", false);
		conf.save(file);
		conf.load(file);
		conf.set("economy.basic.use", 25.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.basic.set", 100.0);
		conf.save(file);
		conf.load(file);

		conf.set("economy.advanced.enabled", false);
		conf.save(file);
		conf.load(file);
		conf.set("economy.advanced.use", 50.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.advanced.set", 200.0);
		conf.save(file);
		conf.load(file);

		conf.set("economy.global.enabled", false);
		conf.save(file);
		conf.load(file);
		conf.set("economy.global.use", 75.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.global.set", 300.0);
		conf.save(file);
		conf.load(file);

		// limits
		conf.set("limits.enabled", false);
		conf.save(file);
		conf.load(file);
		conf.set("limits.advanced", 0);
		conf.save(file);
		conf.load(file);
	}

	/**
	 * Moves config.yml to config_OLD.yml, rebuilds config.yml from defaults, then copies each old
	 * value that exists. basic.version is never copied, so the new file carries the running
	 * version.
	 */
	private void updateConfig() throws IOException, InvalidConfigurationException {
		// regenerate the config, carrying over values from the old one
		File fileOld = new File(this.getDataFolder(), "config_OLD.yml");
		File fileNew = new File(this.getDataFolder(), "config.yml");
		try {
			// rename old file
			fileNew.renameTo(fileOld);
			// get configs
			this.confNew = new YamlConfiguration();
			this.confNew.save(fileNew);
			this.confOld = new YamlConfiguration();
			this.confOld.load(fileOld);
			this.makeConfig(this.confNew, fileNew);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (confOld.get("limits.enabled") != null) {
			confNew.set("limits.enabled", confOld.get("limits.enabled"));
		}
		// Each copy is saved and reloaded at once, so the file on disk follows every step.
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("limits.advanced") != null) {
			confNew.set("limits.advanced", confOld.get("limits.advanced"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("basic.prefix") != null) {
			confNew.set("basic.prefix", confOld.get("basic.prefix"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.basic.enabled") != null) {
			confNew.set("economy.basic.enabled",
					confOld.get("economy.basic.enabled"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.basic.use") != null) {
			confNew.set("economy.basic.use", confOld.get("economy.basic.use"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.basic.set") != null) {
			confNew.set("economy.basic.set", confOld.get("economy.basic.set"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.advanced.enabled") != null) {
			confNew.set("economy.advanced.enabled",
					confOld.get("economy.advanced.enabled"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.advanced.use") != null) {
			confNew.set("economy.advanced.use",
					confOld.get("economy.advanced.use"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.advanced.set") != null) {
			confNew.set("economy.advanced.set",
					confOld.get("economy.advanced.set"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.global.enabled") != null) {
			confNew.set("economy.global.enabled",
					confOld.get("economy.global.enabled"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.global.use") != null) {
			confNew.set("economy.global.use", confOld.get("economy.global.use"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
		if (confOld.get("economy.global.set") != null) {
			confNew.set("economy.global.set", confOld.get("economy.global.set"));
		}
		confNew.save(fileNew);
		confNew.load(fileNew);
	}

	// COMMANDS

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// command has ran
		Player player = null;
		try {
			// Console and other non-player senders fail this cast and get a message instead.
			player = (Player) sender;
		} catch (Exception e) {
			sender.sendMessage("[" + info.getName()
					+ "] Only players can use this command.");
			return true;
		}

		// Only the "home" label is handled; every path returns true, so Bukkit never prints its
		// own usage text.
		if (commandLabel.equalsIgnoreCase("home")) {

			// /home
			if (args.length == 0) {
				// user either wants to teleport home, or is using wrong syntax
				if (this
						.checkPermissions(player, this.info.getName()
								+ ".basic.use", true)) {
					// user has permission to teleport home
					Location loc = map_Homes.get(player.getName().toLowerCase()
							+ ":default");
					if (loc != null) {
						// user has a home set
						if (this.checkEnough(player, optBasicUse,
								optBasicEnabled, info.getName()
										+ ".nocost.basic.use", false)) {
							// user can afford to teleport home
							player.teleport(loc);
							player.sendMessage(this.prefix + ChatColor.GREEN
									+ "You suddenly appear at your home.");
						} else {
							// user cannot afford to teleport home
							player.sendMessage(this.prefix + ChatColor.RED
									+ "Teleporting home requires "
									+ ChatColor.YELLOW + this.optBasicUse + ChatColor.RED
									+ " " + this.iMajor.get(1) + ".");
						}
					} else {
						// user doesn't have a home set
						player.sendMessage(this.prefix + ChatColor.RED
								+ "Home not set. Use " + ChatColor.YELLOW + "/home set "
								+ ChatColor.RED + "to set it.");
					}
				} else {
					// user doesn't have permission to teleport home
					player.sendMessage(this.prefix + ChatColor.RED
							+ "You don't have permission to teleport to your home.");
				}
				return true;
			}

			// /home <arg>
			if (args.length == 1) {
				// user wants to get help, use advanced home, or is using wrong
				// syntax
				if (args[0].equalsIgnoreCase("help")) {
					// user is looking for help
					player.sendMessage(this.prefix
							+ ChatColor.YELLOW
							+ "/home help : "
							+ ChatColor.RED
							+ "Show this help message");
					player.sendMessage(this.prefix
							+ ChatColor.YELLOW
							+ "/home [p:<who>] [<name>] : "
							+ ChatColor.RED
							+ "Teleport to a home you [or another player] have set");
					player.sendMessage(this.prefix
							+ ChatColor.YELLOW
							+ "/home set [p:<who>] [<name>] : "
							+ ChatColor.RED
							+ "Set a home for you [or another player]; without <name> sets default");
					player.sendMessage(this.prefix
							+ ChatColor.YELLOW
							+ "/home clear [p:<who>] [<name>] :"
							+ ChatColor.RED
							+ "Remove a home for you [or another player]; without <name> clears default");
					player.sendMessage(this.prefix + ChatColor.YELLOW + "/home a:<name> : "
							+ ChatColor.RED + "Teleport to a global home");
					player.sendMessage(this.prefix + ChatColor.YELLOW
							+ "/home set-all <name> : " + ChatColor.RED
							+ "Set a home for everyone to use");
					player.sendMessage(this.prefix + ChatColor.YELLOW
							+ "/home clear-all <name> : " + ChatColor.RED
							+ "Remove a home from the global list");
					player.sendMessage(this.prefix + ChatColor.YELLOW
							+ "/home list [p:<name>] : " + ChatColor.RED
							+ "List homes you [or another player] have set");
				} else if (args[0].equalsIgnoreCase("admin")) {
					player.sendMessage(this.prefix
							+ ChatColor.YELLOW
							+ "/home admin reload [config|homes] : "
							+ ChatColor.RED
							+ "Reload config or homes; if none given, reload both");
				} else if (args[0].equalsIgnoreCase("set")) {
					// user wishes to set a basic home
					if (this.checkPermissions(player, this.info.getName()
							+ ".basic.set", true)) {
						// The charge is taken inside checkEnough before the home is stored.
						if (this.checkEnough(player, optBasicSet,
								optBasicEnabled, this.info.getName()
										+ ".nocost.basic.set", false)) {
							// user can afford to set basic home
							map_Homes.put(player.getName().toLowerCase()
									+ ":default", player.getLocation());
							this.saveHomes();
							player.sendMessage(this.prefix + ChatColor.GREEN
									+ "Home set. Use " + ChatColor.YELLOW + "/home"
									+ ChatColor.GREEN + " to go back.");
						} else {
							player.sendMessage(this.prefix + ChatColor.RED
									+ "Setting your home requires " + ChatColor.YELLOW
									+ optBasicSet + ChatColor.RED + " " + iMajor.get(1)
									+ ".");
						}
					} else {
						// user doesn't have permission to set basic home
						player.sendMessage(this.prefix + ChatColor.RED
								+ "You don't have permission to set a home.");
					}
				} else if (args[0].equalsIgnoreCase("clear")) {
					// user wishes to clear their basic home
					if (this.checkPermissions(player, this.info.getName()
							+ ".basic.clear", true)) {
						Location loc = map_Homes
								.get(player.getName().toLowerCase()
										+ ":default");
						if (loc != null) {
							map_Homes.remove(player.getName().toLowerCase()
									+ ":default");
							this.saveHomes();
							player.sendMessage(this.prefix
									+ ChatColor.GREEN
									+ "Home cleared. Use "
									+ ChatColor.YELLOW
									+ "/home set"
									+ ChatColor.GREEN
									+ " to set it again.");
						} else {
							player.sendMessage(this.prefix + ChatColor.RED
									+ "Home not set. Use " + ChatColor.YELLOW
									+ "/home set" + ChatColor.RED + " to set it.");
						}
					} else {
						player.sendMessage(this.prefix + ChatColor.RED
								+ "You don't have permission to clear your home.");
					}
				} else if (args[0].equalsIgnoreCase("list")) {
					// user wants to list their homes
					if (this.checkPermissions(player, this.info.getName()
							+ ".list.self", true)) {
						this.listHomes(player, player.getName().toLowerCase());
					} else {
						player.sendMessage(this.prefix + ChatColor.RED
								+ "You don't have permission to list your homes.");
					}
				} else if (args[0].startsWith("a:")) {
					// user wishes to teleport to a global home
					if (this.checkPermissions(player, this.info.getName()
							+ ".global.use", true)) {
						// lookHome returns a name found under any owner, so a prefix can resolve
						// to a name that has no global entry, and loc then stays null.
						Location loc = map_Homes.get("global:"
								+ lookHome(args[0].substring(2)));
						if (loc != null) {
							// home exists
							if (this.checkEnough(player, optGlobalUse,
									optGlobalEnabled, this.info.getName()
											+ ".nocost.global.use", false)) {
								// player can afford to global teleport
								player.teleport(loc);
								player.sendMessage(this.prefix
										+ ChatColor.GREEN
										+ "You suddenly appear at the global home "
										+ ChatColor.YELLOW
										+ lookHome(args[0].substring(2))
										+ ChatColor.GREEN + ".");
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "Teleporting to a global home requires "
										+ ChatColor.YELLOW + optGlobalUse + ChatColor.RED + " "
										+ this.iMajor.get(1) + ".");
							}
						} else {
							player.sendMessage(this.prefix + ChatColor.RED
									+ "Home not set. Use " + ChatColor.YELLOW
									+ "/home set-all <name>" + ChatColor.RED
									+ " to set it.");
						}
					} else {
						player.sendMessage(this.prefix
								+ ChatColor.RED
								+ "You don't have permission to teleport to global homes.");
					}
				} else if (args[0].startsWith("p:")) {
					// user wishes to teleport to someone's default home
					if (this.checkPermissions(player, this.info.getName()
							+ ".basic.use", true)) {
						// other.use is checked with auto = false, so without the Permissions
						// plugin only ops may visit another player's home.
						if (this.checkPermissions(player, this.info.getName()
								+ ".other.use", false)) {
							// The player name may be a prefix, resolved by lookPlayer.
							Location loc = map_Homes.get(lookPlayer(args[0]
									.substring(2)) + ":default");
							if (loc != null) {
								// home exists
								if (this.checkEnough(player, optBasicUse,
										optBasicEnabled, this.info.getName()
												+ ".nocost.basic.use", false)) {
									// player can afford to teleport home
									player.teleport(loc);
									player.sendMessage(this.prefix + ChatColor.GREEN
											+ "You suddenly appear at "
											+ ChatColor.YELLOW
											+ lookPlayer(args[0].substring(2))
											+ ChatColor.GREEN + "'s home.");
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "Teleporting home requires "
											+ ChatColor.YELLOW + this.optBasicUse
											+ ChatColor.RED + " " + this.iMajor.get(1)
											+ ".");
								}
							} else {
								player.sendMessage(this.prefix + ChatColor.RED
										+ "Home not set. Use" + ChatColor.YELLOW
										+ " /home set p:" + args[0].substring(2)
										+ " to set one.");
							}
						} else {
							player.sendMessage(this.prefix
									+ ChatColor.RED
									+ "You don't have permission to teleport to another player's home.");
						}
					} else {
						player.sendMessage(this.prefix + ChatColor.RED
								+ "You don't have permission to teleport home.");
					}
				} else {
					// user wishes to teleport to an advanced home
					if (this.checkPermissions(player, this.info.getName()
							+ ".advanced.use", true)) {
						Location loc = map_Homes.get(player.getName()
								.toLowerCase()
								+ ":"
								+ lookHome(args[0]));
						if (loc != null) {
							// home exists
							if (this.checkEnough(player, optAdvancedUse,
									optAdvancedEnabled, this.info.getName()
											+ ".nocost.advanced.use", false)) {
								// user can afford to teleport to advanced home
								player.teleport(loc);
								player.sendMessage(this.prefix + ChatColor.GREEN
										+ "You suddenly appear at your home.");
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "Teleporting to an advanced home requires "
										+ ChatColor.YELLOW + optAdvancedUse + ChatColor.RED + " "
										+ iMajor.get(1) + ".");
							}
						} else {
							player.sendMessage(this.prefix + ChatColor.RED
									+ "Home not set. Use " + ChatColor.YELLOW
									+ "/home set <name>" + ChatColor.RED
									+ " to set it.");
						}
					} else {
						player.sendMessage(this.prefix
								+ ChatColor.RED
								+ "You don't have permission to teleport to advanced homes.");
					}
				}
				return true;
			}

			// /home <arg> <arg>
			if (args.length == 2) {
				// some kind of advanced use, or is using wrong syntax
				if (args[0].equalsIgnoreCase("set")
						|| args[0].equalsIgnoreCase("set-all")
						|| args[0].startsWith("p:")) {
					// possible set conflict
					if (args[1].equalsIgnoreCase("help")
							|| args[1].equalsIgnoreCase("set")
							|| args[1].equalsIgnoreCase("set-all")
							|| args[1].equalsIgnoreCase("list")
							|| args[1].equalsIgnoreCase("clear")
							|| args[1].equalsIgnoreCase("clear-all")
							|| args[1].equalsIgnoreCase("admin")
							|| args[1].equalsIgnoreCase("all")) {
						// name potentially conflicts with a command, send an
						// error message
						player.sendMessage(this.prefix + ChatColor.RED
								+ "That name (" + ChatColor.YELLOW + args[1] + ChatColor.RED
								+ ") conflicts with a command.");
					} else if (args[1].startsWith("a:")) {
						// name potentially conflicts with a global home, send
						// an error message
						player.sendMessage(this.prefix + ChatColor.RED
								+ "That name (" + ChatColor.YELLOW + args[1] + ChatColor.RED
								+ ") conflicts with a feature.");
					} else {
						// most likely not a conflict
						// proceed with execution
						if (!args[0].equalsIgnoreCase("set")
								&& !args[0].equalsIgnoreCase("set-all")) {
							// user wishes to teleport to another player's
							// advanced home
							if (this.checkPermissions(player, this.info.getName()
									+ ".advanced.use", true)) {
								if (this.checkPermissions(player, this.info.getName()
										+ ".other.use", false)) {
									// The player name may be a prefix, but the home name must
									// match exactly, ignoring case, because lookHome is not used
									// here.
									Location loc = map_Homes.get(lookPlayer(args[0]
											.substring(2))
											+ ":"
											+ args[1].toLowerCase());
									if (loc != null) {
										// home exists
										if (this.checkEnough(player,
												optAdvancedUse,
												optAdvancedEnabled,
												this.info.getName()
														+ ".nocost.advanced.use",
												false)) {
											// user can afford to teleport
											player.teleport(loc);
											player.sendMessage(this.prefix
													+ ChatColor.GREEN
													+ "You suddenly appear at "
													+ ChatColor.YELLOW
													+ args[0].substring(2)
													+ ChatColor.GREEN
													+ "'s home.");
										} else {
											player.sendMessage(this.prefix
													+ ChatColor.RED
													+ "Teleporting home requires "
													+ ChatColor.YELLOW
													+ optAdvancedUse
													+ ChatColor.RED + ".");
										}
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "Home not set. Use "
												+ ChatColor.YELLOW
												+ "/home set p:"
												+ args[0].substring(2) + " "
												+ args[1] + ChatColor.RED
												+ " to set it.");
									}
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "You don't have permission to teleport to another player's home.");
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to teleport home.");
							}
						} else if (args[0].equalsIgnoreCase("set")) {
							// check for p:
							if (args[1].startsWith("p:")) {
								// user wishes to set a basic home for another
								// player
								if (this.checkPermissions(player,
										info.getName() + ".basic.set", true)) {
									// The key below uses the name typed after "p:", lower-cased,
									// without lookPlayer, so the target needs no existing homes.
									if (this.checkPermissions(player,
											info.getName() + ".other.set",
											false)) {
										// check if user can afford to set
										// someone elses basic home
										if (this.checkEnough(player,
												optBasicSet, optBasicEnabled,
												this.info.getName()
														+ ".nocost.basic.set",
												false)) {
											// user can afford to set someone
											// else's basic home
											map_Homes.put(
													args[1].substring(2).toLowerCase()
															+ ":default",
													player.getLocation());
											this.saveHomes();
											player.sendMessage(this.prefix
													+ ChatColor.GREEN
													+ "Home set. Use "
													+ ChatColor.YELLOW
													+ "/home "
													+ args[1]
													+ ChatColor.GREEN
													+ " to go back.");
										} else {
											player.sendMessage(this.prefix
													+ ChatColor.RED
													+ "Setting a basic home requires "
													+ ChatColor.YELLOW
													+ optBasicSet
													+ ChatColor.RED
													+ " "
													+ this.iMajor.get(1) + ".");
										}
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "You don't have permission to set homes for other players.");
									}
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "You don't have permission to set basic homes.");
								}
							} else {
								// user wishes to set an advanced home
								if (this.checkPermissions(player, info.getName()
										+ ".advanced.set", true)) {
									// see if user can set more
									if (!maxHomes(optLimitsAdvanced, player)) {
										// see if user can afford to create home
										if (this.checkEnough(player,
												optAdvancedSet,
												optAdvancedEnabled,
												this.info.getName()
														+ ".nocost.advanced.set",
												false)) {
											// user can afford to set home
											map_Homes.put(player.getName()
													.toLowerCase()
													+ ":"
													+ args[1].toLowerCase(),
													player.getLocation());
											this.saveHomes();
											player.sendMessage(this.prefix
													+ ChatColor.GREEN + "Home set. Use "
													+ ChatColor.YELLOW + "/home "
													+ args[1] + ChatColor.GREEN
													+ " to go back.");
										} else {
											player.sendMessage(this.prefix
													+ ChatColor.RED
													+ "Setting an advanced home requires "
													+ ChatColor.YELLOW
													+ optAdvancedSet
													+ ChatColor.RED
													+ " "
													+ iMajor.get(1) + ".");
										}
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "You cannot set any more homes. Clear one first.");
									}
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "You don't have permission to set advanced homes.");
								}
							}
						} else if (args[0].equalsIgnoreCase("set-all")) {
							// user wishes to set a global home
							if (this.checkPermissions(player, this.info.getName()
									+ ".global.set", false)) {
								// Global homes are set under "global:" plus the lowercased name;
								// without the Permissions plugin only ops may set them.
								if (this.checkEnough(player, optGlobalSet,
										optGlobalEnabled, this.info.getName()
												+ ".nocost.global.set", false)) {
									// user can afford to set global home
									map_Homes.put("global:"
											+ args[1].toLowerCase(),
											player.getLocation());
									this.saveHomes();
									player.sendMessage(this.prefix + ChatColor.GREEN
											+ "Home set. Use " + ChatColor.YELLOW
											+ "/home a:" + args[1] + ChatColor.GREEN
											+ " to go back.");
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "Setting a global home requires "
											+ ChatColor.YELLOW + optGlobalSet + ChatColor.RED + " "
											+ iMajor.get(1) + ".");
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to set global homes.");
							}
						}
					}
				} else if (args[0].equalsIgnoreCase("clear")
						|| args[0].equalsIgnoreCase("clear-all")) {
					// possible clear conflict
					if (args[0].equalsIgnoreCase("clear")) {
						// user wants to clear a basic home...
						if (args[1].startsWith("p:")) {
							// or another player's basic home
							if (this.checkPermissions(player, this.info.getName()
									+ ".basic.clear", true)) {
								if (this.checkPermissions(player, this.info.getName()
										+ ".other.clear", false)) {
									Location loc = map_Homes.get(lookPlayer(args[1]
											.substring(2)) + ":default");
									if (loc != null) {
										// home exists
										map_Homes.remove(lookPlayer(args[1]
												.substring(2)) + ":default");
										this.saveHomes();
										player.sendMessage(this.prefix
												+ ChatColor.GREEN
												+ "Home cleared. Use "
												+ ChatColor.YELLOW
												+ "/home set p:<who>"
												+ ChatColor.GREEN
												+ " to set another.");
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "Home not set. Use "
												+ ChatColor.YELLOW
												+ "/home set p:<who>"
												+ ChatColor.RED
												+ " to set it.");
									}
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "You don't have permission to clear homes for other players.");
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to clear basic homes.");
							}
						} else if (args[1].equalsIgnoreCase("all")) {
							// user wants to clear all homes
							if (numHomes(player.getName().toLowerCase(), false) > 0) {
								// user has homes set
								if (this.clearAllHomes(player.getName()
										.toLowerCase())) {
									// all homes cleared
									player.sendMessage(this.prefix
											+ ChatColor.GREEN
											+ "All homes cleared. Use "
											+ ChatColor.YELLOW
											+ "/home set <name>"
											+ ChatColor.GREEN
											+ " to set one.");
								} else {
									// error while clearing home(s)
									player.sendMessage(this.prefix + ChatColor.RED
											+ "Error while clearing your homes.");
								}
							} else {
								// user doesn't have any available homes
								player.sendMessage(this.prefix + ChatColor.RED
										+ "You do not have any available homes.");
							}
						} else {
							// user wishes to clear an advanced home...
							if (this.checkPermissions(player, this.info.getName()
									+ ".advanced.clear", true)) {
								// A prefix of the home name is resolved through lookHome before
								// the caller's key is built.
								Location loc = map_Homes.get(player.getName()
										.toLowerCase()
										+ ":"
										+ this.lookHome(args[1].toLowerCase()));
								if (loc != null) {
									// home exists
									map_Homes
											.remove(player.getName()
													.toLowerCase()
													+ ":"
													+ this.lookHome(args[1]
															.toLowerCase()));
									this.saveHomes();
									player.sendMessage(this.prefix
											+ ChatColor.GREEN
											+ "Home cleared. Use "
											+ ChatColor.YELLOW
											+ "/home set <name>"
											+ ChatColor.GREEN
											+ " to set it again.");
								} else {
									player.sendMessage(this.prefix + ChatColor.RED
											+ "Home does not exist. Use " + ChatColor.YELLOW
											+ "/home set <name>" + ChatColor.RED
											+ " to set one.");
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to clear advanced homes.");
							}
						}
					} else {
						// user wishes to clear a global home
						if (this.checkPermissions(player, this.info.getName()
								+ ".global.clear", false)) {
							Location loc = map_Homes.get("global:"
									+ this.lookHome(args[1].toLowerCase()));
							if (loc != null) {
								// home exists
								map_Homes.remove("global:"
										+ this.lookHome(args[1].toLowerCase()));
								this.saveHomes();
								player.sendMessage(this.prefix + ChatColor.GREEN
										+ "Home cleared. Use " + ChatColor.YELLOW
										+ "/home set-all <name>" + ChatColor.GREEN
										+ " to set another.");
							} else {
								player.sendMessage(this.prefix + ChatColor.RED
										+ "Home does not exist. Use " + ChatColor.YELLOW
										+ "/home set-all <name>" + ChatColor.RED
										+ " to set one.");
							}
						} else {
							player.sendMessage(this.prefix
									+ ChatColor.RED
									+ "You don't have permission to clear advanced homes.");
						}
					}
				} else if (args[0].equalsIgnoreCase("list")) {
					// check for p:
					if (this.checkPermissions(player, this.info.getName()
							+ ".list.other", true)) {
						// The "p:" prefix is optional here, and lookPlayer accepts a prefix of the
						// owner name.
						String name = null;
						if (args[1].startsWith("p:")) {
							name = args[1].substring(2);
						} else {
							name = args[1];
						}
						if (lookPlayer(name) != null) {
							this.listHomes(player, lookPlayer(name));
						} else {
							player.sendMessage(this.prefix + ChatColor.YELLOW + name
									+ ChatColor.RED
									+ " does not have any available homes.");
						}
					} else {
						player.sendMessage(this.prefix
								+ ChatColor.RED
								+ "You don't have permission to list other player's homes.");
					}
				} else if (args[0].equalsIgnoreCase("admin")) {
					// player.chat issues each reload as a command from the player, so every
					// sub-command applies its own permission check.
					if (args[1].equalsIgnoreCase("reload")) {
						player.chat("/home admin reload config");
						player.chat("/home admin reload homes");
					} else {
						player.chat("/home admin");
					}
				} else {
					// return help text
					player.chat("/home help");
				}
			}

			// /home <arg> <arg> <arg>
			else if (args.length == 3) {
				// user wants to set an advanced home for someone else
				if (args[1].startsWith("p:")) {
					// check for p:
					if (args[0].equalsIgnoreCase("set")) {
						if (args[2].equalsIgnoreCase("help")
								|| args[2].equalsIgnoreCase("set")
								|| args[2].equalsIgnoreCase("set-all")
								|| args[2].equalsIgnoreCase("list")
								|| args[2].equalsIgnoreCase("clear")
								|| args[2].equalsIgnoreCase("clear-all")
								|| args[2].equalsIgnoreCase("admin")
								|| args[2].equalsIgnoreCase("all")) {
							// name potentially conflicts with a command, send an
							// error message
							player.sendMessage(this.prefix + ChatColor.RED
									+ "That name (" + ChatColor.YELLOW + args[2] + ChatColor.RED
									+ ") conflicts with a command.");
						} else {
							// most likely not a conflict
							// proceed with execution
							if (this.checkPermissions(player, this.info.getName()
									+ ".advanced.set", true)) {
								if (this.checkPermissions(player, this.info.getName()
										+ ".other.set", false)) {
									// check if user can afford to set someone
									// else's advanced home
									if (this.checkEnough(player, optAdvancedSet,
											optAdvancedEnabled, this.info.getName()
													+ ".nocost.advanced.set",
											false)) {
										// user can afford to set someone else's
										// advanced home
										map_Homes.put(
												args[1].substring(2).toLowerCase() + ":"
														+ args[2].toLowerCase(),
												player.getLocation());
										this.saveHomes();
										player.sendMessage(this.prefix + ChatColor.GREEN
												+ "Home set. Use " + ChatColor.YELLOW
												+ "/home " + args[1] + " "
												+ args[2] + ChatColor.GREEN
												+ " to go back.");
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "Setting an advanced home requires "
												+ ChatColor.YELLOW + optAdvancedSet + ChatColor.RED
												+ " " + this.iMajor.get(1)
												+ ".");
									}
								} else {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "You don't have permission to set homes for other players.");
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to set advanced homes.");
							}
						}
					} else if (args[0].equalsIgnoreCase("clear")) {
						// other.clear is checked before advanced.clear; both must pass.
						if (this.checkPermissions(player, this.info.getName()
								+ ".other.clear", false)) {
							if (this.checkPermissions(player, this.info.getName()
									+ ".advanced.clear", true)) {
								if (args[2].equalsIgnoreCase("all")) {
									String who = "";
									if (args[1].startsWith("p:")) {
										who = lookPlayer(args[1].substring(2));
									} else {
										who = lookPlayer(args[1]);
									}
									if (who == null) {
										// user does not have any available homes
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "That person does not have any available homes.");
									} else {
										// Counts all of the owner's homes, default included.
										if (numHomes(who, false) != 0) {
											// user has homes to clear
											if (this.clearAllHomes(who)) {
												// all homes cleared
												player.sendMessage(this.prefix
														+ ChatColor.GREEN
														+ ChatColor.YELLOW
														+ who
														+ ChatColor.GREEN
														+ "'s homes cleared. Use "
														+ ChatColor.YELLOW
														+ "/home set p:<who> <name>"
														+ ChatColor.GREEN
														+ " to set one.");
											} else {
												// error clearing all homes
												player.sendMessage(this.prefix
														+ ChatColor.RED
														+ "Error while clearing "
														+ ChatColor.YELLOW
														+ who
														+ ChatColor.RED
														+ "'s homes.");
											}
										} else {
											// user does not have any available
											// homes
											player.sendMessage(this.prefix
													+ ChatColor.YELLOW + who
													+ ChatColor.RED
													+ " does not have any available homes to clear.");
										}
									}
								} else {
									Location loc = map_Homes.get(lookPlayer(args[1]
											.substring(2))
											+ ":"
											+ this.lookHome(args[2].toLowerCase()));
									if (loc != null) {
										// home exists
										map_Homes.remove(lookPlayer(args[1]
												.substring(2))
												+ ":"
												+ this.lookHome(args[2]
														.toLowerCase()));
										this.saveHomes();
										player.sendMessage(this.prefix
												+ ChatColor.GREEN
												+ "Home cleared. Use "
												+ ChatColor.YELLOW
												+ "/home set p:<who> <name>"
												+ ChatColor.GREEN
												+ " to set another.");
									} else {
										player.sendMessage(this.prefix
												+ ChatColor.RED
												+ "Home does not exist. Use "
												+ ChatColor.YELLOW
												+ "/home set p:<who> <name>"
												+ ChatColor.RED + " to set one.");
									}
								}
							} else {
								player.sendMessage(this.prefix
										+ ChatColor.RED
										+ "You don't have permission to clear advanced homes.");
							}
						} else {
							player.sendMessage(this.prefix
									+ ChatColor.RED
									+ "You don't have permission to clear homes for other players.");
						}
					} else {
						// return help text
						player.chat("/home help");
					}
				} else if (args[0].equalsIgnoreCase("admin")) {
					if (args[1].equalsIgnoreCase("reload")) {
						if (args[2].equalsIgnoreCase("homes")) {
							if (this.checkPermissions(player, this.info.getName()
									+ ".admin.reload.homes", false)) {
								if (this.loadHomes()) {
									player.sendMessage(this.prefix + ChatColor.GREEN
											+ "Homes list successfully reloaded.");
								} else {
									player.sendMessage(this.prefix + ChatColor.RED
											+ "There was a problem reloading the homes list.");
								}
							} else {
								player.sendMessage(this.prefix + ChatColor.RED
										+ "You don't have permission to reload the homes list.");
							}
						} else if (args[2].equalsIgnoreCase("config")) {
							if (this.checkPermissions(player, this.info.getName()
									+ ".admin.reload.config", false)) {
								try {
									// Reloading runs the full config path again, including a
									// possible regeneration when the version differs.
									this.loadConfig();
									player.sendMessage(this.prefix + ChatColor.GREEN
											+ "Config successfully reloaded.");
								} catch (FileNotFoundException e) {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "There was a problem reloading the config. Error: FNF");
								} catch (IOException e) {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "There was a problem reloading the config. Error: IOE");
								} catch (InvalidConfigurationException e) {
									player.sendMessage(this.prefix
											+ ChatColor.RED
											+ "There was a problem reloading the config. Error: ICE");
								}
							} else {
								player.sendMessage(this.prefix + ChatColor.RED
										+ "You don't have permission to reload the config.");
							}
						} else {
							player.chat("/home admin");
						}
					} else {
						player.chat("/home admin");
					}
				} else {
					// return help text
					player.chat("/home help");
				}
			} else {
				// return help text
				player.chat("/home help");
			}
		}
		return true;
	}

	// /////////////////////////////// Home Handling Functions
	// ////////////////////////////////

	private boolean loadHomes() {
		// keep a copy so the previous homes can be restored if loading fails
		@SuppressWarnings("unchecked")
		HashMap<String, Location> map_Tmp = (HashMap<String, Location>) this.map_Homes
				.clone();
		// The map is emptied first so a reload replaces the homes rather than merging with them.
		try (BufferedReader reader = new BufferedReader(new FileReader(
				this.map_Folder.getAbsolutePath() + File.separator
						+ this.FILE_HOMES))) {
			// try to load homes
			this.map_Homes.clear();
			// Each line must be key;X;Y;Z;pitch;yaw;world, seven fields split on ';'. For example
			// "steve:default;10.5;64;-20;0.0;90.0;world" gives key steve:default at X 10.5, Y 64,
			// Z -20, pitch 0, yaw 90. Lines with any other field count are skipped. A field that
			// fails to parse throws, which ends the whole load.
			// home list found
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// parse line into coordinates
				String[] values = line.split(";");
				// check to make sure line has comprehensible data
				if (values.length == 7) {
					// line is clear
					// parse coordinates
					double X = Double.parseDouble(values[1]);
					double Y = Double.parseDouble(values[2]);
					double Z = Double.parseDouble(values[3]);
					float pitch = Float.parseFloat(values[4]);
					float yaw = Float.parseFloat(values[5]);
					World world = getServer().getWorld(values[6]);

					// skip homes in unknown worlds
					if (world != null) {
						// Location takes yaw before pitch, while the file stores pitch in field 4
						// and yaw in field 5, so the two parsed values are swapped into place
						// here. A home in a world the server has not loaded is left out of the
						// map, and the next saveHomes rewrites the file without it.
						this.map_Homes.put(values[0], new Location(world, X, Y,
								Z, yaw, pitch));
					}
				}
			}
		} catch (Exception ex) {
			// If loading fails restore the homes from map_Tmp
			this.map_Homes = map_Tmp;
			// Any exception while reading puts back the map as it was before the call, so a failed
			// reload never leaves the map half filled.
			return false;
		}
		return true;
	}

	private boolean saveHomes() {
		// FileWriter truncates the file, so every save rewrites the complete list from the
		// map.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(
				this.map_Folder.getAbsolutePath() + File.separator
						+ this.FILE_HOMES))) {
			for (Map.Entry<String, Location> entry : this.map_Homes.entrySet()) {
				Location loc = entry.getValue();
				if (loc != null) {
					// Fields are written in the order loadHomes reads them: key, X, Y, Z, pitch,
					// yaw, world name. Only non-null locations are written.
					writer.write(entry.getKey() + ";" + loc.getX() + ";"
							+ loc.getY() + ";" + loc.getZ() + ";"
							+ loc.getPitch() + ";" + loc.getYaw() + ";"
							+ loc.getWorld().getName());
					writer.newLine();
				}
			}
		} catch (Exception ex) {
			// could not write file
			return false;
		}
		return true;
	}

	// /////////////////////////////// Permission Functions
	// //////////////////////////////////

	private void setupPermissions() {
		// permissionHandler is static, so once it is set, later enables keep the existing handler.
		if (this.permissionHandler != null) {
			return;
		}

		Plugin permissionsPlugin = this.getServer().getPluginManager()
				.getPlugin("Permissions");

		if (permissionsPlugin == null) {
			this.log.info("Permissions not detected. Defaulting to SuperPerms and ops.txt for permissions.");
			return;
		}

		// Assumes the plugin registered as "Permissions" is of the Permissions class; any other
		// class under that name makes the cast throw.
		this.permissionHandler = ((Permissions) permissionsPlugin).getHandler();
		this.log.info("["
				+ info.getName()
				+ "] "
				+ permissionsPlugin.getDescription().getFullName() + " found.");
	}

	/**
	 * Ops always pass. With the Permissions plugin installed, its handler alone decides. Otherwise
	 * the result is auto, so auto = true lets everyone through and auto = false limits the action
	 * to ops.
	 */
	private boolean checkPermissions(Player player, String perm, Boolean auto) {
		if (player.isOp()) {
			return true;
		}
		if (this.permissionHandler != null) {
			if (this.permissionHandler.has(player, perm)) {
				return true;
			} else {
				return false;
			}
		}
		return auto;
	}

	/**
	 * Removes the dots and parses what is left, so "1.2.3" becomes 123. Any non-digit character
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	private int vStrip(String in) {
		return Integer.valueOf(in.replace(".", ""));
	}

	// iConomy
	private boolean checkEnough(Player player, Double amount, Boolean enabled,
			String perm, Boolean auto) {
		// Money is only taken when iConomyPlugin is non-null, the player lacks the nocost node passed
		// in perm, and the feature's enabled flag is true. In every other case the action is free
		// and this returns true.
		if (this.iConomyPlugin != null) {
			// iConomy hooked
			if (!this.checkPermissions(player, perm, auto)) {
				Holdings balance = iConomy.getAccount(
						player.getName().toLowerCase()).getHoldings();
				if (enabled) {
					// A price below zero is refused while charging is enabled. With balance
					// 30 and price 25, 25 is taken and 5 is left. With balance 20 the call returns
					// false and nothing is taken.
					if (balance.balance() - amount >= 0 && amount >= 0) {
						balance.subtract(amount);
						player.sendMessage(this.prefix + ChatColor.GREEN + "You paid "
								+ ChatColor.YELLOW + amount + " " + this.iMajor.get(1)
								+ ChatColor.GREEN + ".");
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			// no iconomy
			return true;
		}
	}

	// Other
	private String lookPlayer(String name) {
		// step 1: check for exact match
		Object[] keys = this.map_Homes.keySet().toArray();
		// An exact owner match wins over a prefix match. Among several prefix matches, the first
		// one in HashMap iteration order is returned, and that order is unspecified. "global" is
		// treated as an owner like any other. Returns null when nothing matches, and callers then
		// build keys such as "null:default".
		for (int i = 0; i < keys.length; i++) {
			// keys[i] = player name and home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[0].equalsIgnoreCase(name)) {
				return parts[0];
			}
		}
		// step 2: check for prefix match
		for (int i = 0; i < keys.length; i++) {
			// keys[i] = player name and home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[0].toLowerCase().startsWith(name.toLowerCase())) {
				return parts[0];
			}
		}
		// no match found
		return null;
	}

	// Other
	private String lookHome(String name) {
		// step 1: check for exact match
		Object[] keys = this.map_Homes.keySet().toArray();
		// Home names are searched across every owner, global included, so the name returned may
		// come from someone else's key. Every key must contain ':', or parts[1] throws. The split
		// limit of 2 lets a home name itself contain ':'.
		for (int i = 0; i < keys.length; i++) {
			// keys[i] = player name and home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[1].equalsIgnoreCase(name)) {
				return parts[1];
			}
		}
		// step 2: check for prefix match
		for (int i = 0; i < keys.length; i++) {
			// keys[i] = player name and home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[1].toLowerCase().startsWith(name.toLowerCase())) {
				return parts[1];
			}
		}
		// no match found
		return null;
	}

	// Check for max homes
	private boolean maxHomes(Integer limit, Player player) {
		// Limits apply only when limits.enabled is true and the limit is above 0. The count covers
		// only the caller's non-default homes. For example, with a limit of 3, a default home and
		// two named homes count as 2, so one more is allowed. At the limit, re-setting an existing
		// name is refused as well, because this runs before the put.
		if (optLimitsEnabled) {
			// limits enforced
			if (limit == 0) {
				// limit is unlimited
				return false;
			}
			// The nolimit node defaults to true, so without the Permissions plugin nobody is held
			// to the limit. Ops are always exempt.
			if (this.checkPermissions(player, info.getName()
					+ ".advanced.nolimit", true)) {
				// user has bypass permission
				return false;
			}
			if (numHomes(player.getName().toLowerCase(), true) >= limit) {
				// already hit limit
				return true;
			}

		}
		return false;
	}

	// Gets the number of homes
	private Integer numHomes(String name, Boolean advOnly) {
		// When advOnly is true, the "default" home is not counted. For a player with default, mine
		// and farm, this returns 2 with advOnly and 3 without.
		Object[] keys = this.map_Homes.keySet().toArray();
		int count = 0;
		for (int i = 0; i < keys.length; i++) {
			// parts[0] = player name
			// parts[1] = home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[0].equalsIgnoreCase(name)) {
				if (advOnly) {
					if (!parts[1].equalsIgnoreCase("default")) {
						count++;
					}
				} else {
					count++;
				}
			}
		}
		return count;
	}

	// Clears a players homes
	private boolean clearAllHomes(String name) {
		// Iterates over a snapshot array, so removing entries from the map inside the loop cannot
		// fail on concurrent modification. The list is saved once at the end, and the result
		// reports only whether that save succeeded.
		Object[] keys = this.map_Homes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// keys = home/player pairs
			// parts[0] = player name
			// parts[1] = home name
			String[] parts = keys[i].toString().split(":");
			if (parts[0].equalsIgnoreCase(name)) {
				map_Homes.remove(keys[i].toString());
			}
		}
		if (!this.saveHomes()) {
			// write failed
			return false;
		}
		return true;
	}

	// Lists the players homes
	private void listHomes(Player player, String who) {
		// GLOBAL
		String msg = "";
		// Global homes are listed for everyone, prefixed "a:", along with the homes of who.
		Object[] keys = map_Homes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// keys = home/player pairs
			// parts[0] = player name
			// parts[1] = home name
			String[] parts = keys[i].toString().split(":", 2);
			if (parts[0].equalsIgnoreCase("global")) {
				msg += ChatColor.YELLOW + "a:" + parts[1].toLowerCase() + ChatColor.WHITE + ", ";
			} else if (parts[0].equalsIgnoreCase(who)) {
				msg += ChatColor.YELLOW + parts[1].toLowerCase() + ChatColor.WHITE + ", ";
			}
		}
		if (msg == "") {
			// The "Your homes" wording is used only when who equals the caller's lowercased name.
			if (player.getName().toLowerCase().equals(who)) {
				msg = ChatColor.RED + "You do not have any available homes.";
			} else {
				msg = ChatColor.YELLOW + who + ChatColor.RED
						+ " does not have any available homes.";
			}
		} else {
			if (player.getName().toLowerCase().equals(who)) {
				msg = ChatColor.GREEN + "Your homes" + ChatColor.WHITE + ": " + msg;
			} else {
				msg = ChatColor.YELLOW + who + ChatColor.GREEN + "'s homes" + ChatColor.WHITE + ": " + msg;
			}
			// Drops the trailing ", " left by the last entry.
			msg = msg.substring(0, msg.length() - 2);
		}
		player.sendMessage(this.prefix + msg);
	}

	// Checks whether any home names or users are not lowercase
	private boolean needLower() {
		Object[] keys = map_Homes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// keys = home/player pairs
			// parts[0] = player name
			// parts[1] = home name
			String[] parts = keys[i].toString().split(":");
			String key = parts[0] + ":" + parts[1];
			if (key != key.toLowerCase()) {
				return true;
			}
		}
		return false;
	}

	// Lowercases names
	private boolean lowerHomes() {
		try (BufferedReader reader = new BufferedReader(new FileReader(
				this.map_Folder.getAbsolutePath() + File.separator
						+ this.FILE_HOMES))) {
			// home list found
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// parse line into coordinates
				String[] values = line.split(";");
				String[] home = values[0].split(":", 2);
				// check to make sure line has comprehensible data
				if (values.length == 7) {
					// line is clear
					// parse coordinates
					double X = Double.parseDouble(values[1]);
					double Y = Double.parseDouble(values[2]);
					double Z = Double.parseDouble(values[3]);
					float pitch = Float.parseFloat(values[4]);
					float yaw = Float.parseFloat(values[5]);
					World world = getServer().getWorld(values[6]);

					// skip homes in unknown worlds
					if (world != null) {
						this.map_Homes.remove(values[0]);
						this.map_Homes.put(home[0].toLowerCase() + ":"
								+ home[1].toLowerCase(), new Location(world, X,
								Y, Z, yaw, pitch));
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		this.saveHomes();
		return true;
	}
}
