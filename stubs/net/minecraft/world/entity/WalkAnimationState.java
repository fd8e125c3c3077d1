// Stand-in for the host (Minecraft/Forge): limb swing of a walking entity: speed eases toward the distance moved per tick, position accumulates it.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void update(float moved) {
        speedOld = speed;
        speed += (Math.min(moved * 4f, 1f) - speed) * 0.4f;
        position += speed;
    }

    public float m_267590_(float partial) { return position - speed * (1 - partial); }
    public float m_267711_(float partial) { return speedOld + (speed - speedOld) * partial; }
}
