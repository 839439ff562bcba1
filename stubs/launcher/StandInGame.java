// Stand-in for the game that loads the mod (Minecraft with NeoForge, not served by any registry here): the example launcher.
package launcher;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Loads the mod as NeoForge would, runs server ticks (and on the client, frames, client ticks and
 * a player), and reads typed lines: /commands, and on the client config, click N, esc and player.
 * Arguments: [server|client] [modid=version ...]; the working directory is the game directory.
 */
public final class StandInGame {
    private StandInGame() {}

    /** One loaded mod as the mod list shows it. */
    public record LoadedMod(String getModId, String getDisplayName, String getVersion) implements IModInfo {
        @Override
        public List<String> getDependencies() {
            return List.of();
        }
    }

    /** What the game keeps of the loaded mod: its instance and container, the command dispatcher, and the client if any. */
    public record Game(Object mod, ModContainer container, CommandDispatcher<CommandSourceStack> dispatcher, Minecraft minecraft) {}

    public static void main(String[] args) throws Exception {
        Game game = load(args);
        Minecraft minecraft = game.minecraft();
        boolean client = minecraft != null;

        ScheduledExecutorService server = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
        // Pre and Post are posted back to back, so no world work falls between them, unlike the
        // game's server tick.
        server.scheduleAtFixedRate(() -> {
            post(new ServerTickEvent.Pre());
            post(new ServerTickEvent.Post());
        }, 0, 50, TimeUnit.MILLISECONDS);
        if (client) {
            joinWorld(minecraft);
            ScheduledExecutorService render = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Render thread"));
            // Frames are posted at a fixed 60 per second; the real client posts one per drawn
            // frame, at whatever rate it draws.
            render.scheduleAtFixedRate(() -> post(new RenderFrameEvent.Post()), 0, 16_667, TimeUnit.MICROSECONDS);
            render.scheduleAtFixedRate(() -> post(new ClientTickEvent.Post()), 0, 50, TimeUnit.MILLISECONDS);
        }

        CommandSourceStack console = new CommandSourceStack(System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            try {
                if (line.startsWith("/")) {
                    game.dispatcher().execute(line.substring(1), console);
                } else if (client && line.equals("config")) {
                    IConfigScreenFactory factory = game.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
                    minecraft.setScreen(factory.createScreen(game.container(), null));
                    show(minecraft.screen);
                } else if (client && line.startsWith("click ") && minecraft.screen != null) {
                    minecraft.screen.children().get(Integer.parseInt(line.substring(6).trim()) - 1).onPress();
                    show(minecraft.screen);
                } else if (client && line.equals("esc") && minecraft.screen != null) {
                    minecraft.screen.onClose();
                    show(minecraft.screen);
                } else if (client && line.equals("player")) {
                    LocalPlayer player = minecraft.player;
                    System.out.printf("Player at %.2f %.2f %.2f, yaw %.1f, pitch %.1f%n", player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                } else if (!line.isEmpty()) {
                    System.out.println("Unknown input: " + line);
                }
            } catch (CommandSyntaxException | RuntimeException failure) {
                System.out.println(failure.getMessage());
            }
        }
        System.exit(0);
    }

    /** Lists the mods, sets the side, constructs the mod and registers its subscribers and commands. */
    public static Game load(String... args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        List<IModInfo> mods = new ArrayList<>(List.of(new LoadedMod("callarel", "Callarel", "5.3.8")));
        for (String arg : args) {
            String[] mod = arg.split("=", 2);
            if (mod.length == 2) mods.add(new LoadedMod(mod[0], mod[0], mod[1]));
        }
        ModList.of(mods);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Minecraft minecraft = client ? new Minecraft(Path.of("").toAbsolutePath().toFile()) : null;

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        List<Class<?>> modClasses = scanModClasses();
        Object mod = null;
        for (Class<?> type : modClasses) {
            // Only an (IEventBus, ModContainer) constructor is accepted, whereas NeoForge also
            // takes other orders and subsets, Dist included. With several @Mod classes, the last
            // one found wins.
            if (type.isAnnotationPresent(Mod.class)) mod = type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        }
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) NeoForge.EVENT_BUS.register(type);
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return new Game(mod, container, dispatcher, minecraft);
    }

    /** The player joins a world at a fixed start position and rotation. */
    public static void joinWorld(Minecraft minecraft) {
        LocalPlayer player = new LocalPlayer();
        player.setPos(0.5, 64, 0.5);
        minecraft.level = new Object();
        minecraft.player = player;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The classes of the jar or folder that holds the mod's neoforge.mods.toml, loaded but not initialized. */
    static List<Class<?>> scanModClasses() throws Exception {
        Path root = Path.of(StandInGame.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, StandInGame.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static void show(Screen screen) {
        if (screen == null) {
            System.out.println("Screen closed");
            return;
        }
        screen.render(new GuiGraphics(), 0, 0, 0F);
    }

    private static void post(Event event) {
        try {
            // A throwing listener is printed and the schedule goes on, where the game would stop
            // with a crash report.
            NeoForge.EVENT_BUS.post(event);
        } catch (RuntimeException failure) {
            failure.printStackTrace();
        }
    }
}
