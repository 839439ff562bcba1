/*
 * Adds a profile subtree under the callarel root that either shows the configured and effective
 * profiles or sets a new one through a CallarelCore. Each literal maps directly to one
 * CallarelProfile constant, so the aliases the resolver accepts cannot be typed as commands.
 * parseProfile only passes text input through to the resolver.
 */
package com.callarel.command;

import com.callarel.core.CallarelCore;
import com.callarel.core.CallarelProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class CallarelProfileCommand {
    private CallarelProfileCommand() {
    }

    /**
     * Delegates to CallarelProfileResolver, so its lenient fallback to BALANCED applies here too.
     */
    public static CallarelProfile parseProfile(String value) {
        return CallarelProfileResolver.parseProfile(value);
    }

    /**
     * Registers under the same "callarel" root as CallarelCommand; Brigadier merges the two literal
     * trees. core may be null, and the handlers check for that.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CallarelCore core) {
        Objects.requireNonNull(dispatcher, "dispatcher");
        dispatcher.register(Commands.literal("callarel")
                .then(Commands.literal("profile")
                        .executes(context -> showCurrentProfile(context.getSource(), core))
                        .then(Commands.literal("auto")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.AUTO)))
                        .then(Commands.literal("ultra_low_end")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.ULTRA_LOW_END)))
                        .then(Commands.literal("low_end")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.LOW_END)))
                        .then(Commands.literal("laptop")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.LAPTOP)))
                        .then(Commands.literal("balanced")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.BALANCED)))
                        .then(Commands.literal("performance")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.PERFORMANCE)))
                        .then(Commands.literal("custom")
                                .executes(context -> setProfile(context.getSource(), core, CallarelProfile.CUSTOM)))));
    }

    private static int showCurrentProfile(CommandSourceStack source, CallarelCore core) {
        // Without a core, both values fall back to BALANCED, so the command still answers instead
        // of failing.
        CallarelProfile effective = core == null ? CallarelProfile.BALANCED : core.effectiveProfile();
        CallarelProfile configured = core == null ? CallarelProfile.BALANCED : core.profile();
        // The configured and effective profiles are read from the core separately and can differ,
        // so both are shown.
        source.sendSuccess(() -> Component.literal("Callarel profile: " + configured + " (effective: " + effective + ")"), false);
        return 1;
    }

    private static int setProfile(CommandSourceStack source, CallarelCore core, CallarelProfile profile) {
        // Showing works without a core but setting needs one, so a null core is reported as a
        // failure and returns 0.
        if (core == null) {
            source.sendFailure(Component.literal("Callarel runtime profile is unavailable."));
            return 0;
        }
        // Here profile always comes from a literal constant, so the null check only guards other
        // callers.
        core.setProfile(Objects.requireNonNull(profile, "profile"));
        // The effective profile is read after setProfile, so the message reflects the state the
        // change produced.
        source.sendSuccess(() -> Component.literal("Callarel profile set to " + profile + ". Effective profile: " + core.effectiveProfile()), false);
        return 1;
    }
}
