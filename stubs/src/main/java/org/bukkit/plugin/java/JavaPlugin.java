package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in the stand-in Server creates from its plugin.yml, with a
 * data folder holding its config.yml.
 */
public abstract class JavaPlugin {

    private File dataFolder;
    private URL description;
    private ConfigurationSection config;

    /** Called by the server once it has created the plug-in: its data folder and where its plugin.yml lies. */
    public final void init(File dataFolder, URL description) {
        this.dataFolder = dataFolder;
        this.description = description;
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** Writes the config.yml bundled beside the plug-in's plugin.yml into its data folder. */
    public void saveDefaultConfig() {
        dataFolder.mkdirs();
        try (InputStream in = new URL(description, "config.yml").openStream()) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The config read from the data folder on the first call, then kept. */
    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = ConfigurationSection.load(configFile());
    }

    public void saveConfig() {
        getConfig().save(configFile());
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
