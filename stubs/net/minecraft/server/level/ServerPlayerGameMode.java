// Stand-in for the host: a server player's game mode and block interaction (break / use). Written from the mod's callers.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
  protected final ServerPlayer f_9245_;
  private GameType gameModeForPlayer = GameType.SURVIVAL;
  private GameType previousGameModeForPlayer;

  public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

  public GameType m_9290_() { return gameModeForPlayer; }
  public GameType m_9293_() { return previousGameModeForPlayer; }

  /** changeGameModeForPlayer: false when already in that mode. */
  public boolean m_143473_(GameType type) {
    if (type == gameModeForPlayer) return false;
    m_9273_(type, gameModeForPlayer);
    return true;
  }

  /** setGameModeForPlayer: the mode and the abilities it grants. */
  protected void m_9273_(GameType type, GameType previous) {
    previousGameModeForPlayer = previous;
    gameModeForPlayer = type;
    if (f_9245_ == null) return;
    Abilities a = f_9245_.m_150110_();
    boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
    a.f_35936_ = creative || spectator;
    a.f_35937_ = creative;
    a.f_35934_ = creative || spectator;
    a.f_35938_ = type == GameType.SURVIVAL || creative;
    if (!a.f_35936_) a.f_35935_ = false;
    if (spectator) a.f_35935_ = true;
  }

  /** destroyBlock: BreakEvent (canceled → the block stays), then the block goes. */
  public boolean m_9280_(BlockPos pos) {
    Level level = f_9245_.m_9236_();
    BlockState state = level.m_8055_(pos);
    if (state == null || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
    if (Entity.postForgeEvent(new BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
    return level.m_46961_(pos, false);
  }

  /** useItemOn: the block's use (unless sneaking with something in hand); PASS when nothing took it. */
  public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
    if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
    BlockPos pos = hit.getBlockPos();
    BlockState state = level.m_8055_(pos);
    boolean holding = !player.m_150109_().m_36056_().m_41619_();
    if (state != null && !(player.m_6144_() && holding)) {
      InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
      if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME || result == InteractionResult.CONSUME_PARTIAL) return result;
    }
    return InteractionResult.PASS;
  }
}
