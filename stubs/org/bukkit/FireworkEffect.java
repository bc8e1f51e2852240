// Paper stand-in: a burst; the client draws it, so only colours are kept.
package org.bukkit;

import java.util.List;

public record FireworkEffect(List<Color> colors) {

    public enum Type { BALL_LARGE }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private List<Color> colors;

        /**
         * with, withFade, flicker and trail are ignored here, unlike Bukkit's builder, which keeps
         * them in the effect.
         */
        public Builder with(Type type) { return this; }

        public Builder withColor(List<Color> colors) {
            this.colors = colors;
            return this;
        }

        public Builder withFade(Color fade) { return this; }

        public Builder flicker(boolean flicker) { return this; }

        public Builder trail(boolean trail) { return this; }

        public FireworkEffect build() { return new FireworkEffect(colors); }
    }
}
