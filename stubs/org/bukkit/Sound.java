// Paper stand-in: the sounds config.yml names.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_BASS }
