/*
 * Runs a /home teleport plugin that keeps named and default homes per player plus global homes,
 * with optional prices and home limits. onEnable loads or migrates config.yml into the option
 * fields, reads homes.txt into map_Homes, and then hooks the Vault permission and economy
 * services. onCommand picks a branch by argument count and first word. Each branch checks
 * permissions through checkPermissions, charges through checkEnough, and on any change to
 * map_Homes calls saveHomes to rewrite the whole file. map_Homes is the single in-memory store
 * that every lookup helper scans. loadConfig must run before any command, because every branch
 * reads prefix and the price and limit fields.
 */
package com.solnovex.bukkit.scizzrhome;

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

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit plugin entry class. The server calls onEnable once, then onCommand for each /home use,
 * then onDisable. All state lives in the fields below and is not synchronized, so it relies on
 * commands arriving on the server thread.
 */
public class SolnovexHome extends JavaPlugin {

	/**
	 * config is the live plugin configuration. confOld and confNew exist only while updateConfig
	 * migrates an old file. confEconomy holds the economy plugin's own config, read in
	 * setupEconomy to find the currency format.
	 */
	private YamlConfiguration config,confOld,confNew,confEconomy;
	Logger log = Logger.getLogger("MineCraft");
	/**
	 * Both handlers are static and stay null when Vault offers no matching service;
	 * checkPermissions and checkEnough take their fallback paths on null.
	 */
	public static Permission permissionHandler = null;
	public static Economy economyHandler = null;
	/**
	 * Currency label and whether it goes before the amount; both are assigned only in setupEconomy
	 * and read only by formatPrice.
	 */
	private static String curName;
	private static Boolean curPre;
	/**
	 * Plain text store of homes, one per line as key;x;y;z;pitch;yaw;world, for example
	 * steve:base;10.5;64.0;-3.2;12.0;90.0;world.
	 */
	private final String FILE_HOMES = "homes.txt";
	/**
	 * Assigned in onEnable before loadHomes runs; loadHomes, saveHomes and lowerHomes all build
	 * the file path from it.
	 */
	private File map_Folder;
	/**
	 * Keys are owner:home, for example steve:default for the plain /home, steve:base for a named
	 * home and global:spawn for a global one. Owners and names are stored lower-cased so the
	 * lower-cased lookups in onCommand find them.
	 */
	private HashMap<String, Location> map_Homes = new HashMap<String,Location>();
	/**
	 * Static and set at the top of onEnable; log lines, permission node names and the config
	 * header all read it.
	 */
	public static PluginDescriptionFile info;
	public PluginManager pm;
	/**
	 * Either "[PluginName] " or the empty string, chosen from basic.prefix in loadConfig; every
	 * player message starts with it.
	 */
	String prefix;
	Boolean optPrefix;
	/**
	 * Price settings per home kind, read from config.yml in loadConfig; the enabled flag decides
	 * whether checkEnough charges at all.
	 */
	Boolean optBasicEnabled;
	Double optBasicUse;
	Double optBasicSet;
	Boolean optAdvancedEnabled;
	Double optAdvancedUse;
	Double optAdvancedSet;	
	Boolean optGlobalEnabled;
	Double optGlobalUse;
	Double optGlobalSet;
	/**
	 * optLimitsAdvanced caps named (non-default) homes per player when optLimitsEnabled is true; 0
	 * means no cap, as maxHomes shows.
	 */
	Boolean optLimitsEnabled;
	Integer optLimitsAdvanced;
	Integer optLimitsGlobal;
	
