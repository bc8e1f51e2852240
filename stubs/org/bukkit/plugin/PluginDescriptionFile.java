// Paper stand-in: plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    /**
     * Loads /plugin.yml itself, while Bukkit's constructor is given a stream.
     */
    private final Map<String, Object> yaml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));

    public String getName() { return (String) yaml.get("name"); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMain() { return (String) yaml.get("main"); }

    public Map<?, ?> getCommands() { return (Map<?, ?>) yaml.get("commands"); }
}
