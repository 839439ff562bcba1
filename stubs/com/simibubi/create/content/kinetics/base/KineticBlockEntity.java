// Stand-in for Create's KineticBlockEntity (Create is not served by any registry here).
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class KineticBlockEntity extends BlockEntity {
    public KineticBlockEntity(BlockPos pos) {
        super(pos);
    }
}
