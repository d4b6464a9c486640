/*
 * Describes a named physical surface: restitution, friction and rolling friction. There are no
 * setters, so values are fixed once constructed; the two-argument constructor mixes two materials.
 */
package vax.physics;

public class PhysicsMaterialDescriptor {
    private String name;
    private float restitution;
    private float friction;
    private float rollingFriction;

    /**
     * Leaves the name null and all three coefficients at 0.
     */
    public PhysicsMaterialDescriptor() {
    }

    public PhysicsMaterialDescriptor(String name, float restitution, float friction, float rollingFriction) {
        this.name = name;
        this.restitution = restitution;
        this.friction = friction;
        this.rollingFriction = rollingFriction;
    }


    /**
     * Creates a mixed descriptor whose coefficients are the products of both descriptors' coefficients.
     */
    public PhysicsMaterialDescriptor(PhysicsMaterialDescriptor pmd1, PhysicsMaterialDescriptor pmd2) {
        // For "rubber" with restitution 0.8 and "ice" with restitution 0.5, this gives the name
        // "rubber_ice_mixed" and restitution 0.4. Swapping the arguments changes only the name,
        // because the products are the same.
        this.name = pmd1.name + "_" + pmd2.name + "_mixed";
        this.restitution = pmd1.restitution * pmd2.restitution;
        this.friction = pmd1.friction * pmd2.friction;
        this.rollingFriction = pmd1.rollingFriction * pmd2.rollingFriction;
    }


    public String getName() {
        return name;
    }

    public float getFriction() {
        return friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public float getRollingFriction() {
        return rollingFriction;
    }

    @Override
    public String toString() {
        return "'" + name + "': restitution: " + restitution + " friction: " + friction + " rollingFriction: " + rollingFriction;
    }
}
