// Stand-in for the host (Minecraft/Forge): stack of transform matrices used while rendering; rotations multiply the top one.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Matrix4f()); }

    public void m_252781_(Quaternionf rotation) { stack.getLast().rotate(rotation); }

    public Matrix4f last() { return stack.getLast(); }
}
