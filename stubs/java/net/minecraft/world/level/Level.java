// Stand-in for Minecraft's Level: one overworld of plains with weather and a day time the game sets.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public abstract class Level {
    private static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final ResourceKey<Biome> PLAINS = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "plains"));
    private final boolean clientSide;
    public boolean raining;
    public boolean thundering;
    public long dayTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public long getDayTime() {
        return dayTime;
    }

    public ResourceKey<Level> dimension() {
        // Every level reports the overworld; Minecraft's gives each level's own dimension.
        return OVERWORLD;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Plains everywhere; Minecraft's reads the biome at the position.
        return new Holder<>(Optional.of(PLAINS));
    }
}
