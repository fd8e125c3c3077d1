package com.galnefen.client;

import com.galnefen.species.MobVisualAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side rendering for True Instincts Visual Suite (v1.0.0).
 *
 * <p>Intercepts {@link RenderLivingEvent.Pre} for living mobs with AI and applies subtle procedural
 * PoseStack transforms: a forward lean depending on aggression, speed and health, and a wounded
 * limping roll.</p>
 */
public final class ClientVisualHandler {

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClientVisualHandler());
    }

    @SubscribeEvent
    public void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Returns for non-Mob entities and for mobs failing either check, before any transform
        // math.
        if (!(event.getEntity() instanceof Mob mob) || !mob.m_6084_() || mob.m_21525_()) {
            return;
        }

        float maxHp = mob.m_21233_();
        // A max health of zero would divide by zero, so it counts as full health. Example: 5 of 20
        // gives 0.25.
        float hpRatio = maxHp > 0.0f ? mob.m_21223_() / maxHp : 1.0f;

        // Horizontal distance moved since the last tick
        double dx = mob.m_20185_() - mob.f_19854_;
        double dz = mob.m_20189_() - mob.f_19856_;
        // Example: dx = 0.3 and dz = 0.4 give 0.5 blocks per tick. Vertical motion is ignored.
        double hSpeed = Math.sqrt(dx * dx + dz * dz);

        float partialTick = event.getPartialTick();

        // Calculate transforms
        float leanDeg = MobVisualAnimator.computeCombatLeanDegrees(mob.m_5912_(), hSpeed, hpRatio);
        float limpRollDeg = MobVisualAnimator.computeWoundedLimpRollDegrees(
                hpRatio,
                mob.f_267362_.m_267590_(partialTick),
                mob.f_267362_.m_267711_(partialTick)
        );

        // Below 0.01 degrees the tilt is invisible, so the pose is left untouched.
        if (Math.abs(leanDeg) <= 0.01f && Math.abs(limpRollDeg) <= 0.01f) {
            return;
        }

        // The pose is neither pushed nor popped. The order is yaw into the body, lean, roll, then
        // the inverse yaw, which leaves only the net tilt for the model render. The inverse must
        // mirror 180 - bodyYaw exactly.
        PoseStack poseStack = event.getPoseStack();
        // Interpolating by partial tick keeps the yaw smooth between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_);

        // Rotate into the body's facing so lean and roll apply relative to it
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));

        if (Math.abs(leanDeg) > 0.01f) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(leanDeg)); // X-axis lean forward
        }
        if (Math.abs(limpRollDeg) > 0.01f) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(limpRollDeg)); // Z-axis limp roll
        }

        // Undo the body-facing rotation
        poseStack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw - 180.0f));
    }
}
