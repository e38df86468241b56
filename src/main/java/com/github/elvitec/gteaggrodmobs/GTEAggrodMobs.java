/*
 * Makes passive, non-hostile mobs spawned by gateway waves attack players. The constructor wires
 * two handlers. The attribute handler gives every living entity type an attack damage attribute.
 * The wave handler then turns spawned mobs whose damage was raised above zero into melee attackers
 * aimed at a player.
 */
package com.github.elvitec.gteaggrodmobs;

import dev.shadowsoffire.gateways.event.GateEvent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

@Mod(GTEAggrodMobs.MOD_ID)
public final class GTEAggrodMobs {
    public static final String MOD_ID = "gte_aggrod_mobs";

    public GTEAggrodMobs(IEventBus modBus) {
        modBus.addListener(GTEAggrodMobs::onEntityAttributeModification);
        // Registering the class object subscribes only its static @SubscribeEvent methods on the
        // game bus.
        NeoForge.EVENT_BUS.register(GTEAggrodMobs.class);
    }

    // Gives every living entity type an attack damage attribute (default 0) so it can be raised per mob.
    private static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            if (!event.has(type, Attributes.ATTACK_DAMAGE)) {
                event.add(type, Attributes.ATTACK_DAMAGE, 0);
            }
        }
    }

    @SubscribeEvent
    public static void onGatewayMobSpawned(GateEvent.WaveEntitySpawned event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // Mobs implementing Enemy are skipped, since they already attack players.
        if (event.getWaveEntity() instanceof PathfinderMob mob && !(mob instanceof Enemy)) {
            AttributeInstance attackDamage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            // With the added default of 0, only mobs whose damage was raised above it become
            // aggressive.
            if (attackDamage == null || attackDamage.getValue() <= 0.0D) {
                return;
            }

            Player target = event.getEntity().summonerOrClosest();
            if (target == null || !target.isAlive() || target.isCreative() || target.isSpectator()) {
                return;
            }

            // Priority 0 ranks ahead of the mob's other goals. 1.25 is the chase speed multiplier,
            // and true keeps it pursuing a target out of sight.
            mob.goalSelector.addGoal(0, new MeleeAttackGoal(mob, 1.25D, true));
            mob.setTarget(target);
        }
    }
}
