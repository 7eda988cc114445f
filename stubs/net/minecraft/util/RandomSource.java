// Stand-in for the host: random numbers. Written from the mod's callers.
package net.minecraft.util;

import java.util.Random;

/**
 * Only two int methods, unlike the game's fuller RandomSource.
 */
public interface RandomSource {
    static RandomSource m_216327_() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) {
        final Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return random.nextInt(); }
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        };
    }
    int nextInt();
    default int m_188503_(int bound) { return Math.floorMod(nextInt(), bound); }
}
