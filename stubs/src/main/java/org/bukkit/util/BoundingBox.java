// Stand-in for Paper's BoundingBox: an axis-aligned box with a real ray test.
package org.bukkit.util;

public class BoundingBox {
    private final double[] min;
    private final double[] max;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.min = new double[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        this.max = new double[] {Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    public BoundingBox expand(double expansion) {
        for (int i = 0; i < 3; i++) {
            min[i] -= expansion;
            max[i] += expansion;
        }
        return this;
    }

    public Vector getCenter() { return new Vector((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2); }

    /** The point where the ray first enters the box within maxDistance, or null on a miss. */
    public Vector rayTrace(Vector start, Vector direction, double maxDistance) {
        // Paper's rayTrace returns a RayTraceResult that also names the hit face; this one returns
        // only the entry point as a Vector.
        double length = Math.sqrt(direction.dot(direction));
        double[] s = {start.getX(), start.getY(), start.getZ()};
        double[] d = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        double near = 0;
        double far = maxDistance;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (s[i] < min[i] || s[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - s[i]) / d[i];
            double t2 = (max[i] - s[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return null;
        }
        return new Vector(s[0] + d[0] * near, s[1] + d[1] * near, s[2] + d[2] * near);
    }
}