    @Override
    public void onEnable() { 	    	   	
    	// Must come first, because loadConfig writes info.getVersion() into the header and
    	// checkConfig compares it with the stored version.
    	info = this.getDescription();
    	
		// A failure here is only printed, and startup goes on with whichever option fields had
		// been assigned; the rest stay null.
		try {
			loadConfig();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
    	// loadConfig may already have made this folder; the check makes sure it exists before
    	// homes.txt is created inside it.
    	map_Folder = this.getDataFolder();
		if (!map_Folder.exists()) {
			log.info("[" + info.getName() + "] Missing config folder. Making a new one.");
			map_Folder.mkdir();
		}
		
		// An empty homes.txt is created so that loadHomes can open it on first start instead of
		// failing in its catch.
		File homelist = new File(map_Folder.getAbsolutePath()+File.separator+FILE_HOMES);
		if (!homelist.exists()) {
			System.out.print("[" + info.getName() + "] Missing home list. Making a new one.");
			try {
				homelist.createNewFile();
				log.info("[" + info.getName() + "] Home list creation successful.");
			}
			catch (IOException ex) {
				log.info("[" + info.getName() + "] Home list creation unsuccessful.");
			}
		}		
		
		// Older home files may hold mixed-case keys. Lookups in onCommand always lower-case the
		// player name, so such keys are rewritten in lower case once, right after loading.
		if (loadHomes()) {
			log.info("[" + info.getName() + "] Home list loaded successfully.");
			if (needLower()) {
				log.info("[" + info.getName() + "] Home list needs to be lower-cased.");
				if (lowerHomes()) {
					log.info("[" + info.getName() + "] Home list converted successfully.");
				}				
			}			
		}
		else
			log.info("[" + info.getName() + "] Home list could not be loaded.");
		
		// Without a Vault permission service, checkPermissions falls back to Bukkit's own
		// player.hasPermission.
		setupPermissions();
		
		// curPre is read just below only when economyHandler is non-null, because setupEconomy
		// assigns curPre in every branch that keeps the handler.
		setupEconomy();
		if (economyHandler != null) {
			log.info("[" + info.getName() + "] Using " + economyHandler.getName() + " for economy settings.");
			if (curPre) {
				log.info("[" + info.getName() + "] Currency will be formatted as " + curName + "100.");
			}
			else {
				log.info("[" + info.getName() + "] Currency will be formatted as 100 " + curName + ".");
			}
		}
		else {
			log.info("[" + info.getName() + "] No economy plugin found.");
		}
		
		log.info( "[" + info.getName() + "] " + info.getVersion() + " enabled.");	
    }
    
    @Override
    public void onDisable() {      
    	log.info( "[" + info.getName() + "] " + info.getVersion() + " disabled.");
	 }
    
    /**
     * Creates config.yml with defaults when it is absent, or runs checkConfig to migrate it. It
     * then reloads the file, forces the header, saves and reloads again before copying values into
     * the option fields. It returns false only when first creation fails; load and save errors on
     * the later steps are thrown to the caller.
     */
    private boolean loadConfig() throws FileNotFoundException, IOException, InvalidConfigurationException {		
		File file = new File(getDataFolder(),"config.yml");
		if (!file.exists()) {
			try {
     		    getDataFolder().mkdir();
				file.createNewFile();
				// The new file is empty, so this load yields an empty configuration that
				// makeConfig fills key by key.
				config = new YamlConfiguration();
				config.load(file);
				makeConfig(config,file);
            }
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			config = new YamlConfiguration();
			config.load(file);

			// checkConfig may replace config.yml entirely through updateConfig, which is why the
			// file is read again below instead of reusing this object.
			checkConfig();			
		}
		
		// Re-load config
		config = new YamlConfiguration();
		// A fresh YamlConfiguration is used so the in-memory values match what makeConfig or
		// updateConfig just wrote to disk.
		config.load(file);
		
		// Force header
		config.options().header(
		"SolnovexHome Configuration File\r\n" +
		"  basic:                       Basic settings\r\n" +
		"      prefix: true                 Show prefix after each in-game command\r\n" +
		"      version: "+info.getVersion()+"             Plugin version (DO NOT CHANGE)\r\n" +
		"  economy:                     Economy settings\r\n" +
		"      basic:                       Basic homes (/home, /home set, /home clear)\r\n" +
		"          enabled: false               Should iConomy be used?\r\n" + 
		"          use: 25.0                    Price for /home\r\n" +
		"          set: 125.0                   Price for /home set\r\n" +
		"      advanced:                    Advanced homes (/home <name>, /home set <name>, /home clear <name>)\r\n" + 
		"          enabled: false               Should iConomy be used?\r\n" + 
		"          use: 50.0                    Price for /home <name>\r\n" +
		"          set: 150.0                   Price for /home set <name>\n" +
		"      global:                      Global homes (/home a:<name>, /home set-all <name>, /home clear-all <name>)\r\n" + 
		"          enabled: false               Should iConomy be used?\r\n" + 
		"          use: 75.0                    Price for /home a:<name>\r\n" +
		"          set: 175.0                   Price for /home set-all <name>\n" +
		"      limits:                      Home limits (0 = unlimited, 1+ = limit)\r\n" +
		"          enabled: false               Should limits be enforced?\r\n" +
		"          advanced: 0                  Advanced homes limit"
		);

		// Resave config
		config.save(file);		
		
		// Re-load config
		config.load(file);
		
		// config.get returns Object. The cast throws ClassCastException when the YAML holds
		// another type, and the if below unboxes optPrefix, so a missing basic.prefix throws
		// NullPointerException.
		optPrefix = (Boolean) config.get("basic.prefix");
		if (optPrefix)
			this.prefix = "[" + info.getName() + "] ";
		else
			this.prefix = "";

		// Prices are cast to Double, so config.yml must hold them with a decimal point such as
		// 25.0; a bare 25 is read by the YAML parser as an integer and the cast fails.
		optBasicEnabled = (Boolean) config.get("economy.basic.enabled");
		optBasicUse = (Double) config.get("economy.basic.use");
		optBasicSet = (Double) config.get("economy.basic.set");
		optAdvancedEnabled = (Boolean) config.get("economy.advanced.enabled");
		optAdvancedUse = (Double) config.get("economy.advanced.use");
		optAdvancedSet = (Double) config.get("economy.advanced.set");
    optGlobalEnabled = (Boolean) config.get("economy.global.enabled");
    optGlobalUse = (Double) config.get("economy.global.use");
    optGlobalSet = (Double) config.get("economy.global.set");
		// limits.advanced is cast to Integer, so it must be a whole number such as 0 or 3.
		optLimitsEnabled = (Boolean) config.get("limits.enabled");
		optLimitsAdvanced = (Integer) config.get("limits.advanced");
    
		// Reached only when every cast succeeded; the callers ignore the value and rely on
		// exceptions instead.
		return true;
	}
	
	/**
	 * A missing basic section counts as a broken or foreign file and is regenerated. Otherwise the
	 * file is migrated whenever the stored version differs from the running one, so a downgrade
	 * also triggers updateConfig.
	 */
	private void checkConfig() throws IOException, InvalidConfigurationException {
		if (config.get("basic") == null) {
			// Updates missing/bad config
			log.info("[" + info.getName() + "] " + "Generating default config file.");
			updateConfig();
		}
		else {
			// A missing basic.version makes vStrip receive null and throw NullPointerException; a
			// version holding anything besides digits and dots throws NumberFormatException.
			int vOld = vStrip((String) config.get("basic.version"));
			int vNew = vStrip(info.getVersion());
			if (vOld != vNew) {
				log.info("[" + info.getName() + "] " + "Updating config file.");
				updateConfig();
			}
		}
	}

	/**
	 * Writes every default key into conf, saving and reloading after each set so the file on disk
	 * always matches. These defaults are what a fresh or migrated config starts from before
	 * updateConfig copies old values over them.
	 */
	private void makeConfig(YamlConfiguration conf, File file) throws IOException, InvalidConfigurationException {
		conf.set("basic.prefix",true);
		conf.save(file);
		conf.load(file);
		conf.set("basic.version",info.getVersion());
		conf.save(file);
		conf.load(file);
		conf.set("economy.basic.enabled",false);
		conf.save(file);
		conf.load(file);
		conf.set("economy.basic.use",25.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.basic.set",100.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.advanced.enabled",false);
		conf.save(file);
		conf.load(file);
		conf.set("economy.advanced.use",50.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.advanced.set",200.0);
		conf.save(file);
		conf.load(file);
		conf.set("economy.global.enabled",false);
    conf.save(file);
    conf.load(file);
    conf.set("economy.global.use",75.0);
    conf.save(file);
    conf.load(file);
    conf.set("economy.global.set",300.0);
    conf.save(file);
    conf.load(file);
		conf.set("limits.enabled",false);
		conf.save(file);
		conf.load(file);
		conf.set("limits.advanced",0);
		conf.save(file);
		conf.load(file);
	}
	
	/**
	 * Renames config.yml to config_OLD.yml and writes a fresh default file in its place. Each
	 * known key that the old file holds is then copied over the default. basic.version is never
	 * copied, so the new file keeps the running version and checkConfig stops migrating until the
	 * version changes again. For example, an old economy.basic.use of 40.0 survives, while a key
	 * the old file lacks keeps its default.
	 */
	private void updateConfig() throws IOException, InvalidConfigurationException {	
		File fileOld = new File(getDataFolder(),"config_OLD.yml");
		File fileNew = new File(getDataFolder(),"config.yml");			

		try {
			// The rename must happen before confNew.save, since both refer to config.yml and
			// saving first would overwrite the old settings.
			fileNew.renameTo(fileOld);				
			confNew = new YamlConfiguration();
			confNew.save(fileNew);				
			confOld = new YamlConfiguration();
			confOld.load(fileOld);				
			makeConfig(confNew,fileNew);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The null check keeps the default for keys the older file never had; each copy is saved
		// and reloaded at once, as in makeConfig.
		if (confOld.get("limits.enabled") != null)
			confNew.set("limits.enabled", confOld.get("limits.enabled"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("limits.advanced") != null)
			confNew.set("limits.advanced", confOld.get("limits.advanced"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("basic.prefix") != null)
			confNew.set("basic.prefix", confOld.get("basic.prefix"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.basic.enabled") != null)
			confNew.set("economy.basic.enabled", confOld.get("economy.basic.enabled"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.basic.use") != null)
			confNew.set("economy.basic.use", confOld.get("economy.basic.use"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.basic.set") != null)
			confNew.set("economy.basic.set", confOld.get("economy.basic.set"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.advanced.enabled") != null)
			confNew.set("economy.advanced.enabled", confOld.get("economy.advanced.enabled"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.advanced.use") != null)
			confNew.set("economy.advanced.use", confOld.get("economy.advanced.use"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.advanced.set") != null)
			confNew.set("economy.advanced.set", confOld.get("economy.advanced.set"));
		confNew.save(fileNew);		
		confNew.load(fileNew);
		
		if (confOld.get("economy.global.enabled") != null)
      confNew.set("economy.global.enabled", confOld.get("economy.global.enabled"));
    confNew.save(fileNew);    
    confNew.load(fileNew);
		
		if (confOld.get("economy.global.use") != null)
      confNew.set("economy.global.use", confOld.get("economy.global.use"));
    confNew.save(fileNew);    
    confNew.load(fileNew);
		
		if (confOld.get("economy.global.set") != null)
      confNew.set("economy.global.set", confOld.get("economy.global.set"));
    confNew.save(fileNew);    
    confNew.load(fileNew);
	}
	
	/**
	 * Turns a dotted version into one integer by dropping the dots, so "1.4.2" becomes 142 for the
	 * comparison in checkConfig.
	 */
	private int vStrip(String in) {
		return Integer.valueOf(in.replace(".", ""));
	}
	
    /**
     * Handles every /home form, choosing a branch by the number of arguments and then by the first
     * word. Unknown or extra forms call player.chat("/home help"), which re-enters this method as
     * if the player had typed the help command. The method always returns true, so Bukkit never
     * prints its own usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	Player player = null;
    	
        try { 
            // A console or other non-player sender fails this cast with ClassCastException, which
            // is turned into a refusal message.
            player = (Player) sender;
        } 
        catch (Exception e) {
        	sender.sendMessage("[" + info.getName() + "] Only players can use this command.");
            return true;
        }
        // Compares the label the sender typed, so an alias of the command that is not literally
        // home falls through to the final return with no reply.
        if (commandLabel.equalsIgnoreCase("home")) {
            // Bare /home goes to the caller's default home, needs the basic.use node and charges
            // the basic use price.
            if (args.length == 0) {
            	if (checkPermissions(player,info.getName()+".basic.use")) {
            		Location loc = map_Homes.get(player.getName().toLowerCase() + ":default");
            		if (loc != null) {
            			// Payment is taken inside checkEnough before the teleport. A false result
            			// means the economy refused, so the price is shown instead of moving the
            			// player.
            			if (this.checkEnough(player, optBasicUse, optBasicEnabled, info.getName()+".nocost.basic.use", false)) {
                			player.teleport(loc);
                			player.sendMessage(prefix + ChatColor.GREEN + "You suddenly appear at your home.");
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "Teleporting home requires " + ChatColor.YELLOW + formatPrice(optBasicUse,ChatColor.RED) + "." );
                		}
            		}
            		else {
            			player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set " + ChatColor.RED + "to set it." );
            		}            		
            	}
            	else {
            		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport to your home." );
            	}
            	return true;
            } 
            else if (args.length == 1) {
            	// The single-word forms are matched in order: help, admin, set, clear and list
            	// first. The a: and p: prefixes come next, then clear-all, and any other word is
            	// treated as the name of one of the caller's own homes.
            	if (args[0].equalsIgnoreCase("help")) {
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home help : " + ChatColor.RED + "Show this help message");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home [p:<who>] [<name>] : " + ChatColor.RED + "Teleport to a home you [or another player] have set");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home set [p:<who>] [<name>] : " + ChatColor.RED + "Set a home for you [or another player]; without <name> sets default");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home clear [p:<who>] [<name>] :" + ChatColor.RED + "Remove a home for you [or another player]; without <name> clears default");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home a:<name> : " + ChatColor.RED + "Teleport to a global home");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home set-all <name> : " + ChatColor.RED + "Set a home for everyone to use");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home clear-all <name> : " + ChatColor.RED + "Remove a home from the global list");
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home list [p:<name>] : " + ChatColor.RED + "List homes you [or another player] have set");
            	} 
            	else if (args[0].equalsIgnoreCase("admin")) {
            		player.sendMessage(prefix + ChatColor.YELLOW + "/home admin reload [config|homes] : " + ChatColor.RED + "Reload config or homes; if none given, reload both");
            	}
            	else if (args[0].equalsIgnoreCase("set")) {
            		if (checkPermissions(player,info.getName()+".basic.set")) {
            			if (this.checkEnough(player, optBasicSet, optBasicEnabled, info.getName()+".nocost.basic.set", false)) {
            				map_Homes.put(player.getName().toLowerCase() + ":default", player.getLocation());
            				saveHomes();
            				player.sendMessage(prefix + ChatColor.GREEN + "Home set. Use " + ChatColor.YELLOW + "/home" + ChatColor.GREEN + " to go back.");
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.RED + "Setting your home requires " + ChatColor.YELLOW + formatPrice(optBasicSet,ChatColor.RED) + "." );
            			}        				            			
            		}
            		else {
            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set a home." );
            		}
            	}
            	else if (args[0].equalsIgnoreCase("clear")) {
            		if (checkPermissions(player,info.getName()+".basic.clear")) {
            			Location loc = map_Homes.get(player.getName().toLowerCase() + ":default");
            			if (loc != null) {
            				map_Homes.remove(player.getName().toLowerCase() + ":default");
            				saveHomes();
            				player.sendMessage(prefix + ChatColor.GREEN + "Home cleared. Use " + ChatColor.YELLOW + "/home set" + ChatColor.GREEN + " to set it again.");
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set" + ChatColor.RED + " to set it.");
            			}		
            		}
            		else {
            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear your home." );
            		}
            	}
            	else if (args[0].equalsIgnoreCase("list")) {
            		if (checkPermissions(player,info.getName()+".list.self")) {
            			listHomes(player,player.getName().toLowerCase());
            		}
            		else {
            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to list your homes." );
            		}
            	}
            	else if (args[0].startsWith("a:")) {
            		if (checkPermissions(player,info.getName()+".global.use")) {
                		// lookHome is called again for the success message and returns the same
                		// name, because the map has not changed in between.
                		Location loc = map_Homes.get("global:" + this.lookHome(args[0].substring(2)));
                		if (loc != null) {
                			if (this.checkEnough(player, optGlobalUse, optGlobalEnabled, info.getName()+".nocost.global.use",false)) {
                    			player.teleport(loc);
                    			player.sendMessage(prefix + ChatColor.GREEN + "You suddenly appear at the global home " + ChatColor.YELLOW + this.lookHome(args[0].substring(2)) + ChatColor.GREEN + ".");
                    		}
                    		else {
                    			player.sendMessage(prefix + ChatColor.RED + "Teleporting to a global home requires " + ChatColor.YELLOW + formatPrice(optGlobalUse,ChatColor.RED) + "." );
                    		}
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set-all <name>" + ChatColor.RED + " to set it." );
                		}            		
                	}
                	else {
                		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport to global homes." );
                	}
            	}
            	else if (args[0].startsWith("p:")) {
            		if (checkPermissions(player,info.getName()+".basic.use")) {
            			if (checkPermissions(player,info.getName()+".other.use")) {
            				Location loc = map_Homes.get(lookPlayer(args[0].substring(2)) + ":default");
                    		if (loc != null) {
                    			if (this.checkEnough(player, optBasicUse, optBasicEnabled, info.getName()+".nocost.basic.use", false)) {
                        			player.teleport(loc);
                        			player.sendMessage(prefix + ChatColor.GREEN + "You suddenly appear at " + ChatColor.YELLOW + lookPlayer(args[0].substring(2)) + ChatColor.GREEN + "'s home.");
                        		}
                        		else {
                        			player.sendMessage(prefix + ChatColor.RED + "Teleporting home requires " + ChatColor.YELLOW + formatPrice(optBasicUse,ChatColor.RED) + "." );
                        		}
                    		}
                    		else {
                    			player.sendMessage(prefix + ChatColor.RED + "Home not set. Use" + ChatColor.YELLOW + " /home set p:" + args[0].substring(2) + " to set one.");
                    		}            		
                        }
                        else {
                        	player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport to another player's home." );
                        }	            	
            		}
            		else {
                		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport home." );
                	}	            	            		            	 
            	}
            	else if (args[0].equalsIgnoreCase("clear-all")) {
            	  player.chat("/home help");
              }
            	else {
            		if (checkPermissions(player,info.getName()+".advanced.use")) {
                		Location loc = map_Homes.get(player.getName().toLowerCase() + ":" + lookHome(args[0]));
                		if (loc != null) {
                			if (this.checkEnough(player, optAdvancedUse, optAdvancedEnabled, info.getName()+".nocost.advanced.use",false)) {
                    			player.teleport(loc);
                    			player.sendMessage(prefix + ChatColor.GREEN + "You suddenly appear at your home.");
                    		}
                    		else {
                    			player.sendMessage(prefix + ChatColor.RED + "Teleporting to an advanced home requires " + ChatColor.YELLOW + formatPrice(optAdvancedUse,ChatColor.RED) + "." );
                    		}
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set <name>" + ChatColor.RED + " to set it." );
                		}            		
                	}
                	else {
                		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport to advanced homes." );
                	}
            	}            	
            	return true;
            }
            else if (args.length == 2) {
            	// Two-argument set, set-all and p:<who> <name> share the reserved-name checks
            	// below before going their separate ways.
            	if (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("set-all") || args[0].startsWith("p:")) {
            		// Names that equal a subcommand, compared without case, are refused so a
            		// stored home can never shadow a command word.
            		if ( !args[1].equalsIgnoreCase("help") && !args[1].equalsIgnoreCase("set") && !args[1].equalsIgnoreCase("set-all") && !args[1].equalsIgnoreCase("list") && !args[1].equalsIgnoreCase("clear") && !args[1].equalsIgnoreCase("clear-all") && !args[1].equalsIgnoreCase("admin") && !args[1].equalsIgnoreCase("all")) {
            			// A name starting with a: would clash with the global-home syntax, so it
            			// is rejected as a feature conflict.
            			if (!args[1].startsWith("a:")) {                    
                            // Only the p:<who> form is left here
                            if (!args[0].equalsIgnoreCase("set") && !args[0].equalsIgnoreCase("set-all")) {
                            	// /home p:<who> <name> needs advanced.use and other.use and
                            	// charges the caller the advanced use price; both owner and home
                            	// name accept prefixes.
                            	if (checkPermissions(player,info.getName()+".advanced.use")) {
                            		if (checkPermissions(player,info.getName()+".other.use")) {
                            			Location loc = map_Homes.get(lookPlayer(args[0].substring(2)) + ":" + lookHome(args[1].toLowerCase()));
                            			if (loc != null) {
                            				if (this.checkEnough(player, optAdvancedUse, optAdvancedEnabled, info.getName()+".nocost.advanced.use", false)) {
                            					player.teleport(loc);
                            					player.sendMessage(prefix + ChatColor.GREEN + "You suddenly appear at " + ChatColor.YELLOW + args[0].substring(2) + ChatColor.GREEN + "'s home.");
                            				}
                            				else {
                            					player.sendMessage(prefix + ChatColor.RED + "Teleporting home requires " + ChatColor.YELLOW + formatPrice(optAdvancedUse,ChatColor.RED) + "." );
                            				}
                            			}
                            			else {
                            				player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set p:" + args[0].substring(2) + " " + args[1] + ChatColor.RED + " to set it.");
                            			}
                            		}
                            		else {
                            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport to another player's home." );
                            		}
                            	}
                            	else {
                            		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to teleport home." );
                            	}
                            }
                            else if (args[0].equalsIgnoreCase("set")) {
                            	// /home set p:<who> stores the literal name, lower-cased, without
                            	// lookPlayer. This can create a default home for an owner who had
                            	// none, for example /home set p:Alex writes alex:default.
                            	if (args[1].startsWith("p:")) {
                            		if (checkPermissions(player,info.getName()+".basic.set")) {
                            			if (checkPermissions(player,info.getName()+".other.set")) {
                            				if (this.checkEnough(player, optBasicSet, optBasicEnabled, info.getName()+".nocost.basic.set", false)) {
                                				map_Homes.put(args[1].substring(2).toLowerCase()+ ":default", player.getLocation());
                                				saveHomes();
                                				player.sendMessage(prefix + ChatColor.GREEN + "Home set. Use " + ChatColor.YELLOW + "/home " + args[1] + ChatColor.GREEN + " to go back.");
                                			}
                                			else {
                                				player.sendMessage(prefix + ChatColor.RED + "Setting a basic home requires " + ChatColor.YELLOW + formatPrice(optBasicSet,ChatColor.RED) + "." );
                                			}
                            			}
                            			else {
                            				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set homes for other players." );
                            			}
                            		}
                            		else {
                            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set basic homes." );
                            		}	
                            	}
                            	else {
                            		// The limit check runs before checkEnough, so a player at the
                            		// limit is refused without being charged. Replacing an
                            		// existing name still counts against the limit: with a limit
                            		// of 3 and three named homes, setting any of them again is
                            		// refused.
                            		if (checkPermissions(player,info.getName()+".advanced.set")) {
                            			if (!this.maxHomes(optLimitsAdvanced, player)) {
                            				if (this.checkEnough(player, optAdvancedSet, optAdvancedEnabled, info.getName()+".nocost.advanced.set", false)) {
                                				// The new name is stored lower-cased as given,
                                				// without lookHome, so a new name never gets
                                				// resolved into an existing one.
                                				map_Homes.put(player.getName().toLowerCase() + ":" + args[1].toLowerCase(), player.getLocation());
                                				saveHomes();
                                				player.sendMessage(prefix + ChatColor.GREEN + "Home set. Use " + ChatColor.YELLOW + "/home " + args[1] + ChatColor.GREEN + " to go back.");
                                			}
                                			else {
                                				player.sendMessage(prefix + ChatColor.RED + "Setting an advanced home requires " + ChatColor.YELLOW + formatPrice(optAdvancedSet,ChatColor.RED) + "." );
                                			}            					
                            			}
                            			else {
                            				player.sendMessage(prefix + ChatColor.RED + "You cannot set any more homes. Clear one first." );
                            			}    
                            		}
                            		else {
                            			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set advanced homes." );
                            		}
                            	}            	
                            }
                            else if (args[0].equalsIgnoreCase("set-all")) {
                              // Global homes go under the owner global: with no limit check,
                              // priced at the global set price.
                              if (checkPermissions(player,info.getName()+".global.set")) {
                                if (this.checkEnough(player, optGlobalSet, optGlobalEnabled, info.getName()+".nocost.global.set", false)) {
                                  map_Homes.put("global:" + args[1].toLowerCase(), player.getLocation());
                                  saveHomes();
                                  player.sendMessage(prefix + ChatColor.GREEN + "Home set. Use " + ChatColor.YELLOW + "/home a:" + args[1] + ChatColor.GREEN + " to go back.");
                                }
                                else {
                                  player.sendMessage(prefix + ChatColor.RED + "Setting a global home requires " + ChatColor.YELLOW + formatPrice(optGlobalSet,ChatColor.RED) + ChatColor.RED + "." );
                                }             
                              }
                              else {
                                player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set global homes." );
                              }
                            }
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.RED + "That name (" + ChatColor.YELLOW + args[1] + ChatColor.RED + ") conflicts with a feature." );	            				
            			}
                    }
            		else {
            			player.sendMessage(prefix + ChatColor.RED + "That name (" + ChatColor.YELLOW + args[1] + ChatColor.RED + ") conflicts with a command." );
            		}
            	}
                else if (args[0].equalsIgnoreCase("list")) {
                	if (checkPermissions(player,info.getName()+".list.other")) {
                		String name = null;                				
            			if (args[1].startsWith("p:")) {
            				name = args[1].substring(2);
            			}            					
            			else {        					
            				name = args[1];
            			}
            			if (this.lookPlayer(name) != null) {
            				listHomes(player,this.lookPlayer(name));
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.YELLOW + name + ChatColor.RED + " does not have any available homes.");
            			}
                	}
                	else {
                		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to list other player's homes." );
                	}
                }
            	else if (args[0].equalsIgnoreCase("clear")) {
            		if (args[1].startsWith("p:")) {
            			if (checkPermissions(player,info.getName()+".basic.clear")) {
                			if (checkPermissions(player,info.getName()+".other.clear")) {
                				Location loc = map_Homes.get(lookPlayer(args[1].substring(2)) + ":default");
                    			if (loc != null) {
                    				map_Homes.remove(lookPlayer(args[1].substring(2)) + ":default");
                    				saveHomes();
                    				player.sendMessage(prefix + ChatColor.GREEN + "Home cleared. Use " + ChatColor.YELLOW + "/home set p:<who>" + ChatColor.GREEN + " to set another.");
                    			}
                    			else {
                    				player.sendMessage(prefix + ChatColor.RED + "Home not set. Use " + ChatColor.YELLOW + "/home set p:<who>" + ChatColor.RED + " to set it.");
                    			}	
                			}
                			else {
                				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear homes for other players." );
                			}	
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear basic homes." );
                		}
            		}
            		else if (args[1].equalsIgnoreCase("all")) {
            			if (checkPermissions(player,info.getName()+".basic.clear")) {
                			if (checkPermissions(player,info.getName()+".advanced.clear")) {
                				// The false flag makes numHomes count the default home as well, so
                				// a caller with only a default home still gets it cleared.
                				if (numHomes(player.getName().toLowerCase(), false) > 0) {
                					if (this.clearAllHomes(player.getName().toLowerCase())) {
                						player.sendMessage(prefix + ChatColor.GREEN + "All homes cleared. Use " + ChatColor.YELLOW + "/home set <name>" + ChatColor.GREEN + " to set one.");
                					}
                					else {
                						player.sendMessage(prefix + ChatColor.RED + "Error while clearing your homes.");
                					}
                				}
                				else {
                					player.sendMessage(prefix + ChatColor.RED + "You do not have any available homes." );
                				}
                			}
                			else {
                				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear advanced homes." );
                			}  			
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear your home." );
                		}
            		}
            		else {
            			if (checkPermissions(player,info.getName()+".advanced.clear")) {
                			Location loc = map_Homes.get(player.getName().toLowerCase() + ":" + lookHome(args[1].toLowerCase()));
                			if (loc != null) {
                				map_Homes.remove(player.getName().toLowerCase() + ":" + lookHome(args[1].toLowerCase()));
                				saveHomes();
                				player.sendMessage(prefix + ChatColor.GREEN + "Home cleared. Use " + ChatColor.YELLOW + "/home set <name>" + ChatColor.GREEN + " to set it again.");
                			}
                			else {
                				player.sendMessage(prefix + ChatColor.RED + "Home does not exist. Use " + ChatColor.YELLOW + "/home set <name>" + ChatColor.RED + " to set one.");
                			}	
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear advanced homes." );
            			}  	
            		}
            	}
            	else if (args[0].equalsIgnoreCase("clear-all")) {
            	  if (checkPermissions(player,info.getName()+".global.clear")) {
            	    if (args[1].equalsIgnoreCase("all")) {
                    if (numHomes("global", false) > 0) {
                      if (this.clearAllHomes("global")) {
                        player.sendMessage(prefix + ChatColor.GREEN + "All global homes cleared. Use " + ChatColor.YELLOW + "/home set-all <name>" + ChatColor.GREEN + " to set one.");
                      }
                      else {
                        player.sendMessage(prefix + ChatColor.RED + "Error while clearing global homes.");
                      }
                    }
                    else {
                      player.sendMessage(prefix + ChatColor.RED + "There are no available global homes." );
                    }
                  }
                  else {      
                    Location loc = map_Homes.get("global:" + lookHome(args[1].toLowerCase()));
                    if (loc != null) {
                      map_Homes.remove("global:" + lookHome(args[1].toLowerCase()));
                      saveHomes();
                      player.sendMessage(prefix + ChatColor.GREEN + "Home cleared. Use " + ChatColor.YELLOW + "/home set-all <name>" + ChatColor.GREEN + " to set another.");
                    }
                    else {
                      player.sendMessage(prefix + ChatColor.RED + "Home does not exist. Use " + ChatColor.YELLOW + "/home set-all <name>" + ChatColor.RED + " to set one.");
                    }
                  }
            	  }
            	  else {
            		  player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear advanced homes." );
            	  }
            	}
            	else if (args[0].equalsIgnoreCase("admin")) {
            		if (args[1].equalsIgnoreCase("reload")) {
            			player.chat("/home admin reload config");
            			player.chat("/home admin reload homes");
            		}            
            		else 
            			player.chat("/home admin");
            	}
            	else {
            		player.chat("/home help");
            	}
            	return true;
            }
            else if (args.length == 3) {
            	if (args[1].startsWith("p:")) {
            		if (args[0].equalsIgnoreCase("set")) {
                		if ( !args[2].equalsIgnoreCase("help") && !args[2].equalsIgnoreCase("set") && !args[2].equalsIgnoreCase("set-all") && !args[2].equalsIgnoreCase("list") && !args[2].equalsIgnoreCase("clear") && !args[2].equalsIgnoreCase("clear-all") && !args[2].equalsIgnoreCase("admin") && !args[2].equalsIgnoreCase("all")) {
                            if (checkPermissions(player,info.getName()+".advanced.set")) {
                            	if (checkPermissions(player,info.getName()+".other.set")) {
                            		if (this.checkEnough(player, optAdvancedSet, optAdvancedEnabled, info.getName()+".nocost.advanced.set", false)) {
                            			// The owner comes straight from the p: argument,
                            			// lower-cased and not resolved, and no home limit is
                            			// checked for homes set on another player's behalf; the
                            			// caller pays the advanced set price.
                            			map_Homes.put(args[1].substring(2).toLowerCase() + ":" + args[2].toLowerCase(), player.getLocation());
                            			saveHomes();
                            			player.sendMessage(prefix + ChatColor.GREEN + "Home set. Use " + ChatColor.YELLOW + "/home " + args[1] + " " + args[2] + ChatColor.GREEN + " to go back.");
                        			}
                        			else {
                        				player.sendMessage(prefix + ChatColor.RED + "Setting an advanced home requires " + ChatColor.YELLOW + formatPrice(optAdvancedSet,ChatColor.RED) + "." );
                        			}            					
                            	}
                            	else {
                            		player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set homes for other players." );
                            	}	
                            }
                            else {
                            	player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set advanced homes." );
                            }
                		}
                		else {
                			player.sendMessage(prefix + ChatColor.RED + "That name (" + ChatColor.YELLOW + args[2] + ChatColor.RED + ") conflicts with a command." );
                		}
            		}
            		else if (args[0].equalsIgnoreCase("clear")) {
            			// Clearing another player's named homes needs other.clear and
            			// advanced.clear; all removes every key of the resolved owner, the default
            			// home included.
            			if (checkPermissions(player,info.getName()+".other.clear")) {
            				if (checkPermissions(player,info.getName()+".advanced.clear")) {
            					if (args[2].equalsIgnoreCase("all")) {
            						String who = "";
                					if (args[1].startsWith("p:")) {
                						who = lookPlayer(args[1].substring(2));
                					}
                					else {
                						who = lookPlayer(args[1]);
                					}
                					if (who == null) {
                						player.sendMessage(prefix + ChatColor.RED + "That person does not have any available homes." );
                					}
                					else {
                						if (numHomes(who,false) != 0) {
                							if (this.clearAllHomes(who)) {
                								player.sendMessage(prefix + ChatColor.GREEN + ChatColor.YELLOW + who + ChatColor.GREEN + "'s homes cleared. Use " + ChatColor.YELLOW + "/home set p:<who> <name>" + ChatColor.GREEN + " to set one.");
                							}
                							else {
                								player.sendMessage(prefix + ChatColor.RED + "Error while clearing " + ChatColor.YELLOW + who + ChatColor.RED + "'s homes." );
                							}
                						}           						
                						else {
                							player.sendMessage(prefix + ChatColor.YELLOW + who + ChatColor.RED + " does not have any available homes to clear." );
                						}
                					}
            					} 
            					else {
                					// Owner and home name are both resolved by prefix before the
                					// key is looked up and removed.
                					Location loc = map_Homes.get(lookPlayer(args[1].substring(2)) + ":" + lookHome(args[2].toLowerCase()));
                        			if (loc != null) {
                        				map_Homes.remove(lookPlayer(args[1].substring(2)) + ":" + lookHome(args[2].toLowerCase()));
                        				saveHomes();
                        				player.sendMessage(prefix + ChatColor.GREEN + "Home cleared. Use " + ChatColor.YELLOW + "/home set p:<who> <name>" + ChatColor.GREEN + " to set another.");
                        			}
                        			else {
                        				player.sendMessage(prefix + ChatColor.RED + "Home does not exist. Use " + ChatColor.YELLOW + "/home set p:<who> <name>" + ChatColor.RED + " to set one.");
                        			}	
            					}
                			}
                			else {
                				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear advanced homes." );
                			}  
            			}
            			else {
            				player.sendMessage(prefix + ChatColor.RED + "You don't have permission to clear homes for other players." );
            			}
            		}
            		else {
            			player.chat("/home help");
            		}
            	}
            	else if (args[0].equalsIgnoreCase("admin")) {
            		if (args[1].equalsIgnoreCase("reload")) {
            			if (args[2].equalsIgnoreCase("homes")) {
            				if (checkPermissions(player,info.getName()+".admin.reload.homes")) {
            					// Replaces map_Homes with the file contents. Every change above is
            					// saved at once, so this mainly picks up edits made to homes.txt
            					// by hand.
            					if (this.loadHomes()) {
            						player.sendMessage(prefix + ChatColor.GREEN + "Homes list successfully reloaded." );
            					}
            					else {
            						player.sendMessage(prefix + ChatColor.RED + "There was a problem reloading the homes list." );
            					}
            				}
            				else {
            					player.sendMessage(prefix + ChatColor.RED + "You don't have permission to reload the homes list." );
            				}
            			}
            			else if (args[2].equalsIgnoreCase("config")) {
            				if (checkPermissions(player,info.getName()+".admin.reload.config")) {
            					try {
									// Only the option fields and prefix are refreshed here; the
									// permission and economy hooks and the currency format keep
									// the values set at enable time.
									this.loadConfig();
									player.sendMessage(prefix + ChatColor.GREEN + "Config successfully reloaded." );
								} catch (FileNotFoundException e) {
									player.sendMessage(prefix + ChatColor.RED + "There was a problem reloading the config. Error: FNF" );
								} catch (IOException e) {
									player.sendMessage(prefix + ChatColor.RED + "There was a problem reloading the config. Error: IOE" );
								} catch (InvalidConfigurationException e) {
									player.sendMessage(prefix + ChatColor.RED + "There was a problem reloading the config. Error: ICE" );
								}
            				}
            				else {
            					player.sendMessage(prefix + ChatColor.RED + "You don't have permission to reload the config." );
            				}
            			}
            			else {
            				player.chat("/home admin");
            			}
            		}
            		else {
            			player.chat("/home admin");
            		}
            	}
            	else {
            		player.chat("/home help");
            	}
            	return true;
            }
            else {
            	// Four or more arguments match no form and only show help.
            	player.chat("/home help");
            }
        }
        // Reached only when the typed label differs from home.
        return true;
    }
    
    /**
     * Reads homes.txt into map_Homes, keeping only lines with exactly seven fields whose world is
     * loaded at that moment. Homes in a world that is not loaded are left out, and the next
     * saveHomes rewrites the file without them. On any exception, such as a missing file or a bad
     * number, the previous map is restored and false is returned.
     */
    private boolean loadHomes() {
    	// A shallow snapshot of the current homes, kept so a failed read partway through the file
    	// can be rolled back completely.
    	HashMap<String,Location> map_Tmp = (HashMap<String,Location>) map_Homes.clone();
    	try (BufferedReader reader = new BufferedReader(new FileReader(map_Folder.getAbsolutePath() + File.separator + FILE_HOMES))) {
	    	// The clear comes after the file is opened, and even a failure after it is undone by
	    	// the catch below.
	    	map_Homes.clear();
	        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
	        	String[] values = line.split(";");
	        	// Field order is key, x, y, z, pitch, yaw, world, matching saveHomes; the Location
	        	// constructor takes yaw before pitch, hence the swapped arguments.
	        	if(values.length == 7) {
		        	double X = Double.parseDouble(values[1]);
		            double Y = Double.parseDouble(values[2]);
		            double Z = Double.parseDouble(values[3]);
		            float pitch = Float.parseFloat(values[4]);
		            float yaw = Float.parseFloat(values[5]);
		            World world = this.getServer().getWorld(values[6]);
		            if (world != null)
		            	map_Homes.put(values[0], new Location(world,X,Y,Z,yaw,pitch));
	        	}
	        }
	        return true;
    	} 
    	catch (Exception ex) {
    		// Swaps in the snapshot so callers keep the homes they had before the failed reload.
    		map_Homes = map_Tmp;
    		return false;
    	}
    }
    
    /**
     * Truncates homes.txt and writes every entry again on each call, in the field order loadHomes
     * expects. It returns false on an I/O error, leaving the in-memory map unchanged.
     */
    private boolean saveHomes() {
    	try (BufferedWriter writer = new BufferedWriter(new FileWriter(map_Folder.getAbsolutePath() + File.separator + FILE_HOMES))) {
    		for (Map.Entry<String, Location> entry : map_Homes.entrySet()) {
    			Location loc = entry.getValue();
    			if (loc != null) {
    				// The world is saved by name because loadHomes resolves it again through
    				// getServer().getWorld.
    				writer.write(entry.getKey() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";" + loc.getPitch() + ";" + loc.getYaw() + ";" + loc.getWorld().getName());
        			writer.newLine();   				
    			}
    		}
    		return true;
    	} catch (Exception ex) {    		
    		return false;
    	}
    }
    
    /**
     * Fetches the Vault permission service if one is registered and reports whether a handler is
     * now set; onEnable ignores the result.
     */
    private Boolean setupPermissions()
    {
	    RegisteredServiceProvider<Permission> permissionProvider =
                getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
	    if (permissionProvider != null)
	    	permissionHandler = permissionProvider.getProvider();	    
	    if (permissionHandler != null)
	    	return true;
	    else
	    	return false;
    }
    
    /**
     * Server operators pass every check. Otherwise Vault decides when it is present, and Bukkit's
     * own permissions decide when it is not. Nodes are built as the plugin name plus a suffix,
     * such as <plugin name>.basic.use.
     */
    private boolean checkPermissions(Player player, String perm) {
    	if (player.isOp())
    		return true;
    	
    	if (permissionHandler != null) {
    		if (permissionHandler.has(player, perm))
    			return true;
    	}
    	else {
    		if (player.hasPermission(perm))
    			return true;	    		
	   }
    	return false;
    }
    
    /**
     * Takes the currency format from the economy plugin's own config file. iConomy names go after
     * the amount and Essentials' symbol goes before it. If the file is missing or gives no currency,
     * the fallback is "Dollars" or "$".
     */
    private Boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider =
            getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economyHandler = economyProvider.getProvider();   
            // iConomy names go after the amount, so curPre is false here.
            if (economyHandler.getName().startsWith("iConomy")) {
            	File configFile = new File("plugins/iConomy","Config.yml");
        		if (configFile.exists()) {
        			confEconomy = new YamlConfiguration();
        			try {
        				confEconomy.load(configFile);
					} catch (Exception e) {}
					// The second entry of the iConomy major currency list is used as the label.
					ArrayList<String> major = (ArrayList<String>) confEconomy.get("System.Default.Currency.Major");
					curPre = false;
					curName = (major != null) ? major.get(1) : "Dollars";
        		}	
        		else {	        			
        			curPre = false;
    				curName = "Dollars";
        		}
            }   
            else if (economyHandler.getName().equalsIgnoreCase("Essentials Economy")) {    
            	// Essentials keeps one currency symbol, placed before the amount.
            	File configFile = new File("plugins/Essentials","config.yml");
        		if (configFile.exists()) {
        			confEconomy = new YamlConfiguration();
        			try {
        				confEconomy.load(configFile);
					} catch (Exception e) {}
					String symbol = (String) confEconomy.get("currency-symbol");
					curPre = true;
					curName = (symbol != null) ? symbol : "$";
        		}	
        		else {	        			
        			curPre = true;
    				curName = "$";
        		}
            }
            else {
            	// Any other economy plugin is dropped, so checkEnough treats every action as free
            	// and onEnable logs that no economy was found.
            	economyHandler = null;
            	return false;
            }
        }
        
        // Also reached when Vault has no economy service at all, leaving economyHandler as it was.
        if (economyHandler != null)
        	return true;
        else
        	return false;
    }
    
    /**
     * Returns true when the player may go ahead. It is free when there is no economy, when the
     * player holds the nocost permission, or when charging is off for that kind of home. With
     * charging on, the price is withdrawn only when it is not below zero and the balance covers it. A
     * balance of 130.0 with a price of 125.0 passes; a balance of 100.0 is refused.
     */
    private boolean checkEnough(Player player, Double amount, Boolean enabled, String perm, Boolean auto) {
    	// The nocost check goes through checkPermissions, so server operators never pay.
    	if (economyHandler != null) {
    		if (!checkPermissions(player,perm)) {
    			// Balance and withdrawal both use the lower-cased player name with Vault's
    			// name-based calls.
    			double balance = economyHandler.getBalance(player.getName().toLowerCase());
        		if (enabled) {
	        		// A negative price fails this test, and the action is refused just like a
	        		// short balance.
	        		if ( (balance - amount) >= 0.0 && amount >= 0.0 ) {
	        			economyHandler.withdrawPlayer(player.getName().toLowerCase(), amount);
	        			player.sendMessage(prefix + ChatColor.GREEN + "You paid " + ChatColor.YELLOW + formatPrice(amount,ChatColor.GREEN) + ".");
	        			return true;
	        		}
	        		else { 
	        			return false;
	        		}
        		}
        		else
        			return true;    	
    		}
    		else {
    			return true;
    		}    			
    	}
    	else {
    		return true;
    	}    	
    }
    
    /**
     * Appends the given color after the amount so the rest of the message keeps its color. With
     * curPre true and "$", 25.0 becomes "$25.0"; with "Dollars" it becomes "25.0 Dollars".
     */
    private String formatPrice(Double amount, ChatColor color) {
		if (curPre)
			return curName + amount + color;
		else
			return amount + " " + curName + color;
	}
    
    /**
     * Returns the stored owner part of some key that matches name. A full match, ignoring case,
     * wins on the first pass; otherwise the first owner that starts with name wins on the second
     * pass. The HashMap iteration order decides which owner is returned when several share a
     * prefix, and the method returns null when none match.
     */
    private String lookPlayer(String name) {
    	Object[] keys = map_Homes.keySet().toArray();
        for (int i = 0;i<keys.length;i++){
        	// The limit of 2 splits only at the first colon, so a home name that itself holds a
        	// colon stays whole in parts[1].
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[0].equalsIgnoreCase(name)) {
        		return parts[0];
        	}
        }
        for (int i = 0;i<keys.length;i++) {
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[0].toLowerCase().startsWith(name.toLowerCase())) {
        		return parts[0];
        	}
        }
        return null;
    }
    
    /**
     * Same two-pass exact-then-prefix search as lookPlayer, but over the home name after the first
     * colon, across all owners including global. It returns the stored name or null.
     */
    private String lookHome(String name) {
    	Object[] keys = map_Homes.keySet().toArray();
        for (int i = 0;i<keys.length;i++){
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[1].equalsIgnoreCase(name)) {
        		return parts[1];
        	}
        }
        for (int i = 0;i<keys.length;i++) {
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[1].toLowerCase().startsWith(name.toLowerCase())) {
        		return parts[1];
        	}
        }
        return null;
    }
    
    /**
     * Returns true when the player has reached the cap. Limits turned off, a limit of 0 or the
     * advanced.nolimit node all give false. Only named homes count: with a limit of 2 and keys
     * steve:default, steve:a and steve:b, the count is 2, so the result is true.
     */
    private boolean maxHomes(Integer limit, Player player) {
    	if (optLimitsEnabled) {
        	if (limit == 0)
        		return false;
        	if (checkPermissions(player,info.getName()+".advanced.nolimit"))
        		return false;
        	if (numHomes(player.getName().toLowerCase(), true) >= limit)
        		return true;
        }
        return false;
    }
    
    /**
     * Counts keys whose owner equals name, ignoring case; with advOnly set, the default home is
     * not counted.
     */
    private Integer numHomes(String name, Boolean advOnly) {
    	Object[] keys = map_Homes.keySet().toArray();
    	int count = 0;
        for (int i = 0;i<keys.length;i++){
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[0].equalsIgnoreCase(name)) {
        		if (advOnly) {
        			if (!parts[1].equalsIgnoreCase("default")) {
        				count ++;
        			}
        		}
        		else {
        			count++;
        		}
        	}
        }
    	return count;
    }
    
    /**
     * Removes every key owned by name and then rewrites the file, returning the save result. It
     * walks a snapshot array of the keys so that removing from map_Homes inside the loop does not
     * disturb the iteration.
     */
    private boolean clearAllHomes(String name) {
    	Object[] keys = map_Homes.keySet().toArray();
        for (int i = 0;i<keys.length;i++){
        	String[] parts = keys[i].toString().split(":");
        	if (parts[0].equalsIgnoreCase(name))
        		map_Homes.remove(keys[i].toString());
        }
        if (!saveHomes())
        	return false;
        return true;
    }
    
    /**
     * Sends one line listing the homes of who plus every global home, which always appears with
     * its a: prefix. When the list has entries, the last ", " is cut off; an empty result gets a
     * message that depends on whether who is the caller.
     */
    private void listHomes(Player player,String who) {
    	String msg = "";
    	Object[] keys = map_Homes.keySet().toArray();
        for (int i = 0;i<keys.length;i++){
        	String[] parts = keys[i].toString().split(":",2);
        	if (parts[0].equalsIgnoreCase("global")) {
        		msg += ChatColor.YELLOW + "a:" + parts[1].toLowerCase() + ChatColor.WHITE + ", ";
        	}
        	else if (parts[0].equalsIgnoreCase(who)) {
        		msg += ChatColor.YELLOW + parts[1].toLowerCase() + ChatColor.WHITE + ", ";
        	}
        }
        // msg is still the initial literal only when nothing was appended, which is the no-homes
        // case.
        if (msg == "") {
        	if (player.getName().toLowerCase().equals(who))
        		msg = ChatColor.RED + "You do not have any available homes.";
        	else
        		msg = ChatColor.YELLOW + who + ChatColor.RED + " does not have any available homes.";
        }
        else {
        	if (player.getName().toLowerCase().equals(who))
        		msg = "Your homes : " + msg;
        	else
        		msg = ChatColor.YELLOW + who + ChatColor.WHITE + "'s homes : " + msg;
        	// Removes the final two characters, the separator ", " left after the last entry.
        	msg = msg.substring(0, msg.length()-2);
        }
        player.sendMessage(prefix + msg);
    }
    
    /**
     * Reports whether any key contains an upper-case character, rebuilding each key from its first
     * two colon-separated parts before comparing it with its lower-cased form.
     */
    private boolean needLower() {
    	Object[] keys = map_Homes.keySet().toArray();
    	for (int i = 0;i<keys.length;i++){
        	String[] parts = keys[i].toString().split(":");
        	String key = parts[0] + ":" + parts[1];
        	if (key != key.toLowerCase()) return true;
        }
    	return false;
    }
    
    /**
     * Re-reads homes.txt and, for each valid line, replaces the stored key with its lower-cased
     * form. For example, Steve:Base becomes steve:base. It relies on map_Homes having just been
     * loaded from the same file, and when two keys differ only by case, the line read later wins.
     */
    private boolean lowerHomes() {
    	try (BufferedReader reader = new BufferedReader(new FileReader(map_Folder.getAbsolutePath() + File.separator + FILE_HOMES))) {
	        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
	        	String[] values = line.split(";");
	        	// A key without a colon makes home[1] throw below; the catch then returns false
	        	// before anything is saved, though keys already converted stay converted in
	        	// memory.
	        	String[] home = values[0].split(":", 2);
	        	if(values.length == 7) {
		        	double X = Double.parseDouble(values[1]);
		            double Y = Double.parseDouble(values[2]);
		            double Z = Double.parseDouble(values[3]);
		            float pitch = Float.parseFloat(values[4]);
		            float yaw = Float.parseFloat(values[5]);
		            World world = this.getServer().getWorld(values[6]);
		            if (world != null) {
		            	map_Homes.remove(values[0]);
		            	map_Homes.put(home[0].toLowerCase() + ":" + home[1].toLowerCase(), new Location(world,X,Y,Z,yaw,pitch));
		            }   	
	        	}
	        }
    	} 
    	catch (Exception ex) {
    		return false;
    	}
    	// The file is rewritten only after every line has been converted, so the lower-cased keys
    	// persist for the next start.
    	this.saveHomes();
    	return true;
    }
    
}
