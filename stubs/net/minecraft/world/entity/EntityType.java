// Stand-in for the host: an entity type (factory, category, size, name) + Builder. Written from the mod's callers.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T> {
  public static final EntityType<Player> f_20532_ =
      Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
  public static final EntityType<Spider> SPIDER = Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F).build("spider");
  public static final EntityType<Pig> PIG = Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F).build("pig");

  private final EntityFactory<T> factory;
  private final MobCategory category;
  private final EntityDimensions dimensions;
  private final String name;

  public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
    this.factory = factory; this.category = category; this.dimensions = dimensions; this.name = name;
  }

  /** create(level): a new entity of this type, not yet added to the level. */
  public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
  /** create(tag, level): a new entity of the type named by the tag's "id" (as Entity.save writes it), loaded from the tag. */
  public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
    String id = tag.m_128461_("id");
    // Only SPIDER and PIG are matched here, by bare name, before the Forge registry is asked;
    // Minecraft parses the id and looks it up in the registry alone.
    EntityType<?> type = Stream.<EntityType<?>>of(SPIDER, PIG).filter(t -> t.name.equals(id)).findFirst()
        .orElseGet(() -> ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id)));
    if (type == null || !(type.m_20615_(level) instanceof Entity e)) return Optional.empty();
    e.m_20258_(tag);
    return Optional.of(e);
  }
  public EntityDimensions m_20680_() { return dimensions; }
  public String name() { return name; }
  @Override public String toString() { return name; }

  public interface EntityFactory<T> {
    T create(EntityType<T> type, Level level);
  }

  public static class Builder<T> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);

    private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
    public static <T> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
    public static <T> Builder<T> m_20710_(MobCategory category) { return new Builder<>((t, l) -> null, category); }
    public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20398_(width, height); return this; }
    public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, dimensions, name); }
    public static <T> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return m_20704_(factory, category); }
    public Builder<T> sized(float width, float height) { return m_20699_(width, height); }
    public EntityType<T> build(String name) { return m_20712_(name); }
  }
}
