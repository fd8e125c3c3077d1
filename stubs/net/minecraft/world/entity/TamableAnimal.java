// Stand-in for the host (Minecraft/Forge): an animal that can be tamed: owner, sitting on command.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;
    private boolean orderedToSit, inSittingPose;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return owner != null; }
    public UUID m_21805_() { return owner; }
    public void setOwnerUUID(UUID id) { owner = id; }
    public boolean m_21827_() { return orderedToSit; }
    public void setOrderedToSit(boolean b) { orderedToSit = b; inSittingPose = b; }
    public boolean m_21825_() { return inSittingPose; }
    public void setInSittingPose(boolean b) { inSittingPose = b; }

    /** The owner, when it is in this level. */
    public LivingEntity m_269323_() {
        if (owner == null) return null;
        for (Entity e : m_9236_().entities()) if (e instanceof LivingEntity l && owner.equals(e.m_20148_())) return l;
        return null;
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (orderedToSit) { m_21573_().m_26573_(); m_20334_(0, m_20184_().f_82480_, 0); } // sitting pets stay put
    }
}
