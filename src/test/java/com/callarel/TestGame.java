package com.callarel;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import launcher.StandInGame;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The mod loaded through the stand-in game's own start, and the player's side of it: typed commands. */
record TestGame(StandInGame.Game game, String log) {
    /** Loads the mod with the launcher's arguments; what the mod logs meanwhile is kept. */
    static TestGame load(String... args) {
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes sure every line the mod logs is in the buffer before it is read back.
        System.setErr(new PrintStream(log, true));
        try {
            return new TestGame(StandInGame.load(args), log.toString());
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        } finally {
            System.setErr(console);
        }
    }

    Callarel mod() {
        return (Callarel) game.mod();
    }

    /** Runs a command as typed (without the slash); returns what the mod answered, or the syntax error. */
    List<String> command(String line) {
        List<String> answers = new ArrayList<>();
        try {
            // Replies reach the list through the source. A syntax error stops the command and is
            // returned as its message instead.
            game.dispatcher().execute(line, new CommandSourceStack(answers::add));
        } catch (CommandSyntaxException failure) {
            answers.add(failure.getMessage());
        }
        return answers;
    }

    /** Runs a diagnostic command and returns the lines of the report its closing line names. */
    List<String> report(String line) {
        List<String> answers = command(line);
        String closing = answers.getLast();
        if (!closing.contains("Report path: ")) throw new AssertionError(answers.toString());
        // 13 is the length of "Report path: ", so the rest of the closing line is the file.
        return lines(Path.of(closing.substring(closing.indexOf("Report path: ") + 13)));
    }

    /** The lines of one numbered section of a report, without its title. */
    static List<String> section(List<String> report, String title) {
        // A title that is not found gives -1 here, so the section then starts at the report's
        // first line.
        int start = report.indexOf(title) + 1;
        int end = start;
        while (end < report.size() && !report.get(end).startsWith("-----")) end++;
        return report.subList(start, end);
    }

    /** Server ticks as the game runs them, each taking about the given time. */
    static void serverTicks(int count, long millis) {
        for (int i = 0; i < count; i++) {
            // Pre, a sleep, then Post, so whatever times the span between them sees about millis
            // per tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
            sleep(millis);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            throw new IllegalStateException(interrupted);
        }
    }

    static List<String> lines(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** Polls until the condition holds, for at most the given time. */
    static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is called at least once, even with zero millis.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) return false;
            sleep(5);
        }
        return true;
    }
}
