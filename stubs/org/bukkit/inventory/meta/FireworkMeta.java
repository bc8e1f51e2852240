// Paper stand-in: a firework's power and bursts.
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.FireworkEffect;

public class FireworkMeta {

    private int power;
    private final List<FireworkEffect> effects = new ArrayList<>();

    /**
     * Accepts any power here, while Bukkit rejects negatives.
     */
    public void setPower(int power) { this.power = power; }

    public void addEffect(FireworkEffect effect) { effects.add(effect); }

    @Override
    public String toString() { return "power " + power + " " + effects; }
}
