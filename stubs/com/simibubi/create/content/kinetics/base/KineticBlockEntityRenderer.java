// Stand-in for Create's KineticBlockEntityRenderer, the target of a mixin (Create is not served by any registry here).
package com.simibubi.create.content.kinetics.base;

public class KineticBlockEntityRenderer {
}
